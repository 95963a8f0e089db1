/*
 * Gives every item the same inset on all four sides. Two neighbours therefore end up 2 × spacing
 * apart, while the list edges get only one spacing.
 */
package com.pritario.app.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/* The same gap (px) around every item */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EqualSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // For example, spacing 8 leaves 16 px between two items and 8 px at the outer edge.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
