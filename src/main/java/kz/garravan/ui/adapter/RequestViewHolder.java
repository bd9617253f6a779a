/*
 * Holds the views of one trip request row and wires its buttons to click listeners once, when the
 * holder is created. Binding in RequestsAdapter then changes only text, visibility and tags. Each
 * listener reads the tapped view's tag and the adapter's requestListener at tap time, so the
 * listener can be set or changed after rows exist.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class RequestViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public View routeView;
    public View profileView;
    public TextView dateView;

    public TextView statusView;
    public TextView nameView;
    public TextView pointAView;
    public TextView pointBView;

    public TextView markAView;
    public TextView markBView;
    public TextView noteView;

    public Button cancelButton;
    public Button rejectButton;
    public Button acceptButton;
    public Button terminateButton;

    public View routeEmptyView;

    /**
     * One listener of each kind per holder; each keeps this holder to reach the adapter.
     */
    private View.OnClickListener routeClickListener = new RouteClickListener(this);

    private View.OnClickListener cancelClickListener = new CancelClickListener(this);
    private View.OnClickListener acceptClickListener = new AcceptClickListener(this);
    private View.OnClickListener rejectClickListener = new RejectClickListener(this);
    private View.OnClickListener terminateClickListener = new TerminateClickListener(this);
    private View.OnClickListener profileClickListener = new ProfileClickListener(this);

    /**
     * Adapter whose requestListener the listeners call; being final, it binds the holder to one
     * adapter for life.
     */
    final RequestsAdapter adapter;

    public RequestViewHolder(final View view, RequestsAdapter adapter) {
        super(view);
        this.adapter = adapter;

        profileView = view.findViewById(R.id.profile);
        routeView = view.findViewById(R.id.route);
        pointAView = (TextView)view.findViewById(R.id.point_a);
        pointBView = (TextView)view.findViewById(R.id.point_b);

        markAView = (TextView)view.findViewById(R.id.mark_a);
        markBView = (TextView)view.findViewById(R.id.mark_b);
        avatarView = (ImageView)view.findViewById(R.id.image);
        nameView = (TextView)view.findViewById(R.id.name);
        statusView = (TextView)view.findViewById(R.id.status);

        dateView = (TextView)view.findViewById(R.id.date);
        noteView = (TextView)view.findViewById(R.id.note);

        terminateButton = (Button)view.findViewById(R.id.terminate);
        terminateButton.setOnClickListener(terminateClickListener);

        cancelButton = (Button)view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        rejectButton = (Button)view.findViewById(R.id.reject);
        rejectButton.setOnClickListener(rejectClickListener);

        acceptButton = (Button)view.findViewById(R.id.accept);
        acceptButton.setOnClickListener(acceptClickListener);

        // The profile and route areas act as buttons: taps go to listeners that read the position
        // tag and the route id tag.
        profileView.setFocusable(false);
        profileView.setOnClickListener(profileClickListener);


        routeView.setFocusable(false);
        routeView.setClickable(true);
        routeView.setOnClickListener(routeClickListener);

        // Shown instead of routeView when the request's route is deleted; it has no click
        // listener.
        routeEmptyView = view.findViewById(R.id.route_empty);
    }
}
