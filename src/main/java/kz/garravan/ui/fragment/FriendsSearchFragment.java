/*
 * Searches users by a typed query with FriendSearchLoader and lists the resulting Friend objects.
 * A query needs at least 3 non-space characters; shorter queries clear the list. When the host
 * activity was started for a result, a tap returns the friend to the caller; otherwise it opens
 * the profile. Adding a friend shows a waiting dialog, keeps the row's ViewAnimator, and 500 ms
 * later starts the request through AddFriendRunnable. On "action_friends_add" success the search
 * focus is cleared, and 200 ms later FriendAddedRunnable flags the friend and flips the animator.
 * The host activity must implement ReloadListener.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.FriendSearchLoader;
import kz.garravan.domain.model.Friend;
import kz.garravan.ui.adapter.FriendSearchAdapter;
import kz.garravan.ui.adapter.FriendSearchListener;
import kz.garravan.ui.view.DividerItemDecoration;
import kz.garravan.ui.widget.RecyclerView;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class FriendsSearchFragment extends BaseSyncFragment implements
        LoaderManager.LoaderCallbacks<List<Friend>>, FriendSearchListener {

    public final static String TAG = FriendsSearchFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View contentView;
    private View emptyView;
    FriendSearchAdapter adapter;
    /**
     * Set by onAddFriendClick, with the row position in its tag. It is cleared by
     * FriendAddedRunnable or by onSyncFailure, so it is non-null only while an add is in flight.
     */
    ViewAnimator animator;

    /**
     * While detached, callbacks falls back to a no-op listener, so onSyncSuccess can call
     * clearSearchFocus without a null check.
     */
    private ReloadListener defaultCallbacks = new EmptyCallbacks(this);
    private ReloadListener callbacks = defaultCallbacks;
    private boolean pickMode;

    /**
     * Called from onCreateLoader; hideLoading reverses it when the results arrive.
     */
    private void showLoading() {
        contentView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void onFriendsLoaded(Loader<?> loader, List<Friend> data) {
        handleLoaderState(loader);
        // A null list counts as 0 results and is passed to the adapter as is.
        int count = data != null ? data.size() : 0;
        Log.d(TAG, "onLoadFinished " + count);

        adapter.setFriends(data);
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    public void onItemClick(View view, int position) {
        Friend friend = adapter.getFriend(position);

        String friendSimpleName = AppUtils.joinNonEmpty(friend.getName(), friend.getSurname());

        // pickMode is set in onActivityCreated, true when the activity has a calling activity. Any
        // exception while returning the result is only logged.
        if (pickMode) {
            try {
                Intent intent = new Intent();
                intent.putExtra("friend_id", friend.getUserId());
                intent.putExtra("user_id", friend.getUserId());
                intent.putExtra("user_name", friendSimpleName);
                intent.putExtra("user_photo", friend.getPhoto3());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } catch (Exception e) {
                Log.e(TAG, "onClickItem", e);
            }
        } else {
            View titleView = view.findViewById(R.id.text);
            View iconView = view.findViewById(R.id.image);

            IntentNavigator.openProfileWithTransitions(
                    getActivity(), friend.getUserId(), friendSimpleName, friend.getPhoto3(),
                    iconView, titleView);
        }
    }

    @Override
    public void onAddFriendClick(ViewAnimator animator, int pos) {
        showProgressDialog(R.string.waiting);

        this.animator = animator;
        // The row position rides in the tag so FriendAddedRunnable updates the same friend later.
        this.animator.setTag(pos);
        View rootView = getView();
        // Needs the view to be present; the request starts 500 ms after the waiting dialog
        // appears.
        rootView.postDelayed(new AddFriendRunnable(this, pos), 500);
    }

    public void search(String queryTxt) {
        // "  ab " trims to length 2, so the list is cleared. "abc" restarts loader 0 with the
        // untrimmed text as the query.
        if (queryTxt.trim().length() >= 3) {
            Bundle args = new Bundle();
            args.putString("search_query", queryTxt);
            getLoaderManager().restartLoader(0, args, FriendsSearchFragment.this);
        } else {
            adapter.setFriends(new ArrayList<Friend>());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        // Other actions are ignored here.
        if (action.equals("action_friends_add")) {
            hideProgressDialog();
            callbacks.clearSearchFocus();
            // After a failure, or with no pending add, the animator is null and no flip is
            // scheduled.
            if (animator != null) {
                animator.postDelayed(new FriendAddedRunnable(this), 200);
            }
        }
    }

    @Override
    protected void onLoaderDataError(Loader loader) {
        super.onLoaderDataError(loader);
        Toast.makeText(getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        if (action.equals("action_friends_add")) {
            // Clearing the animator keeps a later success from flipping this row.
            animator = null;
            hideProgressDialog();
            showLoadError();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pickMode = getActivity().getCallingActivity() != null;
        // In pick mode the rows hide their action buttons, so adding a friend cannot start.
        adapter.setShowActions(!pickMode);
    }

    @Override
    public void onAttach(Context activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);

        try {
            // If the activity does not implement ReloadListener, attaching fails with a
            // ClassCastException carrying the activity's name.
            callbacks = (ReloadListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public Loader<List<Friend>> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader");
        showLoading();
        // Expects a bundle holding "search_query"; search, the only place here that starts this
        // loader, always supplies one.
        return new FriendSearchLoader(getActivity(), args.getString("search_query"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_friends_search, container, false);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op listener so an add that completes after detach does not reach the old
        // activity.
        callbacks = defaultCallbacks;
    }

    @Override
    public void onLoadFinished(Loader<List<Friend>> loader, List<Friend> data) {
        onFriendsLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<Friend>> loader) {
        // The adapter is handed null instead of an empty list.
        adapter.setFriends(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setEmptyView(emptyView);
        contentView = view.findViewById(R.id.content_view);

        // The adapter is created here, so search and the loader callbacks rely on the view having
        // been created first.
        adapter = new FriendSearchAdapter(getActivity());
        adapter.setListener(this);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        decoration.setLeftInset((int) getResources().getDimension(R.dimen.list_item_icon_content_size));
        recyclerView.addItemDecoration(decoration);

        // The first state shows the empty content area, not the progress bar.
        hideLoading();
    }

}
