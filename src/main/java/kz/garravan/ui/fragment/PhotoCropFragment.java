/*
 * Lets the user pick a square crop of the photo held in the file cache under "photo" and sends it
 * to the server. onViewCreated finds the crop view and fixes its ratio, onActivityCreated decodes
 * the cached file and records its pixel size, and the action view built in onCreateOptionsMenu
 * uses CropClickListener to turn the selection into percentages of that size. The sync callbacks
 * react only to "action_crop_image": success closes the activity, failure hides the dialog and
 * reports an error.
 */
package kz.garravan.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.edmodo.cropper.CropImageView;

import java.io.File;

import kz.garravan.R;
import kz.garravan.util.FileCache;

public class PhotoCropFragment extends BaseSyncFragment {
    static final String TAG = PhotoCropFragment.class.getSimpleName();
    /**
     * Read from the "photo_id" argument, -1 when missing, and sent along with the crop.
     */
    long photoId;
    /**
     * Pixel size of the decoded bitmap, used as the denominators for the crop percentages.
     */
    float imageWidth;
    float imageHeight;

    private ProgressBar progressBar;
    CropImageView cropView;

    /**
     * Must run after onViewCreated, since it writes into cropView and progressBar.
     */
    private void loadPhoto() {
        FileCache mFileCache = new FileCache(getActivity());
        final File file = mFileCache.getFile("photo");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        cropView.setImageBitmap(bitmap);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle parameters) {
        if ("action_crop_image".equals(action)) {
            hideProgressDialog();
            if (getActivity() != null) getActivity().finish();
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle parameters) {
        if ("action_crop_image".equals(action)) {
            hideProgressDialog();
            showLoadError();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPhoto();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoId = getArguments().getLong("photo_id", -1);
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.f_route_edit_info, menu);
        MenuItem item = menu.findItem(R.id.menu_next);
        // Clicks on this action view go to CropClickListener.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.l_action_complete,null);
        view.setOnClickListener(new CropClickListener(this));
        MenuItemCompat.setActionView(item, view);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a_photo_crop, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropView = (CropImageView) view.findViewById(R.id.CropImageView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // A 10:10 ratio held fixed keeps the crop square.
        cropView.setAspectRatio(10, 10);
        cropView.setFixedAspectRatio(true);
    }
}
