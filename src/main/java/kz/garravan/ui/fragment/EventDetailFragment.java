/*
 * Displays one event passed in its arguments: title, formatted date and time, category, an
 * optional description, a swipeable photo pager with a dot indicator, and a public or private
 * badge. newInstance stores the event as a parcelable, onCreate reads it back, and onCreate
 * enables the options menu only when the event's state is OWNER. onViewCreated binds every view
 * from that event. Sync results are accepted and ignored.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.util.AppUtils;

import me.relex.circleindicator.CircleIndicator;

public class EventDetailFragment extends BaseSyncFragment {

    private static final String TAG = EventDetailFragment.class.getSimpleName();
    private Event event;
    private TextView titleView;
    private TextView subtitleView;
    private TextView categoryView;
    private TextView descriptionView;
    private ViewPager pager;
    private CircleIndicator indicator;
    private View rootView;
    public TextView publicTypeView;
    public TextView privateTypeView;

    /**
     * Use this factory rather than the constructor, because onCreate reads the event from the
     * "event" argument.
     */
    public static EventDetailFragment newInstance(final Event event) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onSyncSuccess(final String action, final Bundle data) {

    }

    @Override
    protected void onSyncFailure(final String action, final Bundle data) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate args=" + getArguments());
        // Requires the arguments set by newInstance.
        event = getArguments().getParcelable("event");

        // The state is compared ignoring case, so "owner" and "OWNER" both enable the menu.
        if (event.getState().equalsIgnoreCase("OWNER")) {
            setHasOptionsMenu(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_event_detail, container, false);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        pager.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.title);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        descriptionView = (TextView) view.findViewById(R.id.description);
        categoryView = (TextView) view.findViewById(R.id.category);
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        rootView = view.findViewById(R.id.root);
        publicTypeView = (TextView) view.findViewById(R.id.type_public);
        privateTypeView = (TextView) view.findViewById(R.id.type_private);

        Event ev = event;
        titleView.setText(ev.getTitle());
        // The date and time are formatted with the activity as context.
        subtitleView.setText(AppUtils.formatDateTime(ev.getDatetime(), getActivity()));
        categoryView.setText(ev.getCategoryName());
        // A null or empty description hides the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(ev.getDescription())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(ev.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // start on the main photo, or the first one if none is marked
        int index = 0;
        // Picks the first photo flagged as main: photos [a, b*, c*] give index 1, and none flagged
        // leaves index 0.
        for (int j = 0; j < ev.getPhotos().length; j++) {
            if (ev.getPhotos()[j].isMain()) {
                index = j;
                break;
            }
        }

        // With no photos, a single blank EventPhoto is given to the pager so it still has one page
        // to show.
        if (ev.getPhotos().length == 0) {
            EventPhoto ph = new EventPhoto();
            EventPhoto[] ph2 = new EventPhoto[1];
            ph2[0] = ph;
            pager.setAdapter(new EventPhotoAdapter(this, getActivity(), ph2));
        } else {
            pager.setAdapter(new EventPhotoAdapter(this, getActivity(), ev.getPhotos()));
        }

        // The indicator and the starting page apply only to two or more photos; with one page the
        // dots are hidden and the pager stays on page 0.
        if (ev.getPhotos().length > 1) {
            indicator.setViewPager(pager);
            pager.setCurrentItem(index);
        } else {
            indicator.setVisibility(View.GONE);
        }

        // isCommon chooses the badge: true shows public and false shows private, and exactly one
        // of them is visible.
        if (event.isCommon()) {
            publicTypeView.setVisibility(View.VISIBLE);
            privateTypeView.setVisibility(View.GONE);
        } else {
            publicTypeView.setVisibility(View.GONE);
            privateTypeView.setVisibility(View.VISIBLE);
        }

    }

}
