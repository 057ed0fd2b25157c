/*
 * Hosts the device gallery as child fragments and forwards a chosen image path to the hosting
 * activity. onCreateView detects two-pane mode by the presence of a second container. In that mode
 * a one-column album list sits beside the photos of a default album picked by loadDefaultBucket,
 * and album taps only update the photo pane. In single-pane mode a three-column album grid is
 * shown. An album tap replaces it with that album's photos, and onBackPressed swaps the grid back.
 * The host activity must implement GalleryHost.
 */
package com.km.faceholdlevitation.gallery.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.bean.Album;
import com.km.faceholdlevitation.gallery.listener.GalleryHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class GalleryFragment extends Fragment implements AlbumListFragment.OnAlbumSelectedListener, AlbumPhotosFragment.OnPhotoSelectListener {

    /**
     * Overwritten by each newInstance call. getInstance returns the most recently created
     * fragment, or null before any exists.
     */
    private static GalleryFragment instance;
    private FragmentManager childFragmentManager;
    private AlbumListFragment albumFragment;
    /**
     * Assigned by a cast in onAttach, so a host that does not implement GalleryHost throws
     * ClassCastException there.
     */
    GalleryHost activityListener;
    /**
     * In single-pane mode, a non-null value means the photo grid is showing; onBackPressed depends
     * on this.
     */
    private AlbumPhotosFragment photoFragment;

    private boolean multiPane = false;
    /**
     * Null until loadDefaultBucket finds an album. Once set, later view creations reuse it without
     * querying again.
     */
    private String defaultBucketId = null;
    /**
     * The name passed to the photo pane when the device has no albums.
     */
    private String defaultBucketName = " ";

    public GalleryFragment() {
    }

    public static GalleryFragment newInstance() {
        instance = new GalleryFragment();
        return instance;
    }

    public static GalleryFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        if (context != null)
            activityListener = (GalleryHost) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.__gallery_fragment_gallery, container, false);
        childFragmentManager = getChildFragmentManager();
        // Only the two-pane layout contains this second container, so its presence decides the
        // mode.
        if (view.findViewById(R.id.layout_child2_fragment) != null) {
            multiPane = true;
            albumFragment = AlbumListFragment.newInstance(1);
            showFragment(R.id.layout_child_fragment, albumFragment, false);
            // Must be set before the user can tap an album, because AlbumListFragment's click
            // handler calls this listener.
            albumFragment.setListener(this);
            if (defaultBucketId == null)
                loadDefaultBucket();
            photoFragment = AlbumPhotosFragment.newInstanceWithName(defaultBucketId, defaultBucketName);
            showFragment(R.id.layout_child2_fragment, photoFragment, false);
            photoFragment.attachListener(this);
        } else {
            multiPane = false;
            if (albumFragment == null) {
                albumFragment = AlbumListFragment.newInstance(3);
                showFragment(R.id.layout_child_fragment, albumFragment, false);
                albumFragment.setListener(this);
            }
        }

        return view;
    }

    /**
     * Picks the album shown first: the "camera" album if present, else the
     * album with the most images, else the first album by name.
     */
    private void loadDefaultBucket() {

        // Repeats AlbumListFragment's query: newest-first rows, one album per bucket name, sorted
        // by name ignoring case.
        ArrayList<Album> albums = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};

        final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy + " DESC ");
        HashSet<String> albumHashSet = new HashSet<>();
        if (cursor != null)
            for (int i = 0; i < cursor.getCount(); i++) {
                Album currentAlbum = new Album();
                cursor.moveToPosition(i);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                String albumItem = cursor.getString(bucketColumn);
                // A photo in the storage root has no album name; its album is listed unnamed.
                if (albumItem == null) albumItem = "";
                currentAlbum.setName(albumItem);
                currentAlbum.setCoverPath(cursor.getString(dataColumn));
                currentAlbum.albumId = cursor.getString(bucketIdColumn);
                if (albumHashSet.add(albumItem))
                    albums.add(currentAlbum);
            }
        if (cursor != null)
            cursor.close();

        if (albums.size() > 0) {
            Collections.sort(albums, new Comparator() {

                @Override
                public int compare(Object obj1, Object obj2) {

                    return compareByName((Album) obj1, (Album) obj2);
                }

                public int compareByName(Album obj1, Album obj2) {

                    return obj1.getName().compareToIgnoreCase(obj2.getName());
                }

            });

            int imagesCount = 0;
            int largestAlbumIndex = -1;
            int cameraIndex = -1;

            // Example with sorted albums Art(5), Beach(12), Camera(3): Art sets the count to 5,
            // Beach raises it to 12, then Camera matches and breaks the loop, so Camera wins.
            // Without Camera, Beach would win. On a tie the earlier name is kept, because the test
            // is strictly greater.
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).getName().equalsIgnoreCase("camera")) {
                    cameraIndex = i;
                    break;
                } else {
                    // countImages returns -1 for a null cursor, which never beats imagesCount, so
                    // such an album is skipped.
                    if (countImages(albums.get(i).albumId) > imagesCount) {
                        imagesCount = countImages(albums.get(i).albumId);
                        largestAlbumIndex = i;
                    }
                }
            }

            if (cameraIndex != -1) {
                defaultBucketId = albums.get(cameraIndex).albumId;
                defaultBucketName = albums.get(cameraIndex).getName();
            } else if (largestAlbumIndex != -1) {
                defaultBucketId = albums.get(largestAlbumIndex).albumId;
                defaultBucketName = albums.get(largestAlbumIndex).getName();
            } else {
                defaultBucketId = albums.get(0).albumId;
                defaultBucketName = albums.get(0).getName();
            }
        }
    }

    /**
     * Counts the images in one bucket by filtering on its id with a selection argument. Returns -1
     * when the query yields no cursor.
     */
    private int countImages(String bucketId) {

        String[] projection = new String[]{
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        final String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        final String selectionArgs[] = {bucketId};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy + " DESC");
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return -1;
    }

    /**
     * Replaces whatever fragment is in the container. Every caller passes false, so back
     * navigation goes through onBackPressed rather than the back stack.
     */
    private void showFragment(int frame, Fragment fragment, Boolean addTo) {
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.replace(frame, fragment);
        if (addTo)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onAlbumSelected(Album album) {
        Log.e(GalleryFragment.class.getSimpleName(), "onAlbumFragmentInteraction: " + album.getName());

        // Two-pane mode keeps a single photo fragment and only changes which album it shows.
        if (multiPane) {
            if (photoFragment != null)
                photoFragment.updateAlbum(album.getAlbumId(), album.getName());
        } else {
            // Single-pane mode puts a new photo fragment in the album list's container.
            photoFragment = AlbumPhotosFragment.newInstance(album.getAlbumId());
            photoFragment.attachListener(this);
            showFragment(R.id.layout_child_fragment, photoFragment, false);
        }
    }

    @Override
    public void onPhotoSelected(String path) {

        Log.e(GalleryFragment.class.getSimpleName(), "onPhotoFragmentInteraction: " + path);
        // Only the path comes from the selection; the other two arguments are fixed.
        activityListener.onImageChosen(path, null, false);

    }

    /**
     * Returns false after handling back itself by swapping the album grid back in. Returns true
     * when the caller should handle back: in two-pane mode, or when the grid is already showing.
     */
    public boolean onBackPressed() {
        if (!multiPane) {
            Log.e(GalleryFragment.class.getSimpleName(), "onBackPressed !multipaneLayout: " + !multiPane);
            boolean canPop = photoFragment != null;
            Log.e(GalleryFragment.class.getSimpleName(), "onBackPressed itemFragment != null: " + canPop);
            if (photoFragment != null) {
                if (albumFragment == null)
                    albumFragment = AlbumListFragment.newInstance(3);
                // An exception from the transaction is swallowed, so the listener and state below
                // are still reset.
                try {
                    showFragment(R.id.layout_child_fragment, albumFragment, false);
                } catch (Exception ignored) {
                }
                albumFragment.setListener(this);
                // Clearing this marks the album grid as showing, so the next back press returns
                // true.
                photoFragment = null;
                return false;
            } else {
                return true;
            }
        } else return true;
    }
}
