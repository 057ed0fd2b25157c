/*
 * Describes one grid template and its download state, and carries it between screens as a
 * Parcelable. The parcel holds the data fields and the styles list: the status is written as its
 * enum ordinal, and each style goes through TemplateStyle.CREATOR. The bound row's progress bar
 * and download button are left out, so a rebuilt copy has them null. isAvailable combines the
 * downloaded flag with the styles list to decide whether the template can be opened.
 */
package com.km.faceholdlevitation.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One template of the grid: either bundled in the assets or listed for download. After a download it
 * holds the styles read from its template.txt. The row views (progress bar, download button) are kept
 * only while the row is bound and are not parcelled.
 */
public class Template implements Parcelable {

    /**
     * The parcel stores a constant's ordinal, so writer and reader must share this order.
     * Reordering or inserting constants changes what a stored number means.
     */
    public enum DownloadStatus {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    }

    private String category;
    private String previewImage;
    private String path;
    private boolean fromAssets;
    private boolean downloaded;
    private String downloadUrl;
    private boolean pro;
    private String type;
    private int progress;
    /**
     * A new template starts as not downloading.
     */
    private DownloadStatus downloadStatus = DownloadStatus.NOT_STARTED;
    /**
     * Created up front so that the Parcel constructor can fill it with readTypedList, and
     * getStyles returns a list even before any style is added.
     */
    private List<TemplateStyle> styles = new ArrayList<TemplateStyle>();
    /**
     * View references of the bound row, set and read by the list code; they are not parcelled.
     */
    private ProgressBar progressBar;
    private ImageView downloadButton;

    public Template() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so the two must change together.
     */
    protected Template(Parcel in) {
        category = in.readString();
        previewImage = in.readString();
        path = in.readString();
        fromAssets = in.readByte() != 0;
        downloaded = in.readByte() != 0;
        downloadUrl = in.readString();
        pro = in.readByte() != 0;
        type = in.readString();
        progress = in.readInt();
        // Turns the stored ordinal back into its constant; a number outside the enum's range
        // throws.
        downloadStatus = DownloadStatus.values()[in.readInt()];
        // Appends into the list created at declaration.
        in.readTypedList(styles, TemplateStyle.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(previewImage);
        dest.writeString(path);
        dest.writeByte((byte) (fromAssets ? 1 : 0));
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeString(downloadUrl);
        dest.writeByte((byte) (pro ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(progress);
        dest.writeInt(downloadStatus.ordinal());
        dest.writeTypedList(styles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    public void setCategory(String category) {
        this.category = category;
    }

    /** The label shown under the thumbnail: the template's category. */
    public String getName() {
        return category;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    /** The thumbnail the grid loads: the preview image. */
    public String getThumbUrl() {
        return previewImage;
    }

    public void addStyle(TemplateStyle style) {
        styles.add(style);
    }

    /**
     * The live list is returned, so changes made through it change this template.
     */
    public List<TemplateStyle> getStyles() {
        return styles;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isPro() {
        return pro;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setDownloadButton(ImageView downloadButton) {
        this.downloadButton = downloadButton;
    }

    public ImageView getDownloadButton() {
        return downloadButton;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** A template can be opened once it is on the device and has at least one style. */
    public boolean isAvailable() {
        return downloaded && styles.size() > 0;
    }
}
