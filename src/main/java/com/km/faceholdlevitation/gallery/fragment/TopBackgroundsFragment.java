/*
 * Hosts a tabbed ViewPager of background categories and passes the chosen background up to the
 * activity. When the view is created, a background task reads the shared BackgroundCache. If the
 * cache holds categories, the tabs and pager are built at once; otherwise BackgroundLoadTask
 * downloads and parses the list, caches it and builds them, or shows a connection message. Tab
 * selection moves the pager, and page selection selects the matching tab. Selections from child
 * BackgroundCategoryFragment pages arrive through onImageSelected and are forwarded to the
 * GalleryHost activity. A running download is cancelled on detach.
 */
package com.km.faceholdlevitation.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.adapter.BackgroundPagerAdapter;
import com.km.faceholdlevitation.gallery.bean.TopBackground;
import com.km.faceholdlevitation.gallery.listener.GalleryHost;
import com.km.faceholdlevitation.gallery.utils.BackgroundCache;
import com.km.faceholdlevitation.gallery.utils.BackgroundJsonParser;
import com.km.faceholdlevitation.gallery.utils.LoadingDialog;
import com.km.faceholdlevitation.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TopBackgroundsFragment extends Fragment implements ViewPager.OnPageChangeListener, BackgroundCategoryFragment.OnBackgroundSelectListener {


    /**
     * Category map shared with BackgroundCache; null until the cache or a download provides it.
     */
    private HashMap<String, ArrayList<TopBackground>> backgroundsByCategory;
    /**
     * Created only when shouldShowProgress is true.
     */
    private LoadingDialog progressDialog;
    private TextView messageView;

    /**
     * The activity cast in onAttach; an activity that is not a GalleryHost causes a
     * ClassCastException.
     */
    private GalleryHost hostListener;
    /**
     * Kept so that onDetach can cancel a download that is still running.
     */
    private BackgroundLoadTask loadTask;
    private BackgroundPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Context context;
    /**
     * Becomes true only when a tab is chosen before data exists, so the automatic first download
     * runs without a dialog.
     */
    boolean shouldShowProgress = false;

    public TopBackgroundsFragment() {
    }

    public static TopBackgroundsFragment newInstance() {
        return new TopBackgroundsFragment();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        hostListener = (GalleryHost) this.context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.__gallery_fragment_top_backgrounds, container, false);

        // Uses the cached backgrounds if present, otherwise downloads them.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // Reads the cache off the main thread; onPostExecute then uses the field on the
                // main thread.
                backgroundsByCategory = BackgroundCache.getInstance().getBackgrounds();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A non-empty cached map builds the UI directly; a null or empty one starts a
                // download.
                if (backgroundsByCategory != null && backgroundsByCategory.size() > 0) {
                    setupTabs();
                    showPager();
                } else {
                    loadBackgrounds();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground, so these views are
                // set before onPostExecute uses them.
                tabLayout = (TabLayout) view.findViewById(R.id.tabs);
                viewPager = (ViewPager) view.findViewById(R.id.viewpagerForTopBG);
                messageView = (TextView) view.findViewById(R.id.textview_msg);
            }
        }.execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds four tabs in the order Forest, Nature, Tajmahal, Waterfall, which matches the index
     * mapping in BackgroundCategoryFragment and the page count of 4. Gravity 0 is
     * TabLayout.GRAVITY_FILL.
     */
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_forest));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_nature));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_tajmahal));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_waterfall));
        tabLayout.setTabGravity(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tab; if no data exists yet, it starts a download that
                // shows a dialog.
                viewPager.setCurrentItem(tab.getPosition());
                if (backgroundsByCategory == null) {
                    shouldShowProgress = true;
                    loadBackgrounds();
                } else {
                    shouldShowProgress = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onDetach() {
        // Cancels only while the task is running; cancel(true) also interrupts the worker thread.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step when the user swipes pages.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A new task is created on every call because an AsyncTask can be executed only once.
     */
    private void loadBackgrounds() {
        loadTask = new BackgroundLoadTask();
        loadTask.execute();
    }

    @Override
    public void onImageSelected(String uri, String bgName, boolean ifLock) {
        // Drops bgName; an unpurchased tap arrives here with a null path and the lock flag set.
        hostListener.onImageChosen(uri, null, ifLock);
    }

    private class BackgroundLoadTask extends AsyncTask<Void, Void, HashMap<String, ArrayList<TopBackground>>> {

        @Override
        protected HashMap<String, ArrayList<TopBackground>> doInBackground(Void... params) {
            return fetchBackgrounds(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<TopBackground>> backgrounds) {
            onBackgroundsLoaded(backgrounds);
        }

        @Override
        protected void onPreExecute() {
            if (shouldShowProgress) {
                // Requires the attached context to be an Activity.
                progressDialog = new LoadingDialog(((Activity) context));
            }
            super.onPreExecute();
        }

        protected HashMap<String, ArrayList<TopBackground>> fetchBackgrounds(Void... params) {
            // When offline, nothing is fetched and null is returned, which leads to the connection
            // message.
            if (NetworkUtils.isNetworkAvailable(context)) {
                try {
                    // Runs on the worker thread; any exception from the download or the parsing
                    // ends in a null result.
                    return BackgroundJsonParser.parse("http://backgrounds.example/topbackgrounds/top_background.json");
                } catch (Exception e) {
                    if (shouldShowProgress && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Dismisses any dialog first. On success it stores and caches the map, then builds the
         * tabs and pager; otherwise it hides the pager and shows the connection message.
         */
        protected void onBackgroundsLoaded(final HashMap<String, ArrayList<TopBackground>> backgrounds) {
            if (shouldShowProgress && progressDialog != null) {
                progressDialog.dismiss();
            }
            if (backgrounds != null && backgrounds.size() > 0) {
                backgroundsByCategory = backgrounds;
                BackgroundCache.getInstance().setBackgrounds(backgroundsByCategory);
                if (pagerAdapter != null) {
                    pagerAdapter = null;
                }
                setupTabs();
                showPager();

            } else {
                messageView.setText(context.getString(R.string.__gallery_msg_check_internet_connection));
                messageView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
            super.onPostExecute(backgrounds);
        }
    }

    /**
     * Builds a fresh adapter over the current map with 4 pages. This is skipped once the fragment
     * has no activity, for example when the task finishes after detaching.
     */
    private void showPager() {
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (getActivity() != null) {
            pagerAdapter = new BackgroundPagerAdapter(getChildFragmentManager(), backgroundsByCategory, 4);
            viewPager.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            viewPager.setAdapter(pagerAdapter);
            // Routes page changes to onPageSelected, which keeps the tabs in step.
            viewPager.setOnPageChangeListener(this);
        }
    }
}
