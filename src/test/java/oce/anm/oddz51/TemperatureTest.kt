/*
 * Tests the temperature subscription screen with Robolectric against BillingClient's static store
 * and purchase lists. Before each test both lists are emptied and the evangelion subscription is
 * listed. Each test then fills the lists and opens a fresh activity, whose setup has already made
 * its billing queries, so an owned subscription moves on at once. Clicks are the input; the
 * intents queued on the activity's shadow and its finishing state are the output.
 */
package oce.anm.oddz51

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class TemperatureTest {
    @Before
    fun store() {
        // Both lists are static and survive between tests, so they must be emptied before each
        // one.
        BillingClient.store.clear()
        BillingClient.purchases.clear()
        BillingClient.store += SkuDetails("evangelion", "subs", "4.99 €")
    }

    private fun open() = Robolectric.buildActivity(temperature::class.java).setup().get()
    private fun temperature.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Each read removes the intent it returns, so a second read gives the next started activity,
     * or null.
     */
    private val temperature.next: Intent? get() = shadowOf(this).nextStartedActivity

    private fun assertOpensMainScreen(a: temperature) {
        assertEquals(strict::class.java.name, a.next!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun `J1 shows the page with the store's price in both disclaimers`() {
        val a = open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.blocker).visibility)
        for (id in listOf(R.id.main_disclaimer_text_view, R.id.sec_disclaimer_text_view)) {
            val text = a.findViewById<TextView>(id).text.toString()
            // The text is the failure message, so a failing check shows the whole disclaimer.
            assertTrue(text, "4.99 €" in text && "25.99$" !in text)
        }
    }

    @Test
    fun `J2 Continue launches an unpaid flow, or without a product shows a toast`() {
        val a = open()
        // No payNextFlow was called, so the flow is cancelled: no toast, no purchase, and the
        // activity stays open.
        a.click(R.id.animated_text)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(BillingClient.purchases.isEmpty())
        assertNull(a.next)
        assertFalse(a.isFinishing)

        // The store is emptied only after a was opened, so just b's setup query finds no product.
        BillingClient.store.clear()
        val b = open()
        b.click(R.id.animated_text)
        assertEquals(b.getString(R.string.my_sku_is_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `J3 a paid flow is acknowledged and opens the main screen`() {
        val a = open()
        // This must come before the click. The flag is used up by a single flow.
        BillingClient.payNextFlow()
        a.click(R.id.animated_text)
        // single() also fails if more than one purchase was recorded.
        assertEquals("evangelion", BillingClient.purchases.single().sku)
        assertOpensMainScreen(a)
    }

    @Test
    fun `J4 an owned subscription goes straight to the main screen`() {
        // The purchase is added before open, so the purchase query made during setup finds it.
        BillingClient.purchases += Purchase("evangelion", "subs", "token")
        assertOpensMainScreen(open())
    }

    @Test
    fun `J5 the links open in a browser`() {
        val a = open()
        for ((id, link) in listOf(R.id.privacy_policy_text to R.string.privacy_policy_link,
                R.id.terms_of_use_text to R.string.terms_ouf_use_link)) {
            a.click(id)
            val intent = a.next!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(a.getString(link), intent.dataString)
        }
    }

    @Test
    fun `J6 the video plays raw first in a loop`() {
        val video = shadowOf(open().findViewById<VideoView>(R.id.video))
        // Only the suffix is checked, the raw resource id, and not the rest of the URI.
        assertTrue(video.videoURIString.endsWith("/${R.raw.first}"))
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        val player = MediaPlayer()
        // The prepared listener is fired with a new player to show that it turns looping on.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
    }

    @Test
    fun `only an owned, acknowledged evangelion opens the main screen`() {
        // Each fails one condition: a pending state, another sku, or the inapp type, which a subs
        // query leaves out.
        BillingClient.purchases += Purchase("evangelion", "subs", "pending", Purchase.PurchaseState.PENDING)
        BillingClient.purchases += Purchase("other", "subs", "other")
        BillingClient.purchases += Purchase("evangelion", "inapp", "inapp")
        val a = open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.blocker).visibility)
        val ok = BillingResult(BillingClient.BillingResponseCode.OK)
        // The activity is called directly with OK. The other sku is ignored, and acknowledging
        // evangelion's unknown token gives ERROR because the token is in no purchase, so nothing
        // opens.
        a.onPurchasesUpdated(ok, mutableListOf(Purchase("other", "subs", "other")))
        a.onPurchasesUpdated(ok, mutableListOf(Purchase("evangelion", "subs", "unknown token")))
        assertNull(a.next)
        assertFalse(a.isFinishing)
    }
}
