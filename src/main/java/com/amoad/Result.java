/*
 * Outcomes enumerated in declaration order, so their ordinals are 0, 1 and 2.
 */
package com.amoad;

/**
 * 結果の種類：onSuccess、onEmpty、onFailure に対応します。
 */
public enum Result {
    Success, Empty, Failure
}
