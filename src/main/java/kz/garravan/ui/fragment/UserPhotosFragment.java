/*
 * Shows a user's photos in a RecyclerView grid, where HeaderWrapperAdapter draws section headers
 * around UserPhotosAdapter. Data comes as a UserPhotosResponse from UserPhotosLoader.
 * onViewCreated builds the views and adapters and shows the progress state, onActivityCreated
 * starts loader 0, and onPhotosLoaded switches to the grid or the empty view and passes in the
 * sections and photos. The column count comes from the first measured width, and a photo tap opens
 * the detail screen with the whole photo list.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.UserPhotosLoader;
import kz.garravan.domain.model.UserPhotosResponse;
import kz.garravan.ui.activity.PhotoDetailActivity;
import kz.garravan.ui.adapter.HeaderItem;
import kz.garravan.ui.adapter.HeaderWrapperAdapter;
import kz.garravan.ui.adapter.OnPhotoClickListener;
import kz.garravan.ui.adapter.UserPhotosAdapter;

public class UserPhotosFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks,
        ViewTreeObserver.OnGlobalLayoutListener, OnPhotoClickListener {

    private static final String TAG = UserPhotosFragment.class.getSimpleName();
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private UserPhotosAdapter photosAdapter;
    private HeaderWrapperAdapter headerAdapter;
    private View emptyView;
    private View progressView;
    private long userId;
    private int thumbnailSize;
    private int photoMargin;

    /**
     * Width seen on the previous layout pass; it starts at 0 so the first measured width counts as
     * a change.
     */
    private int lastGridWidth = 0;

    /**
     * Each of the three state methods makes exactly one of the list, the empty view and the
     * progress bar visible.
     */
    private void showProgress() {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The fade-in runs only when the caller asks for it and the fragment was not restored from
     * saved state, so a rotation redraws without animating.
     */
    private void showContent(boolean animate) {
        emptyView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (animate && animateOnFirstShow) {
            ViewCompat.setAlpha(recyclerView, 0f);
            ViewCompat.animate(recyclerView)
                    .alpha(1f).setDuration(animDuration).start();
        }
    }

    private void showEmpty(boolean animate) {
        recyclerView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        if (animate && animateOnFirstShow) {
            ViewCompat.setAlpha(emptyView, 0f);
            ViewCompat.animate(emptyView)
                    .alpha(1f).setDuration(animDuration).start();
        }
    }

    /**
     * Set after the first loader result; until then results are shown with a fade-in.
     */
    private boolean hasLoadedOnce;
    private boolean animateOnFirstShow;
    private int animDuration;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated ");
        emptyView = view.findViewById(R.id.photos_empty);
        progressView = view.findViewById(R.id.progress_bar);
        // The list is looked up in this fragment's view, which is not attached to the activity yet.
        recyclerView = (RecyclerView) view.findViewById(R.id.photos_list);
        recyclerView.setHasFixedSize(true);

        // Four spans is only a starting value; onGlobalLayout replaces it with the count that fits
        // the measured width.
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        photosAdapter = new UserPhotosAdapter(getActivity());
        photosAdapter.setOnPhotoClickListener(this);

        // Initial headers; onPhotosLoaded replaces them with the sections from the response.
        List<HeaderItem> items = new ArrayList<>();
        items.add(new HeaderItem(0, getString(R.string.title_my_photo)));
        items.add(new HeaderItem(5, getString(R.string.title_car_photo)));
        HeaderItem[] headerTitles = new HeaderItem[items.size()];

        headerAdapter = new HeaderWrapperAdapter(getActivity(), R.layout.l_photo_header, R.id.text,
                recyclerView, photosAdapter);
        headerAdapter.setHeaders(items.toArray(headerTitles));

        recyclerView.setAdapter(headerAdapter);

        // onGlobalLayout removes this listener on its first call, so sizing happens once per view.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The progress state stays until onPhotosLoaded receives the first result.
        showProgress();
    }

    @Override
    protected void onSyncSuccess(String action, Bundle bundle) {

    }

    @Override
    protected void onSyncFailure(String action, Bundle bundle) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (getArguments() != null) {
            // Without a user_id argument, or without arguments at all, the id stays 0.
            userId = getArguments().getLong("user_id", 0);
        }
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_size);
        // The margin is doubled here, so each column is charged the thumbnail size plus twice the
        // default margin.
        photoMargin = getResources().getDimensionPixelSize(R.dimen.default_photo_margin) * 2;
        animateOnFirstShow = savedInstanceState == null;
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return new UserPhotosLoader(getActivity(), userId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_photos_user, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener again in case onGlobalLayout never ran and so never removed it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself first, so the span count comes from the first layout pass only.
        // Example: width 1080, thumbnail 240 and doubled margin 16 give floor(1080 / 256) = 4
        // spans, each column 1080 / 4 - 16 = 254 pixels wide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        boolean changed = lastGridWidth != recyclerView.getWidth();
        Log.d(TAG, "onGlobalLayout " + changed);
        lastGridWidth = recyclerView.getWidth();
        int columnCount = (int) Math.floor(recyclerView.getWidth() / (thumbnailSize + photoMargin));
        // A width narrower than one column gives zero, and returning here avoids a division by
        // zero in the next step.
        if (columnCount == 0) {
            return;
        }

        int columnWidth = (recyclerView.getWidth() / columnCount) - photoMargin;
        if (layoutManager.getSpanCount() == 0 || changed) {
            if (columnCount > 0) {
                layoutManager.setSpanCount(columnCount);
                photosAdapter.setColumnWidth(columnWidth);
                Log.d(TAG, "columns=" + columnCount + " width " + columnWidth +
                        " windowWidth " + recyclerView.getWidth() + " spacing=" + photoMargin);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onPhotosLoaded(loader, (UserPhotosResponse) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * A null response, or one with no photos, shows the empty view. Otherwise the headers are
     * replaced with the response's sections, the header adapter is refreshed and the photos go to
     * the inner adapter. Only the first result animates, because hasLoadedOnce is set at the end.
     */
    public void onPhotosLoaded(Loader loader, UserPhotosResponse response) {
        Log.d(TAG, "onLoadFinished " + (response != null ? response.getPhotos().size() : null));
        handleLoaderState(loader);
        if (response == null) {
            showEmpty(!hasLoadedOnce);
        } else if (response.getPhotos().size() == 0) {
            showEmpty(!hasLoadedOnce);
        } else {
            showContent(!hasLoadedOnce);
            List<HeaderItem> sections = response.getSections();
            HeaderItem[] headerTitles = new HeaderItem[sections.size()];
            headerAdapter.setHeaders(sections.toArray(headerTitles));
            headerAdapter.notifyDataSetChanged();
            photosAdapter.setPhotos(response.getPhotos());
        }
        if (!hasLoadedOnce) {
            hasLoadedOnce = true;
        }
    }

    @Override
    public void onPhotoClick(View view, int position) {
        Log.d(TAG, "onClickItem position=" + position);
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        // position is relative to the inner photos adapter, so toWrappedPosition converts it
        // before it is sent along with userId and the whole photo list.
        intent.putExtra("position", headerAdapter.toWrappedPosition(position));
        intent.putExtra("photos", photosAdapter.getPhotos());
        intent.setClass(getActivity(), PhotoDetailActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }
}
