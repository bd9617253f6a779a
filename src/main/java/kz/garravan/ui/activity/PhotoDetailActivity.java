package kz.garravan.ui.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Photo;
import kz.garravan.provider.PhotosContract;
import kz.garravan.ui.fragment.PhotoCallbacks;
import kz.garravan.ui.fragment.PhotoCropFragment;

/**
 * A user's photos full screen, one per page, opened at "position". The list comes in the
 * "photos" extra or, without it, from the stored photos of "user_id" in the grid's order. On the
 * user's own photos a photo can be made the avatar: it is then cropped in PhotoCropFragment.
 */
public class PhotoDetailActivity extends AbstractNavigationActivity implements PhotoCallbacks {

    int startPosition;
    boolean isOwnPhoto;

    private ViewPager pager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Same rows and order as the PhotosFragment grid, so grid positions match pages.
     */
    private List loadPhotos(long userId) {
        List photos = new ArrayList();
        Cursor c = getContentResolver().query(PhotosContract.userPhotosUri("" + userId),
                null, null, null, "album_id, photo_id ASC");
        if (c != null) {
            while (c.moveToNext()) {
                Photo photo = new Photo();
                photo.setPhotoId(c.getLong(c.getColumnIndex("photo_id")));
                photo.setContent1(c.getString(c.getColumnIndex("content_1")));
                photos.add(photo);
            }
            c.close();
        }
        return photos;
    }

    @Override
    public void onPhotoReady(Uri photoUri) {
        // PhotoCropFragment reads the saved file itself; it needs the id of the photo shown.
        PhotoCropFragment fragment = new PhotoCropFragment();
        Bundle args = new Bundle();
        args.putLong("photo_id", pagerAdapter.getPhoto(pager.getCurrentItem()).getPhotoId());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_photo_detail);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        long userId = getIntent().getLongExtra("user_id", AccountHelper.getUserId(this));
        startPosition = getIntent().getIntExtra("position", 0);
        isOwnPhoto = userId == AccountHelper.getUserId(this);

        List photos = (List) getIntent().getSerializableExtra("photos");
        if (photos == null) {
            photos = loadPhotos(userId);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PhotoPagerAdapter(this, getSupportFragmentManager(), photos);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startPosition);
    }
}
