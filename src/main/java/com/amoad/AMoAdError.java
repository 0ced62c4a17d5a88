package com.amoad;

/**
 * エラーを表す型です。
 */
public class AMoAdError {
}
