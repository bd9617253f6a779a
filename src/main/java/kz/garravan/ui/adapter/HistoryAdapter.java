/*
 * Binds rows of a search-history cursor into list items showing the start point name, the end
 * point name and a time label. newView inflates the item layout with no parent. bindView caches
 * the item's three text views in a HistoryHolder kept as the view tag, then fills them from the
 * START_POINT_NAME, END_POINT_NAME and rowversion columns.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import kz.garravan.R;
import kz.garravan.util.AppUtils;

public class HistoryAdapter extends CursorAdapter {

    private static final String TAG = HistoryAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private DateFormat dateFormat;

    private Context context;

    public HistoryAdapter(Context context, Cursor cursor) {
        // autoRequery is false, so the adapter does not requery the cursor on its own when its
        // data changes.
        super(context, cursor, false);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {

            HistoryHolder holder = new HistoryHolder();

            // A recycled view already carries its holder in its tag, so the findViewById lookups
            // run once per inflated view.
            if (view.getTag() == null) {
                holder.pointA = (TextView) view.findViewById(R.id.point_a);
                holder.pointB = (TextView) view.findViewById(R.id.point_b);
                holder.date = (TextView) view.findViewById(R.id.date);

                view.setTag(holder);
            } else {
                holder = (HistoryHolder) view.getTag();
            }

            String pointAName = cursor.getString(cursor.getColumnIndex("START_POINT_NAME"));
            String pointBName = cursor.getString(cursor.getColumnIndex("END_POINT_NAME"));
            // rowversion is treated as milliseconds since the epoch, which is what both new Date
            // and DateUtils.isToday expect.
            long timestamp = cursor.getLong(cursor.getColumnIndex("rowversion"));

            Date date = new Date(timestamp);

            // Null or empty names show the R.string.empty placeholder, and every branch sets text
            // so a recycled view never keeps an old name.
            if (TextUtils.isEmpty(pointAName)) {
                holder.pointA.setText(R.string.empty);
            } else {
                holder.pointA.setText(pointAName);
            }

            if (TextUtils.isEmpty(pointBName)) {
                holder.pointB.setText(R.string.empty);
            } else {
                holder.pointB.setText(pointBName);
            }

            // Entries from today show only the time; anything older shows date and time, for
            // example yesterday's entry gets the full date.
            if (DateUtils.isToday(timestamp)) {
                Log.d(TAG, "Is Today" + date);
                holder.date.setText(AppUtils.formatTime(date));
            } else {
                Log.d(TAG, "Is Not Today " + date);
                holder.date.setText(AppUtils.formatDateTime(date, context));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // With no cursor set the adapter reports not empty, so a list still waiting for its first
        // cursor is not treated as empty; once a cursor exists the usual count check applies.
        return getCursor() == null ? false : super.isEmpty();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means layout params declared on the item's root element are
        // not applied.
        return inflater.inflate(R.layout.l_search_hist_item, null);
    }
}
