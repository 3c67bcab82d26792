/*
 * Shows a pager of tutorial images inside a modal overlay. Images are downloaded into a cache
 * subfolder when the stored expiry string is missing or has passed, and otherwise read straight
 * from that folder. afterViews calls getTutorialBanner, which either has saveCacheImages fill the
 * name and URL lists and start saveCacheTutorialImageFromUrl on a background thread, or calls
 * setTutorialImages to build the adapter on the UI thread. The download loop writes one PNG per
 * URL, and once the saved count equals the name count it records a new expiry and shows the
 * images. isNextBtnEnabled is written from both threads and gates the close, next and shop-list
 * clicks.
 */
package jp.co.garnetia.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.adapter.SmartphoneOrderTutorialPagerAdapter;
import jp.co.garnetia.helper.DialogHelper;
import jp.co.garnetia.helper.NavigationHelper;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.LogUtil;
import jp.co.garnetia.view.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The views, arguments, beans, preference and string resource marked below are assigned by
 * SmartphoneOrderTutorialDialogFragment_, so that subclass is the type that must be instantiated.
 */
@EFragment(R.layout.fragment_smartphone_order_tutorial_dialog)
public class SmartphoneOrderTutorialDialogFragment extends Fragment {

    @ViewById(R.id.viewPager)
    ViewPager mImageViewPager;

    @ViewById(R.id.indicator_unselected_background)
    CircleIndicator mPagerIndicator;

    @ViewById
    ImageView btn_close_modal;

    @ViewById(R.id.btn_pager_prev)
    ImageView btnPagerPrev;

    @ViewById(R.id.btn_pager_next)
    ImageView btnPagerNext;

    @ViewById(R.id.btn_next_dialog)
    ImageView btnNextDialog;

    /**
     * Copied from the arguments Bundle during onCreate, and passed unchanged to
     * openSmartphoneOrderAgreementDialog.
     */
    @FragmentArg
    String shopName;

    @FragmentArg
    String shopId;

    @Bean
    DialogHelper mDialogHelper;

    @Bean
    NavigationHelper mNavigationHelper;

    @Bean
    KuraApiHelper mApiHelper;

    @Bean
    KuraApiErrorHelper mErrorHelper;

    private Activity mActivity;

    private SmartphoneOrderTutorialPagerAdapter mTutorialPagerAdapter;

    /**
     * Relative image paths, one per page, that are appended to tutorialHostUrl when downloading.
     */
    private List<String> mTutorialImagesFilePath = new ArrayList<>();
    /**
     * Cache file names. During a download they line up by index with mTutorialImagesFilePath. When
     * reading the cache they are filled from the sorted folder listing.
     */
    private List<String> mTutorialImagesFileName = new ArrayList<>();
    /**
     * Full local paths handed to the pager adapter. setTutorialImages only appends to this list,
     * so afterViews clears it first.
     */
    private List<String> mTutorialLocalImagesFilePath = new ArrayList<>();

    /**
     * Static, so every instance shares whichever preference object the latest init_ call assigned.
     */
    @Pref
    static KuraPreference_ kuraPrefs;
    /**
     * False while a download is pending. It becomes true when images are shown, or when the
     * download loop stops on a null URL, a null bitmap or an IOException.
     */
    private boolean isNextBtnEnabled;
    /**
     * Begins with a slash because most uses join it to the cache directory path by string
     * concatenation.
     */
    String saveFolder = "/so_tutorial_images";
    /**
     * Holds the URL parsed on the current loop pass; the HostnameVerifier built in the loop reads
     * it.
     */
    URL imageUrl = null;
    @StringRes(R.string.smartphone_order_tutorial_assets_url)
    String tutorialHostUrl;
    /**
     * Counts images written in the current download round. It is reset in saveCacheImages and
     * again after the final write.
     */
    int imageSizeCount = 0;

    @Click
    void btn_close_modal() {
        // Ignored while a download is pending.
        if (!isNextBtnEnabled) return;

        mActivity.onBackPressed();
    }

    @AfterViews
    void afterViews() {
        mActivity = getActivity();
        // Cleared because setTutorialImages appends to this list.
        mTutorialLocalImagesFilePath.clear();

        getTutorialBanner();
    }

    @Click
    void btnNextDialog() {
        if (!isNextBtnEnabled) return;

        // The tag must match the one this fragment was added with; if it does not, closeFragment
        // finds nothing and removes nothing.
        closeFragment("smartphoneOrderTutorialDialogFragment");

        ((MainActivity) mActivity).openSmartphoneOrderAgreementDialog(shopId, shopName);
    }

