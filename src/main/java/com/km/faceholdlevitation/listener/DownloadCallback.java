package com.km.faceholdlevitation.listener;

import com.km.faceholdlevitation.jsonutil.Template;

/** Result of a template download: the downloaded template, or a failure. */
public interface DownloadCallback {
    void onDownloadSuccess(Template template);

    void onDownloadFailed();
}
