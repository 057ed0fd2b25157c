package com.km.faceholdlevitation.listener;

import com.km.faceholdlevitation.jsonutil.Template;

/** Told when a downloaded template is tapped; the flag asks the screen to request permission first. */
public interface DownloadActionListener {
    void onTemplateSelected(Template template, boolean requestPermission);
}
