/*
 * List adapter for event categories shown as checkable rows. A row is checked when its category id
 * is in checkedIds. Each row gets a CategoryClickListener that holds this adapter and the row's
 * category. setCheckedIds swaps in a new list and redraws, and getCheckedIds hands out the live
 * list rather than a copy.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.EventCategory;

public class CategoryAdapter extends BaseListAdapter {

	List checkedIds = new ArrayList();
	
	public CategoryAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(Object obj, View v, ViewGroup parent) {

		return bindCategory((EventCategory)obj, v, parent);
	}

	public View bindCategory(final EventCategory cat, View v, ViewGroup parent) {
		
		// Recycled rows reuse the holder stored in their tag. Only new rows inflate a layout and
		// look up the CheckedTextView.
		CheckedTextHolder holder = new CheckedTextHolder();
		
		if (v==null) {
			v = getInflater().inflate(R.layout.l_list_item_multiple_choice, parent, false);
			holder.checkedText = (CheckedTextView) v.findViewById(android.R.id.text1);
			v.setTag(holder);
		} else {
			holder = (CheckedTextHolder) v.getTag();
		}
		
		
		holder.checkedText.setText(cat.getCategoryName());
		holder.checkedText.setOnClickListener(new CategoryClickListener(this, cat));
		// The listener is replaced on each bind, so a recycled row always acts on the category it
		// now shows.
		holder.checkedText.setChecked(checkedIds.contains(cat.getCategoryId()));
		
		
		return v;
	}

	public List getCheckedIds() {
		return checkedIds;
	}

	/**
	 * Stores the given list itself, so later changes made through it show up on the next redraw.
	 */
	public void setCheckedIds(List checkedIds) {
		this.checkedIds = checkedIds;
		notifyDataSetChanged();
	}
	
}
