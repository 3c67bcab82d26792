/*
 * The program's start under Robolectric, its host here: the stand-in servers come up, SplashActivity
 * loads the configs, messages and shop list and goes on to MainActivity, whose home tab is then
 * printed and drawn to target/start-screenshot.png. Run: mvn -B test -Dtest=StartApp
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import jp.co.garnetia.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp", shadows = [PlayServicesShadow::class])
class StartApp {
    @After
    fun end() = Host.endProcess()

    @Test
    fun start() {
        Host.prepare()
        val main = Host.startApp()
        val pager = main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.main_pager)
        println("== MainActivity, tab ${pager.currentItem}, on top: ${Host.topFragment(main)?.javaClass?.simpleName}")
        Host.texts(main).forEach { println("  $it") }
        val root = main.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File("target/start-screenshot.png")
        FileOutputStream(file).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }
}
