package kz.garravan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that notices the soft keyboard by its own resizing (the window resizes for the
 * keyboard): a height drop of more than KEYBOARD_MIN_DP at the same width means the keyboard
 * opened, a rise of as much means it closed.
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout {

    private static final int KEYBOARD_MIN_DP = 100;

    private SoftKeyboardListener listener;
    private boolean keyboardShown;

    public SoftKeyboardHandledRelativeLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            return;
        }
        int threshold = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
        if (!keyboardShown && oldh - h > threshold) {
            keyboardShown = true;
            if (listener != null) {
                listener.onSoftKeyboardShow();
            }
        } else if (keyboardShown && h - oldh > threshold) {
            keyboardShown = false;
            if (listener != null) {
                listener.onSoftKeyboardHide();
            }
        }
    }
}
