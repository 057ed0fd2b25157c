/*
 * Empty AppGlideModule subclass that keeps Glide's default configuration unchanged.
 */
package com.km.faceholdlevitation;

import com.bumptech.glide.module.AppGlideModule;

public final class AppImageModule extends AppGlideModule {}
