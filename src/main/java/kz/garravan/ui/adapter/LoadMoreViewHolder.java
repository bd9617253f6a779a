/*
 * Holds the load-more footer's reload button and progress bar; RequestsAdapter's footer binding
 * makes one of them visible and the other invisible.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import kz.garravan.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public Button reloadButton;
    public ProgressBar progressBar;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        reloadButton = (Button)itemView.findViewById(R.id.reload);
        progressBar = (ProgressBar)itemView.findViewById(R.id.load_progress_bar);
        
    }
}
