/*
 * Decides which dialog follows the order count request. If there is any Wolt tracking info,
 * nothing is shown. Otherwise a delivery count with a notification opens the delivery call dialog,
 * unless the request came from a takeout push; failing that, a positive takeout count opens the
 * takeout dialog. If no order dialog opens, or the request fails or returns an error or empty
 * body, the mail registration prompt runs, but only on app start.
 */
package jp.co.garnetia

import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TakeoutOrderNumberCallback(private val isTakeoutPush: Boolean, private val activity: MainActivity, private val isAppStart: Boolean) : Callback<OrderCountResponse> {


    override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let { responseData ->
                val takeoutCount = responseData.takeoutCount
                val deliveryCount = responseData.deliveryCount
                val woltTrackingInfo = responseData.woltTrackingInfo

                // Wolt追跡情報がある場合はダイアログを表示しない
                if (woltTrackingInfo?.size ?: 0 > 0) {
                    // Returning here also skips the mail registration prompt, even on app start.
                    return
                }
                when {
                    // Delivery with a notification comes before takeout. For a takeout push,
                    // delivery counts are ignored and only a takeout count can open the dialog.
                    deliveryCount > 0 && !isTakeoutPush && responseData.deliveryNotification != null -> {
                        // 配達
                        activity.getParametersForOrderCallDialog(responseData.deliveryNotification, true, isAppStart)
                    }

                    // Example: deliveryCount 2 and takeoutCount 1 on a takeout push skip the
                    // delivery branch and land here.
                    takeoutCount > 0 -> {
                        // テイクアウト
                        activity.getParametersForOrderCallDialog(responseData.takeoutNotification, false, isAppStart)
                    }
                    else -> {
                        if (isAppStart) {
                            activity.ifNecessaryPromptMailRegistrationDialog()
                        }
                    }
                }
            }
        } else {
            if (isAppStart) {
                activity.ifNecessaryPromptMailRegistrationDialog()
            }
        }
    }

    override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
        LogUtil.i(t.toString())
        if (isAppStart) {
            activity.ifNecessaryPromptMailRegistrationDialog()
        }
    }
}
