/*
 * Shows a cursor of routes grouped under companion headers in a RecyclerView. For each cursor row,
 * getSectionKey builds a CompanionItem that binds into a CompanionViewHolder as a header, and the
 * row itself binds into a RouteViewHolder2 card. Each clickable view gets a shared listener that
 * reads its data from the view tag and passes it to companionListener: a Long route id on cards,
 * and a CompanionItem on header rows and action buttons.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import kz.garravan.R;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.CircleTransform;

public class CompanionCursorAdapter extends SectionedCursorAdapter implements EmptyAware {

    private static final String TAG = CompanionCursorAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Route cards use this listener, which reads a Long route id from the tag. Companion rows use
     * companionItemClickListener, which reads a CompanionItem.
     */
    private View.OnClickListener routeCardClickListener = new CompanionIdClickListener(this);
    /**
     * Package-private so the click listener classes can read it when a click happens. While it is
     * null, every click is ignored.
     */
    CompanionListener companionListener;
    private View.OnClickListener companionActionListener = new CompanionActionClickListener(this);
    private View.OnClickListener companionItemClickListener = new CompanionItemClickListener(this);

    public RouteViewHolder2 createRouteViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_route_item_2, parent, false);
        return new RouteViewHolder2(view);
    }

    public CompanionItem createCompanionItem(Cursor cursor) {
        return new CompanionItem(cursor);
    }

    public void setCompanionListener(CompanionListener companionListener) {
        this.companionListener = companionListener;
    }

    public void bindRouteView(RouteViewHolder2 viewHolder, Cursor cursor) {
        // Columns are looked up by name on every bind, so the cursor must carry route_id,
        // start_point_name, end_point_name, start_point_mark and end_point_mark. getColumnIndex
        // returns -1 for a missing column.
        long id = cursor.getLong(cursor.getColumnIndex("route_id"));
        String startPointName = cursor.getString(cursor.getColumnIndex("start_point_name"));
        String endPointName = cursor.getString(cursor.getColumnIndex("end_point_name"));
        String startPointMark = cursor.getString(cursor.getColumnIndex("start_point_mark"));
        String endPointMark = cursor.getString(cursor.getColumnIndex("end_point_mark"));

        viewHolder.pointA.setText(startPointName);
        viewHolder.pointB.setText(endPointName);

        // Marks are optional: an empty or null mark hides its view. The else branch makes it
        // visible again, which a recycled holder needs after it showed a row without a mark.
        if (TextUtils.isEmpty(startPointMark)) {
            viewHolder.markA.setVisibility(View.GONE);
        } else {
            viewHolder.markA.setVisibility(View.VISIBLE);
            viewHolder.markA.setText(startPointMark);
        }

        if (TextUtils.isEmpty(endPointMark)) {
            viewHolder.markB.setVisibility(View.GONE);
        } else {
            viewHolder.markB.setVisibility(View.VISIBLE);
            viewHolder.markB.setText(endPointMark);
        }

        // The card's tag holds the boxed route id, which routeCardClickListener casts back to
        // Long.
        viewHolder.card.setTag(id);
        viewHolder.card.setOnClickListener(routeCardClickListener);
    }

    public void bindCompanionView(CompanionViewHolder viewHolder, CompanionItem item) {
        viewHolder.nameText.setText(item.name);
        Context context = getContext();
        // The photo URL is the base_uri string resource followed by photoUrl. The account icon
        // shows while the image loads and if it fails, and the request is tagged with the context.
        Picasso.with(context)
                .load(context.getString(R.string.base_uri) + item.photoUrl)
                .placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .fit()
                .tag(context)
                .transform(new CircleTransform())
                .into(viewHolder.photo);
        // The row and its button carry the same CompanionItem, so either listener receives the
        // companion that was bound.
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(companionItemClickListener);

        viewHolder.actionButton.setTag(item);
        viewHolder.actionButton.setOnClickListener(companionActionListener);
    }

    public CompanionCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        inflater = LayoutInflater.from(context);
    }

    public CompanionViewHolder createCompanionViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_companion_item_1, parent, false);
        return new CompanionViewHolder(view);
    }

    @Override
    public boolean isEmpty() {
        // The adapter counts as empty when getItemCount reports zero rows.
        return getItemCount() == 0;
    }

    @Override
    public Object getSectionKey(Cursor cursor) {
        // Rows with the same companion give equal keys, because CompanionItem equality compares
        // userId, name and photoUrl.
        return createCompanionItem(cursor);
    }

    @Override
    public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        return createCompanionViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createRouteViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindRouteView((RouteViewHolder2) holder, cursor);
    }

    @Override
    public void bindSectionViewHolder(RecyclerView.ViewHolder holder, Object key) {
        bindCompanionView((CompanionViewHolder) holder, (CompanionItem) key);
    }
}
