/*
 * Shows nine preset search-term buttons and reports a tapped button's current label to the host
 * activity through the matching one of nine OnTopSearchListener callbacks. onCreateView inflates
 * the layout, and bindButtons points every button at this fragment's onClick, which dispatches on
 * the view id. The listener is taken from the activity in onAttach only when the activity
 * implements the interface.
 */
package com.km.faceholdlevitation.gallery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.km.faceholdlevitation.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TopSearchFragment.OnTopSearchListener} interface
 * to handle interaction events.
 */

public class TopSearchFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onAttach only when the activity implements OnTopSearchListener; otherwise it stays
     * null.
     */
    private OnTopSearchListener listener;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;

    /**
     * Kept so bindButtons can look up the buttons after inflation.
     */
    private View rootView;

    public TopSearchFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.__gallery_fragment_flicker_topsearch, container, false);
        bindButtons();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, and each lookup expects its id to exist in that layout.
     */
    private void bindButtons() {

        button1 = rootView.findViewById(R.id.btn_bg1);
        button1.setOnClickListener(this);
        button2 = rootView.findViewById(R.id.btn_bg2);
        button2.setOnClickListener(this);
        button3 = rootView.findViewById(R.id.btn_bg3);
        button3.setOnClickListener(this);
        button4 = rootView.findViewById(R.id.btn_bg4);
        button4.setOnClickListener(this);
        button5 = rootView.findViewById(R.id.btn_bg5);
        button5.setOnClickListener(this);
        button6 = rootView.findViewById(R.id.btn_bg6);
        button6.setOnClickListener(this);
        button7 = rootView.findViewById(R.id.btn_bg7);
        button7.setOnClickListener(this);
        button8 = rootView.findViewById(R.id.btn_bg8);
        button8.setOnClickListener(this);
        button9 = rootView.findViewById(R.id.btn_bg9);
        button9.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The label is read at click time. For example, a second button labelled "Sunset" leads to
        // onTopTerm2("Sunset").
        int id = view.getId();
        if (id == R.id.btn_bg1) {
            listener.onTopTerm1(button1.getText().toString());

        } else if (id == R.id.btn_bg2) {
            listener.onTopTerm2(button2.getText().toString());

        } else if (id == R.id.btn_bg3) {
            listener.onTopTerm3(button3.getText().toString());

        } else if (id == R.id.btn_bg4) {
            listener.onTopTerm4(button4.getText().toString());

        } else if (id == R.id.btn_bg5) {
            listener.onTopTerm5(button5.getText().toString());

        } else if (id == R.id.btn_bg6) {
            listener.onTopTerm6(button6.getText().toString());

        } else if (id == R.id.btn_bg7) {
            listener.onTopTerm7(button7.getText().toString());

        } else if (id == R.id.btn_bg8) {
            listener.onTopTerm8(button8.getText().toString());

        } else if (id == R.id.btn_bg9) {
            listener.onTopTerm9(button9.getText().toString());

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnTopSearchListener) {
            listener = (OnTopSearchListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * One callback per button, numbered to match btn_bg1 through btn_bg9, each receiving that
     * button's label.
     */
    public interface OnTopSearchListener {
        void onTopTerm1(String text);

        void onTopTerm2(String text);

        void onTopTerm3(String text);

        void onTopTerm4(String text);

        void onTopTerm5(String text);

        void onTopTerm6(String text);

        void onTopTerm7(String text);

        void onTopTerm8(String text);

        void onTopTerm9(String text);

    }

}
