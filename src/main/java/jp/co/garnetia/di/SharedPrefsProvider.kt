/*
 * Holds one app-wide KuraPreference built over a private SharedPreferences file. Call init with a
 * Context before reading the property.
 */
package jp.co.garnetia.di

import android.content.Context
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.data.KuraPreferenceImpl

object SharedPrefsProvider {
    /**
     * The JVM getter is renamed so it does not clash with the explicit getKuraPreference function
     * below.
     */
    @get:JvmName("kuraPreferenceProperty")
    lateinit var kuraPreference: KuraPreference

    /** The Kotlin callers read it as getKuraPreference(). */
    fun getKuraPreference(): KuraPreference = kuraPreference

    @JvmStatic
    fun init(context: Context) {
        val sharedPreferences = context.getSharedPreferences("jp.co.garnetia_preferences", Context.MODE_PRIVATE)
        kuraPreference = KuraPreferenceImpl(sharedPreferences)
    }
}
