/*
 * Handles the reply from the consent fetch. When the response is successful and its body holds a
 * terms version, that version is stored in the app preferences. The waiting coroutine is then
 * resumed with Unit in every case.
 */
package jp.co.garnetia

import jp.co.garnetia.model.api.ConsentResponse
import jp.co.garnetia.util.LogUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * オートガイド規約同意取得 コールバック
 */
class CustomerConsentCallback(private val continuation: Continuation<Unit>) : Callback<ConsentResponse> {

    override fun onResponse(call: Call<ConsentResponse>, response: Response<ConsentResponse>) {
        if (response.isSuccessful) {
            response.body()?.let {
                LogUtil.d("規約同意取得API成功_規約バージョン : " + it.consent?.terms_version)
                it.consent?.terms_version?.let { version ->
                    MainActivity.kuraPrefs.setApiAutoGuideAgreementVersion(version)
                }
            }
        }
        // Runs on HTTP errors and empty bodies too, so the suspended caller is never left waiting.
        continuation.resume(Unit)
    }

    override fun onFailure(call: Call<ConsentResponse>, t: Throwable) {
        LogUtil.i(t.toString())
        continuation.resume(Unit)
    }
}
