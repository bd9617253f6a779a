/*
 * Shows the image named by the "extra_image_data" argument in a zoomable PhotoView. loadImage
 * hands it to Picasso, whose result goes to PhotoLoadCallback, and the reload button's
 * ReloadClickListener2 cancels and repeats that load. When "extra_display_toolbar" is true, the
 * menu's main-photo item starts PhotoUploadTask, which writes the shown bitmap to the file cache
 * and gives its Uri to the host activity through PhotoCallbacks.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.util.AppUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoDetailFragment extends BaseSyncFragment {
    static final String TAG = PhotoDetailFragment.class.getSimpleName();
    private String imageData;
    private boolean displayToolbar;
    private View rootView;

    PhotoView photoView;
    View progressView;
    View errorView;

    PhotoCallbacks callbacks;

    public static PhotoDetailFragment newInstance(String imageData, boolean displayToolbar) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_image_data", imageData);
        arguments.putBoolean("extra_display_toolbar", displayToolbar);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Saves whatever photoView shows at that moment; the nulls only fill the Void parameters.
     */
    private void saveShownPhoto() {
        new PhotoUploadTask(this).execute(null, null, null);
    }

    public void loadImage() {
        Log.d(TAG,"loadImage "+imageData);
        // fit() waits until the view is measured and centerInside keeps the whole image visible;
        // RGB_565 uses two bytes per pixel instead of four, and tagging with the activity groups
        // its requests.
        com.squareup.picasso.Picasso.with(getActivity())
                .load(imageData)
                .fit()
                .centerInside()
                .config(Bitmap.Config.RGB_565)
                .tag(getActivity())
                .into(photoView, new PhotoLoadCallback(this));
    }

    @Override
    protected void onSyncFailure(String action, Bundle data) {
    }

    @Override
    protected void onSyncSuccess(String action, Bundle data) {
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadImage();
        // Tap and click forwarding to the host activity happen only when it implements the
        // matching interface and AppUtils.isHoneycombOrLater() agrees.
        if (PhotoViewAttacher.OnViewTapListener.class.isInstance(getActivity()) && AppUtils.isHoneycombOrLater()) {
            photoView.setOnViewTapListener((PhotoViewAttacher.OnViewTapListener) getActivity());
        }
        if (View.OnClickListener.class.isInstance(getActivity()) && AppUtils.isHoneycombOrLater()) {
            rootView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    public void onAttach(Activity activity) {
        Log.d(TAG,"onAttach");
        super.onAttach(activity);
        try {
            // A failing cast is rethrown as a ClassCastException naming the activity, so a host
            // without PhotoCallbacks fails at attach time instead of when a photo is ready.
            callbacks = (PhotoCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException((new StringBuilder()).append(activity.toString()).append(" must implement Callbacks").toString());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageData = getArguments() != null ? getArguments().getString("extra_image_data") : null;
            displayToolbar = getArguments().getBoolean("extra_display_toolbar", false);
            // The menu, and with it the main-photo action, exists only when the toolbar flag was
            // passed as true.
            setHasOptionsMenu(displayToolbar);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.f_photo_detail, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_photo_detail, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so a PhotoUploadTask finishing after detach does not call into the old activity;
        // deliverUri checks for null.
        callbacks = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        switch (item.getItemId()) {
            case R.id.menu_photo_main:
                saveShownPhoto();
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
                break;
        }
        return isSuccess;
    }

    public void onPause() {
        super.onPause();
        // Pending loads are cancelled only when the activity is finishing, so a pause for rotation
        // or backgrounding lets them complete.
        if (getActivity().isFinishing()) {
            com.squareup.picasso.Picasso.with(getActivity()).cancelRequest(photoView);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (PhotoView) view.findViewById(R.id.photo);
        errorView = view.findViewById(R.id.error);
        progressView = view.findViewById(R.id.progress_bar);
        errorView.setVisibility(View.INVISIBLE);
        rootView = view.findViewById(R.id.root);
        rootView.setClickable(true);
        view.findViewById(R.id.reload).setOnClickListener(new ReloadClickListener2(this));
    }
}
