/*
 * Checks the device gallery picker against FakeMediaStore, a ContentProvider registered under the
 * media store authority. Its rows are built by each test from real files in a temporary folder.
 * setUp writes the files, fills the static rows list newest first and registers the provider.
 * Every cursor the provider hands out is kept in served, so a test can check at the end that all
 * of them were closed. shownList finds the RecyclerView on top of the page container, and
 * clickPhoto taps an item and drains the main looper so the resulting fragment change or finish
 * happens before the next assertion.
 */
package com.km.faceholdlevitation.gallery;

import static com.km.faceholdlevitation.AppTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.faceholdlevitation.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The gallery lists the media store's albums, opens one and returns the picked photo's path. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    /**
     * Stands in for the system media store: image rows (path, id, album name, album id), newest first.
     * It keeps each cursor it hands out.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so that setUp, the provider instance Robolectric creates and the tests all share
         * one list. setUp clears it because it outlives each test. Each row holds path, id, album
         * name and album id.
         */
        static final List<String[]> rows = new ArrayList<>();
        /**
         * Holds every cursor that query returns; assertEveryCursorClosed checks them.
         */
        static final List<Cursor> served = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                // Any non-null selection is taken as the album filter, with args[0] as the album
                // id. A query for one album therefore returns only that album's rows, in list
                // order.
                if (selection != null && !row[3].equals(args[0])) continue;  // BUCKET_ID=?
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Maps each projected column to its row field. Any column not matched falls
                    // back to the album id, row[3].
                    values[i] = column.equals(MediaStore.Images.Media.DATA) ? row[0]
                            : column.equals(MediaStore.Images.Media._ID) ? row[1]
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? row[2] : row[3];
                }
                cursor.addRow(values);
            }
            // Cursors are recorded from every query, whether for the whole store or for one album,
            // so all of them are checked.
            served.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private String camera1, camera2, beach1;

    @Before
    public void setUp() throws Exception {
        // All the good photos share the same 8x8 PNG bytes; only their file names and rows tell
        // them apart.
        byte[] png = GalleryTestSupport.png(0x3366CC);
        camera1 = photo("camera1.png", png);
        camera2 = photo("camera2.png", png);
        beach1 = photo("beach1.png", png);
        FakeMediaStore.rows.clear();
        FakeMediaStore.served.clear();
        // Row order is the store's newest-first order: camera2 comes before camera1, so camera1 is
        // the Camera album's second good photo.
        FakeMediaStore.rows.add(new String[]{camera2, "1", "Camera", "b-cam"});
        // A GIF and a zero-byte PNG in Camera, which the test expects the album view to leave out.
        FakeMediaStore.rows.add(new String[]{photo("anim.gif", png), "2", "Camera", "b-cam"});
        FakeMediaStore.rows.add(new String[]{photo("empty.png", new byte[0]), "3", "Camera", "b-cam"});
        FakeMediaStore.rows.add(new String[]{beach1, "4", "beach", "b-beach"});
        FakeMediaStore.rows.add(new String[]{camera1, "5", "Camera", "b-cam"});
        // A photo in the storage root, whose album has no name.
        FakeMediaStore.rows.add(new String[]{photo("root.png", png), "6", null, "b-root"});
        // Registers the fake under MediaStore's authority so that queries on media store URIs
        // reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // Granted up front so the test runs as a user who has allowed storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String photo(String name, byte[] data) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file.getAbsolutePath();
    }

    @Test
    public void listsAlbumsOpensOneAndReturnsThePickedPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabsPagerActivity.class)
                .putExtra("isCutSelected", true);
        ActivityController<GalleryTabsPagerActivity> controller =
                Robolectric.buildActivity(GalleryTabsPagerActivity.class, intent).setup();
        GalleryTabsPagerActivity activity = controller.get();
        // Drains the main looper so queued loading and fragment work finish before the lists are
        // read.
        shadowOf(activity.getMainLooper()).idle();

        // One entry per album, sorted by name ignoring case (the unnamed one first); the cover is the
        // album's newest photo.
        RecyclerView albums = shownList(activity);
        // Three albums: the unnamed root album, beach and Camera. Camera's four rows collapse into
        // one entry.
        assertEquals(3, albums.getAdapter().getItemCount());
        // The null album name is shown as empty text.
        assertEquals("", ((TextView) albums.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("beach", ((TextView) albums.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
        assertEquals("Camera", ((TextView) albums.getChildAt(2).findViewById(R.id.albumName)).getText().toString());

        // Open Camera: its photos without the GIF and the empty file, newest first.
        clickPhoto(albums, 2);
        RecyclerView photos = shownList(activity);
        // Camera's four rows, minus the GIF and the empty file, leave camera2 and camera1.
        assertEquals(2, photos.getAdapter().getItemCount());

        // Back returns to the album list and keeps the screen open.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        // With an album open, back pops to the album list instead of finishing the activity.
        assertFalse(activity.isFinishing());
        albums = shownList(activity);
        assertEquals(3, albums.getAdapter().getItemCount());

        clickPhoto(albums, 2);
        // Position 1 in Camera is camera1, the older of the two good photos (camera2, camera1).
        clickPhoto(shownList(activity), 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(camera1, shadowOf(activity).getResultIntent().getStringExtra("path"));
        // Checked last, after the activity has finished, so cursors from both album-list loads and
        // both album opens are counted.
        assertEveryCursorClosed();
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletTheAlbumsStandBesideTheCameraAlbum() {
        GalleryTabsPagerActivity activity = Robolectric.buildActivity(GalleryTabsPagerActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        RecyclerView albums = shownList(activity);
        assertEquals(3, albums.getAdapter().getItemCount());
        ViewGroup photosPane = activity.findViewById(R.id.layout_child2_fragment);
        // The first child of the second pane holds Camera's photo list, two items as in the phone
        // test.
        RecyclerView photos = photosPane.getChildAt(0).findViewById(R.id.list);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEveryCursorClosed();
    }

    private static void assertEveryCursorClosed() {
        // Fails if no query ran at all, so the loop below cannot pass on an empty list.
        assertFalse(FakeMediaStore.served.isEmpty());
        for (Cursor cursor : FakeMediaStore.served)
            assertTrue(cursor.isClosed());
    }

    private static void clickPhoto(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.iv_photo).performClick();
        // Drains the looper of the list's context so the click's fragment change or finish takes
        // effect before the caller checks.
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    /** The RecyclerView the gallery page shows now (the album list or an album's photos). */
    private static RecyclerView shownList(Activity activity) {
        // The last child of the page container is the view of the fragment added most recently. It
        // is either the RecyclerView itself or contains one with id list.
        ViewGroup page = activity.findViewById(R.id.layout_child_fragment);
        View child = page.getChildAt(page.getChildCount() - 1);
        RecyclerView list = child instanceof RecyclerView ? (RecyclerView) child : child.findViewById(R.id.list);
        // Laid out so that getChildAt finds the item views.
        layOut(list, 1080, 1920);
        return list;
    }
}
