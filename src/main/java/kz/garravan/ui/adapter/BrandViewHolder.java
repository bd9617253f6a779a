/*
 * Holds a brand row's title TextView, so a recycled row skips the lookup.
 */
package kz.garravan.ui.adapter;

import android.widget.TextView;

public class BrandViewHolder {
    public TextView title;
}
