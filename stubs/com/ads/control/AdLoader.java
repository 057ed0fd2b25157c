/*
 * Stand-in for the ad SDK's preloader: nothing is loaded here, so the count stays 0.
 */
package com.ads.control;

import android.app.Activity;

public class AdLoader {

    public static void load(Activity activity, Object listener, int count) {
    }

    public static int getLoadedCount() {
        return 0;
    }
}
