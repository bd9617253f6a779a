/*
 * Shows an editable list of EventPhoto items in a RecyclerView, backed by a raw ArrayList that the
 * caller passes in and can read back with getPhotos. addPhoto and removePhoto change that list and
 * notify the exact item. setItemHeight rebuilds the shared layout params and rebinds every row.
 * bindPhoto loads a server photo through the shared Picasso, or a local file through a private
 * Picasso that reports failures to this adapter, or else shows a stub. Clicks reach the static
 * listener through PhotoViewHolder.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Builder;
import com.squareup.picasso.Picasso.Listener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kz.garravan.R;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.ResizeTransformation;

public class EventPhotoAdapter extends RecyclerView.Adapter implements Listener, EmptyAware {
    private static final String logTag = EventPhotoAdapter.class.getSimpleName();

    private static PhotoListener defaultListener = new EmptyPhotoListener();

    /**
     * This is static, so one listener is shared by every EventPhotoAdapter and read directly by
     * PhotoViewHolder. Calling setListener on any instance replaces it for all of them.
     */
    static PhotoListener listener = defaultListener;

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so changes made outside need a notify
     * call before the view reflects them.
     */
    private ArrayList photos;

    /**
     * Stays zero until setItemHeight is called with another value; while it is zero, local-file
     * photos are not loaded and show the stub.
     */
    private int itemHeight = 0;
    private int margin = 0;

    /**
     * Created lazily on the first local-file bind, with this adapter registered as its listener so
     * load failures reach onImageLoadFailed.
     */
    private Picasso localPicasso;

    /**
     * Applied to every bound image. It is replaced, not mutated, when the height changes.
     */
    private FrameLayout.LayoutParams itemLayoutParams;

    // Hacking local id counting
    private AtomicLong nextLocalId = new AtomicLong(Long.MAX_VALUE);

    public EventPhotoAdapter(Context context, ArrayList photos) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getDimension returns pixels as a float and the cast truncates, e.g. 16.5 becomes 16.
        this.margin = (int) this.context.getResources().getDimension(R.dimen.default_normal_margin);

        this.photos = photos;

        // Until setItemHeight runs, images match the parent in both directions, inset by the
        // margin on every side.
        itemLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        itemLayoutParams.setMargins(margin, margin, margin, margin);
    }


    public EventPhoto getPhoto(int pos) {
        return (EventPhoto) photos.get(pos);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_event_photo_item, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(itemView);
        return holder;
    }

    @Override
    public void onImageLoadFailed(Picasso req, Uri uri, Exception error) {
        Log.e(logTag, "onImageLoadFailed ", error);
    }

    public void addPhoto(EventPhoto photo) {
        // Lets photos be added to an adapter that was constructed with a null list.
        if (photos == null)
            photos = new ArrayList();

        // A photo with id 0 gets a local id so that getItemId returns a distinct value. The
        // counter is per adapter: the first such photo gets Long.MAX_VALUE − 1, the next
        // Long.MAX_VALUE − 2.
        if (photo.getPhotoId() == 0) {
            // assign a local id from a descending counter
            photo.setPhotoId(nextLocalId.decrementAndGet());
        }

        photos.add(photo);
        // The photo is appended, so the notified position is the new last index, e.g. 2 after
        // adding to a list of two.
        notifyItemInserted(photos.size() - 1);
    }

    public void setListener(PhotoListener newListener) {
        listener = newListener;
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        // position must be within the list; binding runs only for positions below getItemCount.
        EventPhoto photo = (EventPhoto) photos.get(position);

        // Applied on every bind so a recycled holder picks up the current height.
        holder.image.setLayoutParams(itemLayoutParams);

        // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
        if (photo.isMain()) {
            holder.mainBadge.setVisibility(View.VISIBLE);
        } else {
            holder.mainBadge.setVisibility(View.INVISIBLE);
        }

        // Server content takes priority over a local path: a photo with both is loaded from
        // base_uri followed by content2.
        if (!TextUtils.isEmpty(photo.getContent2())) {
            String url = context.getString(R.string.base_uri) + photo.getContent2();
            Picasso.with(context).load(url).placeholder(
                    R.drawable.stub_map)
                    .error(R.drawable.stub_map)
                    .fit().centerCrop()
                    .tag(context).into(holder.image);
        } else if (!TextUtils.isEmpty(photo.getLocalPath()) && itemHeight > 0) {
            // Reached only with a local path and a known height. The file is resized to an
            // itemHeight square and decoded as RGB_565, which uses two bytes per pixel instead of
            // four.
            if (localPicasso == null) {
                Builder picasso = new Builder(context);
                picasso.listener(this);
                localPicasso = picasso.build();
            }

            localPicasso
                    .load(new File(photo.getLocalPath()))
                    .transform(new ResizeTransformation(itemHeight, itemHeight))
                    .placeholder(R.drawable.stub_map)
                    .error(R.drawable.stub_map)
                    .tag(context)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.image);

        } else {
            // Cancels pending loads from both Picasso instances so that a late result cannot
            // overwrite the stub on a recycled holder.
            Picasso.with(context).cancelRequest(holder.image);
            if (localPicasso != null) {
                localPicasso.cancelRequest(holder.image);
            }
            holder.image.setImageResource(R.drawable.stub_map);
        }
    }


    @Override
    public boolean isEmpty() {
        // A null list counts as empty, because getItemCount returns 0 for it.
        return getItemCount() == 0;
    }

    public ArrayList getPhotos() {
        return photos;
    }

    public void removePhoto(int position) {
        // The list must be non-null and position in range; on an ArrayList, remove(int) removes by
        // index.
        photos.remove(position);
        notifyItemRemoved(position);
    }

    public void setItemHeight(int height) {
        // Setting the same height again does nothing, which avoids a full rebind.
        if (height != itemHeight) {

            itemHeight = height;
            // The width still matches the parent; only the height becomes fixed, e.g. 300 px, with
            // the same margins on all sides.
            itemLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeight);
            itemLayoutParams.setMargins(margin, margin, margin, margin);

            // A full rebind is needed because every row's params and the resize target depend on
            // the height.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return (photos != null) ? photos.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Photos added without a server id return their local id here, from the descending counter
        // in addPhoto.
        return ((EventPhoto) photos.get(position)).getPhotoId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPhoto((PhotoViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPhotoHolder(viewGroup, i);
    }

}
