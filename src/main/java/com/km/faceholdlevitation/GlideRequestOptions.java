/*
 * Subclasses Glide's RequestOptions so that every overridden setter returns GlideRequestOptions,
 * keeping chained option configuration typed. Each method calls the superclass and casts the
 * result, which again relies on the base returning this object or a copy of it. GlideRequests
 * turns any plain RequestOptions into this type by applying it onto a new instance, so a request
 * manager's stored defaults end up as this class. lock and autoClone set how later changes behave:
 * after lock, edits are refused unless autoClone was set, in which case a changed copy is returned
 * instead.
 */
package com.km.faceholdlevitation;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * value is the fraction of the target size to load; for example, 0.5 on a 400x300 target
     * decodes about 200x150.
     */
    @Override public GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * placeholderId is a drawable resource id shown while the load is in progress.
     */
    @Override public GlideRequestOptions placeholder(int placeholderId) {
        return (GlideRequestOptions) super.placeholder(placeholderId);
    }

    @Override public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Fixes the decoded size in pixels instead of taking it from the target view.
     */
    @Override public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * A different signature key makes the cache treat the same model as a new entry.
     */
    @Override public GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Stores a typed option value that decoders and encoders can read during the load.
     */
    @Override
    public <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * The optional variants apply only to resource types that have a matching transformation and
     * leave other types untransformed instead of failing.
     */
    @Override public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public <T> GlideRequestOptions optionalTransform(Class<T> resourceClass,
                                     Transformation<T> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * Merges the other options' values onto these ones; GlideRequests uses it to convert a plain
     * RequestOptions into this subclass.
     */
    @Override public GlideRequestOptions apply(BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }

    /**
     * After lock, further changes are refused unless autoClone was set first.
     */
    @Override public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    /**
     * Makes later changes return a modified copy, so locked shared options are never altered in
     * place.
     */
    @Override public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
