/*
 * Shows a reminder dialog whose title, text and banner come from the app configuration held by
 * KuraApplication, choosing the reservation or takeout dialog config by the origin argument.
 * afterViews fills the views once they are bound, hiding any view whose config value is null or
 * empty. It loads the banner with Glide, keyed on an expiry date kept in KuraPreference_. Tapping
 * the banner opens its hook URL in a browser, and the close button backs out of the host activity.
 */
package jp.co.garnetia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import jp.co.garnetia.R;
import jp.co.garnetia.model.api.AppInformationResponse;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_gotoeat_reminder)
public class GoToEatReminderFragment extends Fragment {

    // Selects which alert dialog config is shown
    @FragmentArg
    String origin;

    @ViewById(R.id.gotoeat_reminder_dialog_title)
    TextView goToEatReminderDialogTitle;

    @ViewById(R.id.gotoeat_reminder_dialog_content)
    TextView goToEatReminderDialogContent;

    @ViewById(R.id.iv_go_to_eat_campaign_reminder)
    ImageView goToEatReminderDialogImage;

    private Activity mActivity;
    /**
     * Static, so one preference object is shared by all instances of this fragment; it is assigned
     * by the subclass in onCreate and must be set before afterViews reads the banner expiry keys.
     */
    static KuraPreference_ kuraPrefs;

    private String bannerHookUrl;
    private String bannerUrl;

    @AfterViews
    void afterViews() {
        mActivity = getActivity();
        // Default click target for the banner; it is overwritten with the config hook URL only
        // when a banner URL is present.
        bannerHookUrl = getString(R.string.url_go_to_eat);

        AppInformationResponse informationResponse;
        informationResponse = ((KuraApplication) mActivity.getApplication()).getInformationResponse();
        // Only the exact values "fromReserveShop" and "fromTakeOut" change the views; a null or
        // any other origin leaves the layout as inflated.
        if (origin != null && origin.equals("fromReserveShop")) {
            // Any missing level of the config ends the method early, leaving the layout's default
            // title, text and image untouched.
            if (null == informationResponse) return;
            if (null == informationResponse.getConfigs()) return;
            if (null == informationResponse.getConfigs().getReservationViewAlertDialog()) return;
            String title = informationResponse.getConfigs().getReservationViewAlertDialog().getTitle();
            if (title != null && !title.equals("")) {
                goToEatReminderDialogTitle.setText(title);
            } else {
                goToEatReminderDialogTitle.setVisibility(View.GONE);
            }
            String content = informationResponse.getConfigs().getReservationViewAlertDialog().getText();
            if (content != null && !content.equals("")) {
                goToEatReminderDialogContent.setText(content);
            } else {
                goToEatReminderDialogContent.setVisibility(View.GONE);
            }

            //check for null banner data
            bannerUrl = informationResponse.getConfigs().getReservationViewAlertDialog().getBannerUrl();
            if (bannerUrl == null || bannerUrl.equals("")) {
                goToEatReminderDialogImage.setVisibility(View.GONE);
            } else {
                // The hook URL taken from config may be null or empty, in which case clickGoToEat
                // does nothing on a tap.
                bannerHookUrl = informationResponse.getConfigs().getReservationViewAlertDialog().getBannerHookUrl();
                // When the stored expiry has passed, a fresh one is saved. Because that value is
                // the Glide signature used below, a new expiry makes Glide treat the banner as a
                // new image and fetch it again, while an unexpired value reuses the cached copy.
                if (CommonUtil.isCacheExpired(kuraPrefs.reservationViewAlertDialogBannerExpire().get())) {
                    // Store a value
                    kuraPrefs.reservationViewAlertDialogBannerExpire().put(CommonUtil.getDateExpires());
                }
                getBannerForReserveShop();
            }
        } else if (origin != null && origin.equals("fromTakeOut")) {
            if (null == informationResponse) return;
            if (null == informationResponse.getConfigs()) return;
            if (null == informationResponse.getConfigs().getTakeoutOrderViewAlertDialog()) return;
            String title = informationResponse.getConfigs().getTakeoutOrderViewAlertDialog().getTitle();
            if (title != null && !title.equals("")) {
                goToEatReminderDialogTitle.setText(title);
            } else {
                goToEatReminderDialogTitle.setVisibility(View.GONE);
            }
            String content = informationResponse.getConfigs().getTakeoutOrderViewAlertDialog().getText();
            if (content != null && !content.equals("")) {
                goToEatReminderDialogContent.setText(content);
            } else {
                goToEatReminderDialogContent.setVisibility(View.GONE);
            }
            //check for null banner data
            bannerUrl = informationResponse.getConfigs().getTakeoutOrderViewAlertDialog().getBannerUrl();
            if (bannerUrl == null || bannerUrl.equals("")) {
                goToEatReminderDialogImage.setVisibility(View.GONE);
            } else {
                bannerHookUrl = informationResponse.getConfigs().getTakeoutOrderViewAlertDialog().getBannerHookUrl();
                if (CommonUtil.isCacheExpired(kuraPrefs.takeoutOrderViewAlertDialogBannerExpire().get())) {
                    // Store a value
                    kuraPrefs.takeoutOrderViewAlertDialogBannerExpire().put(CommonUtil.getDateExpires());
                }
                getBannerForTakeOut();
            }
        }
    }

    /**
     * The expiry string from preferences serves as the cache signature, tying the cached image's
     * lifetime to that stored date.
     */
    private void getBannerForReserveShop() {
        Glide.with(this).load(bannerUrl).signature(new ObjectKey(kuraPrefs.reservationViewAlertDialogBannerExpire().get())).into(goToEatReminderDialogImage);
    }

    private void getBannerForTakeOut() {
        Glide.with(this).load(bannerUrl).signature(new ObjectKey(kuraPrefs.takeoutOrderViewAlertDialogBannerExpire().get())).into(goToEatReminderDialogImage);
    }

    @Click(R.id.btn_close_modal)
    void clickClose() {
        // Dismisses by sending a back press to the host activity rather than removing this
        // fragment directly.
        mActivity.onBackPressed();
    }

    @Click(R.id.iv_go_to_eat_campaign_reminder)
    void clickGoToEat() {
        // Guards against the null or empty hook URL a config can supply, so no browser intent is
        // launched without a target.
        if (bannerHookUrl != null && !bannerHookUrl.equals("")) {
            openDefaultBrowser(bannerHookUrl);
        }
    }

    public void openDefaultBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
