/*
 * Callback that receives a clicked item's path string.
 */
package com.km.faceholdlevitation.gallery.listener;

public interface OnPathClickListener {
    void onPathClick(String path);
}
