package jp.co.garnetia

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import start.Host
import start.PlayServicesShadow

/**
 * The base of the app's tests: each test is a new process of the app under Robolectric, drawing
 * with the real graphics (drawer and scroll animations advance as frames are drawn, see Host.frames).
 */
@RunWith(AppTest.NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PlayServicesShadow::class])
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

/** A finger's tap on a row of the list (brought on screen first), as RecyclerItemClickListener reads it. */
fun tapRow(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    Host.pump(200)
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val t = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    Host.pump(500)
}

/** The user leaves the app for another (onPause, onStop), whileAway runs, and the user comes back to it. */
fun awayAndBack(activity: Activity, whileAway: () -> Unit = {}) {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    instrumentation.callActivityOnPause(activity)
    instrumentation.callActivityOnStop(activity)
    whileAway()
    instrumentation.callActivityOnRestart(activity)
    instrumentation.callActivityOnStart(activity)
    instrumentation.callActivityOnResume(activity)
    // what Activity.performResume calls next: FragmentActivity resumes its fragments there
    ReflectionHelpers.callInstanceMethod<Any>(activity, "onPostResume")
}

/** Every fragment of the activity, child fragments included. */
fun allFragments(activity: FragmentActivity): List<Fragment> {
    fun walk(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + walk(it.childFragmentManager.fragments) }
    return walk(activity.supportFragmentManager.fragments)
}

/** Waits for the alert shown under tag (the newest one when tag is null), presses one of its buttons; returns its message. */
fun pressDialog(activity: FragmentActivity, tag: String? = null, which: Int = DialogInterface.BUTTON_POSITIVE): String {
    fun shown() = allFragments(activity).filter { it is DialogFragment && (tag == null || it.tag == tag) }
        .mapNotNull { (it as DialogFragment).dialog }.lastOrNull { it.isShowing && (it is AlertDialog || it is androidx.appcompat.app.AlertDialog) }
    assertTrue("dialog ${tag ?: ""}", Host.until { shown() != null })
    val d = shown()
    val message = if (d is AlertDialog) shadowOf(d).message?.toString() ?: "" else ""
    when (d) {
        is AlertDialog -> d.getButton(which).performClick()
        is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
    }
    Host.pump()
    return message
}
