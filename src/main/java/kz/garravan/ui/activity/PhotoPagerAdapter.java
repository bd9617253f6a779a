/*
 * Pages through a list of photos for PhotoDetailActivity. Each page is a PhotoDetailFragment built
 * from the base_uri string plus the photo's getContent1 value and the activity's isOwnPhoto flag.
 * Because FragmentStatePagerAdapter may destroy off-screen pages and rebuild them by position,
 * setPrimaryItem tracks the page currently shown. When the pager settles on a different position,
 * it resets the previous page's zoom.
 */
package kz.garravan.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Photo;
import kz.garravan.ui.fragment.PhotoDetailFragment;

import uk.co.senab.photoview.PhotoView;

class PhotoPagerAdapter extends FragmentStatePagerAdapter {
	private List photos;
    final PhotoDetailActivity activity;
	private PhotoDetailFragment currentFragment;
	private int currentPosition;

	public PhotoPagerAdapter(PhotoDetailActivity activity, FragmentManager manager, List photos) {
		super(manager);
		this.activity = activity;
		this.photos = photos;
		this.currentPosition = activity.startPosition;
	}

	public Photo getPhoto(int position) {
		return (Photo) this.photos.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return this.photos != null?this.photos.size():0;
	}

	@Override
	public Fragment getItem(int position) {
		return PhotoDetailFragment.newInstance(activity.getString(R.string.base_uri) + ((Photo) this.photos.get(position)).getContent1(), activity.isOwnPhoto);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		PhotoDetailFragment fragment = (PhotoDetailFragment) object;
		// setPrimaryItem is called repeatedly for the same page while scrolling, so the zoom
		// resets only when the position actually changes. For example, moving from position 2 to 3
		// unzooms the fragment at 2.
		if (this.currentFragment != null && position != this.currentPosition) {
			// reset the zoom of the page that is no longer shown
			PhotoView photoView = this.currentFragment.getPhotoView();
			if (photoView != null) {
				// false applies the minimum scale at once, without animation.
				photoView.setScale(photoView.getMinimumScale(), false);
			}
		}

		this.currentFragment = fragment;
		this.currentPosition = position;
	}

}
