/*
 * Holds the load-more footer's retry button and progress bar, found by fixed ids in the footer
 * view, so RouteAdapter2 can switch their visibility.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import kz.garravan.R;

public class LoadMoreViewHolder2 extends RecyclerView.ViewHolder {

    public Button reloadButton;
    public ProgressBar progressBar;

    public LoadMoreViewHolder2(View view) {
        super(view);
        reloadButton = (Button) view.findViewById(R.id.reload);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress_bar);
    }
}
