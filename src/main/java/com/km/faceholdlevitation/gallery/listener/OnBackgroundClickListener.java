/*
 * Callback that receives the BackgroundItem of a click.
 */
package com.km.faceholdlevitation.gallery.listener;

import com.km.faceholdlevitation.gallery.bean.BackgroundItem;

public interface OnBackgroundClickListener {
    void onBackgroundClick(BackgroundItem item);
}
