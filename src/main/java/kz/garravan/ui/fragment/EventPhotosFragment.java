package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.ui.adapter.EventPhotoAdapter;
import kz.garravan.ui.adapter.PhotoListener;
import kz.garravan.ui.widget.RecyclerView;
import kz.garravan.util.ImageFileHelper;

/**
 * Second page of the event editor: the event's photos in a grid. Photos picked from the gallery
 * are added with their local path; a photo's menu makes it the main one or removes it. The list
 * is the "event_photos" argument, the host's own list, so the host sees every change.
 */
public class EventPhotosFragment extends BaseListFragment
        implements PhotoListener, ViewTreeObserver.OnGlobalLayoutListener, DialogInterface.OnClickListener,
        View.OnClickListener {

    static final String TAG = EventPhotosFragment.class.getSimpleName();

    private static final int COLUMNS = 2;

    private ArrayList photos = new ArrayList();
    private EventPhotoAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The photo whose menu is open.
     */
    private int menuPosition = -1;

    private Bundle buildResult() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("event_photos", adapter.getPhotos());
        return bundle;
    }

    /**
     * The add button opens the gallery with request code 105.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 105);
    }

    @Override
    public void toNextPage() {
        getCallbacks().goToNextPage(buildResult());
    }

    @Override
    public void toPreviousPage() {
        getCallbacks().goToPreviousPage(buildResult());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105 && resultCode == Activity.RESULT_OK && data != null) {
            String path = ImageFileHelper.getPathFromUri(getActivity(), data.getData());
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(getActivity(), R.string.event_photo_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // A new photo has no server id yet; it is uploaded when the event is saved.
            EventPhoto photo = new EventPhoto();
            photo.setLocalPath(path);
            adapter.addPhoto(photo);
        }
    }

    /**
     * Item 0 of the photo menu makes the photo the only main one, item 1 removes it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (menuPosition < 0 || menuPosition >= adapter.getItemCount()) {
            return;
        }
        if (which == 0) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.getPhoto(i).setMain(i == menuPosition);
            }
            adapter.notifyDataSetChanged();
        } else if (which == 1) {
            adapter.removePhoto(menuPosition);
        }
        menuPosition = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getParcelableArrayList("event_photos") != null) {
            photos = getArguments().getParcelableArrayList("event_photos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_event_edit_photos, container, false);
    }

    /**
     * Square cells: the item height follows the grid's width once it is laid out.
     */
    @Override
    public void onGlobalLayout() {
        if (recyclerView != null && recyclerView.getWidth() > 0) {
            adapter.setItemHeight(recyclerView.getWidth() / COLUMNS);
        }
    }

    @Override
    public void onItemClick(int position) {
        menuPosition = position;
        String[] items = new String[]{getString(R.string.event_photo_make_main), getString(R.string.remove)};
        new AlertDialog.Builder(getActivity())
                .setItems(items, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        onItemClick(position);
    }

    @Override
    public void onDestroyView() {
        if (recyclerView.getViewTreeObserver().isAlive()) {
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        adapter = new EventPhotoAdapter(getActivity(), photos);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(android.R.id.empty));
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.findViewById(R.id.add_photo).setOnClickListener(this);
    }
}
