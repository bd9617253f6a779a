/*
 * Builds an alphabetic fast-scroll index for a list of Brand items in a list adapter. The
 * constructor and setItems both sort the list in place and then rebuild the index, so sectionNames
 * and sectionIndexMap always describe the current item order. getView draws each row through a
 * BrandViewHolder that is kept in the row's tag.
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
import kz.garravan.domain.model.Brand;

public class BrandSectionAdapter extends BaseListAdapter implements SectionIndexer {

    /**
     * Maps each uppercase first letter to the position of the first brand that starts with it, and
     * buildSectionIndex rebuilds it from scratch each time.
     */
    private HashMap sectionIndexMap;
    private String[] sectionNames;

    public BrandSectionAdapter(Context context, List items) {
        super(context, items);
        // Sorts the caller's own list rather than a copy, so the caller sees the new order too.
        Collections.sort(items);
        buildSectionIndex();
    }

    /**
     * For example, sorted names "alpha", "Atlas", "beta" give the map A→0, B→2 and the sections
     * ["A","B"]. Every brand name must be non-empty, because substring(0, 1) throws on "".
     */
    private void buildSectionIndex() {
        sectionIndexMap = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            String characterKey = ((Brand) items.get(i))
                    .getBrandName().substring(0, 1).toUpperCase();
            if (!sectionIndexMap.containsKey(characterKey)) {
                sectionIndexMap.put(characterKey, i);
            }
        }
        Set sectionLetters = sectionIndexMap.keySet();

        List sectionList = new ArrayList(sectionLetters);
        Log.d("sectionList", sectionList.toString());
        // The key set comes out in first-appearance order, so this sort makes the section array
        // alphabetical even when the brand ordering is not.
        Collections.sort(sectionList);
        sectionNames = new String[sectionList.size()];
        sectionList.toArray(sectionNames);
    }

    @Override
    public View getView(Object item, View convertView, ViewGroup container) {
        return getBrandView((Brand) item, convertView, container);
    }

    public View getBrandView(Brand item, View convertView, ViewGroup container) {
        BrandViewHolder holder = new BrandViewHolder();
        // A recycled row already carries its holder in its tag, so the text view is looked up only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.l_list_item, null);
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (BrandViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getBrandName());
        return convertView;
    }

    @Override
    public void setItems(List items) {
        this.items = items;
        Collections.sort(this.items);
        buildSectionIndex();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return ((Brand) getItem(position)).getBrandId();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Unboxes the stored start position, so with sections ["A","B"] index 1 returns the first
        // B brand's position. An index outside sectionNames throws.
        return (Integer) sectionIndexMap.get(sectionNames[sectionIndex]);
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
