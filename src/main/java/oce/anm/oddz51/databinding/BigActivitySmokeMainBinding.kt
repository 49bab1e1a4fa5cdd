/*
 * Looks up the layout's two top buttons by id once, when built from the root view, and throws if
 * either id is missing from that view.
 */
package oce.anm.oddz51.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.ViewDataBinding
import oce.anm.oddz51.R

// The binding that data binding makes from res/layout/big_activity_smoke_main.xml.
class BigActivitySmokeMainBinding(root: View) : ViewDataBinding(root) {
    @JvmField val bigSmokeModsTopButton: Button = root.findViewById(R.id.big_smoke_mods_top_button)
    @JvmField val bigSmokeFavoritesTopButton: Button = root.findViewById(R.id.big_smoke_favorites_top_button)
}
