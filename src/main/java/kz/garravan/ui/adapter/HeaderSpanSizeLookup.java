/*
 * Gives each header position of the wrapper adapter the grid's full span count, so the header
 * fills a row of its own; every other item takes one span.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.GridLayoutManager;

class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final HeaderWrapperAdapter adapter;
    final GridLayoutManager layoutManager;

    HeaderSpanSizeLookup(HeaderWrapperAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return this.adapter.isHeaderPosition(position) ? this.layoutManager.getSpanCount() : 1;
    }
}
