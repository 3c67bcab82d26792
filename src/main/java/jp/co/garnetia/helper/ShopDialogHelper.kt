/*
 * Picks one dialog to show for a shop from the dialog response cached on the application object,
 * and shows it as a fragment added over the `R.id.over_view` container. A shop-specific entry
 * whose display period contains the current time is chosen first. If none qualifies, the first
 * in-period entry with shopId "99999" is used. `activity` must be assigned before either public
 * method runs. `filterTime` is the period test used by the search, and a null search result passed
 * to `buildShopDialogFragment` shows nothing.
 */
package jp.co.garnetia.helper

import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import jp.co.garnetia.R
import jp.co.garnetia.fragment.ShopDialogFragment
import jp.co.garnetia.model.api.ShopDialogResponse
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil

open class ShopDialogHelper {
    /**
     * Must be set before calling `searchShopDialog` or `buildShopDialogFragment`, because reading
     * an unset lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var activity: AppCompatActivity

    fun buildShopDialogFragment(dialogInfo: ShopDialogResponse.ShopDialog?) {
        // A null dialog returns before the fragment manager is touched, so the result of
        // `searchShopDialog` can be passed straight in.
        if (dialogInfo == null) {
            return
        }

        // FragmentManagerを取得
        val manager = activity.supportFragmentManager
        // FragmentTransactionを開始
        val transaction = manager.beginTransaction()

        // Fragment
        val f = ShopDialogFragment(dialogInfo)

        // フラグメントをセットする
        transaction.add(R.id.over_view, f)

        // addToBackStack() で Back キーでの復帰を可能にする
        transaction.addToBackStack(null)

        // レイアウトの変更を確定
        transaction.commitAllowingStateLoss()
    }

    /**
     * Returns the first match in list order. Example: for [active "99999" A, active "12" B] and
     * shopId "12", the result is B. A null shopId matches only entries whose shopId is also null.
     */
    fun searchShopDialog(shopId: String?): ShopDialogResponse.ShopDialog? {

        // The cast throws ClassCastException if the application context is not a KuraApplication.
        val application = activity.applicationContext as KuraApplication
        val shopDialog = application.shopDialogResponse
        val response: ShopDialogResponse.ShopDialog? =
            if (shopDialog == null) {
                // No cached response yet means there is nothing to show, not an error.
                return null
            } else {
                val shopDialogList = shopDialog.shopList
                if (shopDialogList.size == 0) {
                    return null
                }

                val sameShopIdList =
                    shopDialogList.filter { x -> x.shopId == shopId && filterTime(x) }
                if (sameShopIdList.size == 0) {

                    val commonDialogList =
                        shopDialogList.filter { x -> x.shopId == "99999" && filterTime(x) }
                    if (commonDialogList.size == 0) {

                        // 店舗指定のダイアログもなく、全店指定のダイアログもない場合
                        // ※指定店舗のダイアログも全店共通のダイアログも期間オーバー
                        null

                    } else {
                        // 期間内の全店表示ダイアログのリストの最初の一件を取得
                        commonDialogList[0]
                    }

                } else {
                    // 期間内の店舗指定ダイアログのリストの最初の一件を取得
                    sameShopIdList[0]
                }
            }
        return response
    }

    /**
     * 表示期間ACTIVE判定
     * @param shopDialog ダイアログ情報
     */
    fun filterTime(shopDialog: ShopDialogResponse.ShopDialog): Boolean {
        val tz = TimeZone.getTimeZone("Asia/Tokyo")
        // Stored times must match this pattern and are read as Tokyo time. Text that fails to
        // parse reaches the catch and counts as inactive.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = tz

        val cal = Calendar.getInstance()
        cal.timeZone = tz
        try {
            // Now is read once, so both default bounds and the comparison use the same instant.
            val now = Date()
            // 表示開始日時
            val startTime: Date = if (shopDialog.displayStartDatetime != "" &&
                shopDialog.displayStartDatetime != null
            ) {
                sdf.parse(shopDialog.displayStartDatetime)
            } else {
                // A null or empty start becomes one day before now, so the start side of the check
                // always passes.
                cal.time = now
                cal.add(Calendar.DATE, -1)
                cal.time
            }
            // 表示終了日時
            val endTime: Date = if (shopDialog.displayEndDatetime != "" &&
                shopDialog.displayEndDatetime != null
            ) {
                sdf.parse(shopDialog.displayEndDatetime)
            } else {
                // A null or empty end becomes one day after now, so an entry with both fields
                // blank is always active.
                cal.time = now
                cal.add(Calendar.DATE, 1)
                cal.time
            }
            // Both bounds are exclusive: a current time exactly equal to the start or end instant
            // counts as inactive.
            return now.after(startTime) && now.before(endTime)
        } catch (e: Exception) {
            LogUtil.e("buildShopDialogFragment error: $e")
            return false
        }
    }
}
