package com.amoad;

import android.content.Context;

final class AMoAdUtils {

    private AMoAdUtils() {
    }

    /**
     * 画面の密度（DisplayMetrics の density）を返します。
     *
     * @param context コンテキスト
     * @return 画面の密度
     */
    static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

}
