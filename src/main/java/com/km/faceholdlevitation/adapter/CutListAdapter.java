/*
 * Shows image files, given as paths, as square thumbnails in a RecyclerView grid and passes the
 * tapped path to a CutPhotoListener. The constructors measure the display width once and split it
 * across the columns. Each bind loads the file at that square size with Glide's memory and disk
 * caches turned off. Recycling a cell clears its pending load. Taps before setPhotoListener is
 * called do nothing.
 */
package com.km.faceholdlevitation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.advanceedit.CutPhotoListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.io.File;
import java.util.List;

/**
 * Display a grid of photos.
 */
public class CutListAdapter extends RecyclerView.Adapter<CutListAdapter.PhotoHolder>{
    /**
     * Default column count. The three-argument constructor uses it, and the four-argument one
     * replaces it.
     */
    private int columnCount = 3;
    /**
     * Edge length in pixels of each square cell: screen width divided by columnCount, for example
     * 1080 / 3 = 360.
     */
    private int columnWidth;
    private LayoutInflater inflater;
    private CutPhotoListener photoListener = null;
    /**
     * The adapter reads this same list on every bind and click, so changes to it must be followed
     * by a notify call.
     */
    private final List<String> photoPaths;
    private GlideRequests imageLoader;

    public CutListAdapter(Context context, GlideRequests imageLoader,
                          List<String> photoPaths) {
        this.photoPaths = photoPaths;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        updateColumnWidth(context,columnCount);
    }

    /**
     * The three-argument constructor first sizes cells for 3 columns, then this call recomputes
     * them for the given count. A columnCount of 0 throws ArithmeticException in the division.
     */
    public CutListAdapter(Context context, GlideRequests imageLoader, List<String> photoPaths,
                          int columnCount) {
        this(context, imageLoader, photoPaths);
        updateColumnWidth(context,columnCount);
    }

    private void updateColumnWidth(Context context, int columnCount){
        this.columnCount = columnCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division drops the remainder: 1081 / 3 gives 360, leaving 1 pixel unused.
        columnWidth = metrics.widthPixels / columnCount;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = inflater.inflate(R.layout.cut_list_item, parent, false);
        return new PhotoHolder(photoView);
    }

    public void setPhotoListener(CutPhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // Loading is skipped when ContextUtils reports the context as invalid, but the click listener
        // below is still attached.
        if (ContextUtils.isValidContext(holder.photoView.getContext())) {
            // Every bind decodes the file again because both caches are skipped, so a file
            // rewritten at the same path shows its new content. override asks for a columnWidth
            // square, and sizeMultiplier halves it, for example 360 to 180 px.
            imageLoader.load(new File(photoPaths.get(position)))
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(columnWidth, columnWidth)
                    .placeholder(R.drawable.ic_loader_01)
                    .sizeMultiplier(0.5f)
                    .into(holder.photoView);
        }
        holder.photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read again when the tap happens, not taken from the bind, so the
                // correct path is picked after items move. NO_POSITION means the item was removed
                // or a layout is pending, and the tap is ignored.
                if (photoListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int position = holder.getAdapterPosition();
                    photoListener.onPhotoSelected(photoPaths.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    @Override
    public void onViewRecycled(PhotoHolder holder) {
        // Cancels the pending load and releases the image, so a reused holder does not later
        // receive the previous file's bitmap.
        imageLoader.clear(holder.photoView);
        super.onViewRecycled(holder);
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;

        public PhotoHolder (View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
