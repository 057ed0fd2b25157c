package com.km.faceholdlevitation.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Plays an animation resource on a view and reports its start, repeats and end to the listener. */
public class AnimationHelper {

    public static void startAnimation(Context context, View view, int animRes, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
