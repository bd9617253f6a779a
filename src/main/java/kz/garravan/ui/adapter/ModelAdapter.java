/*
 * Renders each Model in the shared l_list_item layout through BaseListAdapter's getView(Object,
 * View, ViewGroup) hook, showing only the model's name.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Model;

/**
 * Car models of one brand, one name per row.
 */
public class ModelAdapter extends BaseListAdapter {

    public ModelAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(Object item, View convertView, ViewGroup parent) {
        TitleHolder holder;
        // A new row is inflated and its text view is cached in a TitleHolder tag once; recycled
        // rows reuse that holder and skip findViewById.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.l_list_item, parent, false);
            holder = new TitleHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }
        // The cast relies on the list holding only Model objects.
        holder.title.setText(((Model) item).getModelName());
        return convertView;
    }
}
