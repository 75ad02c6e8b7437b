/*
 * Wraps an ad controller built in the constructor and forwards each public call to it, always
 * after first calling threadGuard.a(). Loading and showing are handed to taskQueue as lambdas,
 * while the setters, isLoaded and destroy call the controller directly. destroy calls
 * taskQueue.a() before adController.c().
 */
package com.yandex.mobile.ads.appopenad;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.impl.ba;
import com.yandex.mobile.ads.impl.jw;
import com.yandex.mobile.ads.impl.kv;
import com.yandex.mobile.ads.impl.m80;
import com.yandex.mobile.ads.impl.o80;
import com.yandex.mobile.ads.impl.ow;
import com.yandex.mobile.ads.impl.s50;

final class AppOpenAd extends kv {

    private final m80 taskQueue = new m80();

    private final o80 threadGuard;

    private final jw<AppOpenAdEventListener> adController;

    AppOpenAd(final Context context) {
        super(context);
        threadGuard = new o80(context);
        threadGuard.a();
        // The controller comes from an ow built on a new ba and is bound to the same context
        // passed to the superclass.
        adController = new ow<AppOpenAdEventListener>(new ba()).a(context);
    }

    @Override
    public void destroy() {
        threadGuard.a();
        taskQueue.a();
        adController.c();
    }

    @Override
    public boolean isLoaded() {
        threadGuard.a();
        return adController.a();
    }

    @Override
    public void loadAd(final AdRequest adRequest) {
        threadGuard.a();
        taskQueue.a(() -> adController.a(adRequest));
    }

    @Override
    public void setAdUnitId(final String adUnitId) {
        threadGuard.a();
        adController.b(adUnitId);
    }

    public void setAppOpenAdEventListener(final AppOpenAdEventListener appOpenAdEventListener) {
        threadGuard.a();
        adController.b(appOpenAdEventListener);
    }

    void setShouldOpenLinksInApp(final boolean shouldOpenLinksInApp) {
        threadGuard.a();
        adController.setShouldOpenLinksInApp(shouldOpenLinksInApp);
    }

    public void show() {
        threadGuard.a();
        taskQueue.a(() -> {
            // The loaded check sits inside the task, so it reads the controller's state when the
            // task runs rather than when show is called.
            if (adController.a()) {
                adController.b();
            } else {
                // When nothing is loaded at that point, the task only logs and never calls b().
                s50.a("Failed to show not loaded ad", new Object[0]);
            }
        });
    }
}
