/*
 * Adapts the app's AppImageModule to the hooks Glide calls on its generated module. Options,
 * component registration and the manifest-parsing flag are each passed to one AppImageModule
 * instance. No module classes are excluded. The request-manager factory makes Glide build
 * GlideRequests objects wherever it would otherwise create a plain RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.km.faceholdlevitation.AppImageModule;
import com.km.faceholdlevitation.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor writes for the app's AppImageModule: Glide finds this class by name
 * and builds every RequestManager through its factory, so ImageLoader hands out GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The single delegate that every forwarding method below calls; it is created when this class
     * is instantiated.
     */
    private final AppImageModule appGlideModule = new AppImageModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means this module causes no manifest-declared module to be skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a new factory. Its build method receives the Glide instance, lifecycle
        // and tree node, and the GlideRequests it returns is used as the RequestManager.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
