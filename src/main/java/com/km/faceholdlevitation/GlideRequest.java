package com.km.faceholdlevitation;

import com.a.a.c.b.h;
import com.a.a.e_2;
import com.a.a.g.f;
import com.a.a.k;
import com.a.a.l;
import com.a.a.m;

public final class GlideRequest<TranscodeType>
        extends k<TranscodeType> {

    GlideRequest(e_2 glide, l requestManager,
                 Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override public GlideRequest<TranscodeType> a(f options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @Override
    public GlideRequest<TranscodeType> a(
            m<?, ? super TranscodeType> animationFactory) {
        return (GlideRequest<TranscodeType>) super.a(animationFactory);
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(h diskCacheStrategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).b(diskCacheStrategy);
        } else {
            b = new GlideRequestOptions().a(b).b(diskCacheStrategy);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).a(resourceId);
        } else {
            b = new GlideRequestOptions().a(b).a(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> skipMemoryCache(boolean status) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).a(status);
        } else {
            b = new GlideRequestOptions().a(b).a(status);
        }
        return this;
    }

    public GlideRequest<TranscodeType> override(int width, int height) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).a(width, height);
        } else {
            b = new GlideRequestOptions().a(b).a(width, height);
        }
        return this;
    }

    @Override public GlideRequest<TranscodeType> b() {
        return (GlideRequest<TranscodeType>) super.b();
    }

    @Override public Object clone() {
        return b();
    }

    @Override public GlideRequest<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override public GlideRequest<TranscodeType> a(Object model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @Override public GlideRequest<TranscodeType> a(String string) {
        return (GlideRequest<TranscodeType>) super.a(string);
    }

    public GlideRequest<TranscodeType> dontAnimate() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).i();
        } else {
            b = new GlideRequestOptions().a(b).i();
        }
        return this;
    }

    public GlideRequest<TranscodeType> dontTransition() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).f();
        } else {
            b = new GlideRequestOptions().a(b).f();
        }
        return this;
    }
}
