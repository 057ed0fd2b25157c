package com.km.faceholdlevitation;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.d.h;
import com.a.a.d.m;
import com.a.a.e_2;
import com.a.a.g.f;
import com.a.a.l;

public final class GlideRequests extends l {

    public GlideRequests(e_2 glide, h lifecycle,
                         m requestManagerTreeNode) {
        super(glide, lifecycle, requestManagerTreeNode);
    }

    @Override protected void a(f toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new GlideRequestOptions().a(toSet));
        }
    }

    @Override public <ResourceType> GlideRequest<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass);
    }

    @Override public GlideRequest<Bitmap> g() {
        return (GlideRequest<Bitmap>) super.g();
    }

    @Override public GlideRequest<Drawable> h() {
        return (GlideRequest<Drawable>) super.h();
    }

    @Override public GlideRequest<Drawable> a(Object model) {
        return (GlideRequest<Drawable>) super.a(model);
    }
}
