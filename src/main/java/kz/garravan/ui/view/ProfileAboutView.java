/*
 * Shows a profile's contact and personal details as ListItemView rows and hides rows without data.
 * Row clicks are routed to a ProfileAboutCallbacks. Each setProfile call looks up the rows again,
 * attaches new click listeners and then fills each row. The listeners read the package-private
 * callbacks field at click time, so setCallbacks may be called before or after setProfile. If no
 * row ends up visible, an empty-state label is shown.
 */
package kz.garravan.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Profile;
import kz.garravan.util.AppUtils;

public class ProfileAboutView extends LinearLayout {

    protected static final String TAG = ProfileAboutView.class.getSimpleName();

    private ListItemView infoItem;
    private ListItemView emailItem;
    private ListItemView phoneItem;
    private ListItemView birthDateItem;
    private ListItemView vkItem;
    private ListItemView facebookItem;
    private TextView emptyView;

    /**
     * Package-private so the click listener classes in this package can read it directly; while it
     * is null, clicks are ignored.
     */
    ProfileAboutCallbacks callbacks;

    public ProfileAboutView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Every call creates new listener instances, which replace those from any earlier setProfile
     * call.
     */
    private void bindViews() {

        emptyView = (TextView) findViewById(R.id.empty);
        AppUtils.setUppercaseText(emptyView);

        infoItem = (ListItemView) findViewById(R.id.info);
        emailItem = (ListItemView) findViewById(R.id.email);
        phoneItem = (ListItemView) findViewById(R.id.phone);
        birthDateItem = (ListItemView) findViewById(R.id.birth_date);
        vkItem = (ListItemView) findViewById(R.id.vk_link);
        facebookItem = (ListItemView) findViewById(R.id.facebook_link);

        phoneItem.setOnClickListener(new PhoneClickListener(this));
        emailItem.setOnClickListener(new EmailClickListener(this));
        vkItem.setOnClickListener(new VkClickListener(this));
        facebookItem.setOnClickListener(new FacebookClickListener(this));

    }

    /**
     * Inflates v_profile_about as direct children so that bindViews can find the rows by id.
     */
    public void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_profile_about, this, true);
    }

    public ProfileAboutCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(ProfileAboutCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setProfile(Profile profile) {
        bindViews();
        boolean noInfo = true;
        if (TextUtils.isEmpty(profile.getAddInfo())) {
            infoItem.setVisibility(View.GONE);
        } else {
            noInfo = false;
            infoItem.setVisibility(View.VISIBLE);
            infoItem.setValueText(profile.getAddInfo());
        }

        if (TextUtils.isEmpty(profile.getPhonenum())) {
            phoneItem.setVisibility(View.GONE);
        } else {
            noInfo = false;

            phoneItem.setVisibility(View.VISIBLE);
            phoneItem.setValueText(profile.getPhonenum());
        }

        // The email row appears only when AccountHelper's user id for this context equals the
        // profile's user id and the email is non-empty; otherwise it stays hidden and does not
        // count as info.
        if (AccountHelper.getUserId(getContext()) != profile.getUserId()) {
            emailItem.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(profile.getEmail())) {
            emailItem.setVisibility(View.GONE);
        } else {
            noInfo = false;

            emailItem.setVisibility(View.VISIBLE);
            emailItem.setValueText(profile.getEmail());
        }

        if (profile.getBirthdate() == null) {
            birthDateItem.setVisibility(View.GONE);
        } else {
            noInfo = false;
            birthDateItem.setVisibility(View.VISIBLE);
            // Formatting of the date is left to AppUtils.setDateValue.
            AppUtils.setDateValue(birthDateItem, profile.getBirthdate());
        }

        // Both social rows are hidden first, so a row shown by an earlier call does not stay
        // visible. At most one of them is shown again below.
        facebookItem.setVisibility(GONE);
        vkItem.setVisibility(GONE);

        if (!TextUtils.isEmpty(profile.getSocialName())) {
            Log.d(TAG, "socialName=" + profile.getSocialName() +
                    " socialId=" + profile.getSocialId());
            // The name is matched ignoring case, so "VK" and "Facebook" both match. Any other name
            // leaves both rows hidden and does not clear noInfo.
            if (profile.getSocialName().equalsIgnoreCase("vk")) {
                noInfo = false;
                vkItem.setVisibility(View.VISIBLE);
                // The tag holds the social id, which VkClickListener reads back through
                // getTag().toString().
                vkItem.setTag(profile.getSocialId());
            } else if (profile.getSocialName().equalsIgnoreCase("facebook")) {
                noInfo = false;
                facebookItem.setVisibility(View.VISIBLE);
                facebookItem.setTag(profile.getSocialId());
            }
        }

        if (noInfo) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

}
