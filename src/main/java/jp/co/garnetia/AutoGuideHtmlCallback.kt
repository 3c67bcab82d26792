/*
 * Resumes the waiting coroutine with Unit when the HTML agreement finishes; success and failure
 * resume it alike, so the caller learns nothing of the outcome.
 */
package jp.co.garnetia

import jp.co.garnetia.helper.ConfigHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * オートガイド規約同意 コールバック
 */
class AutoGuideHtmlCallback(private val continuation: Continuation<Unit>) : ConfigHelper.HtmlAgreementCallback {
    override fun onSuccess() {
        continuation.resume(Unit)
    }

    override fun onFailure() {
        continuation.resume(Unit)
    }
}
