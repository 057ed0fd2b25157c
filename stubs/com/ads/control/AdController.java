/*
 * Stand-in for the interstitial ad service. No ad network is reached here: no ad is ever ready, so the
 * show calls never happen; it only remembers whether the user is premium.
 */
package com.ads.control;

import android.app.Activity;
import android.app.Application;

public class AdController {
    private static boolean premium;

    public static void initialize(Activity activity, Application application, boolean premiumUser) {
        premium = premiumUser;
    }

    public static void loadAds(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean isExitAdReady(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }

    public static void setPremium(boolean premiumUser) {
        premium = premiumUser;
    }
}
