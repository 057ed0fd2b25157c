/*
 * Shows albums in a RecyclerView grid, each cell holding a square cover thumbnail loaded from a
 * file path, the album name and a dark gradient overlay. The public constructor stores the list,
 * loader and inflater, then sizes each column as screen width divided by the span count.
 * onBindViewHolder hands the loader, that width, the album and the current listener to the holder,
 * which starts the image load and wires the click. onViewRecycled clears any pending load on the
 * thumbnail so a reused cell does not keep the previous album's cover.
 */
package com.km.faceholdlevitation.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.ImageLoader;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.bean.Album;
import com.km.faceholdlevitation.gallery.listener.AlbumClickListener;
import com.km.faceholdlevitation.gallery.utils.ContextUtils;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private final List<Album> albums;
    private GlideRequests imageLoader;
    private LayoutInflater inflater;
    private AlbumClickListener clickListener = null;
    private int spanCount = 3;
    private int columnWidth;

    /**
     * updateColumnWidth runs twice: first with the default span of 3 inside the private
     * constructor, then with the caller's span, and the last call wins. Example: on a
     * 1080-pixel-wide screen with spanCount 4, columnWidth ends at 270.
     */
    public AlbumAdapter(Context context, GlideRequests imageLoader, List<Album> albums, int spanCount) {
        this(context, imageLoader, albums);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    private AlbumAdapter(Context context, GlideRequests imageLoader, List<Album> albums) {
        this.albums = albums;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        /* get screen dimensions */
        updateColumnWidth(context, spanCount);
    }

    /**
     * Integer division of the display width by the span, so a spanCount of 0 throws
     * ArithmeticException. The result is used as both width and height of every thumbnail request.
     */
    private void updateColumnWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels / spanCount;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    /**
     * The listener is captured when a cell is bound, so setting it later only reaches cells bound
     * after the change.
     */
    public void setClickListener(AlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        // The album is looked up by the holder's adapter position rather than by the position
        // argument.
        holder.bindAlbum(imageLoader, columnWidth, albums.get(holder.getAdapterPosition()), clickListener);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        (imageLoader != null ? imageLoader : ImageLoader.with(holder.thumbnail.getContext())).clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView albumNameView;
        private ImageView gradientView;
        /**
         * Each holder builds its own top-to-bottom gradient from fully transparent to opaque
         * black, and every bind sets it as the background of gradientView.
         */
        private Drawable placeholderGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xFF000000});

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_photo);
            albumNameView = (TextView) itemView.findViewById(R.id.albumName);
            gradientView = (ImageView) itemView.findViewById(R.id.imageViewgradient);
        }

        /**
         * A load starts only when the view's context passes ContextUtils.isValidContext and the
         * cover path is non-empty; otherwise the name, gradient and click are still set. The
         * request is a centre-cropped square of columnWidth, scaled by sizeMultiplier 0.5, shown
         * without animation and with a placeholder until it arrives.
         */
        void bindAlbum(GlideRequests imageLoader, int columnWidth, final Album album, final AlbumClickListener listener) {
            String coverPath = album.getCoverPath();
            if (ContextUtils.isValidContext(thumbnail.getContext()) && !TextUtils.isEmpty(coverPath)) {
                GlideRequests loader = imageLoader;
                if (loader == null) {
                    loader = ImageLoader.with(thumbnail.getContext());
                }
                loader.load(new File(coverPath))
                        .centerCrop()
                        .dontAnimate()
                        .sizeMultiplier(0.5f)
                        .override(columnWidth, columnWidth)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(thumbnail);
            }
            albumNameView.setText(album.getName());
            gradientView.setBackgroundDrawable(placeholderGradient);
            // The click handler is replaced on every bind and captures this album and listener;
            // with a null listener a click does nothing.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlbumClick(album);
                    }
                }
            });
        }
    }
}
