/*
 * Interface through which a dispatcher hands the app an ad's view.
 */
package com.amoad;

import android.view.View;

/**
 * アプリが実装して渡すリスナです。広告のビューを受け取ります。
 */
public interface AMoAdNativeListener {

    void onViewDispatched(String appId, String spotId, View view);
}
