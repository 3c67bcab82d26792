/*
 * Shows an alert page built from the KabuTicketAlertModal section of the AppInformationResponse
 * held by the application, which ConfigHelper fills from its cached config file. onCreateView
 * binds views through initializeAttributes, then fills each part or hides it when its text is
 * empty. Closing stores the checkbox choice in preferences and backs out of the activity, and
 * tapping the image opens the stored link.
 */
package jp.co.garnetia.fragment.kabu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.AppInformationResponse;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.KuraApplication;

public class KabuTicketAlertDialogFragment extends Fragment implements View.OnClickListener {
    /**
     * Share of display height given to the content area: on a 2000-pixel-tall display it gets
     * (int)(2000 * 0.65) = 1300 pixels.
     */
    private static final float CONTENT_HEIGHT_RATIO = 0.65f;
    TextView kabuTicketAlertContentText;
    TextView kabuTicketAlertTitle;
    CheckBox checkBox;
    ImageView kabuTicketAlertImage, kabuTicketAlertCloseImage;
    LinearLayout linearLayoutContent;
    private Activity mActivity;
    private String bannerHookUrl;

    /**
     * Taken once when the class is initialized and shared by every instance.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kabu_ticket_alert_dialog, container, false);
        initializeAttributes(view);

        // getActivity returns null when the fragment is detached; then nothing is filled and
        // bannerHookUrl stays null, so an image tap does nothing.
        if (mActivity != null) {
            KuraApplication application = (KuraApplication) mActivity.getApplication();
            AppInformationResponse informationResponse = application.getInformationResponse();

            // The application holds a response only after ConfigHelper loaded a file with a
            // non-empty configs object, hence each level is null-checked.
            if (informationResponse != null && informationResponse.getConfigs() != null && informationResponse.getConfigs().getKabuTicketAlertModal() != null) {
                //update UI
                // title
                String title = informationResponse.getConfigs().getKabuTicketAlertModal().getTitle();
                // A null or empty title hides the view so no blank line remains; the body text
                // below follows the same rule.
                if (title != null && !title.equals("")) {
                    kabuTicketAlertTitle.setText(informationResponse.getConfigs().getKabuTicketAlertModal().getTitle());
                } else {
                    kabuTicketAlertTitle.setVisibility(View.GONE);
                }

                // content
                String content = informationResponse.getConfigs().getKabuTicketAlertModal().getText();
                if (content != null && !content.equals("")) {
                    kabuTicketAlertContentText.setText(informationResponse.getConfigs().getKabuTicketAlertModal().getText());
                } else {
                    kabuTicketAlertContentText.setVisibility(View.GONE);
                }

                // height
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getHeightScreen(mActivity) * CONTENT_HEIGHT_RATIO));
                // Overrides whatever height the layout file declared for the content container.
                linearLayoutContent.setLayoutParams(layoutParams);

                // image
                String imageUrl = informationResponse.getConfigs().getKabuTicketAlertModal().getImageUrl();
                if (imageUrl != null && !imageUrl.equals("")) {
                    // Using the stored expiry value as the Glide signature reuses the cached image
                    // until that value changes.
                    Glide.with(this).load(informationResponse.getConfigs().getKabuTicketAlertModal().getImageUrl())
                            .signature(new ObjectKey(kuraPrefs.getKabuTicketAlertModalExpire()))
                            .into(kabuTicketAlertImage);
                } else {
                    kabuTicketAlertImage.setVisibility(View.GONE);
                }

                // hook
                bannerHookUrl = informationResponse.getConfigs().getKabuTicketAlertModal().getImageHookUrl();

                // check expiration, refresh when expire
                if (CommonUtil.isCacheExpired(kuraPrefs.getKabuTicketAlertModalExpire())) {
                    // This runs after the image load, so a refreshed expiry value keys the image
                    // only from the next time this page is built.
                    kuraPrefs.setKabuTicketAlertModalExpire(CommonUtil.getDateExpires());
                }
            }
        }

        return view;
    }

    private void initializeAttributes(View view) {
        mActivity = getActivity();

        kabuTicketAlertTitle = view.findViewById(R.id.kabu_ticket_alert_title);
        kabuTicketAlertContentText = view.findViewById(R.id.kabu_ticket_alert_content);
        kabuTicketAlertImage = view.findViewById(R.id.iv_kabu_ticket_alert);
        kabuTicketAlertCloseImage = view.findViewById(R.id.btn_close_modal);
        linearLayoutContent = view.findViewById(R.id.modal_bg_middle);
        checkBox = view.findViewById(R.id.check_box_not_show_next_time);

        kabuTicketAlertCloseImage.setOnClickListener(this);
        kabuTicketAlertImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_modal:
                clickClose();
                break;
            case R.id.iv_kabu_ticket_alert:
                clickAlert();
                break;
        }
    }

    void clickClose() {
        // A ticked box stores false and suppresses the alert until ConfigHelper sets the flag back
        // to true after the downloaded alert content changes.
        kuraPrefs.setShouldShowKabuTicketAlert(!checkBox.isChecked());
        mActivity.onBackPressed();
    }

    void clickAlert() {
        if (bannerHookUrl != null && !bannerHookUrl.equals("")) {
            openDefaultBrowser(bannerHookUrl);
        }
    }

    private void openDefaultBrowser(String url) {
        // ACTION_VIEW on the parsed URI lets the system choose the handler for the link.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Returns the default display height in pixels, used only for the content-height calculation.
     */
    private int getHeightScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
