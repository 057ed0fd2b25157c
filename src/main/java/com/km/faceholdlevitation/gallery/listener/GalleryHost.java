package com.km.faceholdlevitation.gallery.listener;

/**
 * The activity hosting the gallery tabs. It receives the picked image: a gallery photo, a saved
 * top background, or a locked top background (no image, flag set) for which the purchase is offered.
 */
public interface GalleryHost {
    void onImageChosen(String imageUrl, String framedUrl, boolean isCut);
}
