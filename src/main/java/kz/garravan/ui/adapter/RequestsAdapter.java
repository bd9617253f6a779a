/*
 * Binds a cursor of trip requests into RecyclerView rows, with an optional header showing the
 * total count and an optional load-more footer. bindCursor reads each row's columns and picks the
 * visible buttons from the request status and type. It stores the request and route ids as tags on
 * the buttons, where the RequestViewHolder listeners read them. setTotalCount drives hasHeader,
 * while setShowFooter and setShowRetry drive whether the footer shows and what it holds.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.domain.model.Request;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

/**
 * Cursor-backed list of trip requests. The count header appears only when the total count is
 * positive. The load-more footer appears only after setShowFooter(true).
 */
public class RequestsAdapter extends CursorRecyclerAdapter implements EmptyAware {
    /**
     * Total request count, set by setTotalCount and formatted into the header title.
     */
    private int count;
    private LayoutInflater inflater;
    private View.OnClickListener loadMoreListener;
    /**
     * Per instance: the request tabs live side by side, and each row must reach its own fragment.
     * The click listeners in RequestViewHolder read it through the holder's adapter.
     */
    RequestActionListener requestListener;
    /**
     * When true, the footer offers the reload button wired to loadMoreListener; when false, it
     * shows progress.
     */
    private boolean showRetry;
    private boolean showFooter = false;

