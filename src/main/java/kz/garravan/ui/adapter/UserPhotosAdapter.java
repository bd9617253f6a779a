package kz.garravan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.domain.model.Photo;

/**
 * Grid of another user's photos. Every cell is columnWidth pixels high, so the cells are square
 * once the grid has measured its columns.
 */
public class UserPhotosAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList photos;
    private int columnWidth = 0;
    /**
     * Package-visible for UserPhotoViewHolder. While it is null, taps are ignored.
     */
    OnPhotoClickListener listener;

    public UserPhotosAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * A changed width rebinds every cell with the new height; the same width does nothing.
     */
    public void setColumnWidth(int columnWidth) {
        if (columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            notifyDataSetChanged();
        }
    }

    public void setPhotos(ArrayList photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public ArrayList getPhotos() {
        return photos;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.l_photo_item, parent, false);
        return new UserPhotoViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UserPhotoViewHolder holder = (UserPhotoViewHolder) viewHolder;
        Photo photo = (Photo) photos.get(position);
        if (columnWidth > 0) {
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.height = columnWidth;
            holder.image.setLayoutParams(params);
        }
        String url = context.getString(R.string.base_uri) + photo.getContent2();
        Picasso.with(context).load(url)
                .placeholder(R.drawable.stub_image)
                .error(R.drawable.stub_image)
                .fit().centerCrop()
                .tag(context)
                .into(holder.image);
    }
}
