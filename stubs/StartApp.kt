// The README's start command (`mvn -B -q test -Dtest=StartApp`), not a test: Robolectric stands in
// for the Android device. It starts the stand-in backend, points the app's API modes at it, lets
// Robolectric create the application (ObraZoApp) and then launches the manifest's launcher activity
// as Android does, follows the activities that each screen starts and prints the screen it lands on.
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        private val backend = StubBackend()

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val url = backend.start()
            System.setProperty("obrazo.api.prod", url)
            System.setProperty("obrazo.api.test", url)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = nextStarted(activity)
        }
        println(describe(activity!!))
    }

    /** The activity that [activity] starts within a few seconds, or null when it stays. */
    private fun nextStarted(activity: Activity): Intent? {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun describe(activity: Activity): String {
        val lines = mutableListOf("Экран: ${activity.javaClass.simpleName} «${activity.title}»")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) lines += "  ${view.text}"
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return lines.joinToString("\n")
    }
}
