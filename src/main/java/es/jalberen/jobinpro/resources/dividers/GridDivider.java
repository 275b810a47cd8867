/*
 * Adds the same pixel spacing around every item of a RecyclerView, read from a dimension resource
 * once, when the decoration is built.
 */
package es.jalberen.jobinpro.resources.dividers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for grids: the dimen offset on every side of each item.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    protected final int offset;

    public GridDivider(Context context, @DimenRes int offsetId) {
        // getDimensionPixelSize rounds to whole pixels, e.g. 8dp at density 2.0 gives 16.
        offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items each add their own offset, so the gap between two items is twice the
        // offset and the outer edges get one offset.
        outRect.set(offset, offset, offset, offset);
    }
}
