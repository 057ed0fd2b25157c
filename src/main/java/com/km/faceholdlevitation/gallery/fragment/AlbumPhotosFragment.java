/*
 * Shows the images of one media-store bucket, newest taken first, in a grid, and reports the file
 * path of a tapped image to a listener. The bucket id and title arrive as arguments. onCreate
 * queries the paths, and onCreateView builds the RecyclerView and adapter from them. updateAlbum
 * repeats the query and swaps in a new adapter for another bucket. A scroll listener pauses the
 * image request manager during fast scrolls and resumes it when scrolling slows or stops.
 * attachListener must be called before any tap is delivered.
 */
package com.km.faceholdlevitation.gallery.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.faceholdlevitation.ImageLoader;
import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.adapter.PathAdapter;
import com.km.faceholdlevitation.gallery.listener.OnPathClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumPhotosFragment extends Fragment {

    /**
     * Paths of the current bucket, rebuilt by each loadPhotoPaths call; it stays null when no id
     * was supplied, and setupAdapter then sets no adapter.
     */
    private ArrayList<String> photoPaths;
    /**
     * Set only through attachListener and cleared in onDetach; taps call it directly, so it must
     * be attached while the grid is in use.
     */
    private OnPhotoSelectListener listener;
    /**
     * Values above 1 give a GridLayoutManager with that many spans, for example 3 columns; 1 or
     * less switches to a vertical list. The same count is passed to PathAdapter.
     */
    private int columnCount = 3;
    private RecyclerView photoList;
    private String albumId = null;
    /**
     * newInstance stores no name, so onCreate replaces this default with null in that case,
     * because Bundle.getString returns null for an absent key.
     */
    private String albumName = " ";
    private TextView folderTitle;

    private GlideRequests controller;
    /**
     * Pixel delta per onScrolled call above which loading pauses: dy = 45 pauses, dy = -12
     * resumes.
     */
    private int scrollThreshold = 30;

    public AlbumPhotosFragment() {
    }

    @SuppressWarnings("unused")
    public static AlbumPhotosFragment newInstance(String initialAlbumId) {
        AlbumPhotosFragment fragment = new AlbumPhotosFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", initialAlbumId);
        fragment.setArguments(args);
        return fragment;
    }

    public static AlbumPhotosFragment newInstanceWithName(String initialAlbumId, String name) {
        AlbumPhotosFragment fragment = new AlbumPhotosFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", initialAlbumId);
        args.putString("initial-album-name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getString("initial-album-id");
            albumName = getArguments().getString("initial-album-name");
        }
        // Paths are loaded before the view exists so that onCreateView can hand them straight to
        // the adapter.
        if (albumId != null) {
            loadPhotoPaths(albumId);
        }
        // The adapter and the scroll listener share this request manager, so it must exist before
        // onCreateView runs.
        controller = ImageLoader.with(this);
    }

    /**
     * Filters on BUCKET_ID, sorts by DATE_TAKEN descending, and runs the query on the calling
     * thread; needs an attached fragment for getContext().
     */
    private void loadPhotoPaths(String id) {
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID}, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{id}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A fresh list on every call, so the previous bucket's paths are dropped. A null cursor
        // leaves the list empty.
        photoPaths = new ArrayList<>();

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                addPhotoIfValid(cursor, dataColumnIndex);
            }
            cursor.close();
        }
    }

    // Skips empty files and GIF images.
    private void addPhotoIfValid(Cursor cursor, int dataColumnIndex) {
        // File.length() is 0 for a missing file too, so unreadable entries are skipped as well;
        // the suffix test ignores case, so "a.gif" and "a.GIF" are both left out.
        File file = new File(cursor.getString(dataColumnIndex));
        if (file.length() != 0.0 && !file.getName().toUpperCase().endsWith("GIF")) {
            photoPaths.add(cursor.getString(dataColumnIndex));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_photo, container, false);

        // The title view is optional in the layout, hence the null check.
        folderTitle = (TextView) view.findViewById(R.id.folder_title);
        if (folderTitle != null) {
            folderTitle.setText(albumName);
        }

        photoList = (RecyclerView) view.findViewById(R.id.list);
        photoList.setHasFixedSize(true);
        if (photoList != null) {
            Context context = view.getContext();
            if (columnCount <= 1) {
                photoList.setLayoutManager(new LinearLayoutManager(context));
            } else {
                photoList.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // Passes null when no bucket was loaded, and setupAdapter then leaves the list without
            // an adapter.
            setupAdapter(photoPaths);
        }

        // Pauses image requests while scrolling fast and resumes them once scrolling slows or stops.
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Math.abs makes upward scrolls count the same as downward ones.
                if (Math.abs(dy) > scrollThreshold) {
                    controller.pauseRequests();
                } else {
                    refreshController();
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle always resumes, even when the last onScrolled call was a fast one that
                // paused loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshController();
                }
            }
        });
        return view;
    }

    /**
     * Builds a new adapter on each call, replacing the old one, and wires each tap through to
     * listener.
     */
    private void setupAdapter(ArrayList<String> paths) {
        if (paths != null) {
            PathAdapter pathAdapter = new PathAdapter(getContext(), controller,
                    paths, columnCount);
            photoList.setAdapter(pathAdapter);
            pathAdapter.setClickListener(new OnPathClickListener() {
                @Override
                public void onPathClick(String path) {
                    listener.onPhotoSelected(path);
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Accepts any Fragment but throws unless it implements OnPhotoSelectListener.
     */
    public void attachListener(Fragment fragment) {
        if (fragment instanceof OnPhotoSelectListener) {
            listener = (OnPhotoSelectListener) fragment;
        } else {
            throw new RuntimeException(fragment.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * A null id is ignored. Paths are reloaded before the adapter is rebuilt. This needs
     * onCreateView to have run, because setupAdapter uses photoList.
     */
    public void updateAlbum(String id, String name) {
        if (id != null) {
            albumId = id;
            loadPhotoPaths(albumId);
            setupAdapter(photoPaths);
            albumName = name;
            if (folderTitle != null) {
                folderTitle.setText(albumName);
            }
        }
    }

    /**
     * Leaves requests paused whenever ContextUtils.canLoadImages rejects this fragment.
     */
    private void refreshController() {
        if (!ContextUtils.canLoadImages(this)) {
            return;
        }
        controller.resumeRequests();
    }

    public interface OnPhotoSelectListener {
        void onPhotoSelected(String path);
    }
}
