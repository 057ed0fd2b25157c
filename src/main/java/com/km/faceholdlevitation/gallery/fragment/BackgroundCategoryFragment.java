/*
 * Shows one category of remote backgrounds as a 3-column grid of thumbnails and handles a tap on
 * one of them. The arguments carry a map from category name to TopBackground lists, plus an index
 * that picks the category. The first TopBackground of that category supplies the base URL and the
 * items. A tap by a user who has not purchased reports a locked choice. Otherwise, when online,
 * the full image is downloaded on a worker thread, written to a fixed JPEG file, and its path is
 * passed to the parent fragment, which must implement OnBackgroundSelectListener.
 */
package com.km.faceholdlevitation.gallery.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.km.faceholdlevitation.ImageLoader;
import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.adapter.PhotoAdapter;
import com.km.faceholdlevitation.gallery.bean.BackgroundItem;
import com.km.faceholdlevitation.gallery.bean.TopBackground;
import com.km.faceholdlevitation.gallery.listener.OnBackgroundClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;
import com.km.faceholdlevitation.gallery.utils.LoadingDialog;
import com.km.inapppurchase.PurchaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

@SuppressWarnings("deprecation")
public class BackgroundCategoryFragment extends Fragment {

    /**
     * Keys are category names that must match the strings chosen in onCreateView.
     */
    private HashMap<String, ArrayList<TopBackground>> backgroundsByCategory;
    private String categoryName;
    /**
     * Obtained by casting the parent fragment in onAttach; a parent that does not implement the
     * interface causes a ClassCastException.
     */
    private OnBackgroundSelectListener listener;
    private ArrayList<BackgroundItem> items;

    /**
     * basePath and items both come from the category's first TopBackground and stay null if the
     * category is missing.
     */
    private String basePath;
    private RecyclerView list;
    private GlideRequests controller;
    private int scrollThreshold = 30;
    /**
     * The attached context, used for the purchase check, the connectivity check and toasts.
     */
    private Context context;

    public BackgroundCategoryFragment() {
    }

    public static BackgroundCategoryFragment newInstance() {
        return new BackgroundCategoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        this.listener = (OnBackgroundSelectListener) getParentFragment();
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = ImageLoader.with(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_background_category, container, false);
        // Expects arguments with "currentItem" and "index"; getArguments() is used without a null
        // check.
        backgroundsByCategory = (HashMap<String, ArrayList<TopBackground>>) getArguments()
                .getSerializable("currentItem");
        // Index 0 to 3 maps to a category name; any other value leaves categoryName null.
        int index = getArguments().getInt("index");

        switch (index) {
            case 0:
                categoryName = "Forest";
                break;
            case 1:
                categoryName = "Nature";
                break;
            case 2:
                categoryName = "Tajmahal";
                break;
            case 3:
                categoryName = "Waterfall";
                break;
        }
        // With a null or empty map, no grid and no scroll listener are set up, and the inflated
        // view is returned as it is.
        if (backgroundsByCategory != null && backgroundsByCategory.size() > 0) {
            // Must run before populateGrid because it sets basePath and items.
            loadCategoryItems();

            list = (RecyclerView) view.findViewById(R.id.list);
            list.setHasFixedSize(true);
            if (list != null) {
                Context context = view.getContext();
                // Three spans, matching the column count passed to PhotoAdapter.
                list.setLayoutManager(new GridLayoutManager(context, 3));
                populateGrid(basePath, items);
            }

            // Pauses image requests while scrolling fast and resumes them once scrolling slows or stops.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Math.abs treats fast upward and downward scrolls alike; slower deltas resume
                    // loading.
                    if (Math.abs(dy) > scrollThreshold) {
                        controller.pauseRequests();
                    } else {
                        refreshController();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        refreshController();
                    }
                }
            });
        }
        return view;
    }

    /**
     * The basePath parameter shadows the field; the click handler reads the field, which holds the
     * same value in the call above.
     */
    private void populateGrid(String basePath, ArrayList<BackgroundItem> items) {
        if (items != null) {
            PhotoAdapter photoAdapter = new PhotoAdapter(getContext(), controller, basePath,
                    items, 3);
            list.setAdapter(photoAdapter);
            photoAdapter.setClickListener(new OnBackgroundClickListener() {
                @Override
                public void onBackgroundClick(BackgroundItem item) {
                    // An unpurchased user gets a locked result with a null path and no download.
                    if (!PurchaseHelper.isPurchased(context)) {
                        listener.onImageSelected(null, null, true);
                    } else if (isNetworkAvailable()) {
                        // The full URL is the base path followed by the item's file name.
                        loadBitmap(BackgroundCategoryFragment.this.basePath + item.fileName);
                    } else {
                        Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Only the first TopBackground of the category is used; any later entries are ignored.
     */
    private void loadCategoryItems() {
        ArrayList<TopBackground> topBackgrounds = backgroundsByCategory.get(categoryName);
        if (topBackgrounds != null && topBackgrounds.size() > 0) {
            basePath = topBackgrounds.get(0).baseUrl;
            items = topBackgrounds.get(0).items;
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // Downloads the image and saves it as a JPEG on external storage.
    protected void loadBitmap(final String url) {
        Log.e("AD", "loadBitmap: " + url);
        new AsyncTask() {

            // Created in onPreExecute on the main thread and dismissed in onSaved.
            LoadingDialog dialog;

            @Override
            protected Object doInBackground(Object[] objects) {
                return saveBitmap(objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaved((String) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new LoadingDialog(getActivity());
            }

            protected String saveBitmap(Object... params) {
                // Every download writes to the same file on external storage, overwriting the
                // previous one.
                String path = Environment.getExternalStorageDirectory().toString() + "/" + "fbsource" + ".jpg";
                try {
                    // submit().get() blocks this worker thread until the bitmap is ready; a failed
                    // load comes back as ExecutionException.
                    Bitmap image = ImageLoader.with(getContext()).asBitmap().load(url).submit().get();
                    File file = new File(path);
                    // Creates any missing parent directories before the stream is opened.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90.
                    image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    return path;
                } catch (InterruptedException | ExecutionException | IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Runs on the main thread. It dismisses the dialog first, then reports either the
            // saved path or the error.
            protected void onSaved(String path) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (path != null) {
                    // bgName is always null here, and the lock flag is false.
                    listener.onImageSelected(path, null, false);
                } else {
                    Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Implemented by TopBackgroundsFragment, the fragment that hosts these pages.
     */
    interface OnBackgroundSelectListener {
        void onImageSelected(String path, String bgName, boolean ifLock);
    }

    /**
     * Requests stay paused whenever ContextUtils.canLoadImages rejects this fragment.
     */
    private void refreshController() {
        if (!ContextUtils.canLoadImages(this)) {
            return;
        }
        controller.resumeRequests();
    }
}
