package com.studio.mhunter.flutter.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so that the row's drag starts.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
