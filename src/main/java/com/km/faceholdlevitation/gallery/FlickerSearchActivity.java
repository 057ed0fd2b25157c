/*
 * Runs a photo search screen: a query string goes to one FlickrSearchFragment, and the photo the
 * user picks goes back to the caller as an activity result. A query comes from the text box
 * (search icon or Enter key) or from one of the nine top-term callbacks of TopSearchFragment's
 * listener. Each path stores it in query and calls search on the same fragment instance. onCreate
 * must create that fragment before setupFragments puts it in its container. onPhotoSelected
 * returns the pick under "path" and, when present, "licence", then finishes.
 */
package com.km.faceholdlevitation.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.fragment.FlickrSearchFragment;
import com.km.faceholdlevitation.gallery.fragment.TopSearchFragment;
import com.km.faceholdlevitation.gallery.listener.OnPhotoDetailListener;

public class FlickerSearchActivity extends AppCompatActivity implements TopSearchFragment.OnTopSearchListener, OnPhotoDetailListener {

    private EditText searchInput;
    private FlickrSearchFragment searchManager;
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);

        /*Acquire  references to UI elements*/
        searchManager = FlickrSearchFragment.newInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarflickrsearch);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns a bar only after setSupportActionBar above, so these calls
        // must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        setupFragments();

        searchInput = (EditText) findViewById(R.id.edittext_search);

        ImageView searchButton = (ImageView) findViewById(R.id.imageview_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FlickerSearchActivity.this);
                // The text is read at click time, so an empty box sends an empty string to search.
                query = searchInput.getText().toString();
                searchManager.search(query);
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so the matching key-up does not
                // search a second time. Returning false in both branches still lets the EditText
                // handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(FlickerSearchActivity.this);
                    query = searchInput.getText().toString();
                    searchManager.search(query);
                    return false;
                }
                return false;
            }
        });
    }

    // method to hide the keyboard
    public static void hideKeyboard(Activity activity) {
        // Needs a view with focus in this activity, since the window token is taken from
        // getCurrentFocus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void setupFragments() {
        // The top-terms fragment is swapped in with a fade and the tag "topsearch". The results
        // fragment goes in through a separate transaction with no animation and no tag.
        replaceFragment(R.id.flickrTopSearchFragmentContainer, new TopSearchFragment(), "topsearch");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flickrFragmentContainer, searchManager);
        fragmentTransaction.commit();
    }

    private void replaceFragment(int fragmentContainer, Fragment fragment,
                                 String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out);
        fragmentTransaction.replace(fragmentContainer, fragment,
                tag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up arrow acts as Back. The activity ends with no result set, so the caller
            // receives RESULT_CANCELED.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPhotoSelected(String url, String framedUrl) {
        Intent intent = new Intent();
        // These extra keys must match what the caller reads; GalleryTabsPagerActivity reads both
        // "path" and "licence".
        intent.putExtra("path", url);
        if (framedUrl != null) {
            intent.putExtra("licence", framedUrl);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onTopTerm1(String term) {
        // Every top-term callback does the same as a typed search: it stores the term in query and
        // runs it on the shared fragment.
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm2(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm3(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm4(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm5(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm6(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm7(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm8(String term) {
        query = term;
        searchManager.search(query);
    }

    @Override
    public void onTopTerm9(String term) {
        query = term;
        searchManager.search(query);
    }
}
