/*
 * Hosts a navigation graph and a top bar with two buttons that switch between a mods screen and a
 * favorites screen. onCreate inflates the layout, finds the NavController and wires the buttons
 * through setTopNavigation. Each button tries two navigation actions in turn, and topButtonClicked
 * recolors both buttons to mark the active one. Back presses close the whole task from the two
 * top-level screens.
 */
package oce.anm.oddz51

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.Navigation
import io.paperdb.Paper
import oce.anm.oddz51.databinding.BigActivitySmokeMainBinding

class strict : AppCompatActivity() {

    /**
     * Assigned in onCreate, so any use before onCreate throws.
     */
    lateinit var binding: BigActivitySmokeMainBinding
    private lateinit var bigNavSmokeController: NavController

    /**
     * Held on the companion, so these positions are shared by every instance and last as long as
     * the process.
     */
    companion object {
        var bigModsSmokePos = 0
        var favoriteBigModsSmokePos = 0

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.big_activity_smoke_main
        )

        // Must run after setContentView, because the nav host view has to be in the
        // layout before its controller can be found.
        bigNavSmokeController = Navigation.findNavController(this, R.id.host_big_navigation_smoke)
        setTopNavigation("fmneifewn fefw fw mfef 'we fmwef wempk[lf;' wef mewfp ;29")
    }

    override fun onBackPressed() {
        handleBigBackSmokeClick()
        // Runs before super so the label checked is still the screen being left, not the one
        // returned to.
        super.onBackPressed()
    }

    // Leaving the app from either top-level screen; resets the list position when backing out of details.
    private fun handleBigBackSmokeClick() {
        // From FirstFragment or SecondFragment this calls finishAffinity, and from DetailFragment
        // it only resets bigModsSmokePos. The !! throws if the graph has no current destination.
        if (bigNavSmokeController.currentDestination!!.label.toString() != "FirstFragment") {
            if (bigNavSmokeController.currentDestination!!.label.toString() == "SecondFragment") {
                finishAffinity()
            }
        } else finishAffinity()

        if (bigNavSmokeController.currentDestination!!.label.toString() == "DetailFragment") {
            bigModsSmokePos = 0
        }
    }


    private fun onFavoritesClicked() {
        topButtonClicked(true)
    }

    private fun onModsClicked() {
        topButtonClicked(false)

    }

    /**
     * With true the favorites button gets black text and background_button, while mods gets
     * #90608B text and background_top_purple. With false the two are swapped.
     */
    private fun topButtonClicked(favorites: Boolean) {
        when (favorites) {
            true -> {
                binding.bigSmokeFavoritesTopButton.setTextColor(Color.BLACK)
                binding.bigSmokeModsTopButton.setTextColor(Color.parseColor("#90608B"))

                binding.bigSmokeFavoritesTopButton.background =
                    getDrawable(R.drawable.background_button)
                binding.bigSmokeModsTopButton.background =
                    getDrawable(R.drawable.background_top_purple)
            }
            false -> {
                binding.bigSmokeModsTopButton.setTextColor(Color.BLACK)
                binding.bigSmokeFavoritesTopButton.setTextColor(Color.parseColor("#90608B"))

                binding.bigSmokeModsTopButton.background = getDrawable(R.drawable.background_button)
                binding.bigSmokeFavoritesTopButton.background =
                    getDrawable(R.drawable.background_top_purple)
            }
        }
    }

    private fun setTopNavigation(logText: String) {
        // Paper has to be initialized with a context before any Paper storage is read or written.
        Paper.init(this)

        binding.bigSmokeFavoritesTopButton.setOnClickListener {
            tryNavigateToFavorite()
        }
        // Logs the given text one character at a time.
        logText.forEach { d ->
            Log.e("e", d.toString())
        }
        binding.bigSmokeModsTopButton.setOnClickListener {
            tryNavigateToMods()
        }
    }

    // Tries both routes to the favorites screen; the one not valid from the current screen fails.
    private fun tryNavigateToFavorite() {
        try {
            // Recolors before navigating, so the bar shows favorites even when this action fails.
            // Only this failure is logged; the second attempt's failure is swallowed.
            onFavoritesClicked()
            bigNavSmokeController.navigate(R.id.action_firstFragment_to_secondFragment)
        } catch (e: Exception) {
            Log.e("Top bar exception", e.toString())
        }
        try {
            onFavoritesClicked()
            bigNavSmokeController.navigate(R.id.action_detailFragment_to_secondFragment)
        } catch (e: Exception) {

        }
    }

    // Tries both routes to the mods screen; the one not valid from the current screen fails.
    private fun tryNavigateToMods() {
        try {
            // Recolors only after navigate returns, so a failed action leaves the bar unchanged.
            bigNavSmokeController.navigate(R.id.action_secondFragment_to_firstFragment)
            onModsClicked()
        } catch (e: Exception) {

        }
        try {
            bigNavSmokeController.navigate(R.id.action_detailFragment_to_firstFragment)
            onModsClicked()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
