/*
 * Runs the per-visitor cancel and resend actions of EventVisitorsFragment as loaders and copies a
 * successful result into the visible list. onCreateLoader shows a progress dialog, remembers the
 * friend id and chooses the loader class by id. onLoadFinished hides the dialog and sets the new
 * state on the matching rows.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.domain.loader.CancelVisitorsLoader;
import kz.garravan.domain.loader.SendInviteLoader;
import kz.garravan.domain.model.EventVisitor;

class VisitorStateLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final EventVisitorsFragment fragment;
    /**
     * Written in onCreateLoader and read in onActionFinished, so it holds the friend of the most
     * recently created loader.
     */
    private long friendId;

    VisitorStateLoaderCallbacks(EventVisitorsFragment eventVisitorsFragment) {
        fragment = eventVisitorsFragment;
    }

    public void onActionFinished(Loader loader, Boolean result) {
        // The progress dialog is hidden whatever the result; row states change only on true.
        fragment.hideProgressDialog();
        if(result) {
            // Every visitor with this friend id is updated, not just the first, and the list is
            // redrawn once afterwards.
            for(EventVisitor externalEntity: (ArrayList<EventVisitor>)fragment.adapter.getVisitors()) {
                if(externalEntity.getUserId()==friendId) {
                    // loader 1 cancels the invite, loader 2 sends it again
                    switch (loader.getId()) {
                        case 1:
                            externalEntity.setState("CANCEL");
                            break;
                        case 2:
                            externalEntity.setState("SEND");
                            break;
                    }
                }
            }
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Shows the waiting dialog each time an action loader is created.
        fragment.showProgressDialog(R.string.waiting);

        // Any loader id other than 1 or 2 returns null.
        Loader loader = null;
        friendId = args.getLong("friend_id");
        switch(loaderId) {
            case 1:
                loader = new CancelVisitorsLoader(fragment.getActivity(), fragment.event.getEventId(), friendId);
                break;
            case 2:
                loader = new SendInviteLoader(fragment.getActivity(), fragment.event.getEventId(), friendId);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onActionFinished(loader, (Boolean) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Hiding the dialog here too keeps it from staying up when a loader is dropped before it
        // finishes.
        fragment.hideProgressDialog();
    }

}
