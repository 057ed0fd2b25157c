/*
 * Lists the device's image albums and reports a tapped album to a registered listener. onCreate
 * reads the column count from the arguments and queries the MediaStore once. It builds one Album
 * per distinct bucket name, whose cover is that bucket's newest image, and sorts the albums by
 * name ignoring case. onCreateView picks a list or grid layout from the column count and binds the
 * adapter. A scroll listener pauses the shared image request controller during fast scrolls and
 * resumes it otherwise.
 */
package com.km.faceholdlevitation.gallery.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.ImageLoader;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.adapter.AlbumAdapter;
import com.km.faceholdlevitation.gallery.bean.Album;
import com.km.faceholdlevitation.gallery.listener.AlbumClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * A fragment showing the list of image albums.
 */
public class AlbumListFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Pixels of vertical movement in a single onScrolled callback above which image requests are
     * paused.
     */
    private final int scrollThreshold = 30;
    /**
     * A value of 1 or less gives a single-column list, and a larger value gives a grid with that
     * many columns.
     */
    private int columnCount = 1;
    /**
     * Filled by loadAlbums during onCreate. It stays null if no activity was attached then, and
     * setupAdapter then binds nothing.
     */
    private ArrayList<Album> albums;
    private RecyclerView recyclerView;
    /**
     * Set by setListener and cleared in onDetach.
     */
    private OnAlbumSelectedListener listener;
    /**
     * Created in onCreate and shared with the adapter. The scroll listener pauses and resumes it.
     */
    private GlideRequests controller;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlbumListFragment() {
    }

    /**
     * Putting the count in the arguments lets it survive the fragment manager recreating the
     * fragment. For example, newInstance(3) yields a three-column grid.
     */
    public static AlbumListFragment newInstance(int columnCount) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, and onCreateView treats 0 like 1 and shows
            // a linear list.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Must exist before loadAlbums and onCreateView, because the adapter and the scroll
        // listener both use it.
        controller = ImageLoader.with(this);
        loadAlbums();
    }

    /**
     * Keeps only the first row seen for each bucket name. Because rows arrive newest first, that
     * row becomes the album's cover. For example, rows (Camera, a.jpg), (Camera, b.jpg), (Shots,
     * c.jpg) give two albums: Camera with cover a.jpg and Shots with cover c.jpg.
     */
    private void loadAlbums() {

        // Without an activity there is no content resolver, so albums stays null.
        if (getActivity() == null) return;

        albums = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};

        final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        // The descending DATE_TAKEN order is what makes the first row of each bucket its newest
        // image.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy + " DESC ");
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
                // GalleryFragment later passes this bucket id on to open the album's photos.
                currentAlbum.albumId = cursor.getString(bucketIdColumn);
                // one entry per album name
                if (albumHashSet.add(albumItem))
                    albums.add(currentAlbum);
            }
        // The cursor is closed only after every row has been copied into Album objects.
        if (cursor != null)
            cursor.close();

        if (albums.size() > 0) {
            Collections.sort(albums, new Comparator() {

                @Override
                public int compare(Object obj1, Object obj2) {

                    return compareByName((Album) obj1, (Album) obj2);
                }

                public int compareByName(Album obj1, Album obj2) {

                    // Comparison ignores case, so "art", "Beach", "camera" sort in that order
                    // regardless of capitalisation.
                    return obj1.getName().compareToIgnoreCase(obj2.getName());
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_album_list, container, false);

        // Set the adapter
        if (getActivity() != null) {
            FragmentActivity context = getActivity();
            // The cast works only because the inflated layout's root element is the RecyclerView
            // itself.
            recyclerView = (RecyclerView) view;
            recyclerView.setHasFixedSize(true);
            // A missing argument (0) also lands here and produces a linear list.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // With no albums, setupAdapter returns early and the list stays empty.
            setupAdapter(albums);

            recyclerView.addOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView rv, int dx, int dy) {
                            super.onScrolled(rv, dx, dy);
                            // A fast fling (more than 30 px in one callback) pauses loading.
                            // Slower movement or the idle state resumes it, but only when
                            // ContextUtils.canLoadImages allows.
                            if (Math.abs(dy) > scrollThreshold) {
                                controller.pauseRequests();
                            } else {
                                refreshController();
                            }
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            // Reaching idle resumes loading even when the last onScrolled was a
                            // fast one that paused it.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                refreshController();
                            }
                        }
                    });
        }
        return view;
    }

    private void setupAdapter(final ArrayList<Album> albums) {

        // Returns early on a null or empty album list, so no adapter is ever set in that case.
        if (getActivity() == null || albums == null || albums.size() <= 0)
            return;


        AlbumAdapter adapter = new AlbumAdapter(getActivity(), controller, albums, columnCount);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new AlbumClickListener() {
            @Override
            public void onAlbumClick(Album album) {
                // Requires setListener to have been called. The listener is null before that call
                // and again after onDetach.
                listener.onAlbumSelected(album);
            }
        });
    }

    /**
     * Takes a Fragment rather than the activity so a parent fragment can receive selections. Any
     * other type throws a RuntimeException immediately.
     */
    public void setListener(Fragment fragment) {
        if (fragment instanceof OnAlbumSelectedListener) {
            listener = (OnAlbumSelectedListener) fragment;
        } else {
            throw new RuntimeException(fragment.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Requests are resumed only when ContextUtils.canLoadImages(this) is true. Otherwise they stay paused
     * after a fast scroll.
     */
    private void refreshController() {
        if (!ContextUtils.canLoadImages(this))
            return;
        controller.resumeRequests();
    }

    /**
     * Receives the Album the user tapped, including its bucket id and name.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(Album item);
    }
}
