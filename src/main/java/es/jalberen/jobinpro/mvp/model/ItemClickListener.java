package es.jalberen.jobinpro.mvp.model;

import android.view.View;

/**
 * Click on a RecyclerView row, with the adapter position of the clicked holder.
 */
public interface ItemClickListener {

    void onClick(View view, int position);
}
