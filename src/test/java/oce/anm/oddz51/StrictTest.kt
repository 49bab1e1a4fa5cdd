/*
 * Tests the strict activity's two top buttons with Robolectric. Each test works on a fresh
 * activity, moves through its NavController or by clicking the buttons, and then checks both the
 * destination label and which button wears the selected style.
 */
package oce.anm.oddz51

import android.graphics.Color
import android.widget.Button
import androidx.navigation.Navigation
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StrictTest {
    private fun open() = Robolectric.buildActivity(strict::class.java).setup().get()
    /**
     * JUnit makes a new instance for each test, so every test starts on its own freshly set-up
     * activity.
     */
    private val a = open()
    /**
     * These getters resolve again on every access, so they always read the activity's current
     * controller and binding.
     */
    private val nav get() = Navigation.findNavController(a, R.id.host_big_navigation_smoke)
    private val mods get() = a.binding.bigSmokeModsTopButton
    private val favorites get() = a.binding.bigSmokeFavoritesTopButton

    private fun assertOn(label: String, selected: Button, other: Button) {
        assertEquals(label, nav.currentDestination!!.label)
        assertEquals(Color.BLACK, selected.currentTextColor)
        assertEquals(Color.parseColor("#90608B"), other.currentTextColor)
        // getDrawable returns a new object on each call, so the test compares the ConstantState
        // that drawables from one resource share instead of comparing the objects.
        assertSame(a.getDrawable(R.drawable.background_button)!!.constantState, selected.background.constantState)
        assertSame(a.getDrawable(R.drawable.background_top_purple)!!.constantState, other.background.constantState)
    }

    @Test
    fun `J7 opens on mods with both buttons bound`() {
        assertSame(a.findViewById(R.id.big_smoke_mods_top_button), mods)
        assertSame(a.findViewById(R.id.big_smoke_favorites_top_button), favorites)
        assertOn("FirstFragment", mods, favorites)
    }

    @Test
    fun `J8 Favorites goes to favorites from mods and from details`() {
        favorites.performClick()
        assertOn("SecondFragment", favorites, mods)
        favorites.performClick()
        assertOn("SecondFragment", favorites, mods)
        mods.performClick()
        // No button leads to details, so the test navigates there directly before trying
        // Favorites.
        nav.navigate(R.id.detailFragment)
        favorites.performClick()
        assertOn("SecondFragment", favorites, mods)
    }

    @Test
    fun `J9 Mods goes to mods from favorites and from details, and styles only a route taken`() {
        favorites.performClick()
        mods.performClick()
        assertOn("FirstFragment", mods, favorites)
        favorites.performClick()
        nav.navigate(R.id.detailFragment)
        mods.performClick()
        assertOn("FirstFragment", mods, favorites)
        favorites.performClick()
        // Here FirstFragment is reached without the Mods button, so the click that follows finds
        // the app already there. The back stack entry stays the same, and the selected style stays
        // on Favorites.
        nav.navigate(R.id.firstFragment)
        val entry = nav.currentBackStackEntry
        mods.performClick()
        assertSame(entry, nav.currentBackStackEntry)
        assertOn("FirstFragment", favorites, mods)
    }

    @Test
    fun `J10 Back closes the app on mods and on favorites`() {
        a.onBackPressed()
        assertTrue(a.isFinishing)
        val b = open()
        b.binding.bigSmokeFavoritesTopButton.performClick()
        b.onBackPressed()
        assertTrue(b.isFinishing)
    }

    @Test
    fun `J10 Back on details resets the position and returns`() {
        // The position is read through the class rather than an instance, so it outlives the
        // activity. It is set to 5 only to show that Back resets it to 0.
        strict.bigModsSmokePos = 5
        nav.navigate(R.id.detailFragment)
        a.onBackPressed()
        assertEquals(0, strict.bigModsSmokePos)
        assertEquals("FirstFragment", nav.currentDestination!!.label)
        assertFalse(a.isFinishing)
    }
}
