/*
 * Binds Template objects into grid cells, taking its view-type and header/footer handling from
 * headerfooter.HeaderFooterAdapter. It creates a banner holder for the header and a grid holder
 * for each item. Only grid holders are bound: they get a name, a thumbnail, a pro badge, a
 * progress bar and a download button. A tap on a downloaded template reaches the
 * DownloadActionListener with a flag for missing storage permissions. A tap on a pro template,
 * while not purchased, reaches the OnProClickListener. Any other tap starts downloadTemplate. That
 * method runs a TemplateDownloadTask on AsyncTask's thread pool, and its callbacks update the list
 * entry and call notifyItemChanged so the cell is bound again from the template's state.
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
 * Adapter that shows a banner header and the templates as grid items in a
 * {@link android.support.v7.widget.RecyclerView}.
 */

public class HomeMultiTypeAdapter extends headerfooter.HeaderFooterAdapter<Template> {

    /**
     * The same list given to the base class, kept here for direct reads and for in-place
     * replacement when a download succeeds.
     */
    private final List<Template> templates;

    private final DownloadActionListener listener;
    private Context context = null;
    private GlideRequests imageLoader;
    private OnProClickListener upgradeListener = null;
    private OnTemplateDownloadedListener completeListener = null;
    /**
     * Set once in the constructor. It controls badge visibility and whether pro templates download
     * or go to the upgrade listener.
     */
    private boolean isPurchased = false;

    public HomeMultiTypeAdapter(List<Template> data, DownloadActionListener listener,
                                OnProClickListener upgradeListener, OnTemplateDownloadedListener completeListener, Context context,
                                boolean isPurchased) {
        super(data,true,false);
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
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Every item cell uses the same grid layout, and its views are looked up once in
        // MultiTypeGridHolder's constructor.
        View itemView = inflater.inflate(R.layout.home_grid_item, parent, false);
        return new MultiTypeGridHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The banner layout is only inflated. onBindViewHolder binds nothing into BannerHolder.
        View bannerView = inflater.inflate(R.layout.layout_homescreen_banner, parent, false);
        return new BannerHolder(bannerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position is used as a direct index into templates before the holder type is checked,
        // so the lookup happens for every holder type.
        final Template item = templates.get(position);
        // Only grid holders get data and listeners. Any other holder is left as inflated.
        if (holder instanceof MultiTypeGridHolder) {
            final MultiTypeGridHolder mHolder = (MultiTypeGridHolder) holder;
            mHolder.template = templates.get(position);
            mHolder.labelText.setText(mHolder.template.getName() + "");
            // A ProgressBar's max defaults to 100, so calling setMax afterwards keeps progress
            // values in 0..100 unchanged.
            mHolder.progressBar.setProgress(mHolder.template.getProgress());
            mHolder.progressBar.setMax(100);

            // Gives this row's views to the template. A recycled holder's views are given to the
            // next template bound to it.
            item.setProgressBar(mHolder.progressBar);
            item.setDownloadButton(mHolder.downloadButton);

            // The badge is visible only for a pro template when isPurchased is false. In every
            // other case it is GONE.
            if (mHolder.template.isPro())
            {
                if(isPurchased)
                    mHolder.proBadge.setVisibility(View.GONE);
                else
                    mHolder.proBadge.setVisibility(View.VISIBLE);
            }
            else
                mHolder.proBadge.setVisibility(View.GONE);

            mHolder.proBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(upgradeListener!=null){
                        upgradeListener.onProClick();
                    }
                }
            });

