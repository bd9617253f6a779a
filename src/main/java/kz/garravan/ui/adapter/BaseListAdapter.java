package kz.garravan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List-backed ListView adapter. Subclasses bind one item at a time through
 * getView(Object, View, ViewGroup).
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * Kept by reference; subclasses read and replace it directly.
     */
    protected List items;
    private Context context;
    private LayoutInflater inflater;

    public BaseListAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract View getView(Object item, View convertView, ViewGroup parent);

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Keeps the given list and redraws the rows.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getItem(position), convertView, parent);
    }
}
