// Stand-in for the third-party header/footer RecyclerView adapter base that the home grid extends
// (the library is not on Maven Central). It keeps the constructor and the members
// HomeMultiTypeAdapter uses: whether a header row and a footer row exist, the row types, and the
// three view holder factories (item, header, footer).
package headerfooter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final boolean hasHeader;
    private final boolean hasFooter;

    public HeaderFooterAdapter(List<T> data, boolean hasHeader, boolean hasFooter) {
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    /** The view holder of an item row. */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent);

    /** The view holder of the header row. */
    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent);

    /** The view holder of the footer row. */
    protected abstract RecyclerView.ViewHolder onCreateFooterViewHolder(LayoutInflater inflater, ViewGroup parent);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(inflater, parent);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(inflater, parent);
        }
        return onCreateItemViewHolder(inflater, parent);
    }

    /** The first row is the header and the last the footer, where the adapter has them. */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }
}
