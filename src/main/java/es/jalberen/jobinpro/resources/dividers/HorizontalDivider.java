package es.jalberen.jobinpro.resources.dividers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for horizontal lists: the dimen offset after every item.
 */
public class HorizontalDivider extends GridDivider {

    public HorizontalDivider(Context context, @DimenRes int offsetId) {
        super(context, offsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.right = offset;
    }
}
