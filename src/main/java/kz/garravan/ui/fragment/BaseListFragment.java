package kz.garravan.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the event editor's pages (details, photos, visitors) shown by EventEditActivity. The
 * host's Next and Complete buttons call toNextPage and its Back key calls toPreviousPage. A page
 * answers through getCallbacks with a bundle of what it edited.
 */
public abstract class BaseListFragment extends Fragment {

    /**
     * Null while detached.
     */
    private PageCompleteListener callbacks;

    /**
     * Next or Complete: the page hands its data on with goToNextPage.
     */
    public abstract void toNextPage();

    /**
     * Back: the page hands its data on with goToPreviousPage.
     */
    public abstract void toPreviousPage();

    public PageCompleteListener getCallbacks() {
        return callbacks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement PageCompleteListener, otherwise attaching fails.
        if (!(activity instanceof PageCompleteListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        callbacks = (PageCompleteListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}
