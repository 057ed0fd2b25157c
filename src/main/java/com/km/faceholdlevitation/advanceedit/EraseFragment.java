/*
 * Builds the editing tool panel and turns its controls into calls on the hosting activity. The
 * brush seek bar, the tolerance seek bar and the undo and redo buttons each forward straight to
 * the BrushSizeListener taken in onAttach. The host shows or hides the auto, brush and clean-up
 * controls and swaps the size icon through the setters. Those setters use views found in
 * onCreateView, so they must be called only after the view exists.
 */
package com.km.faceholdlevitation.advanceedit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.faceholdlevitation.R;

/**
 * The tool panel of the edit screen: brush size (erase and adder), tolerance and clean-up (auto),
 * undo and redo. Which controls show is set by the host activity, which also takes the values
 * through BrushSizeListener.
 */
public class EraseFragment extends Fragment {

    public interface BrushSizeListener {
        void setEraserSize(int size);

        void onUndo();

        void onRedo();

        void onToleranceChanged(int tolerance);
    }

    /** The brush size seek bar starts at 0; sizes start here. */
    private static final int MIN_BRUSH_SIZE = 5;

    private BrushSizeListener listener;
    private View autoControls, brushControls, cleanUpButton;
    private ImageView sizeIcon;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means attaching to an activity that does not implement BrushSizeListener fails
        // with a ClassCastException.
        listener = (BrushSizeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_erase, container, false);
        autoControls = view.findViewById(R.id.layout_auto_controls);
        brushControls = view.findViewById(R.id.layout_brush_controls);
        cleanUpButton = view.findViewById(R.id.btn_cleanup);
        sizeIcon = (ImageView) view.findViewById(R.id.img_size_icon);
        ((SeekBar) view.findViewById(R.id.seekbar_brush_size)).setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: seek bar position 0 gives size 5 and position 25 gives 30. fromUser is
                // not checked, so changes made in code are forwarded too.
                listener.setEraserSize(progress + MIN_BRUSH_SIZE);
            }
        });
        ((SeekBar) view.findViewById(R.id.seekbar_tolerance)).setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tolerance is passed on as the raw seek bar position.
                listener.onToleranceChanged(progress);
            }
        });
        view.findViewById(R.id.btn_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUndo();
            }
        });
        view.findViewById(R.id.btn_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRedo();
            }
        });
        return view;
    }

    public void setAutoControlsVisibility(int visibility) {
        autoControls.setVisibility(visibility);
    }

    public void setBrushControlsVisibility(int visibility) {
        brushControls.setVisibility(visibility);
    }

    public void setCleanUpVisibility(int visibility) {
        cleanUpButton.setVisibility(visibility);
    }

    public void setSizeIcon(int drawableRes) {
        sizeIcon.setImageResource(drawableRes);
    }

    /**
     * Leaves only onProgressChanged to implement; the start and stop of a drag need no action.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
