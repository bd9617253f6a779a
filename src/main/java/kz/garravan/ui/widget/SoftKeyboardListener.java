package kz.garravan.ui.widget;

/**
 * Told by SoftKeyboardHandledRelativeLayout when the soft keyboard opens or closes.
 */
public interface SoftKeyboardListener {

    void onSoftKeyboardShow();

    void onSoftKeyboardHide();
}
