package com.km.faceholdlevitation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.a.a.e_2;

public final class ImageLoader {

    public static GlideRequests with(Context context) {
        return (GlideRequests) e_2.b(context);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) e_2.a(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) e_2.a(fragment);
    }
}
