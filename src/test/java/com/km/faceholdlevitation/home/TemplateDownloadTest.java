package com.km.faceholdlevitation.home;

import static com.km.faceholdlevitation.home.HomeTestSupport.homeRow;
import static com.km.faceholdlevitation.AppTestSupport.layOut;
import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static com.km.faceholdlevitation.home.HomeTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.faceholdlevitation.AppTestSupport.LoopbackServer;
import com.km.faceholdlevitation.HomeActivity;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.adapter.HomeMultiTypeAdapter;
import com.km.faceholdlevitation.adapter.task.TemplateDownloadTask;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Tapping a listed template on the home screen downloads its zip (from a loopback server) and unpacks it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TemplateDownloadTest {

    private static final String TEMPLATE_TXT = "{\"category\":\"Downloaded\",\"preview_img\":\"preview.png\","
            + "\"templatesstyle\":[{\"type\":\"portrait\",\"width\":720,\"height\":960,\"preview_img_url\":\"preview.png\","
            + "\"imageObject\":[{\"type\":\"image\",\"imagepath\":\"photo.png\",\"position\":\"160 230 560 730\","
            + "\"scale\":\"1.0\",\"rotation\":0,\"opacity\":255,\"lock\":false,\"editable\":true,"
            + "\"isBackground\":false,\"isSwapPhoto\":true}]}]}";

    private LoopbackServer server;
    private String base;

    /**
     * Arguments come in name, content pairs, so zip("a", "x", "b", "y") gives two entries, a
     * holding x and b holding y.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The ZipOutputStream is closed before toByteArray because closing writes the zip's
        // central directory; without it the bytes would not open as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Before
    public void startServer() throws IOException {
        server = new LoopbackServer();
        // ok.zip holds template.txt plus both images it names; no-template.zip lacks template.txt;
        // no-style.zip has a template whose templatesstyle array is empty.
        server.serve("/ok.zip", zip("template.txt", TEMPLATE_TXT, "preview.png", "p", "photo.png", "q"));
        server.serve("/no-template.zip", zip("photo.png", "q"));
        server.serve("/no-style.zip", zip("template.txt",
                "{\"category\":\"Downloaded\",\"preview_img\":\"preview.png\",\"templatesstyle\":[]}"));
        // base is the server's root; each test appends a path such as /ok.zip to it.
        base = server.url("");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Points the row's own template at url and presses download, and the button must hide at once.
     * It then waits until the status is COMPLETE or back at NOT_STARTED, so it returns after a
     * success and after a failure alike.
     */
    private void download(final HomeMultiTypeAdapter.MultiTypeGridHolder row, String url) throws Exception {
        row.template.setDownloadUrl(url);
        row.downloadButton.performClick();
        assertEquals(View.GONE, row.downloadButton.getVisibility());
        // The template is captured before waiting because the row can be rebound to another
        // template while the download runs.
        final Template listed = row.template;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed.getDownloadStatus() == Template.DownloadStatus.COMPLETE
                        || listed.getDownloadStatus() == Template.DownloadStatus.NOT_STARTED;
            }
        });
    }

    @Test
    public void failedDownloadsLeaveTheTemplateListedThenARetryDownloadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        // Five rows are expected; row 3 holds a template that is not pro, so its download button
        // works.
        waitForRows(list, 5);
        HomeMultiTypeAdapter.MultiTypeGridHolder row = homeRow(list, 3);
        Template listed = row.template;
        assertFalse(listed.isPro());

        // The holder that started a download shows another template when the download fails: that
        // row keeps its bound state, and the failed template's own row gets its button back.
        HomeMultiTypeAdapter adapter = (HomeMultiTypeAdapter) list.getAdapter();
        // A second holder, outside the list's own recycling, is bound to row 3 so that the
        // download it starts can keep running while the holder is rebound.
        HomeMultiTypeAdapter.MultiTypeGridHolder reused =
                (HomeMultiTypeAdapter.MultiTypeGridHolder) adapter.createViewHolder(list, adapter.getItemViewType(3));
        adapter.bindViewHolder(reused, 3);
        reused.template.setDownloadUrl(base + "/missing.zip");
        reused.downloadButton.performClick();
        // After a refresh, the list's own row 3 also hides its button, so the downloading state
        // belongs to the template, not to the holder that was clicked.
        adapter.notifyItemChanged(3);
        layOut(list, list.getWidth(), list.getHeight());
        assertEquals(View.GONE, homeRow(list, 3).downloadButton.getVisibility());
        // The extra holder is rebound to row 2 while the 404 download is still running; its
        // template and button state are recorded so the failure can be shown to leave them alone.
        adapter.bindViewHolder(reused, 2);
        Template other = reused.template;
        Template.DownloadStatus otherStatus = other.getDownloadStatus();
        int otherButton = reused.downloadButton.getVisibility();
        // The failure must reset the template that started the download, not whatever template the
        // holder shows now.
        waitFor(() -> listed.getDownloadStatus() == Template.DownloadStatus.NOT_STARTED);
        assertEquals(otherButton, reused.downloadButton.getVisibility());
        assertEquals(otherStatus, other.getDownloadStatus());
        // A fresh layout rebinds row 3, whose button must be visible again.
        layOut(list, list.getWidth(), list.getHeight());
        row = homeRow(list, 3);
        assertEquals(View.VISIBLE, row.downloadButton.getVisibility());

        // A missing zip (404), a zip without template.txt and one whose template has no style all
        // end in onDownloadFailed.
        for (String url : new String[]{base + "/missing.zip", base + "/no-template.zip", base + "/no-style.zip"}) {
            // The same row and template are reused after each failure, so every retry starts from
            // NOT_STARTED with the button showing.
            download(row, url);
            assertEquals(Template.DownloadStatus.NOT_STARTED, listed.getDownloadStatus());
            assertEquals(View.VISIBLE, row.downloadButton.getVisibility());
            assertFalse(homeRow(list, 3).template.isDownloaded());
        }

        String url = base + "/ok.zip";
        download(row, url);
        // Progress reaches 100 before the row is rebound with the downloaded template, hence the
        // second wait on isDownloaded.
        assertEquals(100, listed.getProgress());
        waitFor(() -> homeRow(list, 3).template.isDownloaded());
        HomeMultiTypeAdapter.MultiTypeGridHolder done = homeRow(list, 3);
        Template downloaded = done.template;
        // getTemplateDir maps the same URL to the folder the zip was unpacked into.
        File dir = TemplateDownloadTask.getTemplateDir(app, url);
        assertTrue(new File(dir, "template.txt").isFile());
        assertTrue(new File(dir, "photo.png").isFile());
        assertTrue(downloaded.isAvailable());
        assertEquals("file://" + dir.getPath() + "/preview.png", downloaded.getThumbUrl());
        ImageObjectTemplate photo = (ImageObjectTemplate) downloaded.getStyles().get(0).getObjects().get(0);
        assertEquals("file://" + dir.getPath() + "/photo.png", photo.getImagePath());
        assertTrue(photo.isReplaceable());
        // The label shows the category from template.txt.
        assertEquals("Downloaded", done.labelText.getText().toString());
        assertEquals(View.GONE, done.downloadButton.getVisibility());
        assertEquals(View.GONE, done.progressBar.getVisibility());
        // The finished download goes on to open the template, which asks for the camera first.
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
