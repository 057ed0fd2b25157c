/*
 * Binds Template objects into grid cells that show a name, a thumbnail, a pro badge, a progress
 * bar and a download button, and routes taps to one of three outcomes. A downloaded template goes
 * to the DownloadActionListener with a flag that is true when both storage permissions are
 * missing. A pro template, while not purchased, goes to the OnProClickListener. Anything else
 * starts downloadTemplate. That method runs a TemplateDownloadTask on AsyncTask's thread pool. The
 * task's callbacks update the shared list entry and call notifyItemChanged, so the cell is bound
 * again from the template's stored state.
 */
package com.km.faceholdlevitation.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.faceholdlevitation.GlideRequests;
import com.km.faceholdlevitation.ImageLoader;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.adapter.task.TemplateDownloadTask;
import com.km.faceholdlevitation.listener.DownloadActionListener;
import com.km.faceholdlevitation.listener.DownloadCallback;
import com.km.faceholdlevitation.listener.OnProClickListener;
import com.km.faceholdlevitation.listener.OnTemplateDownloadedListener;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.utils.NetworkUtils;

import java.util.List;

/**
 * Adapter that shows the templates as grid items in a
 * {@link android.support.v7.widget.RecyclerView}.
 */

public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.HomeGridHolder> {

    /**
     * The caller's list, used directly. onDownloadSuccess replaces entries in it in place.
     */
    private final List<Template> templates;
    private View inflatedView;
    private final DownloadActionListener listener;
    /**
     * Used for permission checks, network checks, toasts and starting download tasks.
     */
    private Context context = null;
    private GlideRequests imageLoader;
    private OnProClickListener upgradeListener = null;
    private OnTemplateDownloadedListener completeListener = null;
    /**
     * Fixed at construction with no setter. It decides whether pro badges show and whether pro
     * templates download or go to the upgrade listener.
     */
    private boolean isPurchased = false;

    public HomeGridAdapter(List<Template> data, DownloadActionListener listener,
                           OnProClickListener upgradeListener, OnTemplateDownloadedListener completeListener, Context context,
                           boolean isPurchased) {
        templates = data;
        this.listener = listener;
        this.context = context;
        this.upgradeListener = upgradeListener;
        this.completeListener = completeListener;
        imageLoader = ImageLoader.with(context);
        this.isPurchased = isPurchased;
        setupGridColumns(context, 2);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public HomeGridAdapter.HomeGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false);
        HomeGridAdapter.HomeGridHolder holder = (HomeGridAdapter.HomeGridHolder) inflatedView.getTag();
        if (holder == null) {
            // Creating ViewHolder
            holder = new HomeGridHolder(inflatedView);
        }
        inflatedView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeGridHolder holder, final int position) {
        // item and holder.template are the same element here. The download callbacks later compare
        // the two to see whether the holder has been reused.
        final Template item = templates.get(position);

        holder.template = templates.get(position);
        holder.labelText.setText(holder.template.getName() + "");
        // A ProgressBar's max defaults to 100, so calling setMax afterwards leaves values in
        // 0..100 unchanged.
        holder.progressBar.setProgress(holder.template.getProgress());
        holder.progressBar.setMax(100);

        // Gives this row's views to the template. When the holder is recycled, the same views are
        // given to whichever template is bound next.
        item.setProgressBar(holder.progressBar);
        item.setDownloadButton(holder.downloadButton);

        // The badge is visible only for a pro template when isPurchased is false. In every other
        // case it is GONE.
        if (holder.template.isPro())
        {
            if(isPurchased)
                holder.proBadge.setVisibility(View.GONE);
            else
                holder.proBadge.setVisibility(View.VISIBLE);
        }
        else
            holder.proBadge.setVisibility(View.GONE);

        holder.proBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(upgradeListener!=null){
                    upgradeListener.onProClick();
                }
            }
        });

        // Template may be already downloading, ensure that the right middle button is displayed
        // with the appropriate state
        if (holder.template.getDownloadStatus() == Template.DownloadStatus.DOWNLOADING) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (holder.template.isDownloaded() || holder.template.getDownloadStatus() == Template.DownloadStatus.QUEUED || holder.template.getDownloadStatus() == Template.DownloadStatus.COMPLETE) {
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        }


        holder.downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: downloaded first (even if pro), then pro and not purchased,
                // otherwise download. If listener is null, a downloaded template falls through to
                // the later checks.
                if (listener != null && holder.template.isDownloaded()) {

               /*check permission to check write permission is enabled or not*/
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(context ,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && android.support.v4.content.ContextCompat.checkSelfPermission(context ,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        listener.onTemplateSelected(holder.template, true);
                    } else {
                        listener.onTemplateSelected(holder.template, false);
                    }
                } else if (holder.template.isPro() && !isPurchased) {

                if(upgradeListener!=null){
                    upgradeListener.onProClick();
                }
                }else {
                    // Uses the position captured at bind time, not getAdapterPosition, so it is
                    // the index the row had when last bound.
                    downloadTemplate(holder, position, item);
                }

            }
        });

        // The thumbnail comes from the template's URL with automatic disk caching and the memory
        // cache on, so scrolling back to a row reuses the loaded image.
        imageLoader.load(templates.get(position).getThumbUrl())
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_loader_01)
                .into(holder.thumbnail);

        // Repeats the download button's decision, so a tap anywhere on the cell behaves the same
        // as a tap on the button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && holder.template.isDownloaded()) {

               /*check permission to check write permission is enabled or not*/
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(context ,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && android.support.v4.content.ContextCompat.checkSelfPermission( context ,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        listener.onTemplateSelected(holder.template, true);
                    } else {
                        listener.onTemplateSelected(holder.template, false);
                    }
                } else if (holder.template.isPro() && !isPurchased) {
                    if(upgradeListener!=null){
                        upgradeListener.onProClick();
                    }
                }else {
                    downloadTemplate(holder, position, item);
                }
            }
        });
    }

    private void setupGridColumns(Context context, int columnCount) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int columnWidth = (metrics.widthPixels);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Does nothing but show a toast when NetworkUtils reports no network. Otherwise it marks the
     * template QUEUED, hides the button (with QUEUED, a rebind also hides the progress bar) and
     * starts the task in parallel with other downloads. Both callbacks act on the list index
     * passed in, which is the position from the last bind.
     */
    public void downloadTemplate(final HomeGridHolder holder, final int position, final Template item) {

        if (NetworkUtils.isNetworkAvailable(context)) {

            holder.template.setDownloadStatus(Template.DownloadStatus.QUEUED);
            holder.isDownloading = true;

            final String downloadUrl = templates.get(position).getDownloadUrl();
            holder.downloadButton.setVisibility(View.GONE);

            (new TemplateDownloadTask(item, context, downloadUrl,
                    new DownloadCallback() {
                        @Override
                        public void onDownloadSuccess(Template temp) {
                            // Stores the Template returned by the task, which may be a different
                            // object from item, and then rebinds the row from it.
                            templates.set(position, temp);
                            HomeGridAdapter.this.notifyItemChanged(position);
                            // Changes views only if the holder still shows this template. A reused
                            // holder that now shows another row is left alone.
                            if (holder.template == item) {
                                holder.isDownloading = true;
                                holder.downloadButton.setVisibility(View.GONE);
                            }
                            // completeListener is called without a null check, so it must be
                            // non-null for any download that succeeds.
                            completeListener.onTemplateDownloaded(temp);
                        }

                        @Override
                        public void onDownloadFailed() {
                            // The holder may show another template by now; then only the failed
                            // template's row is bound again.
                            if (holder.template == item) {
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.isDownloading = false;
                            }
                            // Resetting to NOT_STARTED makes the next bind take the last branch,
                            // so both the progress bar and the download button show again.
                            item.setDownloadStatus(Template.DownloadStatus.NOT_STARTED);
                            HomeGridAdapter.this.notifyItemChanged(position);
                        }
                    })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // The template's status is left as it was, so the row stays in its previous state
            // apart from the button being shown.
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An inner class, so each holder keeps a reference to the adapter. Its public fields are read
     * by the click handlers and the download callbacks.
     */
    public class HomeGridHolder extends RecyclerView.ViewHolder {

        /**
         * The template this holder was last bound to. The download callbacks compare it by
         * identity to tell whether the holder has been reused.
         */
        public Template template;
        public ImageView thumbnail;
        public TextView labelText;
        public ProgressBar progressBar;
        public ImageView downloadButton;
        public TextView proBadge;
        public boolean isDownloading;
        /**
         * Holds the same view as RecyclerView.ViewHolder.itemView, which this field hides.
         */
        public final View itemView;

        public HomeGridHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            labelText = (TextView) itemView.findViewById(R.id.textView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.downloadProgressBar);
            downloadButton = (ImageView) itemView.findViewById(R.id.imgStartDownloading);
            proBadge = (TextView) itemView.findViewById(R.id.txtPro);

            // Tints the progress drawable red once, when the holder is created, not on every bind.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        }
    }
}
