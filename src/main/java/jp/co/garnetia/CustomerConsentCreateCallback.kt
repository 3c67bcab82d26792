/*
 * Logs the terms version from a successful consent registration reply and logs the error on
 * failure; nothing is stored or resumed, so the caller gets no result back.
 */
package jp.co.garnetia

import jp.co.garnetia.model.api.ConsentResponse
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 同意文書登録 コールバック
 */
class CustomerConsentCreateCallback : Callback<ConsentResponse> {

    override fun onResponse(call: Call<ConsentResponse>, response: Response<ConsentResponse>) {
        if (response.isSuccessful) {
            response.body()?.let {
                LogUtil.d("規約同意登録API成功_規約バージョン : " + it.consent?.terms_version)
            }
        }
    }

    override fun onFailure(call: Call<ConsentResponse>, t: Throwable) {
        LogUtil.i(t.toString())
    }
}
