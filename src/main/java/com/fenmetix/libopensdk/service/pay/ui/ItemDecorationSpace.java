/*
 * Gives every RecyclerView cell the same pixel inset on all four sides.
 */
package com.fenmetix.libopensdk.service.pay.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same gap (in pixels) on every side of each cell.
 */
public class ItemDecorationSpace extends RecyclerView.ItemDecoration {
    private final int space;

    public ItemDecorationSpace(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Neighbouring cells each add their own inset, so with space 8 the gap between two cells
        // is 16 and the gap at the list's outer edges is 8.
        outRect.set(space, space, space, space);
    }
}
