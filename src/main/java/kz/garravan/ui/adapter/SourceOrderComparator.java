/*
 * Orders header items by ascending source position, so setHeaders can assign adapter positions in
 * order; headers with equal source positions compare as equal.
 */
package kz.garravan.ui.adapter;

import java.util.Comparator;

class SourceOrderComparator implements Comparator {
    final HeaderWrapperAdapter adapter;

    SourceOrderComparator(HeaderWrapperAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareSource(HeaderItem header, HeaderItem header1) {
        return header.sourcePosition == header1.sourcePosition
                ? 0 : header.sourcePosition < header1.sourcePosition ? -1 : 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSource((HeaderItem) lhs, (HeaderItem) rhs);
    }
}
