package com.km.faceholdlevitation.gallery.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/** Whether a context or fragment is still alive enough to load images into. */
public class ContextUtils {

    public static boolean isValidContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static boolean canLoadImages(Fragment fragment) {
        return fragment.isAdded() && isValidContext(fragment.getActivity());
    }
}
