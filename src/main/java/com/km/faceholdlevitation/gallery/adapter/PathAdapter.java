/*
 * Shows images given as plain file path strings in a RecyclerView grid of square cells. The
 * constructors size each column as screen width divided by the span count. onBindViewHolder passes
 * the loader, that width, the path and the current listener to the holder, which loads the file
 * and wires a click that reports the path. onViewRecycled clears the thumbnail's pending load
 * before the cell is reused.
 */
package com.km.faceholdlevitation.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.listener.OnPathClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.io.File;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

    private final List<String> paths;
    private GlideRequests imageLoader;
    private LayoutInflater inflater;
    private OnPathClickListener clickListener = null;
    private int spanCount = 3;
    private int columnWidth;

    private PathAdapter(Context context, GlideRequests imageLoader, List<String> paths) {
        this.paths = paths;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * The private constructor first computes the width with the default span of 3, and this call
     * then replaces it with the caller's span. Example: 720 pixels wide with spanCount 3 gives
     * 240.
     */
    public PathAdapter(Context context, GlideRequests imageLoader, List<String> paths, int spanCount) {
        this(context, imageLoader, paths);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * Integer division, so a spanCount of 0 throws ArithmeticException; any remainder pixels are
     * dropped.
     */
    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new PathViewHolder(view);
    }

    public void setClickListener(OnPathClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final PathViewHolder holder, int position) {
        // The path is taken at the holder's adapter position rather than at the position argument.
        holder.bindPath(imageLoader, columnWidth, paths.get(holder.getAdapterPosition()), clickListener);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onViewRecycled(PathViewHolder holder) {
        // No fallback loader exists here: imageLoader must be non-null, both here and in bindPath.
        imageLoader.clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    static class PathViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;

        PathViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_photo);
        }

        /**
         * A load starts only when the thumbnail's context passes ContextUtils.isValidContext. A
         * null path would make new File throw NullPointerException. The image is requested as a
         * centre-cropped square of columWidth, scaled by 0.5.
         */
        void bindPath(GlideRequests imgLoader, int columWidth, final String path, final OnPathClickListener clickListener) {
            if (ContextUtils.isValidContext(thumbnail.getContext())) {
                imgLoader.load(new File(path))
                        .centerCrop()
                        .dontAnimate()
                        .sizeMultiplier(0.5f)
                        .override(columWidth, columWidth)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(thumbnail);
            }
            // The click reports the path captured at bind time, and only when a listener was set.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPathClick(path);
                    }
                }
            });
        }
    }
}
