package kz.garravan.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import kz.garravan.R;

/**
 * Centred message shown in place of a list that has no data; without its own text it says
 * R.string.empty_data_text.
 */
public class EmptyDataView extends AppCompatTextView {

    public EmptyDataView(Context context) {
        super(context);
        init();
    }

    public EmptyDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.empty_data_text);
        }
    }
}
