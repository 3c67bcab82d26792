package jp.co.garnetia

import org.junit.After
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import start.Host

/**
 * The base of the app's tests: each test is a new process of the app under Robolectric, drawing
 * with the real graphics (drawer and scroll animations advance as frames are drawn, see Host.frames).
 */
@RunWith(AppTest.NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @After
    fun endProcess() = Host.endProcess()

    /**
     * Gives every test a class loader of its own, as a new process would have: the app keeps
     * copies of its preferences and helpers in static fields, which would otherwise outlive the
     * test's application and point the next test at the old one.
     */
    class NewProcessRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("process." + method.declaringClass.name + "." + method.name).build()
    }
}
