/*
 * Wires KuraApiIntentService to its helper, routes incoming intents to its action methods, and
 * supplies a builder that produces those intents. onCreate injects mHelper and calls afterInject
 * before the base setup; onHandleIntent reads the action and its string extras and calls login or
 * getShoplist. IntentBuilder_ writes the same action names and extra keys that onHandleIntent
 * reads, so the two must change together.
 */
package jp.co.garnetia.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class KuraApiIntentService_
    extends KuraApiIntentService
{


    @Override
    public void onCreate() {
        // Injection comes first so mHelper and afterInject are done before any base setup runs.
        init_();
        super.onCreate();
    }

    private void init_() {
        mHelper = KuraApiHelper_.getInstance_(this);
        afterInject();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // A null intent carries no action and is ignored.
        if (intent == null) {
            return ;
        }
        String action = intent.getAction();
        if (ACTION_LOGIN.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            // Without extras the request is dropped silently: no call is made and nothing is
            // broadcast, so receivers get no API_ERROR either.
            if (extras_!= null) {
                // A missing key gives null here, which is passed on to the helper unchanged.
                final String grantType = extras_.getString(GRANT_TYPE_EXTRA);
                final String email = extras_.getString(EMAIL_EXTRA);
                final String password = extras_.getString(PASSWORD_EXTRA);
                final String clientId = extras_.getString(CLIENT_ID_EXTRA);
                final String clientSecret = extras_.getString(CLIENT_SECRET_EXTRA);
                final String scope = extras_.getString(SCOPE_EXTRA);
                login(grantType, email, password, clientId, clientSecret, scope);
            }
        } else {
            if (ACTION_GET_SHOPLIST.equals(action)) {
                final Bundle extras_ = intent.getExtras();
                if (extras_!= null) {
                    final String targetDatetime = extras_.getString(TARGET_DATETIME_EXTRA);
                    getShoplist(targetDatetime);
                }
            }
        }
    }

    /**
     * Entry point for callers: chain login(...) or getShoplist(...) on the returned builder to set
     * the action and extras.
     */
    public static KuraApiIntentService_.IntentBuilder_ intent(Context context) {
        return new KuraApiIntentService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, KuraApiIntentService_.class);
        }

        public KuraApiIntentService_.IntentBuilder_ login(String grantType, String email, String password, String clientId, String clientSecret, String scope) {
            action(ACTION_LOGIN);
            extra(GRANT_TYPE_EXTRA, grantType);
            extra(EMAIL_EXTRA, email);
            extra(PASSWORD_EXTRA, password);
            extra(CLIENT_ID_EXTRA, clientId);
            extra(CLIENT_SECRET_EXTRA, clientSecret);
            extra(SCOPE_EXTRA, scope);
            return this;
        }

        public KuraApiIntentService_.IntentBuilder_ getShoplist(String targetDatetime) {
            action(ACTION_GET_SHOPLIST);
            extra(TARGET_DATETIME_EXTRA, targetDatetime);
            return this;
        }

    }

    /**
     * Intent actions named after the action methods; they are separate from the broadcast actions
     * defined in KuraApiIntentService.
     */
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_GET_SHOPLIST = "getShoplist";
    public static final String PASSWORD_EXTRA = "password";
    public static final String EMAIL_EXTRA = "email";
    public static final String CLIENT_SECRET_EXTRA = "client_secret";
    public static final String CLIENT_ID_EXTRA = "client_id";
    public static final String SCOPE_EXTRA = "scope";
    public static final String GRANT_TYPE_EXTRA = "grant_type";
    public static final String TARGET_DATETIME_EXTRA = "target_datetime";

}
