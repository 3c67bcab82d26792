/*
 * Refreshes three JSON caches through a chain of Retrofit callbacks: app configs, then information
 * configs, then the per-shop dialog list, after which the listener's onFinish runs. Each step
 * writes the response to a scratch file, keeps it only if it parses as a JSON object, copies it
 * over its cache file, and then loads whatever cache file exists into the application object, so a
 * failed or malformed download falls back to the earlier cache. The information step also
 * re-enables the alerts when their content changed. Downloading the terms HTML is a separate call
 * outside this chain.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.AppConfigsResponse;
import jp.co.garnetia.model.api.AppInformationResponse;
import jp.co.garnetia.model.api.ShopDialogResponse;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.service.KuraApiInfoConfigs;
import jp.co.garnetia.util.FileUtil;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.LogUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigHelper {
    /**
     * Called once at the end of loadInfoShopDialog, whether the downloads succeeded or fell back
     * to cache.
     */
    public interface ConfigHelperListener {
        void onFinish();
    }

    public interface HtmlAgreementCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The activity supplies both the files directory used by FileUtil and the application object
     * that receives the parsed results.
     */
    Activity activity;
    KuraApiHelper mApiHelper;
    KuraApiInfoConfigs mApiInfoConfigs;
    private ConfigHelperListener mListener;

    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;


    public void setConfigHelperListener(ConfigHelperListener listener) {
        this.mListener = listener;
    }


    /**
     * Entry point of the chain; both callbacks continue to loadConfigCache, so later steps run
     * even when this request fails.
     */
    public void getAppConfigs() {
        Call<ResponseBody> call = mApiHelper.getAppConfigs();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // verifyJsonIntegrity has already consumed the body stream into the scratch
                    // file, so the verified text is read back from there.
                    if (verifyJsonIntegrity(response)) {
                        String jsonString = FileUtil.fileToJsonString(activity, "jsonFileIntegrityCheck.json");
                        FileUtil.copyStringToFile(activity, "kuraconfig.json", jsonString);
                        // Frees the scratch file name for the next step, which reuses it.
                        FileUtil.deleteLocalFile(activity, "jsonFileIntegrityCheck.json");
                    }
                }
                loadConfigCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.i(t.toString());
                loadConfigCache();
            }
        });
    }

    /**
     * Reads kuraconfig.json, fresh or left from an earlier run, and passes on to getInfoConfigs
     * whether or not a config was loaded.
     */
    protected void loadConfigCache() {
        AppConfigsResponse config;
        String jsonString = FileUtil.fileToJsonString(activity, "kuraconfig.json");
        if (jsonString == null || jsonString.equals("")) {
            // With no cache only a message is logged and the application keeps whatever config it
            // held.
            LogUtil.d("\u8a2d\u5b9a\u60c5\u5831\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
        } else {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            // At least one entry is needed under configs: {"configs":{}} is logged and not
            // applied.
            if (jsonObject.getAsJsonObject("configs") != null
                    && jsonObject.getAsJsonObject("configs").entrySet().size() > 0) {
                config = new Gson().fromJson(jsonString, AppConfigsResponse.class);
                KuraApplication application = (KuraApplication) activity.getApplication();
                application.setConfigsResponse(config);
            } else {
                LogUtil.d("\u8a2d\u5b9a\u60c5\u5831\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
            }
        }
        getInfoConfigs();
    }

    public void getInfoConfigs() {
        Call<ResponseBody> call = mApiInfoConfigs.getInfoConfigs();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (verifyJsonIntegrity(response)) {
                        Gson gson = new Gson();
                        // The old appConfig.json is parsed before being overwritten below, since
                        // the comparison needs it; when the earlier file yields no object, the
                        // difference checks return false and no flag changes.
                        final AppInformationResponse beforeInformationResponse = gson.fromJson(FileUtil.fileToJsonString(activity, "appConfig.json"), AppInformationResponse.class);
                        String jsonString = FileUtil.fileToJsonString(activity, "jsonFileIntegrityCheck.json");
                        final AppInformationResponse afterInformationResponse = gson.fromJson(jsonString, AppInformationResponse.class);

                        // Any changed alert field turns the alert back on, even if the user had
                        // ticked the box to hide it.
                        if (hasDifferenceKabuTicketAlert(beforeInformationResponse, afterInformationResponse)) {
                            kuraPrefs.setShouldShowKabuTicketAlert(true);
                        }

                        if (hasDifferenceKabuTicketNotLoginAlert(beforeInformationResponse, afterInformationResponse)) {
                            kuraPrefs.setShouldShowKabuTicketNotLoginAlert(true);
                        }

                        FileUtil.copyStringToFile(activity, "appConfig.json", jsonString);
                        FileUtil.deleteLocalFile(activity, "jsonFileIntegrityCheck.json");
                    }
                }
                loadAppConfigCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.i(t.toString());
                loadAppConfigCache();
            }
        });
    }

    /**
     * Same loading rule as loadConfigCache, for appConfig.json; KabuTicketAlertDialogFragment
     * reads the result through getInformationResponse.
     */
    protected void loadAppConfigCache() {
        AppInformationResponse infoConfig;
        String jsonString = FileUtil.fileToJsonString(activity, "appConfig.json");
        if (jsonString == null || jsonString.equals("")) {
            LogUtil.d("\u30a2\u30d7\u30ea\u60c5\u5831\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
        } else {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            if (jsonObject.getAsJsonObject("configs") != null
                    && jsonObject.getAsJsonObject("configs").entrySet().size() > 0) {
                infoConfig = new Gson().fromJson(jsonString, AppInformationResponse.class);
                KuraApplication application = (KuraApplication) activity.getApplication();
                application.setInformationResponse(infoConfig);
            } else {
                LogUtil.d("\u30a2\u30d7\u30ea\u60c5\u5831\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
            }
        }
        getInfoShopDialog();
    }

    protected void getInfoShopDialog() {
        Call<ResponseBody> call = mApiInfoConfigs.getInfoShopDialog();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (verifyJsonIntegrity(response)) {
                        String jsonString = FileUtil.fileToJsonString(activity, "jsonFileIntegrityCheck.json");
                        FileUtil.copyStringToFile(activity, "appPopupShoplist.json", jsonString);
                        FileUtil.deleteLocalFile(activity, "jsonFileIntegrityCheck.json");
                    }
                }
                loadInfoShopDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.i(t.toString());
                loadInfoShopDialog();
            }
        });
    }

    protected void loadInfoShopDialog() {
        ShopDialogResponse shopDialog;
        String jsonString = FileUtil.fileToJsonString(activity, "appPopupShoplist.json");
        if (jsonString == null || jsonString.equals("")) {
            LogUtil.d("\u5e97\u8217\u3054\u3068\u306e\u30c0\u30a4\u30a2\u30ed\u30b0\u60c5\u5831\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
        } else {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            // Unlike the config files, this one needs only a shoplist array, so {"shoplist":[]} is
            // applied.
            if (jsonObject.getAsJsonArray("shoplist") != null) {
                shopDialog = new Gson().fromJson(jsonString, ShopDialogResponse.class);
                KuraApplication application = (KuraApplication) activity.getApplication();
                application.setShopDialogResponse(shopDialog);
            } else {
                LogUtil.d("\u5e97\u8217\u3054\u3068\u306e\u30c0\u30a4\u30a2\u30ed\u30b0\u60c5\u5831\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
            }
        }

        // Ends the chain; without a listener nothing further happens.
        if (this.mListener != null) this.mListener.onFinish();
    }

    /**
     * Downloads the page named by R.string.url_terms into terms.html in the files directory and
     * reports through the given callback.
     */
    public void getAutoGuideAgreementHTML(HtmlAgreementCallback htmlAgreementCallback) {
        HtmlDownloader htmlDownloader = new HtmlDownloader();
        String fileCacheName = "file://" + new File(activity.getFilesDir(), "terms.html").getAbsolutePath();
        htmlDownloader.downloadHtml(activity.getString(R.string.url_terms), fileCacheName, new HtmlDownloader.DownloadListener() {
            @Override
            public void onSuccess(String version) {
                Log.d("HtmlDownloader", "HTML\u3068\u30e1\u30bf\u30bf\u30b0\u306e\u4fdd\u5b58\u6210\u529f");
                // The version is stored before the caller hears of success, so the callback can
                // read it from preferences.
                kuraPrefs.setAutoGuideAgreementVersion(version);
                htmlAgreementCallback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("HtmlDownloader", "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f: " + e.getMessage());
                htmlAgreementCallback.onFailure();
            }
        });
    }

    /**
     * True only when the body was written to the scratch file, read back as non-null text, and
     * parses as a JSON object; a body such as [1,2] fails getAsJsonObject and yields false. On
     * true the scratch file holds the text for the caller to copy.
     */
    private boolean verifyJsonIntegrity(Response<ResponseBody> response) {
        if (response.body() == null) {
            return false;
        }
        try {
            FileUtil.copyInputStreamToFile(activity, "jsonFileIntegrityCheck.json", response.body().byteStream());
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return false;
        }

        String jsonString = FileUtil.fileToJsonString(activity, "jsonFileIntegrityCheck.json");
        if (jsonString == null) {
            return false;
        }
        try {
            JsonParser.parseString(jsonString).getAsJsonObject();
        } catch (Exception e) {
            LogUtil.d("JSON\u30d5\u30a1\u30a4\u30eb\u306e\u5f62\u5f0f\u306b\u8aa4\u308a\u304c\u3042\u308a\u307e\u3057\u305f");
            return false;
        }
        return true;
    }

    /**
     * Reports a change when title, text, image URL or hook URL differ; only a new image URL gives
     * diffCounter 1 and true. A missing configs or modal on either side counts as no change.
     */
    private boolean hasDifferenceKabuTicketAlert(AppInformationResponse beforeInfo, AppInformationResponse afterInfo) {
        if (beforeInfo == null || afterInfo == null || beforeInfo.getConfigs() == null || afterInfo.getConfigs() == null)
            return false;
        AppInformationResponse.KabuTicketAlertModal beforeKabuTicketAlertModal = beforeInfo.getConfigs().getKabuTicketAlertModal();
        AppInformationResponse.KabuTicketAlertModal afterKabuTicketAlertModal = afterInfo.getConfigs().getKabuTicketAlertModal();
        if (beforeKabuTicketAlertModal == null || afterKabuTicketAlertModal == null) return false;
        int diffCounter = 0;
        if (!beforeKabuTicketAlertModal.getTitle().equals(afterKabuTicketAlertModal.getTitle())) {
            diffCounter++;
        }
        if (!beforeKabuTicketAlertModal.getText().equals(afterKabuTicketAlertModal.getText())) {
            diffCounter++;
        }
        if (!beforeKabuTicketAlertModal.getImageUrl().equals(afterKabuTicketAlertModal.getImageUrl())) {
            diffCounter++;
        }
        if (!beforeKabuTicketAlertModal.getImageHookUrl().equals(afterKabuTicketAlertModal.getImageHookUrl())) {
            diffCounter++;
        }

        return diffCounter > 0;
    }


    /**
     * Same rule as hasDifferenceKabuTicketAlert, but only title and text are compared.
     */
    private boolean hasDifferenceKabuTicketNotLoginAlert(AppInformationResponse beforeInfo, AppInformationResponse afterInfo) {
        if (beforeInfo == null || afterInfo == null || beforeInfo.getConfigs() == null || afterInfo.getConfigs() == null)
            return false;
        AppInformationResponse.KabuTicketNotLoginAlertModal beforeKabuTicketNotLoginAlertModal = beforeInfo.getConfigs().getKabuTicketNotLoginAlertModal();
        AppInformationResponse.KabuTicketNotLoginAlertModal afterKabuTicketNotLoginAlertModal = afterInfo.getConfigs().getKabuTicketNotLoginAlertModal();
        if (beforeKabuTicketNotLoginAlertModal == null || afterKabuTicketNotLoginAlertModal == null)
            return false;

        int diffCounter = 0;
        if (!beforeKabuTicketNotLoginAlertModal.getTitle().equals(afterKabuTicketNotLoginAlertModal.getTitle())) {
            diffCounter++;
        }
        if (!beforeKabuTicketNotLoginAlertModal.getText().equals(afterKabuTicketNotLoginAlertModal.getText())) {
            diffCounter++;
        }

        return diffCounter > 0;
    }
}
