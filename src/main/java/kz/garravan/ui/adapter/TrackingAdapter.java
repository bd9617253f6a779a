/*
 * Lists tracked users below fixed header rows in a RecyclerView. Headers use sentinel view types
 * counted from Integer.MIN_VALUE: MIN_VALUE for all POI, +1 for the route and +2 for the user's
 * own photo. Tracked users get the superclass's default type. getItemViewType and bindViewHolder
 * work out the same layout and drop the POI header when items is null or empty. Each row is bound
 * with a new click listener that reports to listener.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Tracking;
import kz.garravan.util.CircleTransform;

public class TrackingAdapter extends RecyclerView.Adapter {

    private static final String TAG = TrackingAdapter.class.getSimpleName();
    private int poiIconRes = R.drawable.ic_tracking_poi_circle;
    private Context context;
    /**
     * Raw list of Tracking objects, where null counts as empty.
     */
    private List items;
    private String userPhoto;
    private LayoutInflater inflater;
    /**
     * Package-private so the click listener classes read it when a click happens. When it is null,
     * every click does nothing.
     */
    TrackingActionListener listener;
    private String routeLabel;
    private int routeIconRes = R.drawable.ic_tracking_route_circle;
    private String poiLabel;

    public TrackingAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private TrackingViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_tracking_item, parent, false);
        return new TrackingViewHolder(view);
    }

    private void bindHeader(TrackingViewHolder holder, int position) {
        // The view type alone decides which header to draw. The title falls back to a string
        // resource when no label has been set.
        if (holder.getItemViewType() == Integer.MIN_VALUE) {
            if(TextUtils.isEmpty(poiLabel)) {
                holder.title.setText(R.string.map_all_poi);
            } else {
                holder.title.setText(poiLabel);
            }
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, poiIconRes));
            // A new listener is attached on every bind, because the holder may have shown a
            // different row before.
            holder.selectable.setOnClickListener(new PoiHeaderClickListener(this));
        } else if (holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            if(TextUtils.isEmpty(routeLabel)) {
                holder.title.setText(R.string.route);
            } else {
                holder.title.setText(routeLabel);
            }
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, routeIconRes));
            holder.selectable.setOnClickListener(new RouteHeaderClickListener(this));
        } else if (holder.getItemViewType() == Integer.MIN_VALUE + 2) {
            holder.title.setText(R.string.tracking_you);
            // Without a user photo path, the default account icon is set directly and no network
            // load is made.
            if (TextUtils.isEmpty(userPhoto)) {
                holder.icon.setImageDrawable(ContextCompat
                        .getDrawable(context, R.drawable.ic_account_circle_40dp));
            } else {
                String url = context.getString(R.string.base_uri) + userPhoto;
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.ic_account_circle_40dp)
                        .error(R.drawable.ic_account_circle_40dp)
                        .fit()
                        .tag(context)
                        .transform(new CircleTransform())
                        .into(holder.icon);
            }
            holder.selectable.setOnClickListener(new YouHeaderClickListener(this));
        }
    }

    private TrackingViewHolder createTrackingViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_tracking_item, parent, false);
        return new TrackingViewHolder(view);
    }

    private void bindTrackingItem(TrackingViewHolder holder, int position) {
        Tracking tracking = (Tracking) items.get(position);
        // The photo path is appended to base_uri, and a failed load shows the account icon.
        String url = context.getString(R.string.base_uri) + tracking.getPhoto();
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .fit()
                .tag(context)
                .transform(new CircleTransform())
                .into(holder.icon);

        // The listener keeps the index into items rather than the adapter position, so onItemClick
        // receives that index.
        holder.selectable.setOnClickListener(new TrackingItemClickListener(this, position));

        String name = tracking.getName();
        if (!TextUtils.isEmpty(tracking.getSurname())) {
            name += " " + tracking.getSurname();
        }
        holder.title.setText(name);
    }

    private int getHeaderCount() {
        // Three headers when there are items and two when there are none, because the POI header
        // is left out.
        return hasItems() ? 3 : 2;
    }

    public int getTrackingCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * All four types inflate the same l_tracking_item layout; only the binding differs.
     */
    public TrackingViewHolder createHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder " + viewType);
        TrackingViewHolder holder;
        if (viewType == Integer.MIN_VALUE) {
            holder = createHeaderViewHolder(parent, viewType);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            holder = createHeaderViewHolder(parent, viewType);
        } else if (viewType == Integer.MIN_VALUE + 2) {
            holder = createHeaderViewHolder(parent, viewType);
        } else {
            holder = createTrackingViewHolder(parent, viewType);
        }
        return holder;
    }

    public void setRouteIconRes(int trackingRouteIcon) {
        this.routeIconRes = trackingRouteIcon;
    }

    public void setRouteLabel(String routeLabel) {
        this.routeLabel = routeLabel;
    }

    public void setItems(List items) {
        Log.d(TAG, "setItems");
        this.items = items;
        // Refreshes all rows, because the header count can change between 2 and 3.
        notifyDataSetChanged();
    }

    public void setListener(TrackingActionListener listener) {
        this.listener = listener;
    }


    public void bindViewHolder(TrackingViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder position=" + position + " type=" + holder.getItemViewType());
        // the POI header is shown only when there are tracked items
        int missingHeaders = hasItems() ? 0 : 1;
        // With two items, position 4 falls through to bindTrackingItem with index 4 - 3 = 1. With
        // no items, position 0 binds the route header, because missingHeaders shifts it down by
        // one. Checking both the position and the view type means a header is bound only into a
        // holder created for that header's type.
        if (position == 0 && hasItems()
                && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeader(holder, position);
        } else if (position == 1 - missingHeaders && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            bindHeader(holder, position);
        } else if (position == 2 - missingHeaders && holder.getItemViewType() == Integer.MIN_VALUE + 2) {
            bindHeader(holder, position);
        } else {
            bindTrackingItem(holder, position - getHeaderCount());
        }
    }

    public List getItems() {
        return items;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
        // Refreshes all rows so the own-photo header picks up the new path.
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        return getTrackingCount() > 0;
    }

    @Override
    public int getItemCount() {
        return getTrackingCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // the POI header is shown only when there are tracked items
        int missingHeaders = hasItems() ? 0 : 1;
        // For example, with no items, position 0 gives MIN_VALUE+1 (route) and position 1 gives
        // MIN_VALUE+2 (you). With items, the POI header takes position 0 and the others follow at
        // 1 and 2. The sentinels sit far from 0, the default type used for tracked rows.
        return position == 0 && hasItems()
                ? Integer.MIN_VALUE // All POI on map
                : position == 1 - missingHeaders
                ? Integer.MIN_VALUE + 1 // Route
                : position == 2 - missingHeaders
                ? Integer.MIN_VALUE + 2 // Your own photo
                : super.getItemViewType(position); // Watched users photo
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TrackingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
