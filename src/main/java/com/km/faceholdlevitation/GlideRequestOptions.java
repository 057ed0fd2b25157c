package com.km.faceholdlevitation;

import android.graphics.Bitmap;

import com.a.a.c.b.h;
import com.a.a.c.d.a.k;
import com.a.a.c.i;
import com.a.a.c.m;
import com.a.a.g.f;
import com.a.a.i_2;

public final class GlideRequestOptions extends f {

    @Override public GlideRequestOptions a(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override public GlideRequestOptions b(h diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    @Override public GlideRequestOptions a(i_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override public GlideRequestOptions a(int placeholderId) {
        return (GlideRequestOptions) super.a(placeholderId);
    }

    @Override public GlideRequestOptions a(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    @Override public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override public GlideRequestOptions b(com.a.a.c.h signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    @Override public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public <T> GlideRequestOptions a(i<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override public GlideRequestOptions b(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @Override public GlideRequestOptions a(k downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @Override public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @Override public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @Override public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @Override public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @Override public GlideRequestOptions a(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override public GlideRequestOptions b(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @Override
    public <T> GlideRequestOptions a(Class<T> resourceClass,
                                     m<T> transformation) {
        return (GlideRequestOptions) super.a(resourceClass, transformation);
    }

    @Override public GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    @Override public GlideRequestOptions a(f other) {
        return (GlideRequestOptions) super.a(other);
    }

    @Override public GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }

    @Override public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @Override public Object clone() {
        return a();
    }
}
