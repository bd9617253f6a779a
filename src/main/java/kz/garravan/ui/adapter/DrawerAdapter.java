package kz.garravan.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.DrawerItem;
import kz.garravan.util.AppUtils;

/**
 * Adapter for navigation drawer rows, each showing an icon, an upper-cased title and an optional
 * count badge. A Roboto Thin typeface is loaded from assets only when
 * AppUtils.isJellyBeanMr1OrLater returns false, and is then applied to every title. Items are
 * DrawerItem objects from the base list. Row ids come from each item's own id, not from its
 * position.
 */
public class DrawerAdapter extends BaseListAdapter {

		private Typeface typeface;
		
		public DrawerAdapter(Context c, List list) {
			super(c, list);
			
			if (!AppUtils.isJellyBeanMr1OrLater()) {
				typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
			}
		}

		@Override
		public View getView(Object obj, View v, ViewGroup parent) {

			return bindDrawerItem((DrawerItem)obj, v, parent);
		}

		public View bindDrawerItem(DrawerItem item, View v, ViewGroup parent) {
			DrawerViewHolder holder = new DrawerViewHolder();
			
			// New rows inflate the layout and store a DrawerViewHolder in the tag. Recycled rows
			// take it back from the tag.
			if (v == null) {
				v = getInflater().inflate(R.layout.l_drawer_item, null);
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.title = (TextView) v.findViewById(android.R.id.text1);
				holder.count = (TextView) v.findViewById(R.id.count);
				v.setTag(holder);
			} else {
				holder = (DrawerViewHolder) v.getTag();
			}
			holder.icon.setImageResource(item.getIcon());
			holder.title.setText(item.getName().toUpperCase());
			if (typeface!=null) {
				holder.title.setTypeface(typeface);
			}
			// The badge shows only for a non-null count above zero. For example, 3 shows "3",
			// while 0 or null hides it.
			if (item.getCount() != null && item.getCount() > 0) {
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(item.getCount().toString());
			} else {
				holder.count.setVisibility(View.GONE);
			}
			return v;
		}
		
		public DrawerItem getDrawerItem(int i) {
			return (DrawerItem)super.getItem(i);
		}

		@Override
		public Object getItem(int i) {
			return getDrawerItem(i);
		}
		@Override
		public long getItemId(int i) {
			// The id comes from the DrawerItem, so list clicks report the item's id rather than
			// its position.
			return getDrawerItem(i).getItemId();
		}

	}
