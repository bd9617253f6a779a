/*
 * Shows a list of locations in their natural sort order, with a fast-scroll index built from the
 * first letter of each region name. rebuildSections runs after every sort, in the constructor and
 * in setItems. That keeps the letter-to-position map matching the current item order.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kz.garravan.R;
import kz.garravan.domain.model.Location;

public class LocationAdapter extends BaseListAdapter implements SectionIndexer {
    private String[] sectionNames;
    /**
     * Maps an upper-cased first letter to the position of the first item whose region name starts
     * with it.
     */
    private HashMap sectionIndexMap;

    public LocationAdapter(Context activity, List locations) {
        super(activity, locations);
        // Sorts the caller's list in place, so Location must be comparable.
        Collections.sort(locations);
        rebuildSections();
    }

    /**
     * Example: if the sorted names begin with a, A and k, the map holds A to 0 and K to 2, and
     * sectionNames is A, K. A region name must be non-empty, because substring(0, 1) throws on an
     * empty string.
     */
    private void rebuildSections() {
        sectionIndexMap = new LinkedHashMap();

        for (int i = 0; i < items.size(); i++) {
            Location location = (Location) items.get(i);
            String item = location.getRegionName();
            String ch = item.substring(0, 1);
            ch = ch.toUpperCase();

            if (!sectionIndexMap.containsKey(ch))
                sectionIndexMap.put(ch, i);
        }

        Set sectionLetters = sectionIndexMap.keySet();
        // create a list from the set to sort
        ArrayList sectionList = new ArrayList(sectionLetters);

        Log.d("sectionList", sectionList.toString());

        // Keys are sorted so that section indexes follow alphabetical order even when the item
        // order differs.
        Collections.sort(sectionList);

        sectionNames = new String[sectionList.size()];

        sectionList.toArray(sectionNames);
    }

    @Override
    public View getView(Object object, View view, ViewGroup viewGroup) {
        return bindLocationView((Location)object,view,viewGroup);
    }

    public View bindLocationView(Location location, View view, ViewGroup viewGroup) {
        LocationViewHolder holder;
        // Inflates a row only when there is no view to reuse; a reused view carries its holder in
        // its tag.
        if (view == null) {
            view = getInflater().inflate(R.layout.l_list_item, null);
            holder = new LocationViewHolder();
            holder.nameView = (TextView)view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (LocationViewHolder) view.getTag();
        }

        holder.nameView.setText(location.getRegionName());

        return view;
    }

    @Override
    public void setItems(List locations) {
        items = locations;
        Collections.sort(items);
        rebuildSections();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return ((Location)getItem(position)).getRegionId();
    }

    /**
     * Turns a section index into the first row for that letter; an index outside sectionNames
     * throws.
     */
    public int getPositionForSection(int section) {
        String ch = sectionNames[section];
        return ((Integer) sectionIndexMap.get(ch)).intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }
}
