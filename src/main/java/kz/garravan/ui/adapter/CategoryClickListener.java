/*
 * On a click, toggles a category's checkbox and keeps the owning CategoryAdapter's checkedIds in
 * step: the category id is added when absent and removed when present.
 */
package kz.garravan.ui.adapter;

import android.view.View;
import android.widget.CheckedTextView;

import kz.garravan.domain.model.EventCategory;

class CategoryClickListener implements View.OnClickListener {
    final CategoryAdapter owner;
    final EventCategory category;

    CategoryClickListener(CategoryAdapter categoryAdapter, EventCategory category) {
        owner = categoryAdapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        CheckedTextView view = (CheckedTextView) v;
        view.setChecked(!view.isChecked());

        // Whether the id is in checkedIds, not the view's checked state, decides between add and
        // remove.
        if (owner.checkedIds.contains(category.getCategoryId())) {
            owner.checkedIds.remove(Long.valueOf(category.getCategoryId()));
        } else {
            owner.checkedIds.add(Long.valueOf(category.getCategoryId()));
        }
    }
}
