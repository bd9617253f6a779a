package kz.garravan.ui.fragment;

import android.os.Bundle;

/**
 * Implemented by the host of the event editor's pages (EventEditActivity). A page calls it when
 * it is left, with a bundle of what it edited.
 */
public interface PageCompleteListener {

    void goToNextPage(Bundle bundle);

    void goToPreviousPage(Bundle bundle);
}
