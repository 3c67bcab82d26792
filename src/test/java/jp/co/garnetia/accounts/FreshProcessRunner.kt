package jp.co.garnetia.accounts

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs each test in a sandbox of its own, as a new process of the app: the app keeps its preferences,
 * helpers and clients in static fields, which Robolectric's shared sandbox would carry into the next test.
 */
class FreshProcessRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("fresh.Process" + next.incrementAndGet()).build()

    private companion object {
        val next = AtomicInteger()
    }
}
