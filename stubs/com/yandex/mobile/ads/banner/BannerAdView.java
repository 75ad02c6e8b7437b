// Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: only what the app calls.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

/** A banner that never fills: no ad network answers here, and the app sets no listener. */
public class BannerAdView extends View {
    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(BannerAdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
