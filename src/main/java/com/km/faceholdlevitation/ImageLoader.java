/*
 * Static entry points that get Glide's request manager for a context, an activity or a fragment
 * and cast it to GlideRequests. The cast succeeds only if Glide is set up to create that class.
 */
package com.km.faceholdlevitation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class ImageLoader {

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
