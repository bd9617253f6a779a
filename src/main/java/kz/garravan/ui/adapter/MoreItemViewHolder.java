/*
 * Holds a friend row's image, text, selectable area and more button. The more button and the
 * selectable area are wired to listeners that report to FriendCursorAdapter's static listener,
 * using each view's tag as the position.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class MoreItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView text;
    public View selectable;
    public ImageButton actionMore;
    /**
     * Created for each holder when its fields are initialised, before the constructor body
     * attaches them.
     */
    private View.OnClickListener moreClickListener = new ItemMoreClickListener(this);
    private View.OnClickListener selectClickListener = new SelectableClickListener(this);

    public MoreItemViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        text = (TextView) itemView.findViewById(R.id.text);
        selectable = itemView.findViewById(R.id.selectable);
        actionMore = (ImageButton) itemView.findViewById(R.id.action_more);
        actionMore.setOnClickListener(moreClickListener);
        selectable.setOnClickListener(selectClickListener);
    }
}
