package com.studio.mhunter.flutter.helper;

import android.support.v7.widget.RecyclerView;

/**
 * The list that YoutubeItemTouchHelper reorders and removes rows from.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, RecyclerView recyclerView);
}
