package jp.co.garnetia

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

/** The base of the app's tests: each test is a new process of the app, under Robolectric. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun endProcess() = Host.endProcess()
}
