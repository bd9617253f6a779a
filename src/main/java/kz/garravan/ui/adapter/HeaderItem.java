/*
 * Holds a header's title, its position in the wrapped data, and its computed adapter position.
 */
package kz.garravan.ui.adapter;

public class HeaderItem {
    public HeaderItem(int sourcePosition, CharSequence title) {
        this.sourcePosition = sourcePosition;
        this.title = title;
    }

    int position;
    int sourcePosition;
    CharSequence title;
}
