/*
 * Turns each incoming Firebase message into a system notification that opens an activity of the
 * host app. onMessageReceived takes the title, body and click action from the message's
 * notification part when there is one, else from the data map, and passes them with the data map
 * to sendNotification. That method resolves the click action to an activity in this package and
 * copies the data as extras. It lets the subclass adjust the intent, then posts the notification
 * on a channel named in manifest metadata or created here. New tokens go to
 * WellevexInstanceIDService for re-registration.
 */
package jp.co.wellevex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import jp.co.wellevex.push.model.PushMessagePayload;

public abstract class WellevexAbstractMessageService extends FirebaseMessagingService {
    private static final String TAG = "WellevexAbstractMessageService";

    /**
     * Called after the component, extras and FLAG_ACTIVITY_NEW_TASK are set but before the
     * PendingIntent wraps the intent, so changes made here reach the launched activity; the
     * payload is built from the same bundle as the extras.
     */
    public abstract void customizeIntent(PushMessagePayload pushMessagePayload, Intent intent);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Data-only messages are expected to carry "click_action", "title" and "body" keys; the
        // full data map is forwarded in both branches.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getClickAction(),remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(), remoteMessage.getData());
            Log.d(TAG, "Notification Click Action: " + remoteMessage.getNotification().getClickAction());
        } else {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getData().get("body"));
            sendNotification(remoteMessage.getData().get("click_action"),remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData());
            Log.d(TAG, "Notification Click Action: " + remoteMessage.getData().get("click_action"));
        }
    }

    private void sendNotification(String clickAction, String title, String messageBody,Map<String, String> data) {
        String defaultNotificationChannelId = "";
        Bundle bundleData = new Bundle();
        // Every data entry becomes both a string extra and a field of the payload given to
        // customizeIntent.
        for (String key : data.keySet()) {
            bundleData.putString(key,data.get(key));
        }

        Intent intent = new Intent(clickAction);

        // Only an activity of this app may handle the click action
        PackageManager packageManager = getApplicationContext().getPackageManager();
        List<ResolveInfo> resolvedList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo actionResolve = null;
        // Takes the first match from this package; matching activities of other apps are ignored,
        // and with no match no notification is posted.
        for (ResolveInfo resolveInfo: resolvedList) {
            if (resolveInfo.activityInfo.packageName.equals(getApplicationContext().getPackageName())) {
                actionResolve = resolveInfo;
                break;
            }
        }

        if (actionResolve == null) {
            Log.w(TAG, "resolveList not match internal activity");
            return;
        }

        // An explicit component pins delivery to the resolved activity even if other apps declare
        // the same action.
        intent.setComponent(new ComponentName(actionResolve.activityInfo.packageName, actionResolve.activityInfo.name));
        intent.putExtras(bundleData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customizeIntent(new PushMessagePayload(bundleData), intent);

        // The time-based request code gives notifications posted in different milliseconds
        // separate PendingIntents instead of reusing one; FLAG_ONE_SHOT lets each be sent once,
        // and FLAG_IMMUTABLE stops the intent from being altered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        int icon = 0;
        try {
            ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // getInt returns 0 when the manifest lacks this key.
            icon = metaData.getInt("jp.co.wellevex.push.notification_icon");
            // Empty when the manifest names no default channel, which makes the code below create
            // its own channel.
            defaultNotificationChannelId = metaData.getString("com.google.firebase.messaging.default_notification_channel_id","");

        } catch (PackageManager.NameNotFoundException e) {
            // Only when the package lookup fails: falls back to a drawable named ic_launcher, and
            // getIdentifier gives 0 if none exists.
            icon = getApplicationContext().getResources().getIdentifier("ic_launcher", "drawable", getApplicationContext().getPackageName());
            Log.w(TAG, e.getMessage());
        }

        // Vibration alternates off and on periods, starting with a 500 ms wait.
        long[] pattern = {500, 500, 500, 500, 500};
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Derived from the current time; posting with an ID already in use replaces that
        // notification.
        int notificationId = (int) System.currentTimeMillis()/1000;

        Notification.Builder notificationBuilder;
        // Channel order: the manifest default, then the channel created here, and a builder
        // without a channel only if creation returned an empty ID.
        if(!defaultNotificationChannelId.isEmpty()){
            notificationBuilder = new Notification.Builder(this,defaultNotificationChannelId);
        }else{
            String channelId = createNotificationChannel();
            if (!channelId.isEmpty()) {
                notificationBuilder = new Notification.Builder(this,channelId);
            } else {
                notificationBuilder = new Notification.Builder(this);
            }

        }
        notificationBuilder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setVibrate(pattern)
                .setLights(Color.BLUE, 1, 1)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Registers the fixed channel "pushpf" each time it is called; re-creating an existing channel
     * does not duplicate it. Returns the ID, or an empty string when no NotificationManager is
     * available.
     */
    private String createNotificationChannel(){
        String channelId = "pushpf";
        String channelDescription = "";
        // The display name is a fixed escaped string; importance is the system default.
        NotificationChannel mChannel =new NotificationChannel(channelId, "\u304a\u77e5\u3089\u305b", NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(channelDescription);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        } else {
            Log.d(TAG, "Could not get NotificationManager");
            return "";
        }
        return channelId;
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, String.format("onNewToken called with token: %s", token));
        super.onNewToken(token);
        WellevexInstanceIDService service = new WellevexInstanceIDService();
        service.onTokenRefresh(getApplicationContext(), token);
    }

}
