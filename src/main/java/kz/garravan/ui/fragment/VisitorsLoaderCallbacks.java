/*
 * Sends invited user ids to a VisitorSyncLoader for the fragment's event, then appends each
 * returned visitor to the fragment's adapter and reports the new count through its callbacks. The
 * progress dialog opens when the loader is created and closes when it finishes, before the
 * visitors are added.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.VisitorSyncLoader;
import kz.garravan.domain.model.EventVisitor;

class VisitorsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<EventVisitor>> {

    final EventVisitorsFragment fragment;

    VisitorsLoaderCallbacks(EventVisitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onVisitorsLoaded(Loader<List<EventVisitor>> loader, List<EventVisitor> data) {

        fragment.handleLoaderState(loader);

        fragment.hideProgressDialog();

        // Visitors are added one at a time to whatever the adapter already holds, so the count
        // reported below is the adapter's total and not necessarily the number just loaded.
        for (EventVisitor visitor : data) {
            fragment.adapter.addVisitor(visitor);
        }

        fragment.callbacks.onItemCountChanged(fragment.adapter.getItemCount());
    }

    @Override
    public Loader<List<EventVisitor>> onCreateLoader(int id, Bundle args) {
        fragment.showProgressDialog(R.string.waiting);
        // args must hold a friends_ids long array, which is boxed into a List<Long> for the
        // loader.
        long[] invitedUserIds = args.getLongArray("friends_ids");
        List<Long> list = new ArrayList<>();
        for (long userId : invitedUserIds) {
            list.add(userId);
        }
        return new VisitorSyncLoader(fragment.getActivity(), fragment.event.getEventId(), list);
    }

    @Override
    public void onLoadFinished(Loader<List<EventVisitor>> loader, List<EventVisitor> data) {
        onVisitorsLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<EventVisitor>> loader) {
        // do nothing
    }
}
