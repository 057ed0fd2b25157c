/*
 * Searches Flickr for photos matching a text query and shows the results in a three-column grid.
 * search trims the query, checks connectivity and starts SearchTask. Its background step fetches
 * the flickr.photos.search JSON, and its UI step parses it with parsePhotos and binds a
 * PhotoBeanAdapter. Tapping a photo runs the AsyncTask in loadBitmap. That task fetches the bitmap
 * through the image loader, writes it to external storage as JPEG and hands the saved path plus
 * the photo page URL to photoListener. Both tasks create a LoadingDialog before running and
 * dismiss it afterwards.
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
import android.widget.TextView;
import android.widget.Toast;

import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.ImageLoader;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.adapter.PhotoBeanAdapter;
import com.km.faceholdlevitation.gallery.bean.ImageBean;
import com.km.faceholdlevitation.gallery.listener.OnPhotoClickListener;
import com.km.faceholdlevitation.gallery.listener.OnPhotoDetailListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;
import com.km.faceholdlevitation.gallery.utils.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FlickrSearchFragment extends Fragment {

    /**
     * Trimmed text of the latest search. SearchTask reads it on its background thread.
     */
    String query = null;
    private RecyclerView recyclerView;
    private LoadingDialog progressDialog;
    /**
     * Assigned only through newInstance. It receives the saved file path and the photo's Flickr
     * page URL.
     */
    private OnPhotoDetailListener photoListener;
    private GlideRequests controller;
    private TextView warningText;
    private TextView emptyText;
    /**
     * Pixels of vertical movement per onScrolled callback above which image requests are paused.
     */
    private final int scrollThreshold = 30;

    public FlickrSearchFragment() {
    }

    private void setListener(OnPhotoDetailListener listener) {
        photoListener = listener;
    }

    public static FlickrSearchFragment newInstance(OnPhotoDetailListener listener) {
        FlickrSearchFragment fragment = new FlickrSearchFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = ImageLoader.with(this);
    }

    /**
     * Whitespace-only input counts as empty. For example, "  cats " becomes "cats" and starts a
     * search when a network is connected, while "   " shows the enter-text message. queryText must
     * be non-null, because trim is called on it.
     */
    public void search(String queryText) {
        query = queryText.trim();
        if (query.length() > 0) {
            if (isNetworkAvailable())
                new SearchTask().execute();
            else
                Toast.makeText(getActivity(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.__gallery_msg_enter_text_for_search), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.__gallery_fragment_flickr, container, false);

        // The grid's three columns match the column count passed to PhotoBeanAdapter in
        // setupAdapter.
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        if (recyclerView != null) {
            Context context = view.getContext();
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);
                        // A movement over the threshold pauses loading. Slower movement resumes
                        // it, but only when ContextUtils.canLoadImages allows.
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
        // handleResult hides warningText and toggles emptyText once results arrive.
        warningText = view.findViewById(R.id.textWarn);
        emptyText = view.findViewById(R.id.textWarn2);

        return view;
    }


    /**
     * A null list, which parsePhotos returns on a parse error, leaves any earlier adapter and
     * results in place.
     */
    private void setupAdapter(final ArrayList<ImageBean> beans) {
        if (beans != null) {
            PhotoBeanAdapter adapter = new PhotoBeanAdapter(getContext(), controller, beans, 3);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new OnPhotoClickListener() {

                @Override
                public void onPhotoClick(ImageBean photoBean) {
                    // Connectivity is checked again at tap time, because the full image is
                    // downloaded only then.
                    if (isNetworkAvailable())
                        loadBitmap(photoBean);
                    else
                        Toast.makeText(getContext(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Relies on JSON object format, parse photo information,
     * including photo title, id, farm parameter, server, and etc.
     */
    public ArrayList<ImageBean> parsePhotos(JSONArray photos) {
        // If any photo lacks farm, server, id, secret, owner or title, getString throws and the
        // whole method returns null instead of a partial list.
        ArrayList<ImageBean> beans = new ArrayList<ImageBean>();

        try {
            // Traverse every photo information
            for (int i = 0; i < photos.length(); i++) {

                // Get current photo in JSON array
                JSONObject photo = photos.getJSONObject(i);

                // Just set photo url
                String urlM = "https://farm" + photo.getString("farm")
                        + ".staticflickr.com/" + photo.getString("server") + "/"
                        + photo.getString("id") + "_" + photo.getString("secret")
                        + "_q.jpg";

                String urlC = "https://farm" + photo.getString("farm")
                        + ".staticflickr.com/" + photo.getString("server") + "/"
                        + photo.getString("id") + "_" + photo.getString("secret")
                        + "_c.jpg";
                // The id and owner are stored so onImageSaved can later build the photo's page
                // URL.
                String photo_id = photo.getString("id");
                String owner_id = photo.getString("owner");

                ImageBean photoBean = new ImageBean(photo.getString("title"), urlM, urlC);
                photoBean.setId(photo_id);
                photoBean.setOwner(owner_id);
                beans.add(photoBean);
            }
        } catch (JSONException e1) {
            Log.v("KM", "Error with Photo Parse ", e1);
            return null;
        }
        return beans;
    }

    /**
     * Runs in the background so the blocking bitmap fetch and the file write stay off the UI
     * thread. onImageSaved then runs on the UI thread with the saved path, or with null on
     * failure.
     */
    protected void loadBitmap(final ImageBean photoBean) {
        Log.e("AD", "loadBitmap: " + photoBean.getImageUrl());
        new AsyncTask() {

            private LoadingDialog dialog;

            @Override
            protected Object doInBackground(Object[] params) {
                return downloadImage(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onImageSaved((String) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new LoadingDialog(getActivity());
            }

            protected String downloadImage(Object... arg0) {
                // Every download goes to this same file, so each tap overwrites the previously
                // saved image.
                String path = Environment.getExternalStorageDirectory().toString() + "/fbsource.jpg";

                try {
                    // submit().get() blocks this worker thread until loading finishes. A load
                    // failure surfaces as ExecutionException.
                    Bitmap b = ImageLoader.with(getContext()).asBitmap().load(photoBean.getImageUrl()).submit().get();
                    File file = new File(path);
                    // Creates any missing parent directories. It does nothing when they already
                    // exist.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    // Writes the bitmap as JPEG at quality 90.
                    b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                } catch (InterruptedException | ExecutionException | IOException e) {
                    e.printStackTrace();
                    // A null path tells onImageSaved the download failed, and it then shows the
                    // connection message.
                    return null;
                }
                return path;
            }

            protected void onImageSaved(String path) {
                if (dialog != null)
                    dialog.dismiss();

                if (path != null) {
                    String url = "https://www.flickr.com/photos/" + photoBean.getOwner() + "/" + photoBean.getId() + "/";
                    photoListener.onPhotoSelected(path, url);
                } else {
                    Toast.makeText(getContext(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
                }

            }

        }.execute();

    }

    private boolean isNetworkAvailable() {
        // Uses getActivity(), so the fragment must be attached. The result is true only for an
        // active network that reports connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Resumes image requests only when ContextUtils.canLoadImages allows. Otherwise they stay
     * paused after a fast scroll.
     */
    private void refreshController() {
        if (!ContextUtils.canLoadImages(this))
            return;
        controller.resumeRequests();
    }

    /**
     * Asynchronously perform searching for photos
     * and update main display accordingly.
     */
    public class SearchTask extends AsyncTask<Void, Void, Void> {

        // JSON object holding information for current query
        JSONObject response;

        @Override
        protected Void doInBackground(Void... params) {
            // Always returns null. The parsed data travels to handleResult through the response
            // field instead.
            return fetchPhotos(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(getActivity());
        }

        /**
         * Each search creates a new task, so response starts null. Any exception while fetching or
         * parsing leaves it null, and handleResult then only dismisses the dialog.
         */
        protected Void fetchPhotos(Void... arg0) {
            try {
                // Request flickr search
                String urlString = "https://api.flickr.com/services/rest/?method=flickr.photos.search"
                        + "&api_key=YOUR_FLICKR_API_KEY&text=" + URLEncoder.encode(query)
                        + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8";
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                StringBuilder builder = new StringBuilder();

                // Read the response line by line
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String line = null;
                // readLine strips line breaks, which the JSON parser does not need.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                bufferedReader.close();

                System.out.println("Builder string => " + builder.toString());
                response = new JSONObject(builder.toString());
            } catch (Exception e) {
                Log.v("KM", "Error parsing data doInBackground ", e);
            }
            return null;
        }

        /**
         * Runs on the UI thread, where views may be updated.
         */
        protected void handleResult(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            if (response != null) {
                try {
                    // Retrieve photos from JSON object
                    JSONObject photosObject = response.getJSONObject("photos");
                    // Reads the response's photos.photo array. A missing key throws JSONException,
                    // which is logged and leaves the screen unchanged.
                    JSONArray resultArray = photosObject.getJSONArray("photo");

                    // Parse photos, get photo information sets, and update display

                    final ArrayList<ImageBean> beans = parsePhotos(resultArray);
                    System.out.println("Result array length => " + resultArray.length());

                    // On zero results emptyText is shown, and setupAdapter still installs an empty
                    // adapter, which clears the earlier results.
                    if (resultArray.length() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                    // If parsePhotos returned null, nothing is rebound and the previous results
                    // stay visible.
                    setupAdapter(beans);
                    recyclerView.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.v("KM", "Error parsing data. onPostExecute ", e);
                }
            }
        }
    }
}
