/*
 * Adapts a list of YAddress models for a list view with filtering: the base class hands each model
 * to getView, which renders the model's text into the platform's one-line item layout, and
 * getFilter builds an AddressFilter on this adapter.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import kz.garravan.domain.model.YAddress;

public class AddressAdapter extends BaseListAdapter implements Filterable {

    static final String TAG = AddressAdapter.class.getSimpleName();

    public AddressAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(Object model, View convertView, ViewGroup parent) {
        YAddress item = (YAddress) model;
        return createView(item, convertView, parent);
    }

    public View createView(YAddress item, View convertView, ViewGroup parent) {
        TitleHolder holder = new TitleHolder();
        // A fresh row is inflated and its TextView is cached in the view's tag; a recycled row
        // reuses that cached holder, so the findViewById lookup runs once per row view.
        if (convertView == null) {
            convertView = getInflater().inflate(android.R.layout.simple_list_item_1, null);
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }
        holder.title.setText(item.getText());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new AddressFilter(this);
    }
}
