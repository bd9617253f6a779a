/*
 * Shows a user's photos in a grid with sticky section headers, backed by a CursorLoader over the
 * local photos provider. On the own profile it also lets the user add photos from the gallery or
 * camera and remove them by long press. Loading goes through SyncRestService: reloadPhotos posts a
 * LoadPhotosRunnable, the service reports back through syncReceiver with an action name, and
 * onSyncSuccess or onSyncFailure restarts the loader so the grid rereads the provider. Uploads
 * check storage permission, pick an image through request codes 105 to 108 and send its file path
 * to the service.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.provider.PhotosContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.ui.activity.PhotoDetailActivity;
import kz.garravan.ui.adapter.PhotoGridAdapter;
import kz.garravan.ui.widget.EmptyDataView;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.ImageFileHelper;

public class PhotosFragment extends SwipeRefreshFragment implements LoaderManager.LoaderCallbacks,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Also the key of the refresh timestamp kept in AppPreferences, and the log tag of the helper
     * listeners.
     */
    public static final String LOG_TAG = PhotosFragment.class.getSimpleName();

    private StickyGridHeadersGridView gridView;
    private EmptyDataView emptyView;
    private ProgressBar progressBar;

    private PhotoGridAdapter photosAdapter;
    private int thumbnailSize;
    private int photoMargin;
    /**
     * Whose photos are shown; onCreate takes it from the user_id argument, defaulting to the
     * signed-in user.
     */
    long userId;
    /**
     * True when userId is the signed-in user; it gates the options menu, long-press removal and
     * the cached-load path in onActivityCreated.
     */
    boolean isOwnProfile = true;
    /**
     * Target of the last camera capture, set by CameraCaptureClickListener and read back in
     * onActivityResult for codes 107 and 108.
     */
    Uri cameraImageUri;

    /**
     * The refresh spinner stays on until onSyncSuccess or onSyncFailure clears it.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        reloadPhotos();
    }

    /**
     * When the system says a rationale is due, an indefinite snackbar explains the need for
     * storage, and its OK action makes the request. The request code comes back in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission(final int permissionRequestCode) {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(getView(), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new StoragePermissionClickListener(this, permissionRequestCode))
                    .show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Rejects files larger than the photos_size_limit resource, measured in megabytes. For
     * example, a 3,145,728-byte file is 3.0, so with a limit of 2 only a toast is shown. A null
     * path is stopped by the isEmpty test before any service starts.
     */
    private void uploadPhoto(final String filePath, final int type) {
        float limit = getResources().getInteger(R.integer.photos_size_limit);
        File imageFile = new File(filePath != null ? filePath : "");
        // Bytes to megabytes, since 1048576 is 1024 × 1024.
        float fileSize = imageFile.length() / 1048576f;
        Log.d(LOG_TAG, "insertItem " + filePath + " size=" + fileSize);
        if (fileSize > limit) {
            Toast.makeText(getActivity(), getString(R.string.photos_limit_message, limit), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(filePath)) {
            showProgressDialog(R.string.message_photo_upload);
            // type is 0 or 1 as mapped in onActivityResult; the sync callbacks close the progress
            // dialog on action_photo_upload.
            getActivity().startService(SyncRestService.savePhotoIntent(getActivity(), syncReceiver,
                    "action_photo_upload", filePath, type));
        }
    }

    /**
     * Both dialog items open the system image picker. The item only changes the request code, 105
     * for the first and 106 for any other, which onActivityResult turns into upload type 0 or 1.
     */
    private void showGalleryPicker() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.photo_upload_title)
                .setItems(getResources().getStringArray(R.array.photo_upload_array), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, which == 0 ? 105 : 106);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Same dialog as the gallery picker, but CameraCaptureClickListener launches the camera with
     * codes 107 and 108.
     */
    private void showCameraPicker() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.photo_upload_title)
                .setItems(getResources().getStringArray(R.array.photo_upload_array), new CameraCaptureClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_photos, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle or a missing user_id both fall back to the signed-in user,
        // which makes this the own profile.
        long currentUserId = AccountHelper.getUserId(getActivity());
        if (getArguments() != null) {
            userId = getArguments().getLong("user_id", currentUserId);
        } else {
            userId = currentUserId;
        }
        isOwnProfile = userId == currentUserId;
        // Only the own profile gets the gallery and camera menu items.
        setHasOptionsMenu(isOwnProfile);
        // The adapter starts with no cursor; onPhotosLoaded swaps one in when the loader finishes.
        photosAdapter = new PhotoGridAdapter(getActivity(), null);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.photo_thumbnail_size);
        photoMargin = getResources().getDimensionPixelSize(R.dimen.default_photo_margin);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyView = (EmptyDataView) view.findViewById(R.id.empty);
        emptyView.setVisibility(View.INVISIBLE);
        gridView = (StickyGridHeadersGridView) view.findViewById(android.R.id.list);
        gridView.setAdapter(photosAdapter);
        gridView.setAreHeadersSticky(false);
        // Column sizing needs the measured grid width, so it happens in onGlobalLayout;
        // onDestroyView removes this listener.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        gridView.setOnItemClickListener(this);
        // Removal by long press is offered only on the own profile.
        if (isOwnProfile) {
            gridView.setOnItemLongClickListener(this);
        }
        gridView.setEmptyView(emptyView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.f_dialogs_ctx, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Log.d(LOG_TAG, "onCreateContextMenu position=" + info.position);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.menu_remove) {
            return true;
        } else if (item.getItemId() == R.id.menu_photo_main) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Another user's photos are always fetched from the server. For the own profile, a fetch
        // happens only when the stored timestamp has expired and the network is up. Otherwise the
        // cached rows are read straight from the provider with the progress bar hidden.
        super.onActivityCreated(savedInstanceState);
        if (!isOwnProfile) {
            progressBar.setVisibility(View.VISIBLE);
            hideContent();
            reloadPhotos();
        } else {
            if (AppPreferences.isTimestampExpired(getActivity(), LOG_TAG) &&
                    AppUtils.isNetworkConnected(getActivity())) {
                progressBar.setVisibility(View.VISIBLE);
                hideContent();
                reloadPhotos();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                // Loader id 0 is the only one used, and the sync callbacks restart this same id.
                getLoaderManager().initLoader(0, null, this);
                hideContent();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // A 401 result code from any request is reported to the host before any upload handling.
        if (resultCode == 401) {
            notifyHostUnauthorized();
        } else if ((requestCode == 105 || requestCode == 106) && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String picturePath = ImageFileHelper.getPathFromUri(getActivity(), selectedImage);
            Log.d(LOG_TAG, "PICTURE PATH:" + picturePath);
            uploadPhoto(picturePath, requestCode == 106 ? 1 : 0);
        } else if ((requestCode == 107 || requestCode == 108) && resultCode == Activity.RESULT_OK) {
            if (cameraImageUri != null) {
                ImageFileHelper.clearUriPermission(getContext(), cameraImageUri);
                uploadPhoto(ImageFileHelper.getPathFromUri(getTWApplication(), cameraImageUri),
                        requestCode == 108 ? 1 : 0);
            }
        }
    }

    /**
     * Matches on the action names passed when SyncRestService was started. After a load, the
     * loader is restarted to reread the provider. The saved timestamp then postpones the next
     * automatic fetch in onActivityCreated.
     */
    @Override
    protected void onSyncSuccess(String action, Bundle resultExtras) {
        Log.d(LOG_TAG, "onResultSuccess action: " + action);
        setRefreshing(false);
        if (action.equals("action_load_photos")) {
            progressBar.setVisibility(View.INVISIBLE);
            getLoaderManager().restartLoader(0, null, this);
            AppPreferences.saveCurrentTimestamp(getActivity(), LOG_TAG);
        } else if (action.equals("action_photo_upload") ||
                action.equals("action_photo_remove")) {
            hideProgressDialog();
        }
    }

    /**
     * A failed load still restarts the loader so that cached rows are shown. A failed upload or
     * removal closes its progress dialog and reports the error.
     */
    @Override
    protected void onSyncFailure(String action, Bundle resultExtras) {
        Log.d(LOG_TAG, "onResultFailed action: " + action);
        setRefreshing(false);
        if (action.equals("action_load_photos")) {
            progressBar.setVisibility(View.INVISIBLE);
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        } else if (action.equals("action_photo_upload") ||
                action.equals("action_photo_remove")) {
            hideProgressDialog();
            showLoadError();
        }
    }

    /**
     * Delays the service start by 500 ms through the grid's message queue, so gridView must
     * already exist from onViewCreated.
     */
    private void reloadPhotos() {
        gridView.postDelayed(new LoadPhotosRunnable(this), 500);
    }

    @Override
    public void onDestroyView() {
        // Below API 16 the listener must be removed with removeGlobalOnLayoutListener; newer
        // levels use removeOnGlobalLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Width seen on the previous layout pass; 0 means none yet, so the first pass does not count
     * as a change.
     */
    private int lastGridWidth = 0;
    @Override
    public void onGlobalLayout() {
        boolean changed = lastGridWidth != gridView.getWidth() && lastGridWidth != 0;
        Log.d(LOG_TAG, "onGlobalLayout " + changed);
        lastGridWidth = gridView.getWidth();
        int columnCount = (int) Math.floor(gridView.getWidth() / (thumbnailSize + photoMargin));
        int columnWidth = columnCount > 0 ? (gridView.getWidth() / columnCount) - photoMargin : 0;

        if (photosAdapter.getColumnCount() == 0 || changed) {
            // An unmeasured or too narrow grid gives zero columns and leaves the adapter
            // unchanged.
            if (columnCount > 0) {
                photosAdapter.setColumnCount(columnCount);
                photosAdapter.setColumnWidth(columnWidth);
                Log.d(LOG_TAG, "columns=" + columnCount + " width " + columnWidth +
                        " windowWidth " + gridView.getWidth());
            }
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Rows for userId are sorted by album_id and then by photo_id ascending, so each album's
        // photos stay together in the grid.
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                PhotosContract.userPhotosUri("" + userId),
                null, null, null,
                "album_id, photo_id ASC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onPhotosLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Called for every load, including each restart from the sync callbacks, so the empty view
     * follows the latest row count.
     */
    public void onPhotosLoaded(Loader loader, Cursor cursor) {
        Log.d(LOG_TAG, "onLoadFinished " + cursor.getCount());
        photosAdapter.swapCursor(cursor);
        showContent();
        if (cursor.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_photos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both upload entries need write access to external storage. Without it they ask for the
        // permission, and onRequestPermissionsResult opens the picker once it is granted.
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_image_gallery) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(PERMISSION_PHOTO_GALLERY);
            } else {
                showGalleryPicker();
            }
        } else if (itemId == R.id.menu_camera) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission(PERMISSION_PHOTO_CAMERA);
            } else {
                showCameraPicker();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen receives the user and the tapped grid position, and it opens scaled up
        // from the tapped cell.
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.putExtra("position", position);
        intent.setClass(getActivity(), PhotoDetailActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ActivityCompat.startActivityForResult(getActivity(), intent, 1, options.toBundle());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        Menu menu = popupMenu.getMenu();
        Cursor cursor = (Cursor) photosAdapter.getItem(position);
        final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        final long photoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
        boolean handled = cursor != null;
        if (handled) {
            menu.add(Menu.NONE, MENU_REMOVE_ID, Menu.NONE, R.string.menu_photo_remove);
            popupMenu.setOnMenuItemClickListener(new RemovePhotoMenuListener(this, photoId, albumId));
            popupMenu.show();
        }
        return handled;
    }

    /**
     * Shared with RemovePhotoMenuListener so it can recognize the remove item.
     */
    static final int MENU_REMOVE_ID = 2;
    /**
     * Storage permission request codes, also passed through StoragePermissionClickListener when a
     * rationale is shown.
     */
    private final static int PERMISSION_PHOTO_CAMERA = 3;
    private final static int PERMISSION_PHOTO_GALLERY = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(LOG_TAG, "onRequestPermissionsResult requestCode=" + requestCode);
        if (requestCode == PERMISSION_PHOTO_GALLERY) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGalleryPicker();
            } else {
                Snackbar.make(getView(), R.string.permission_storage_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_PHOTO_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraPicker();
            } else {
                Snackbar.make(getView(), R.string.permission_storage_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
