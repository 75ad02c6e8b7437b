// Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: only what the app calls.
package com.yandex.mobile.ads.common;

import android.content.Context;

public class MobileAds {
    public interface InitializationListener {
        void onInitializationCompleted();
    }

    /** There is no ad network to set up, so initialisation completes at once. */
    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
