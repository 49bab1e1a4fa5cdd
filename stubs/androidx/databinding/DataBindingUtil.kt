// Stand-in for the data binding runtime (not served here): sets an activity's content and
// returns the binding class that data binding names after the layout, e.g. big_activity_smoke_main
// gives <package>.databinding.BigActivitySmokeMainBinding, built from the layout's root view.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding(val root: View)

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val name = activity.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercase) }
        // Found by name; the real runtime uses generated mappers.
        return Class.forName("${activity.packageName}.databinding.${name}Binding")
            .getConstructor(View::class.java)
            .newInstance(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as T
    }
}
