/*
 * Holder for a route card. It keeps the two point names, their optional marks and the clickable
 * card view, which bindRouteView fills and shows or hides for each row.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kz.garravan.R;

public class RouteViewHolder2 extends RecyclerView.ViewHolder {

    public TextView pointA;
    public TextView pointB;
    public TextView markA;
    public TextView markB;
    public View card;

    public RouteViewHolder2(View itemView) {
        super(itemView);
        pointA = (TextView) itemView.findViewById(R.id.point_a);
        pointB = (TextView) itemView.findViewById(R.id.point_b);
        markA = (TextView) itemView.findViewById(R.id.mark_a);
        markB = (TextView) itemView.findViewById(R.id.mark_b);
        card = itemView.findViewById(R.id.card);
    }
}
