/*
 * Shows RSS items in a list and filters them by a text query. items holds the full list and
 * visibleItems the rows shown. getView inflates or reuses a row, caches its ViewHolder in the view
 * tag and binds the visible item at that position as HTML. RssItemFilter builds a matching sublist
 * from items, and publishResults swaps it into visibleItems, so each filter pass starts from the
 * full list.
 */
package com.ixderia.securechat.rss;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import nl.matshofman.saxrssreader.RssItem;

public class RssAdapter extends BaseAdapter implements Filterable {

    private Filter filter;
    /**
     * The full list; filtering reads from here.
     */
    private List<RssItem> items = new ArrayList<RssItem>();
    /**
     * The rows currently shown; positions passed to getView and getRssItem index this list.
     */
    private List<RssItem> visibleItems = new ArrayList<RssItem>();
    private LayoutInflater mInflater;

    public RssAdapter(Context context, List<RssItem> items) {
        this.filter = new RssItemFilter();
        this.mInflater = LayoutInflater.from(context);
        this.setItems(items);
    }

    /**
     * Caches the holder in the view's tag so a recycled row skips the view lookups on later binds.
     */
    private RssAdapter.ViewHolder getViewHolder(View v) {
        RssAdapter.ViewHolder viewHolder = (RssAdapter.ViewHolder) v.getTag();
        if (viewHolder == null) {
            viewHolder = new RssAdapter.ViewHolder(v);
            v.setTag(viewHolder);
        }
        return viewHolder;
    }

    private void bindView(int i, RssAdapter.ViewHolder viewHolder) {
        Optional<RssItem> opt = Optional.ofNullable(this.getRssItem(i));
        // Clears both texts first so a recycled row does not keep the previous item's text when
        // this item's title or description is null.
        viewHolder.title.setText(null);
        viewHolder.description.setText(null);
        opt.map(e -> e.getTitle())
                .map(e -> Html.fromHtml(e))
                .ifPresent(e -> viewHolder.title.setText(e));
        opt.map(e -> e.getDescription())
                .map(e -> Html.fromHtml(e))
                .ifPresent(e -> viewHolder.description.setText(e));
    }

    private View inflateOrReuse(View convertView) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_rss, null);
        }

        return convertView;
    }

    public RssItem getRssItem(int i) {
        return this.visibleItems.get(i);
    }

    /**
     * Points both fields at the same list, which drops any current filter, so the next filter runs
     * over the new items.
     */
    public void setItems(List<RssItem> items) {
        this.items = items;
        this.visibleItems = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards against a null list, which setItems accepts, by reporting 0 rows.
        return this.visibleItems == null ? 0 : this.visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public Object getItem(int i) {
        return this.getRssItem(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids move when filtering changes the visible rows.
        return (long) i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        convertView = this.inflateOrReuse(convertView);
        this.bindView(i, this.getViewHolder(convertView));
        return convertView;
    }

    class RssItemFilter extends Filter {
        private RssItemFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and the text in matchesQuery are both lowercased, so matching ignores
            // case: "Java" matches a title "learning JAVA". An empty query matches every item.
            String query = constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            List<RssItem> tempList = StreamSupport.stream(RssAdapter.this.items).filter(i -> this.matchesQuery(i, query)).collect(Collectors.toList());
            filterResults.values = tempList;
            filterResults.count = tempList.size();
            return filterResults;
        }

        final boolean matchesQuery(RssItem i, String query) {
            // Title and description are joined with a newline, so a query matches across the two
            // only if it contains one.
            String sb = i.getTitle() + "\n" +
                    i.getDescription();
            return sb.toLowerCase().contains(query);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the visible rows with the filtered list and leaves items untouched.
            RssAdapter.this.visibleItems = (List) results.values;
            RssAdapter.this.notifyDataSetChanged();
        }
    }

    protected static class ViewHolder {
        @Bind(R.id.textview_rss_title)
        TextView title;
        @Bind(R.id.textview_rss_description)
        TextView description;

        public ViewHolder(View view) {
            ButterKnife.bind(this, (View) view);
        }
    }

}
