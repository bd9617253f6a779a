/*
 * Provides a reusable row with an image, a title and a value text, inflated from v_list_item.
 * Every constructor leads into init, which inflates the row, finds its three child views and
 * applies the ListItem styled attributes. Those attributes are read by index: title, value, image,
 * value text appearance and a show-image flag. Afterwards, the setters and getters let other views
 * change or read the title and value text.
 */
package kz.garravan.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.Styleable;

public class ListItemView extends LinearLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView valueView;

    public ListItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @TargetApi(11)
    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(21)
    public ListItemView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
        init(context, attrs, defStyle);
    }

    /**
     * Inflates into this view and caches the three children. When attrs is null, as in the
     * one-argument constructor, the attributes fall back to their defaults: no title or value
     * text, and the image shown.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_list_item, this);


        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.value);
        imageView = (ImageView) findViewById(R.id.image);

        // The indices 0 to 4 below must match the order of Styleable.ListItem; reordering that
        // array would make these reads return the wrong attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ListItem, 0, defStyle);

        String title = a.getString(0);
        String value = a.getString(1);
        Drawable image = a.getDrawable(2);
        // The value appearance falls back to TextAppearance_Garravan_FormValue, and the image is
        // shown unless the attribute says otherwise.
        int valueStyle = a.getResourceId(3, R.style.TextAppearance_Garravan_FormValue);
        boolean showImage = a.getBoolean(4, true);
        a.recycle();

        titleView.setText(title);
        valueView.setText(value);
        valueView.setTextAppearance(context, valueStyle);

        // Without an image attribute, the image view keeps whatever the layout gives it.
        if (image != null) {
            imageView.setImageDrawable(image);
        }

        if (!showImage) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the current value as a String; the phone and email click listeners pass it to the
     * callbacks.
     */
    public String getValueText() {
        return valueView.getText().toString();
    }

    /**
     * Exposes the TextView so callers can change options that have no setter here, as CarInfoView
     * does to allow multi-line text.
     */
    public TextView getValueTextView() {
        return valueView;
    }

    public void setTitleText(String value) {
        titleView.setText(value);
    }

    public void setValueText(String value) {
        valueView.setText(value);
    }

}
