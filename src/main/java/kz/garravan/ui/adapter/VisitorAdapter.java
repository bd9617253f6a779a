/*
 * Shows an event's visitors from a raw ArrayList of EventVisitor, which the caller owns and can
 * read back. bindVisitor sets the full name, a circular avatar and a localized state label. It
 * enables the row click only for visitors other than the signed-in user, whose id is read once in
 * the constructor. addVisitor and removeVisitor change the list and notify the single affected
 * position. Clicks go through VisitorViewHolder to the static listener.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.CircleTransform;

public class VisitorAdapter extends RecyclerView.Adapter implements EmptyAware {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList visitors;

    /**
     * Static and shared across instances; VisitorViewHolder checks it for null before calling it.
     */
    static VisitorListener listener;

    /**
     * Read once at construction, so the adapter does not see a later change of account.
     */
    private long currentUserId = 0;

    public VisitorAdapter(Context context, ArrayList visitors) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.visitors = visitors;

        this.currentUserId = AccountHelper.getUserId(context);
    }


    public VisitorViewHolder createVisitorHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_event_visitor_item, parent, false);
        VisitorViewHolder holder = new VisitorViewHolder(itemView);
        return holder;
    }

    public void removeVisitor(int position) {
        // The list must be non-null and position must be in range.
        visitors.remove(position);
        notifyItemRemoved(position);
    }

    public void addVisitor(EventVisitor visitor) {
        // Lets visitors be added to an adapter that was constructed with a null list.
        if (visitors == null)
            visitors = new ArrayList();

        visitors.add(visitor);
        // Notifies the new last index, e.g. 3 after adding to a list of three.
        notifyItemInserted(visitors.size() - 1);
    }

    public void setListener(VisitorListener newListener) {
        listener = newListener;
    }

    public void bindVisitor(VisitorViewHolder holder, int position) {
        EventVisitor visitor = (EventVisitor) visitors.get(position);

        String name = visitor.getName();
        // A null or empty surname leaves the name alone, e.g. "A" and "B" give "A B", while "A"
        // with no surname stays "A".
        if (!TextUtils.isEmpty(visitor.getSurname()))
            name += " " + visitor.getSurname();

        holder.nameText.setText(name);

        // There is no empty check, so a null photo leads to a failed load, and Picasso then shows
        // the account icon.
        String url = context.getString(R.string.base_uri) + visitor.getPhoto3();
        Picasso.with(context).load(url).placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .fit()
                .transform(new CircleTransform())
                .tag(context)
                .into(holder.avatar);

        // The state is compared ignoring case, so "ok" and "OK" give the same label.
        if (!TextUtils.isEmpty(visitor.getState())) {
            holder.stateText.setVisibility(View.VISIBLE);
            if (visitor.getState().equalsIgnoreCase("OWNER"))
                holder.stateText.setText(R.string.events_visitors_state_owner);
            else if (visitor.getState().equalsIgnoreCase("OK"))
                holder.stateText.setText(R.string.events_visitors_state_ok);
            else if (visitor.getState().equalsIgnoreCase("CANCEL"))
                holder.stateText.setText(R.string.events_visitors_state_cancel);
            else if (visitor.getState().equalsIgnoreCase("SEND"))
                holder.stateText.setText(R.string.events_visitors_state_send);
            else if (visitor.getState().equalsIgnoreCase("REJECT"))
                holder.stateText.setText(R.string.events_visitors_state_reject);

        } else {
            // A null or empty state shows the same label as SEND.
            holder.stateText.setText(R.string.events_visitors_state_send);
        }

        // The signed-in user's own row gets no click listener, so tapping it does nothing. Other
        // rows re-attach the holder, because an earlier bind of a recycled holder may have cleared
        // it.
        if (currentUserId != visitor.getUserId())
            holder.itemView.setOnClickListener(holder);
        else
            holder.itemView.setOnClickListener(null);
    }


    @Override
    public boolean isEmpty() {
        // A null list counts as empty, because getItemCount returns 0 for it.
        return getItemCount() == 0;
    }

    public ArrayList getVisitors() {
        return visitors;
    }

    public EventVisitor getVisitor(int pos) {
        return (EventVisitor) visitors.get(pos);
    }

    @Override
    public int getItemCount() {
        return (visitors != null) ? visitors.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the visitors' user ids.
        return getVisitor(position).getUserId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindVisitor((VisitorViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createVisitorHolder(viewGroup, i);
    }

}
