package com.ixderia.securechat.sharedmedia;

/**
 * Item callbacks keyed by adapter position.
 */
public interface SelectionListener {

    void onItemClick(int position);

    void onItemLongClick(int position);

    void onItemTouch(int position);

    /**
     * This method is invoked when selection is requested.
     *
     * @param selectedCount         - count of selected items
     * @param totalSize             - summary of selected items sizes
     */
    boolean onSelectionRequested(int position, int selectedCount, long totalSize);

    /**
     * This method is invoked when selection state has been changed (item has been selected or deselected).
     *
     * @param selectedCount         - count of selected items
     * @param totalSize             - summary of selected items sizes
     */
    void onSelectionChanged(int position, int selectedCount, long totalSize);
}
