/*
 * Follows the chain of activities from the launcher intent, building each one with Robolectric and
 * reading the intent it started, until one starts nothing; only that last activity is drawn and
 * saved.
 */
package oce.anm.oddz51

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The app's start: runs it in Robolectric from the launcher intent, with the subscription in the
// billing stand-in's store, and saves the screen it lands on as target/start.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        BillingClient.store += SkuDetails("evangelion", "subs", "4.99 €")
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // If the package has no launch intent the loop never runs, and reading this later throws
        // UninitializedPropertyAccessException.
        lateinit var activity: Activity
        while (intent != null) {
            // setup() takes the activity through create, start, resume and visible, so any
            // activity it starts during those steps is already queued when the next line reads it.
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Robolectric removes the intent it returns from the queue and gives null once none is
            // left, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
        val view = activity.window.decorView
        // The size comes from the laid-out decor view; a width or height of 0 makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // FileOutputStream does not create the target directory, and PNG ignores the quality of
        // 100 because it is lossless.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.localClassName}; its screen is in target/start.png")
    }
}
