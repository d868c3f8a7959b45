/*
 * Shows the file attachments from a message cursor as a RecyclerView list grouped under date
 * headers, with multi-selection. loadItems clears the selection and items, streams the cursor rows
 * through addItemsFromCursor, and calls notifyDataSetChanged when the stream completes. File rows
 * get an inner SelectionListener. It updates the item's flag, the selected positions and a running
 * size total, then forwards the event to the outer listener with the adapter's own count and
 * total. View type 0 is a date header and any other type is a file row.
 */
package com.ixderia.securechat.sharedmedia.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.calnovan.DateUtil;
import biz.calnovan.RxSubscriptions;

import com.ixderia.securechat.R;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.sharedmedia.SelectionListener;
import com.ixderia.securechat.ui.files.DateViewHolder;
import com.ixderia.securechat.ui.files.FileViewHolder;
import com.ixderia.securechat.model.files.DateItem;
import com.ixderia.securechat.model.files.FileItem;
import com.ixderia.securechat.model.files.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SharedMediaAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * Given to every FileViewHolder. It ignores the selectedCount and totalSize it receives and
     * reports the adapter's own values.
     */
    private SelectionListener selectionListener = new SelectionListener() {

        @Override
        public void onItemClick(int position) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        @Override
        public void onItemLongClick(int position) {

            if (listener != null) {
                listener.onItemLongClick(position);
            }
        }

        @Override
        public void onItemTouch(int position) {

            if (listener != null) {
                listener.onItemTouch(position);
            }
        }

        @Override
        public boolean onSelectionRequested(int position, int selectedCount, long totalSize) {
            boolean result = false;
            // With nothing selected, a request selects the pressed item first and so starts
            // selection. If items are already selected, the request is only forwarded. The result
            // is false when there is no outer listener.
            if (getSelectedCount() == 0) {
                toggleItem(position);
            }
            if (listener != null) {
                result = listener.onSelectionRequested(position, getSelectedCount(), selectedSize);
            }
            return result;
        }

        @Override
        public void onSelectionChanged(int position, int selectedCount, long totalSize) {
            // Toggles only while a selection exists; when nothing is selected, the event is
            // forwarded without changing any item.
            if (getSelectedCount() != 0) {
                toggleItem(position);
            }
            if (listener != null) {
                listener.onSelectionChanged(position, getSelectedCount(), selectedSize);
            }
        }

        private void toggleItem(int position) {
            // The position must hold a FileItem, because the cast throws on a date header. itemAt
            // clamps negative positions to 0.
            FileItem item = (FileItem) itemAt(items, position);
            item.toggleSelected();
            toggleSelection(position);
            // Example: selecting items of 300 and 200 gives selectedSize 500, and deselecting the
            // first leaves 200. The item flag and selectedPositions are toggled together so they
            // stay in step.
            long itemSize = item.getSize();
            if (item.isSelected()) {
                selectedSize += itemSize;
            } else {
                selectedSize -= itemSize;
            }
        }
    };
    private SelectionListener listener;

    private List<ListItem> items = new ArrayList<>();
    /**
     * Sum of getSize over the selected file items; clearSelection resets it to 0.
     */
    private long selectedSize;

    public SharedMediaAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    private ListItem itemAt(List<ListItem> items, int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), map to index 0; positions
        // past the end still throw.
        return items.get(Math.max(0, position));
    }

    void addItemsFromCursor(Cursor cursor, Collection<String> dateStrings) {
        Message2 message = Message2.fromCursor(cursor);
        // Rows without a file attachment add nothing, so adapter positions do not match cursor
        // rows.
        if (message.getAttachment() != null && message.getAttachment().isFile()) {

            // Add a date header before the first file of each date
            String dateStr = DateUtil.formatMonthDay(message.getDate());
            // The label set is shared across one load, so each date gets one header before its
            // first file. Files are grouped under the right header only if the cursor is ordered
            // by date.
            if (!dateStrings.contains(dateStr)) {
                dateStrings.add(dateStr);
                items.add(new DateItem(dateStr));
            }
            items.add(new FileItem(message));
        }
    }

    public ListItem getItem(int position) {
        // Returns null outside the list range instead of throwing.
        return (position >= 0 && position < items.size()) ? itemAt(items, position) : null;
    }

    @Override
    public void clearSelection() {
        // Unlike the base version, this also resets the size total and clears each item's own
        // selected flag.
        selectedSize = 0;
        List<Integer> selection = getSelectedKeys();
        selectedPositions.clear();
        for (Integer position : selection) {
            // uncheck the items
            itemAt(items, position).setSelected(false);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(items, position).getType();
    }

    /**
     * getSelectedKeys returns positions in ascending order, so the items come back in list order.
     */
    public List<ListItem> getSelectedItems() {
        List<ListItem> result = new ArrayList<>();
        List<Integer> selectionKeys = getSelectedKeys();
        for (int i : selectionKeys) {
            result.add(itemAt(items, i));
        }
        return result;
    }

    public void loadItems(Cursor cursor) {
        // The selection is cleared before the items are replaced, because it indexes into the old
        // list.
        clearSelection();
        items.clear();
        // A new set for each load, so date headers are rebuilt from scratch.
        Set<String> dateStrings = new TreeSet<>();

        // Each row goes through CursorItemsCollector, errors go to ErrorLogger, and the completion
        // action refreshes the view once after all rows.
        RxSubscriptions.CursorObservable
                .fromCursor(cursor, false)
                .subscribe(CursorItemsCollector.create(SharedMediaAdapter.this, dateStrings),
                        ErrorLogger.getInstance(), NotifyDataChangedAction.create(SharedMediaAdapter.this));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 0 marks a date header, matching the layout chosen in onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            DateItem item = (DateItem) itemAt(items, position);
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            dateViewHolder.bind(item);
        } else {
            FileItem item = (FileItem) itemAt(items, position);
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            fileViewHolder.bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_shared_media_date, parent, false);
            holder = new DateViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_shared_media_file, parent, false);
            // Only file rows get the inner selectionListener, so their clicks and selections pass
            // through toggleItem before reaching the outer listener.
            holder = new FileViewHolder(view, selectionListener);
        }
        return holder;
    }
}
