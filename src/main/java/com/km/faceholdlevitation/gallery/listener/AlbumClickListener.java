/*
 * Callback that receives the Album object of a click.
 */
package com.km.faceholdlevitation.gallery.listener;

import com.km.faceholdlevitation.gallery.bean.Album;

public interface AlbumClickListener {
    void onAlbumClick(Album album);
}
