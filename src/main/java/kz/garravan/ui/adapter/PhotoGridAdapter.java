/*
 * Binds each cursor row to an inflated photo cell and tells a sticky-header grid which album
 * header each cell falls under. The image URL is the base_uri string followed by the row's
 * content_2 column, and Picasso loads it with the stub image for both loading and failure. The
 * header id is the row's album_id, so consecutive rows with the same album share one header. The
 * host sets the column width after measuring the grid, and the cells are resized on the next bind.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import kz.garravan.R;

/**
 * Photo grid over rows of the photos table, sorted by album. Each album gets a header: album 1
 * holds the car photos, every other album the user's own photos.
 */
public class PhotoGridAdapter extends CursorAdapter implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater inflater;
    private int columnCount = 0;
    private int columnWidth = 0;

    public PhotoGridAdapter(Context context, Cursor cursor) {
        // Passing false turns off automatic requery of the cursor.
        super(context, cursor, false);
        inflater = LayoutInflater.from(context);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Cells are made columnWidth pixels high, so they are square; every shown cell is rebound.
     */
    public void setColumnWidth(int columnWidth) {
        if (columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.l_photo_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Zero means the width is not known yet, so the layout's own height is kept until the host
        // calls setColumnWidth.
        if (columnWidth > 0) {
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = columnWidth;
            image.setLayoutParams(params);
        }
        String url = context.getString(R.string.base_uri) + cursor.getString(cursor.getColumnIndex("content_2"));
        // Tagging with the context lets all requests from one screen be paused or cancelled
        // together; fit() waits until the image view has a size.
        Picasso.with(context).load(url)
                .placeholder(R.drawable.stub_image)
                .error(R.drawable.stub_image)
                .fit().centerCrop()
                .tag(context)
                .into(image);
    }

    @Override
    public long getHeaderId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // With no valid cursor, getItem gives null, and that position falls under header id 0.
        return cursor == null ? 0 : cursor.getLong(cursor.getColumnIndex("album_id"));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.l_photo_header, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.text);
        // Header views are recycled, so the title has to be set on every call.
        title.setText(getHeaderId(position) == 1L ? R.string.title_car_photo : R.string.title_my_photo);
        return convertView;
    }
}