    public RequestsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, since RecyclerView attaches rows
        // itself; the holder gets this adapter so its listeners can reach requestListener.
        View view = inflater.inflate(R.layout.l_request_item, parent,false);
        return new RequestViewHolder(view, this);
    }

    /**
     * Columns are looked up by name on each bind, so the cursor must contain every column read
     * here; each row's ids go into view tags at the end.
     */
    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        RequestViewHolder requestHolder = (RequestViewHolder)holder;
        long recipientRouteId;
        long requestId;
        long statusDate;
        String avatarPath;

        String requestType, note, nameStr, startPointName, endPointName, startPointMark, endPointMark, statusName;
        int columnIndex,statusId;
        boolean routeDeleted;

        String name = cursor.getString(cursor.getColumnIndex("name"));
        String surname = cursor.getString(cursor.getColumnIndex("surname"));
        nameStr = AppUtils.joinNonEmpty(name, surname);

        columnIndex = cursor.getColumnIndex("recipient_route_id");
        recipientRouteId = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("request_id");
        requestId = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("photo_3");
        avatarPath = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("request_type");
        requestType = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("status_id");
        statusId = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("status_name");
        statusName = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("status_date");
        statusDate = cursor.getLong(columnIndex);

        columnIndex = cursor.getColumnIndex("note");
        note = cursor.getString(columnIndex);

        // A status date of 0 or less becomes null, and that null is what formatRelativeDate
        // receives.
        Date date = statusDate > 0? new Date(statusDate): null;

        columnIndex = cursor.getColumnIndex("recipient_start_point_name");
        startPointName = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("recipient_end_point_name");
        endPointName = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("recipient_start_point_mark");
        startPointMark = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex("recipient_end_point_mark");
        endPointMark = cursor.getString(columnIndex);

        // A recipient route id of 0 or less marks the route as deleted and switches the row to the
        // deleted layout below.
        routeDeleted = recipientRouteId <= 0;

         requestHolder.nameView.setText(nameStr);

        // Recipient rows get ic_request_in and sender rows ic_request_out beside the name; any
        // other value sets no drawable here.
        if (requestType.equals("recipient"))
            requestHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_request_in,0,0,0);
        else
        if (requestType.equals("sender"))
            requestHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_request_out,0,0,0);

        requestHolder.pointAView.setText(startPointName);
        requestHolder.pointBView.setText(endPointName);
        requestHolder.markAView.setText(startPointMark);
        requestHolder.markBView.setText(endPointMark);

        // The mark lines are removed from the layout when empty, so rows without marks take no
        // space.
        requestHolder.markAView.setVisibility(TextUtils.isEmpty(startPointMark)? View.GONE : View.VISIBLE);
        requestHolder.markBView.setVisibility(TextUtils.isEmpty(endPointMark)? View.GONE : View.VISIBLE);

        // The status text is upper-cased here but made visible only for finished statuses or a
        // deleted route.
        requestHolder.statusView.setText(statusName.toUpperCase());


        requestHolder.noteView.setVisibility(TextUtils.isEmpty(note)?View.GONE:View.VISIBLE);
        requestHolder.noteView.setText(note);

        requestHolder.dateView.setText(AppUtils.formatRelativeDate(date, getContext()));

        if (!routeDeleted) {
            requestHolder.routeView.setVisibility(View.VISIBLE);
            requestHolder.routeEmptyView.setVisibility(View.GONE);

            // Each case sets every button's visibility, because holders are recycled and would
            // otherwise keep the previous row's buttons.
            switch (statusId) {

                // A sent request offers accept and reject on recipient rows and cancel on sender
                // rows; neither shows the status text.
                case Request.REQUEST_STATUS_SENDED:
                    requestHolder.statusView.setVisibility(View.GONE);
                    requestHolder.terminateButton.setVisibility(View.GONE);
                    if (requestType.equals("recipient")) {
                        requestHolder.rejectButton.setVisibility(View.VISIBLE);
                        requestHolder.acceptButton.setVisibility(View.VISIBLE);
                        requestHolder.cancelButton.setVisibility(View.GONE);
                    } else
                    if (requestType.equals("sender")) {
                        requestHolder.rejectButton.setVisibility(View.GONE);
                        requestHolder.acceptButton.setVisibility(View.GONE);
                        requestHolder.cancelButton.setVisibility(View.VISIBLE);
                   }
                    break;

                // An OK request shows only the terminate button.
                case Request.REQUEST_STATUS_OK:
                    requestHolder.statusView.setVisibility(View.GONE);
                    requestHolder.rejectButton.setVisibility(View.GONE);
                    requestHolder.acceptButton.setVisibility(View.GONE);
                    requestHolder.cancelButton.setVisibility(View.GONE);
                    requestHolder.terminateButton.setVisibility(View.VISIBLE);
                    break;

                // Canceled, rejected and terminated requests show the status text and no buttons.
                case Request.REQUEST_STATUS_CANCELED:
                    requestHolder.statusView.setVisibility(View.VISIBLE);
                    requestHolder.rejectButton.setVisibility(View.GONE);
                    requestHolder.acceptButton.setVisibility(View.GONE);
                    requestHolder.cancelButton.setVisibility(View.GONE);
                    requestHolder.terminateButton.setVisibility(View.GONE);

                    break;
                    
                case Request.REQUEST_STATUS_REJECTED:
                    requestHolder.statusView.setVisibility(View.VISIBLE);
                    requestHolder.rejectButton.setVisibility(View.GONE);
                    requestHolder.acceptButton.setVisibility(View.GONE);
                    requestHolder.cancelButton.setVisibility(View.GONE);
                    requestHolder.terminateButton.setVisibility(View.GONE);
                    break;

                case Request.REQUEST_STATUS_TERMINATED:
                    requestHolder.statusView.setVisibility(View.VISIBLE);
                    requestHolder.rejectButton.setVisibility(View.GONE);
                    requestHolder.acceptButton.setVisibility(View.GONE);
                    requestHolder.cancelButton.setVisibility(View.GONE);
                    requestHolder.terminateButton.setVisibility(View.GONE);
                    break;
            }
        } else {
            // This overwrites the status name set above, so the deleted message replaces it
            // whatever the status.
            requestHolder.statusView.setVisibility(View.VISIBLE);
            requestHolder.statusView.setText(R.string.routes_deleted);

            requestHolder.routeView.setVisibility(View.GONE);
            requestHolder.rejectButton.setVisibility(View.GONE);
            requestHolder.acceptButton.setVisibility(View.GONE);
            requestHolder.cancelButton.setVisibility(View.GONE);
            requestHolder.terminateButton.setVisibility(View.GONE);

            requestHolder.routeEmptyView.setVisibility(View.VISIBLE);
        }

        // Tags are set regardless of visibility; the long ids autobox to Long, which the click
        // listeners cast back.
        requestHolder.routeView.setTag(recipientRouteId);
        requestHolder.acceptButton.setTag(requestId);
        requestHolder.cancelButton.setTag(requestId);
        requestHolder.rejectButton.setTag(requestId);
        // The terminate button needs two ids, so they go under keyed tags; Android requires those
        // keys to be resource ids, hence the string ids used as keys.
        requestHolder.terminateButton.setTag(R.string.request,requestId);
        requestHolder.terminateButton.setTag(R.string.route,recipientRouteId);
        // This is the cursor row index. onProfileClick receives it as its position.
        requestHolder.profileView.setTag(Integer.valueOf(cursor.getPosition()));

        // The avatar URL is base_uri plus the row's photo path; Picasso falls back to the account
        // icon, crops the image to a circle and tags the load with the context.
        String pathStr = getContext().getString(R.string.base_uri) + avatarPath;

        com.squareup.picasso.Picasso.with(getContext()).load(pathStr).placeholder(R.drawable.ic_account_circle_40dp).error(R.drawable.ic_account_circle_40dp).resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size).transform(new CircleTransform()).tag(getContext()).into(requestHolder.avatarView);
    }

    public void setLoadMoreListener(View.OnClickListener clickListener) {
        loadMoreListener = clickListener;
    }

    public void setRequestListener(RequestActionListener requestActionListener) {
        requestListener = requestActionListener;
    }
    
    /**
     * Notifies only when the flag actually changes, so repeated calls cause no rebind.
     */
    public void setShowFooter(boolean showFooter) {
        if (showFooter!= this.showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * A null cursor counts as not empty; only a loaded cursor with no items is empty.
     */
    @Override
    public boolean isEmpty() {
        return getCursor()!=null && getItemCount() == 0;
    }

    /**
     * All request rows share one view type.
     */
    @Override
    public int getBasicItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View headerView = inflater.inflate(R.layout.l_request_header,null);
        return new HeaderViewHolder2(headerView);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder2 holder2 = (HeaderViewHolder2)holder;
        // The count is passed as the format argument of requests_title_count.
        holder2.titleView.setText(getContext().getString(R.string.requests_title_count, count));
    }

    /**
     * Unlike setShowFooter, this always rebinds, even when the value is unchanged.
     */
    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_load_more,null);
        return new LoadMoreViewHolder(view);
    }

    /**
     * Rebinds so the header appears, disappears or updates with the new count.
     */
    public void setTotalCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    // The footer shows either the reload button or the progress bar.
    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // INVISIBLE keeps the hidden view's space, so the footer keeps its height when switching;
        // clearing the listener removes the reload action while progress shows.
        LoadMoreViewHolder holder2 = (LoadMoreViewHolder)holder;
        if (showRetry) {
            holder2.reloadButton.setVisibility(View.VISIBLE);
            holder2.reloadButton.setOnClickListener(loadMoreListener);
            holder2.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder2.reloadButton.setVisibility(View.INVISIBLE);
            holder2.reloadButton.setOnClickListener(null);
            holder2.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean hasHeader() {
        return count > 0;
    }

    @Override
    public boolean hasFooter() {
        // Footer follows the setShowFooter flag.
        return showFooter;
    }
}
