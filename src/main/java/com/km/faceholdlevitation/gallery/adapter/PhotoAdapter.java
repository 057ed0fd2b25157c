/*
 * Shows BackgroundItem thumbnails in a RecyclerView grid, where each image is located by joining a
 * fixed folder path with the item's file name. Unlike the other grid adapters, loading and click
 * wiring happen in onBindViewHolder itself, and the holder only finds the image view. Column width
 * is screen width divided by the span count and is used for square load requests. Clicks report
 * the item at the holder's current adapter position, and recycling clears the thumbnail's pending
 * load.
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
import com.km.faceholdlevitation.gallery.bean.BackgroundItem;
import com.km.faceholdlevitation.gallery.listener.OnBackgroundClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private final List<BackgroundItem> photos;
    private final String folderPath;
    private GlideRequests imageLoader;
    private LayoutInflater inflater;
    private OnBackgroundClickListener clickListener = null;
    private int spanCount = 3;
    private int columnWidth;

    /**
     * Used alone, this constructor keeps the default span of 3, e.g. a 1080-pixel-wide screen
     * gives 360-pixel columns.
     */
    public PhotoAdapter(Context context, GlideRequests imageLoader, String folderPath, List<BackgroundItem> photos) {
        this.folderPath = folderPath;
        this.photos = photos;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * Delegates first, which computes the width for 3 columns, then recomputes it for the caller's
     * span.
     */
    public PhotoAdapter(Context context, GlideRequests imageLoader, String folderPath, List<BackgroundItem> photos, int spanCount) {
        this(context, imageLoader, folderPath, photos);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * Integer division of the display width; a spanCount of 0 throws ArithmeticException.
     */
    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setClickListener(OnBackgroundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        if (ContextUtils.isValidContext(holder.thumbnail.getContext())) {
            // Plain string concatenation adds no separator, so folderPath needs its trailing
            // slash: "/bg/" plus "a.jpg" gives "/bg/a.jpg". The string is passed to the loader
            // directly, not wrapped in a File.
            imageLoader.load(folderPath + photos.get(position).fileName)
                    .centerCrop()
                    .dontAnimate()
                    .sizeMultiplier(0.5f)
                    .override(columnWidth, columnWidth)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(holder.thumbnail);
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, so after
                // inserts or removals the click still reports the item now shown. NO_POSITION
                // marks a holder with no current position, and that click is ignored.
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int adapterPosition = holder.getAdapterPosition();
                    clickListener.onBackgroundClick(photos.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Clears the pending load so a recycled cell does not later receive an image meant for
        // another row.
        imageLoader.clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
