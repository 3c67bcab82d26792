/*
 * Keeps the stored push flag in line with the system notification setting and the menu icon. The
 * confirmation dialogs from clickMenuPush carry a tag that clickPushDialog checks before opening
 * system settings. checkNotificationsEnabled compares the system setting with the stored flag and
 * calls registerPushSDK when they differ. registerPushSDK shows a loading dialog and sets a
 * listener before starting registration. The listener then redraws the icon and closes the loading
 * dialog.
 */
package jp.co.garnetia.helper

import android.app.Activity
import android.content.DialogInterface
import android.widget.ImageView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

open class NavigationPushHelper {
    companion object {
        /**
         * Obtained once when the companion object is initialized and shared by every instance.
         * isPushOn is read again at each use.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

        private const val PUSH_ON_DIALOG_TAG = "pushOnDialog"
        private const val PUSH_OFF_DIALOG_TAG = "pushOffDialog"
    }

    open lateinit var mActivity: Activity
    open lateinit var mRegiPushHelper: RegisterPushSdkHelper
    open lateinit var mDialogHelper: DialogHelper


    /**
     * The safe calls skip the update when the layout has no menu_push view.
     */
    open fun setPushImageView() {
        val imagePush = mActivity.findViewById<ImageView>(R.id.menu_push)

        if (kuraPrefs.isPushOn) {
            imagePush?.setImageResource(R.drawable.menu_push_active)
        } else {
            imagePush?.setImageResource(R.drawable.menu_push_disabled)
        }
    }

    open fun checkNotificationsEnabled(fragment: Fragment) {
        // Only the two mismatched cases act, and matching states do nothing. For example,
        // notifications allowed with isPushOn false gives registerPushSDK(true).
        if (CommonUtil.isNotificationEnabled(mActivity) && !kuraPrefs.isPushOn) {
            // 通知が許可プッシュ状態がオフ → 状態をオンにする
            registerPushSDK(true, fragment)
        } else if (!CommonUtil.isNotificationEnabled(mActivity) && kuraPrefs.isPushOn) {
            // 通知が不許可プッシュ状態がオン → 状態をオフにする
            registerPushSDK(false, fragment)
        }
    }

    open fun clickMenuPush(target: Fragment?) {
        if (CommonUtil.isConnected(mActivity)) {
            LogUtil.d("CommonUtil.isConnected: true - オンライン")

            // The tag records which confirmation was shown, and clickPushDialog only responds to
            // these two tags.
            if (kuraPrefs.isPushOn) {
                mDialogHelper.buildAlertDialogFromId("INFO_CONFIRM_PUSH_OFF_WELLEVEX")
                mDialogHelper.showAlertDialog(
                    target,
                    PUSH_ON_DIALOG_TAG
                )
            } else {
                mDialogHelper.buildAlertDialogFromId("INFO_CONFIRM_PUSH_ON_WELLEVEX")
                mDialogHelper.showAlertDialog(
                    target,
                    PUSH_OFF_DIALOG_TAG
                )
            }
        } else {
            // When offline, a network error dialog appears instead. clickPushDialog ignores its
            // tag.
            mDialogHelper.buildAlertDialog(
                mActivity.getString(R.string.dialogNetworkErrorTitle),
                mActivity.getString(R.string.dialogNetworkErrorBody),
                null, null,
                mActivity.getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
        }
    }

    /**
     * Only the positive button on a push dialog opens the system notification settings. No stored
     * state changes here, because checkNotificationsEnabled reads the system setting instead.
     */
    open fun clickPushDialog(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (PUSH_ON_DIALOG_TAG == tag || PUSH_OFF_DIALOG_TAG == tag) {
                    CommonUtil.openNotifacationSettings(mActivity)
                }
            }
        }
    }

    private fun registerPushSDK(isRegister: Boolean, fragment: Fragment) {
        mDialogHelper.showLoadingDialog()
        // The completion message is chosen before registration starts, so the callback shows the
        // message matching the requested state.
        val dialogId =
            if (isRegister) "INFO_COMPLETE_PUSH_ON_WELLEVEX" else "INFO_COMPLETE_PUSH_OFF_WELLEVEX"

        // The listener is set before registerPushSdk runs, so callbacks triggered by that call
        // reach it.
        mRegiPushHelper.setFcmPushHandleListener(object :
            RegisterPushSdkHelper.FcmPushHandleListener {
            override fun onSuccess() {
                // Both outcomes redraw the icon from the stored flag and hide the loading dialog.
                // Only success shows the completion message.
                setPushImageView()
                mDialogHelper.hideLoadingDialog()

                mDialogHelper.buildAlertDialogFromId(dialogId)
                mDialogHelper.showAlertDialog(
                    fragment,
                    null
                )
            }

            override fun onFail() {
                setPushImageView()
                mDialogHelper.hideLoadingDialog()
            }
        })
        mRegiPushHelper.registerPushSdk(mActivity, isRegister)
    }
}
