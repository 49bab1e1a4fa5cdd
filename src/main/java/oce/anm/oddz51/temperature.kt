/*
 * Gates the app behind one subscription. On create it wires the click listeners and connects a
 * billing client. Once setup reports OK, it either forwards to the strict activity when a
 * purchased subscription exists, or hides the blocker and queries the product's price. Tapping the
 * animated view launches the purchase flow with the cached product details. A matching purchase is
 * stored and acknowledged, and an OK acknowledgement also forwards to strict.
 */
package oce.anm.oddz51

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import pl.droidsonroids.gif.GifImageView

class temperature : AppCompatActivity(),View.OnClickListener,PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {
    /**
     * Used for both the price query and the owned-purchase lookup, so both look at the same
     * product type.
     */
    private val skuType = "subs"
    private val myCoolIdentifier = "evangelion"
    /**
     * Stays null until the price query returns the matching product, and continueButtonClicked
     * relies on that null.
     */
    private var myFirstSku : SkuDetails? = null
    /**
     * Set by checkPurchasesList just before onPurchasesUpdated reads its token, so the non-null
     * assertion there holds.
     */
    private var myPurchase : Purchase? = null
    lateinit var myFirstBilling : BillingClient
    private var OK = BillingClient.BillingResponseCode.OK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_page)
        setupListeners()
        setupBillingClient()
    }

    private fun setupBillingClient() {
        myFirstBilling = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // Setup is asynchronous, and every query below runs only from this callback. On a non-OK
        // result neither branch runs, so the blocker stays visible.
        myFirstBilling.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (checkBillingResult(billingResult)){
                    if (checkPreviousTransactions()){
                        startSplashActivity()
                    }
                    else showBillingPage()
                }
            }
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun showBillingPage() {
        // The blocker covers the page until ownership is known, so an owner never sees the
        // paywall.
        findViewById<FrameLayout>(R.id.blocker).visibility = View.GONE
        updatePrices()
    }

    private fun updatePrices() {
        myFirstBilling.querySkuDetailsAsync(SkuDetailsParams
                .newBuilder()
                .setType(skuType)
                .setSkusList(listOf(myCoolIdentifier))
                .build(), object :SkuDetailsResponseListener{
            override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
            ) {
                if (checkBillingResult(billingResult) && skuDetailsList != null){
                    for (i in skuDetailsList){
                        if (i.sku == myCoolIdentifier){
                            myFirstSku = i
                            // The store's formatted price replaces each literal "25.99$" in the
                            // disclaimer text. A string without that literal is shown unchanged.
                            findViewById<TextView>(R.id.main_disclaimer_text_view).text  = resources.getString(R
                                    .string.primary_billing_disclaimer_text).replace("25.99$",myFirstSku!!.price)
                            findViewById<TextView>(R.id.sec_disclaimer_text_view).text  = resources.getString(R
                                    .string.sec_billing_disclaimer_text).replace("25.99$",myFirstSku!!.price)
                        }
                    }
                }
            }
        })
    }

    private fun checkPreviousTransactions(): Boolean {
        // Reads the client's cached purchases synchronously, and a null list counts as not
        // subscribed.
        val task = myFirstBilling.queryPurchases(skuType)
        task.purchasesList?.let {
            for (i in it ){
                // A pending purchase does not count, because only the PURCHASED state unlocks.
                if (i.sku == myCoolIdentifier && i.purchaseState == Purchase.PurchaseState.PURCHASED) return true
            }
        }
        return false
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.privacy_policy_text).setOnClickListener(this)
        findViewById<TextView>(R.id.terms_of_use_text).setOnClickListener(this)
        findViewById<GifImageView>(R.id.animated_text).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.privacy_policy_text -> privacyPolicyClick()
            R.id.terms_of_use_text -> termOfUseClick()
            R.id.animated_text -> continueButtonClicked()
        }
    }

    private fun continueButtonClicked() {
        // Before the price query has returned a product, a tap only shows a toast.
        myFirstSku?.let {
            launchBill()
        }?: showToast(resources.getString(R.string.my_sku_is_empty))

    }

    private fun showToast(s: String) {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show()
    }

    private fun launchBill() {
        myFirstBilling.launchBillingFlow(this@temperature, BillingFlowParams
                .newBuilder()
                .setSkuDetails(myFirstSku!!)
                .build())
    }

    private fun termOfUseClick() {
        openBrowser(Uri.parse(resources.getString(R.string.terms_ouf_use_link)))
    }

    private fun openBrowser(link: Uri?) {
        startActivity(Intent(Intent.ACTION_VIEW, link))
    }

    private fun privacyPolicyClick() {
        openBrowser(Uri.parse(resources.getString(R.string.privacy_policy_link)))
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchase: MutableList<Purchase>?) {
        // A cancelled, failed or pending purchase falls through with nothing done. Otherwise this
        // activity receives the acknowledgement result.
        if (checkBillingResult(billingResult) && checkPurchasesList(purchase)){
            myFirstBilling.acknowledgePurchase(AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(myPurchase!!.purchaseToken)
                    .build(),this)
        }
    }

    private fun checkPurchasesList(purchase: MutableList<Purchase>?): Boolean {
        purchase?.let {
            for (i in it){
                // The first purchased match wins, and later duplicates are ignored.
                if (i.sku == myCoolIdentifier && i.purchaseState == Purchase.PurchaseState.PURCHASED){
                    myPurchase = i
                    return true
                }
            }
        }
        return false
    }

    private fun checkBillingResult(billingResult: BillingResult): Boolean {
        return billingResult.responseCode == OK
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // Forwarding waits for a successful acknowledgement, so a failed one leaves the user on
        // the paywall.
        if (checkBillingResult(billingResult)) startSplashActivity()
    }

    private fun startSplashActivity() {
        startActivity(Intent(this,strict::class.java))
        // Finishing removes the paywall from the back stack.
        finish()
    }

    private fun displayVideo() {
        // Plays a raw resource packaged with the app, addressed by package name and resource id.
        val uri = Uri.parse("android.resource://" + this.packageName + "/" + R.raw.first )
        findViewById<VideoView>(R.id.video).setVideoURI(uri)
        findViewById<VideoView>(R.id.video).setOnPreparedListener {
            // Looping is set on the MediaPlayer handed to the prepared callback.
            it.isLooping = true
        }
        findViewById<VideoView>(R.id.video).start()
    }
    override fun onResume() {
        super.onResume()
        // Starting playback here restarts the video each time the activity returns to the
        // foreground, e.g. after the browser.
        displayVideo()
    }
}
