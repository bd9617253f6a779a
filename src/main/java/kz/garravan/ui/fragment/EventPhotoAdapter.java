/*
 * PagerAdapter that builds one ImageView per event photo and loads each image with Picasso from
 * the app's base URI plus the photo's getContent2 path. The pages are the views themselves:
 * instantiateItem adds and returns the ImageView, isViewFromObject compares by identity, and
 * destroyItem removes the view.
 */
package kz.garravan.ui.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import kz.garravan.R;
import kz.garravan.domain.model.EventPhoto;

class EventPhotoAdapter extends PagerAdapter {
    final EventDetailFragment fragment;

    private Context context;
    private EventPhoto[] photos;

    public EventPhotoAdapter(EventDetailFragment fragment, Context context, EventPhoto[] photos) {
        this.fragment = fragment;
        this.context = context;
        this.photos = photos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        // One page per array entry; EventDetailFragment always passes at least one entry.
        return photos.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The path from getContent2 is appended directly to the base_uri string resource.
        String url = context.getString(R.string.base_uri) + photos[position].getContent2();

        // stub_image shows while the image loads and on failure; fit with centerCrop scales it to
        // the view's measured size, and tagging with the context lets Picasso requests be paused
        // or cancelled by that tag.
        Picasso.with(context).load(url)
                .placeholder(R.drawable.stub_image)
                .error(R.drawable.stub_image)
                .fit()
                .centerCrop()
                .tag(context)
                .into(imageView);

        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (ImageView) object;
    }

}
