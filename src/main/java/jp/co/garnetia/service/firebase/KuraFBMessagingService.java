/*
 * Handles incoming push data messages. It first finds out whether the app's own process is in the
 * foreground. Only then does it pass the seven payload fields both to an in-app local broadcast
 * named push_received and to a system notification that opens MainActivity with the same fields.
 * Messages arriving while the app is not in the foreground are only logged here. Token renewal is
 * passed to the superclass and logged.
 */
package jp.co.garnetia.service.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import jp.co.wellevex.push.WellevexAbstractMessageService;
import jp.co.wellevex.push.model.PushMessagePayload;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.util.LogUtil;

public class KuraFBMessagingService extends WellevexAbstractMessageService {
    private boolean isAppForeground;
    private static final String TAG = "KuraFBMessagingService";
    /**
     * A fixed ID, so each new notification replaces the one shown before instead of stacking.
     */
    private static int NOTIFICATION_ID = 99900;
    /**
     * A fixed request code: with FLAG_UPDATE_CURRENT the single PendingIntent is reused and its
     * extras are overwritten by the latest message, and FLAG_IMMUTABLE is required for
     * PendingIntents from Android 12.
     */
    private static int PENDING_REQUEST_CODE = 99000;

    public KuraFBMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The field outlives a single message, so it is reset before each check; if no running
        // process matches the package name, it stays false.
        isAppForeground = false;
        // Push通知を受信した時に呼び出されるメソッド
        LogUtil.d("■ KuraFBMessagingService > onMessageReceived > remoteMessage.getData(): " + remoteMessage.getData());

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only an entry whose process name equals the package counts; if several matched, the last
        // one decides.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.processName.equals(getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppForeground = true;
                    LogUtil.d("isAppForeground: " + isAppForeground);
                } else {
                    isAppForeground = false;
                    LogUtil.d("isAppForeground: " + isAppForeground);
                }
            }
        }

        // Missing keys give null, which is passed on unchanged into the broadcast and the
        // notification intent.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String push_id = remoteMessage.getData().get("push_id");
        String notice_id = remoteMessage.getData().get("notice_id");
        String shop_id = remoteMessage.getData().get("shop_id");
        String click_action = remoteMessage.getData().get("click_action");
        String kbn_type = remoteMessage.getData().get("kbn_type");

        // フォアグラウンド時のみ通知を生成する
        if (isAppForeground)
        {
            LogUtil.d("フォアグラウンドでPush通知を受信しました（Firebase）");

            // トップ画面へ通知をPushするためIntentにデータを載せる。
            Intent pushIntent = new Intent("push_received");
            pushIntent.putExtra("title", title);
            pushIntent.putExtra("body", body);
            pushIntent.putExtra("push_id", push_id);
            pushIntent.putExtra("notice_id", notice_id);
            pushIntent.putExtra("shop_id", shop_id);
            pushIntent.putExtra("click_action", click_action);
            pushIntent.putExtra("kbn_type", kbn_type);
            // A local broadcast reaches only receivers registered in this app's process for the
            // push_received action.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushIntent);

            sendNotification(title, body, push_id, notice_id, shop_id, click_action, kbn_type);
        }
    }

    private void sendNotification(String title, String body, String push_id, String notice_id, String shop_id, String click_action, String kbn_type) {
        // ペイロードの内容を使ってPush通知を生成する
        String notificationTitle = getString(R.string.app_name);
        String notificationBody = "";
        int notificationId = NOTIFICATION_ID;

        // 通知に載せるタイトル
        if(title != null) {
            notificationBody = title;
            LogUtil.d("通知の title: " + title);
        }

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // If MainActivity is already in the task, activities above it are closed before it is
        // shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("push_id", push_id);
        intent.putExtra("notice_id", notice_id);
        intent.putExtra("shop_id", shop_id);
        intent.putExtra("click_action", click_action);
        intent.putExtra("kbn_type", kbn_type);

        // PendingIntentの作成
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri selectedSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 通知の作成
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(KuraFBMessagingService.this)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody)
                .setAutoCancel(true)
                .setSound(selectedSound)
                .setContentIntent(pendingIntent);

        //Setting channel, smallIcon and largeIcon
        {
            // Since Android 8 a notification without a channel is not shown, so a channel with
            // this ID has to exist.
            notificationBuilder.setChannelId(getString(R.string.notification_channel_id2));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_stat_ic_notification));
        }

        // Wrapping text to more than one line if necessary
        NotificationCompat.BigTextStyle bigTextStyle =
                new NotificationCompat.BigTextStyle(notificationBuilder);
        // Lets the expanded notification show the full text rather than one truncated line.
        bigTextStyle.bigText(notificationBody);
        notificationBuilder.setStyle(bigTextStyle);

        Notification builtNotification = notificationBuilder.build();
        // contentView can be null on newer platform versions, so the icon override is applied only
        // when that view object is present.
        if (builtNotification.contentView != null) {
            builtNotification.contentView.setImageViewResource(android.R.id.icon, R.drawable.ic_stat_ic_notification);
        }

        // Push通知の実行
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builtNotification);
    }

    /**
     * The SDK's own notification (not used while onMessageReceived above is in place) opens its
     * activity the way this app's notification opens MainActivity.
     */
    @Override
    public void customizeIntent(PushMessagePayload pushMessagePayload, Intent intent) {
        // Only adds the flag; the target and extras of the intent are left as given.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onNewToken(String token) {
        // The push SDK re-posts the saved member info with the new token.
        super.onNewToken(token);
        // 新しいトークンが生成されるたびに'onNewToken'が呼び出される
        LogUtil.d(String.format("onNewToken called with token: %s", token));
    }

}
