/*
 * Callback that receives the ImageBean of a clicked photo.
 */
package com.km.faceholdlevitation.gallery.listener;

import com.km.faceholdlevitation.gallery.bean.ImageBean;

public interface OnPhotoClickListener {
    void onPhotoClick(ImageBean photo);
}
