/*
 * Shows the help layout under a toolbar with a back arrow. Both the back arrow and the done button
 * close the screen and return to whatever started it.
 */
package com.km.faceholdlevitation.appintro.ui.mainTabs.intro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.km.faceholdlevitation.R;

/** The help screen: how to make a picture from a template, step by step. */
public class CrazzartHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, where it finishes this
        // screen rather than navigating to a parent activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(R.string.txt_help_title);
        findViewById(R.id.btn_help_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
