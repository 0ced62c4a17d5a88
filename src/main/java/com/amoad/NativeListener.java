/*
 * Wraps an AMoAdNativeListener and forwards view-dispatch notifications to it; the other callbacks
 * receive the ad's app and spot ids, view, result and error.
 */
package com.amoad;

import android.view.View;

class NativeListener {

    private final AMoAdNativeListener listener;

    NativeListener(AMoAdNativeListener listener) {
        this.listener = listener;
    }

    void onSuccess(String appId, String spotId, View view, Result result, AMoAdError error) {
    }

    void onEmpty(String appId, String spotId, View view, Result result, AMoAdError error) {
    }

    void onFailure(String appId, String spotId, View view, Result result, AMoAdError error) {
    }

    void dispatchView(String appId, String spotId, View view) {
        // With no wrapped listener the dispatch is dropped without error.
        if (listener != null) {
            listener.onViewDispatched(appId, spotId, view);
        }
    }

}
