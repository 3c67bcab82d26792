package jp.co.garnetia.util;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.co.garnetia.R;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.AppConfigsResponse;
import jp.co.garnetia.model.api.AppInformationResponse;
import jp.co.garnetia.model.api.ShopDialogResponse;
import jp.co.garnetia.service.KuraTokenHelper;
import jp.co.garnetia.service.KuraTokenHelper_;
import jp.co.valvilio.rennevia.partnersdk.RPCManager;

/**
 * The application: it creates the shared parts at start and holds the configs that SplashActivity
 * loads (the API configs, appConfig.json and the shop dialogs), and the tab on screen.
 */
public class KuraApplication extends Application {
    private static KuraApplication instance;
    private static boolean activityVisible;

    private AppConfigsResponse configsResponse;
    private AppInformationResponse informationResponse;
    private ShopDialogResponse shopDialogResponse;
    private int visibleScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Many classes copy the preference into a static field when they load, so this comes first.
        SharedPrefsProvider.init(this);
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        KuraTokenHelper.initInstance(KuraTokenHelper_.getInstance_(this));
        // The point card of the toolbar's point button (MainActivity) runs through the partner SDK.
        RPCManager.initialize(this)
                .barcodeClient(getString(R.string.partnersdk_barcode_client_id), getString(R.string.partnersdk_barcode_client_secret))
                .appClient(getString(R.string.partnersdk_app_client_id), getString(R.string.partnersdk_app_client_secret))
                .serviceId(getString(R.string.partnersdk_service_id))
                .apply();
    }

    /**
     * The timeout of an API path from the configs: its own entry, else the default, else 0, which
     * keeps OkHttp's own timeouts.
     */
    public static long getTimeoutSec(String path) {
        AppConfigsResponse configs = instance == null ? null : instance.configsResponse;
        if (configs == null || configs.getConfigs() == null || configs.getConfigs().getTimeout() == null) return 0;
        AppConfigsResponse.Timeout timeout = configs.getConfigs().getTimeout();
        if (timeout.getTimeout_config() != null) {
            for (AppConfigsResponse.TimeoutConfig config : timeout.getTimeout_config()) {
                if (path.equals(config.getUrl()) && config.getSec() != null) return config.getSec();
            }
        }
        return timeout.getDefault() != null ? timeout.getDefault() : 0;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public AppConfigsResponse getConfigsResponse() {
        return configsResponse;
    }

    public void setConfigsResponse(AppConfigsResponse configsResponse) {
        this.configsResponse = configsResponse;
    }

    public AppInformationResponse getInformationResponse() {
        return informationResponse;
    }

    public void setInformationResponse(AppInformationResponse informationResponse) {
        this.informationResponse = informationResponse;
    }

    public ShopDialogResponse getShopDialogResponse() {
        return shopDialogResponse;
    }

    public void setShopDialogResponse(ShopDialogResponse shopDialogResponse) {
        this.shopDialogResponse = shopDialogResponse;
    }

    public int getVisibleScreen() {
        return visibleScreen;
    }

    public void setVisibleScreen(int visibleScreen) {
        this.visibleScreen = visibleScreen;
    }
}
