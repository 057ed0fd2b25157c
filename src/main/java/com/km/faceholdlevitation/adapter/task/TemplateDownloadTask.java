/*
 * Runs a template download in three stages. onPreExecute switches the template's row from its
 * download button to a progress bar on the UI thread. doInBackground fetches the zip into the
 * cache folder, extracts it, and reloads the template through TemplateLoader. onPostExecute either
 * reports the loaded template or resets the row. The Template item's status, progress value,
 * button and bar are the state shared with the UI-thread callbacks. The zip name and the target
 * folder both come from the URL's hash code, so one URL always maps to the same files.
 */
package com.km.faceholdlevitation.adapter.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateLoader;
import com.km.faceholdlevitation.listener.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a template's zip, shows the progress on the template's progress bar, unpacks it into
 * {@link #getTemplateDir(Context, String)} (template.txt and its images) and hands the template read
 * from there to the callback. Anything that goes wrong ends in onDownloadFailed.
 */
public class TemplateDownloadTask extends AsyncTask<Void, Integer, Template> {

    private final Template item;
    private final Context context;
    private final String downloadUrl;
    private final DownloadCallback callback;

    public TemplateDownloadTask(Template item, Context context, String downloadUrl, DownloadCallback callback) {
        this.item = item;
        // Keeping the application context rather than the caller's means the background work holds
        // no activity.
        this.context = context.getApplicationContext();
        this.downloadUrl = downloadUrl;
        this.callback = callback;
    }

    /** The folder a template downloaded from this URL is unpacked into. */
    public static File getTemplateDir(Context context, String downloadUrl) {
        // Example: a URL whose hashCode is -42 is unpacked into files/templates/-42.
        return new File(new File(context.getFilesDir(), "templates"), String.valueOf(downloadUrl.hashCode()));
    }

    @Override
    protected void onPreExecute() {
        item.setDownloadStatus(Template.DownloadStatus.DOWNLOADING);
        item.setProgress(0);
        item.getDownloadButton().setVisibility(View.GONE);
        item.getProgressBar().setProgress(0);
        item.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    protected Template doInBackground(Void... voids) {
        // The zip is only temporary: it lives in the cache folder, and the finally block deletes
        // it whether download and unzip succeed or throw.
        File zipFile = new File(context.getCacheDir(), downloadUrl.hashCode() + ".zip");
        try {
            download(zipFile);
            unzip(zipFile, getTemplateDir(context, downloadUrl));
        } catch (IOException e) {
            Log.v("KM", "Download failed: " + downloadUrl, e);
            // Null is the failure signal that onPostExecute checks for.
            return null;
        } finally {
            zipFile.delete();
        }
        Template template = TemplateLoader.resolveTemplate(context, item);
        // resolveTemplate hands back the listed template itself when template.txt is missing or broken.
        return template != item && template.isDownloaded() ? template : null;
    }

    private void download(File zipFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        try {
            // getContentLength gives -1 when the server sends no length; in that case no progress
            // is published and the bar stays at 0 until the end.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zipFile);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // read is a long, so read * 100 stays exact for large files. Example: 4096
                        // of 16384 bytes publishes 25.
                        publishProgress((int) (read * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void unzip(File zipFile, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names resolve relative to dir, so an entry images/a.png is written to
                // dir/images/a.png.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created first because a zip need not list a directory entry
                // before the files inside it.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // zip.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one file.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage published by download, from 0 to 100.
        item.setProgress(values[0]);
        item.getProgressBar().setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Template template) {
        if (template != null) {
            item.getProgressBar().setVisibility(View.GONE);
            item.setProgress(100);
            item.setDownloadStatus(Template.DownloadStatus.COMPLETE);
            // The listed item and the loaded template are separate objects, so both are marked
            // COMPLETE; the callback receives the loaded one.
            template.setDownloadStatus(Template.DownloadStatus.COMPLETE);
            callback.onDownloadSuccess(template);
        } else {
            // On failure the row's progress and status return to zero and NOT_STARTED.
            item.setProgress(0);
            item.getProgressBar().setProgress(0);
            item.setDownloadStatus(Template.DownloadStatus.NOT_STARTED);
            callback.onDownloadFailed();
        }
    }
}
