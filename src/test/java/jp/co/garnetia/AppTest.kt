package jp.co.garnetia

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import start.Host

/**
 * The base of the app's tests: each test is a new process of the app, under Robolectric, drawing
 * with the real graphics (drawer and scroll animations advance as frames are drawn, see Host.frames).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @After
    fun endProcess() = Host.endProcess()
}