    @UiThread
    void closeFragment(String closeFragmentTag) {
        // Returns without doing anything once the fragment is detached, since the fragment manager
        // comes from the activity.
        if (getActivity() == null) return;
        Fragment tutorialDialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag(closeFragmentTag);
        // Removes the fragment only if the tag resolves to an instance of this class; any other
        // fragment under that tag is left alone.
        if (tutorialDialogFragment instanceof SmartphoneOrderTutorialDialogFragment) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down);
            ft.remove(tutorialDialogFragment).commit();
        }
    }

    /**
     * A null or empty expiry, or a current time at or after the parsed expiry, triggers a fresh
     * download with the buttons disabled. A current time before the expiry loads the cached files
     * instead.
     */
    void getTutorialBanner() {
        Date nowDate = new Date(System.currentTimeMillis());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String imagesExpire = kuraPrefs.tutorialImagesExpire().get();
            if (imagesExpire == null || imagesExpire.equals("")) {
                isNextBtnEnabled = false;
                saveCacheImages();
            } else if (nowDate.compareTo(sdf.parse(imagesExpire)) >= 0) { // if nowDate >= expire date
                isNextBtnEnabled = false;
                saveCacheImages();
            } else {
                isNextBtnEnabled = true;
                setTutorialImages();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * The subclass override posts this body to the UI thread, so the background download loop can
     * call it.
     */
    @UiThread
    void setTutorialImages() {
        // Reads whatever files are in the cache folder. They are sorted by name before use.
        File cacheFile = new File(mActivity.getCacheDir() + saveFolder);

        // listFiles returns null when the folder is missing; the adapter is then built with an
        // empty list.
        File[] fileList = cacheFile.listFiles();
        if (fileList != null) {
            // Sorting by path keeps the pages in order: soTutorialImage0 comes before
            // soTutorialImage1, and so on.
            Arrays.sort(fileList);
            for (int i = 0; i < fileList.length; i++) {
                // After a download, the name list already holds five entries, so nothing is added
                // and the existing names are reused by index. On a cache read the list starts
                // empty and each file name is added in sorted order.
                if (mTutorialImagesFileName.size() < fileList.length) {
                    mTutorialImagesFileName.add(fileList[i].getName());
                    LogUtil.d("ファイル名" + i + ": " + fileList[i].getName());
                }
                mTutorialLocalImagesFilePath.add(mActivity.getCacheDir() + saveFolder + "/" + mTutorialImagesFileName.get(i));
            }
        }

        // adapter
        mTutorialPagerAdapter = new SmartphoneOrderTutorialPagerAdapter(mActivity
                , mTutorialLocalImagesFilePath);

        // Both views are set to null in onDestroyView; in that case the adapter is built but never
        // attached.
        if (mImageViewPager != null && mPagerIndicator != null) {
            mImageViewPager.setAdapter(mTutorialPagerAdapter);
            mImageViewPager.setCurrentItem(0);
            mPagerIndicator.setViewPager(mImageViewPager);
        }

        isNextBtnEnabled = true;
    }

    /**
     * Rebuilds both lists for five pages and resets the counter, then starts one background
     * download.
     */
    public void saveCacheImages() {
        String[] imagePath = new String[]{
                getString(R.string.so_tutorial_image_path0)   // 1ページ目
                , getString(R.string.so_tutorial_image_path1) // 2ページ目
                , getString(R.string.so_tutorial_image_path2) // 3ページ目
                , getString(R.string.so_tutorial_image_path3) // 4ページ目
                , getString(R.string.so_tutorial_image_path4) // 5ページ目
        };
        LogUtil.d("imagePath.length: " + imagePath.length);
        mTutorialImagesFileName.clear();
        mTutorialImagesFilePath.clear();
        imageSizeCount = 0;

        for (int i = 0; i < imagePath.length; i++) {
            // キャッシュ対象の画像ファイル名作成
            mTutorialImagesFileName.add("soTutorialImage" + i);
            mTutorialImagesFilePath.add(imagePath[i]);

            // The download starts only at the last index, so it sees the complete lists.
            if (i == (imagePath.length - 1)) {
                saveCacheTutorialImageFromUrl();
            }
        }
    }

    @Background
    void saveCacheTutorialImageFromUrl() {
        // With an empty list nothing runs and isNextBtnEnabled keeps its current value.
        if (mTutorialImagesFilePath.size() <= 0) return;
        for (int i = 0; i < mTutorialImagesFilePath.size(); i++) {
            String urlStr = tutorialHostUrl + mTutorialImagesFilePath.get(i);
            try {
                imageUrl = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Creates the cache subfolder if needed before any file is written into it.
            File saveFile = new File(mActivity.getCacheDir().getPath() + saveFolder);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }

            try {
                if (imageUrl != null) {
                    // Accepts a connection only when the session is non-null, the TLS hostname
                    // equals the host parsed from this image URL, and the platform default
                    // verifier also accepts it.
                    HostnameVerifier hv = new HostnameVerifier() {
                        String strImageUrl = imageUrl.toString();

                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            try {
                                URI uri = new URI(strImageUrl);
                                return (session != null
                                        && hostname.equals(uri.getHost())
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    };
                    // web から画像を取得
                    HttpsURLConnection connection = (HttpsURLConnection) imageUrl.openConnection();
                    connection.setUseCaches(false); // 画像のキャッシュを保存しない
                    connection.setHostnameVerifier(hv);

                    Bitmap bitmap = null;
                    // The nested finally blocks close the stream and disconnect even if decoding
                    // throws.
                    try {
                        InputStream inputStream = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        connection.disconnect();
                    }

                    // A body that cannot be decoded stops the loop. No expiry is written, so the
                    // next opening downloads again.
                    if (bitmap == null) {
                        isNextBtnEnabled = true;
                        break;
                    }
                    File storePath = new File(mActivity.getCacheDir(),
                            saveFolder + "/" + mTutorialImagesFileName.get(i));
                    FileOutputStream outPutStream = new FileOutputStream(storePath);
                    // PNG is lossless, so the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPutStream);
                    outPutStream.close();
                    imageSizeCount++;
                    // Example with five names: writes one to four only increment the count. The
                    // fifth write makes it 5, which resets the count, stores the expiry and shows
                    // the images.
                    if (imageSizeCount != mTutorialImagesFileName.size()) continue;
                    imageSizeCount = 0;
                    saveImagesCacheExpire();
                    setTutorialImages();
                } else {
                    isNextBtnEnabled = true;
                    break;
                }
            } catch (IOException e) {
                // Log exception
                e.printStackTrace();
                isNextBtnEnabled = true;
                break;
            }
        }
    }

    /**
     * Formats the current time with the same pattern that getTutorialBanner parses, then stores
     * CommonUtil.getDateExpires' result as the next expiry.
     */
    void saveImagesCacheExpire() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String storeDate = sdf.format(nowDate);
        String expirationDate = CommonUtil.getDateExpires(86340, storeDate);
        kuraPrefs.tutorialImagesExpire().put(expirationDate);
    }

    /**
     * ViewPager clamps out-of-range positions, so pressing prev on the first page stays on the
     * first page.
     */
    @Click
    void btnPagerPrev() {
        // 移動先のページ取得
        int currentPage = getItem(-1);
        mImageViewPager.setCurrentItem(currentPage, true);
    }

    /**
     * Likewise, pressing next on the last page stays on the last page.
     */
    @Click
    void btnPagerNext() {
        // 移動先のページ取得
        int currentPage = getItem(+1);
        mImageViewPager.setCurrentItem(currentPage, true);
    }

    private int getItem(int i) {
        return mImageViewPager.getCurrentItem() + i;
    }

    /**
     * Consumes taps on the backdrop so that they do nothing.
     */
    @Click(R.id.rl_modal_wrapper)
    void clickBackground() {
    }

    @Click(R.id.tutorial_dialog_shop_list)
    void clickSpDeKura() {
        if (!isNextBtnEnabled) return;
        String spDeKuraShopListUrl = getString(R.string.url_sp_de_kura_shop_list);
        webViewOpen(spDeKuraShopListUrl);
    }

    /**
     * Replaces the over_view container with a web page fragment and adds the change to the back
     * stack, so pressing back pops it.
     */
    void webViewOpen(String url) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.over_view, WebViewFragment.Companion.newInstance(url));

        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Tries the app URI first. If no activity can handle it, the web URI with the same video id is
     * opened instead.
     */
    @Click(R.id.btn_play_video)
    void btnPlayVideo() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.so_youtube_app_intent_uri) + getString(R.string.so_youtube_video_id)));
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.so_youtube_web_intent_uri) + getString(R.string.so_youtube_video_id)));
            mActivity.startActivity(intent);
        }
    }
}
