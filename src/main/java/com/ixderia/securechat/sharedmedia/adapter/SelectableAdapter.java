/*
 * RecyclerView adapter base that tracks selected positions in a SparseBooleanArray holding only
 * selected keys, so its size is the selected count. Each change notifies the affected rows so they
 * rebind with the new state.
 */
package com.ixderia.securechat.sharedmedia.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public void toggleSelection(int position) {
        // Deleting instead of storing false keeps every entry true, which keeps size() equal to
        // the selected count.
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        // Keys are copied before clearing, so the rows that were selected can still be refreshed.
        List<Integer> selection = getSelectedKeys();
        selectedPositions.clear();
        for(Integer position: selection) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedKeys() {
        List<Integer> items = new ArrayList<>(selectedPositions.size());
        // keyAt walks keys in ascending order, so the returned positions are sorted.
        for (int i = 0; i < selectedPositions.size(); i++) {
            items.add(selectedPositions.keyAt(i));
        }
        return items;
    }
}
