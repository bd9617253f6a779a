/*
 * Binds cursor rows of trip companions into list items showing name, role and avatar, and forwards
 * taps to a CompanionActionListener. onBindCursor picks each row's visible action from the
 * delete-mode flag and from whether the row is the signed-in user. It also tags each clickable
 * view with the cursor position. The shared click listeners read that tag and the listener field
 * at tap time, so setListener works before or after binding.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.CircleTransform;

public class CompanionsAdapter extends CursorListAdapter implements EmptyAware {
    /**
     * When true, other users' rows show the remove action; when false, they show the message
     * action instead.
     */
    private boolean deleteMode;
    private LayoutInflater inflater;
    /**
     * Set during binding to the user id of whichever bound row has is_owner = 1.
     */
    private long ownerId;
    private long currentUserId;
    CompanionActionListener listener;

    public CompanionsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUserId = AccountHelper.getUserId(context);
    }

    public void setListener(CompanionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so the visible action buttons match the new mode.
     */
    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
        notifyDataSetChanged();
    }

    /**
     * A null cursor counts as not empty; only a loaded cursor with no items is empty.
     */
    @Override
    public boolean isEmpty() {
        return getCursor()!=null && getItemCount() == 0;
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        RouteItemHolder itemHolder = (RouteItemHolder)viewHolder;

        Context context = getContext();

        String nameStr = cursor.getString(cursor.getColumnIndex("name"));
        String surnameStr = cursor.getString(cursor.getColumnIndex("surname"));

        boolean isDriver = cursor.getInt(cursor.getColumnIndex("is_driver")) == 1;

        long companionUserId = cursor.getLong(cursor.getColumnIndex("companion_user_id"));
        String photoUrl = cursor.getString(cursor.getColumnIndex("photo_3"));

        boolean isOwner = cursor.getInt(cursor.getColumnIndex("is_owner")) == 1;
        long companionRequestId = cursor.getLong(cursor.getColumnIndex("companion_request_id"));

        // The surname is appended after a space only when it is non-empty, so a missing surname
        // leaves no trailing space.
        String fullName = nameStr + (TextUtils.isEmpty(surnameStr)? "": " " + surnameStr);
        itemHolder.title.setText(fullName);


        // The owner row gets the author label first, giving a subtitle such as author, driver;
        // other rows show only driver or passenger.
        String prefix = isOwner? context.getString(R.string.author) + ", " : "";
        String subTitleStr = prefix + (isDriver ? context.getString(R.string.driver) :  context.getString(R.string.passenger));
        itemHolder.subtitle.setText(subTitleStr);

        if (isOwner) {
            ownerId = companionUserId;
        }

        // Each branch sets visibility, tag and listener together, because holders are reused
        // across rows and would otherwise keep the previous row's values.
        if (deleteMode && currentUserId != companionUserId) {
            itemHolder.firstAction.setVisibility(View.VISIBLE);
            itemHolder.firstAction.setTag(cursor.getPosition());
            itemHolder.firstAction.setOnClickListener(removeListener);
        } else {
            itemHolder.firstAction.setVisibility(View.GONE);
            itemHolder.firstAction.setTag(null);
            itemHolder.firstAction.setOnClickListener(null);
        }

        // The message action mirrors the remove action: it shows outside delete mode, and never on
        // the user's own row.
        if (!deleteMode && currentUserId != companionUserId) {
            itemHolder.secondAction.setVisibility(View.VISIBLE);
            itemHolder.secondAction.setTag(cursor.getPosition());
            itemHolder.secondAction.setOnClickListener(editListener);
        } else {
            itemHolder.secondAction.setVisibility(View.GONE);
            itemHolder.secondAction.setTag(null);
            itemHolder.secondAction.setOnClickListener(null);
        }

        // Only other users' rows are tappable, and the tag is the cursor position that
        // CompanionTapListener passes on.
        if (companionUserId != currentUserId) {
            itemHolder.selectable.setClickable(true);
            itemHolder.selectable.setTag(cursor.getPosition());
            itemHolder.selectable.setOnClickListener(tapListener);
        } else {
            itemHolder.selectable.setClickable(false);
        }

        String pathStr = context.getString(R.string.base_uri) + photoUrl;

        // The avatar URL is base_uri plus the photo path, and the account icon shows while loading
        // and on error.
        com.squareup.picasso.Picasso.with(context).load(pathStr).placeholder(R.drawable.ic_account_circle_40dp).error(R.drawable.ic_account_circle_40dp).resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size).transform(new CircleTransform()).tag(context).into(itemHolder.icon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_companion_item_2,parent,false);
        return new RouteItemHolder(view);
    }

    /**
     * Each listener is created once per adapter and shared by every row; the position tag tells
     * rows apart.
     */
    private View.OnClickListener tapListener = new CompanionTapListener(this);

    private View.OnClickListener removeListener = new CompanionRemoveListener(this);
    private View.OnClickListener editListener = new CompanionEditListener(this);
}