            // Template may be already downloading, ensure that the right middle button is displayed
            // with the appropriate state
            if (mHolder.template.getDownloadStatus() == Template.DownloadStatus.DOWNLOADING) {
                mHolder.downloadButton.setVisibility(View.GONE);
                mHolder.progressBar.setVisibility(View.VISIBLE);
            } else if (mHolder.template.isDownloaded() || mHolder.template.getDownloadStatus() == Template.DownloadStatus.QUEUED || mHolder.template.getDownloadStatus() == Template.DownloadStatus.COMPLETE) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.downloadButton.setVisibility(View.GONE);
            } else {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.downloadButton.setVisibility(View.VISIBLE);
            }


            mHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in order: downloaded first, even for pro templates, then pro and
                    // not purchased, otherwise download. A null listener sends downloaded
                    // templates into the later checks.
                    if (listener != null && mHolder.template.isDownloaded()) {

               /*check permission to check write permission is enabled or not*/
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(context ,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && android.support.v4.content.ContextCompat.checkSelfPermission(context ,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            listener.onTemplateSelected(mHolder.template, true);
                        } else {
                            listener.onTemplateSelected(mHolder.template, false);
                        }
                    } else if (mHolder.template.isPro() && !isPurchased) {

                        if(upgradeListener!=null){
                            upgradeListener.onProClick();
                        }
                    }else {
                        // Passes the bind-time position. The callbacks later write to that same
                        // index in templates.
                        downloadTemplate(mHolder, position, item);
                    }

                }
            });

            // The thumbnail is loaded from the template's URL with automatic disk caching and the
            // memory cache enabled.
            imageLoader.load(templates.get(position).getThumbUrl())
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_loader_01)
                    .into(mHolder.thumbnail);

            // Repeats the download button's decision, so a tap anywhere on the cell behaves the
            // same as a tap on the button.
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && mHolder.template.isDownloaded()) {

               /*check permission to check write permission is enabled or not*/
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(context ,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && android.support.v4.content.ContextCompat.checkSelfPermission( context ,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            listener.onTemplateSelected(mHolder.template, true);
                        } else {
                            listener.onTemplateSelected(mHolder.template, false);
                        }
                    } else if (mHolder.template.isPro() && !isPurchased) {
                        if(upgradeListener!=null){
                            upgradeListener.onProClick();
                        }
                    }else {
                        downloadTemplate(mHolder, position, item);
                    }
                }
            });
        }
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

    @Override
    public int getItemCount() {
        // Returns only the template count. This override replaces the base class's own count.
        return templates.size();
    }

    /**
     * When NetworkUtils reports no network, only a toast is shown and the button is made visible.
     * Otherwise the template is marked QUEUED, the button is hidden and the task runs on the
     * thread pool, so several downloads can run at once.
     */
    public void downloadTemplate(final MultiTypeGridHolder holder, final int position, final Template item) {

        if (NetworkUtils.isNetworkAvailable(context)) {

            holder.template.setDownloadStatus(Template.DownloadStatus.QUEUED);
            holder.isDownloading = true;

            final String downloadUrl = templates.get(position).getDownloadUrl();
            holder.downloadButton.setVisibility(View.GONE);

            (new TemplateDownloadTask(item, context, downloadUrl,
                    new DownloadCallback() {
                        @Override
                        public void onDownloadSuccess(Template temp) {
                            // The Template returned by the task replaces the entry at the
                            // bind-time index. notifyItemChanged then rebinds that row from it.
                            templates.set(position, temp);
                            HomeMultiTypeAdapter.this.notifyItemChanged(position);
                            // Identity check: the holder's views are changed only if the holder
                            // still shows the template that started this download.
                            if (holder.template == item) {
                                holder.isDownloading = true;
                                holder.downloadButton.setVisibility(View.GONE);
                            }
                            // Called without a null check, so completeListener must be set for any
                            // download that succeeds.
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
                            // NOT_STARTED sends the next bind to the last branch, so both the
                            // progress bar and the button reappear and the user can retry.
                            item.setDownloadStatus(Template.DownloadStatus.NOT_STARTED);
                            HomeMultiTypeAdapter.this.notifyItemChanged(position);
                        }
                    })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // The status stays as it was, so only the button is restored.
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An inner class, so holders reference the adapter. Click handlers and callbacks read and
     * write its public fields directly.
     */
    public class MultiTypeGridHolder extends RecyclerView.ViewHolder {

        /**
         * The last template bound here. Callbacks compare it by identity to detect that the holder
         * has been reused.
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

        public MultiTypeGridHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            labelText = (TextView) itemView.findViewById(R.id.textView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.downloadProgressBar);
            downloadButton = (ImageView) itemView.findViewById(R.id.imgStartDownloading);
            proBadge = (TextView) itemView.findViewById(R.id.txtPro);

            // Applies the red tint once per holder, at creation, so binds do not repeat it.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        }
    }

    /**
     * A holder with no views of its own. The banner layout is shown as inflated, with no binding.
     */
    class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }
    }
}
