/*
 * Shows ImageBean thumbnails in a RecyclerView grid of square cells, loading each bean's path
 * string and reporting the bean when its cell is clicked. Both constructors compute column width
 * as screen width divided by the span count. onBindViewHolder starts the load and sets the click
 * handler directly on the holder's image view. onViewRecycled clears the pending load before
 * reuse.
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
import com.km.faceholdlevitation.gallery.bean.ImageBean;
import com.km.faceholdlevitation.gallery.listener.OnPhotoClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.util.List;

public class PhotoBeanAdapter extends RecyclerView.Adapter<PhotoBeanAdapter.PhotoBeanViewHolder> {

    private final List<ImageBean> photos;
    private GlideRequests imageLoader;
    private LayoutInflater inflater;
    private OnPhotoClickListener clickListener = null;
    private int spanCount = 3;
    private int columnWidth;

    /**
     * Calls the public three-argument constructor, which sizes for 3 columns, then resizes for the
     * caller's span.
     */
    public PhotoBeanAdapter(Context context, GlideRequests imageLoader, List<ImageBean> photos, int spanCount) {
        this(context, imageLoader, photos);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * Used alone, this leaves the span at 3; a 720-pixel-wide screen gives 240-pixel columns.
     */
    public PhotoBeanAdapter(Context context, GlideRequests imageLoader, List<ImageBean> photos) {
        this.photos = photos;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * Integer division, so a spanCount of 0 throws ArithmeticException.
     */
    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public PhotoBeanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new PhotoBeanViewHolder(view);
    }

    public void setClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final PhotoBeanViewHolder holder, int position) {
        if (ContextUtils.isValidContext(holder.thumbnail.getContext())) {
            // The load starts only when the thumbnail's context passes
            // ContextUtils.isValidContext, as a centre-cropped columnWidth square scaled by 0.5.
            imageLoader.load(photos.get(position).getPath())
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
                // The adapter position is checked and read at click time, so a holder without a
                // current position reports nothing.
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int adapterPosition = holder.getAdapterPosition();
                    clickListener.onPhotoClick(photos.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onViewRecycled(PhotoBeanViewHolder holder) {
        // The imageLoader passed in must be non-null, since both binding and recycling call it
        // with no fallback.
        imageLoader.clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    public static class PhotoBeanViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;

        public PhotoBeanViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
