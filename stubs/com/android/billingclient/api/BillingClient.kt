// Stand-in for Google Play Billing's v3 client (not served here), with only the members the app
// calls. Its store is the products that the caller puts in `store`; a flow is unpaid (USER_CANCELED)
// unless a test has called `payNextFlow()`, and only then is a purchase recorded.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.UUID

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val type: String, val price: String)

class Purchase(val sku: String, val type: String, val purchaseToken: String, val purchaseState: Int = PurchaseState.PURCHASED) {
    object PurchaseState { const val PURCHASED = 1; const val PENDING = 2 }
    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchase: MutableList<Purchase>?) }

interface SkuDetailsResponseListener { fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) }

interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(billingResult: BillingResult) }

class SkuDetailsParams {
    var type = ""
    var skus = listOf<String>()
    fun setType(type: String) = apply { this.type = type }
    fun setSkusList(skus: List<String>) = apply { this.skus = skus }
    fun build() = this
    companion object { fun newBuilder() = SkuDetailsParams() }
}

class BillingFlowParams {
    lateinit var skuDetails: SkuDetails
    fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
    fun build() = this
    companion object { fun newBuilder() = BillingFlowParams() }
}

class AcknowledgePurchaseParams {
    var purchaseToken = ""
    fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
    fun build() = this
    companion object { fun newBuilder() = AcknowledgePurchaseParams() }
}

/**
 * This class is its own builder, and newBuilder returns a client; the real newBuilder returns a
 * separate BillingClient.Builder.
 */
class BillingClient {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val ERROR = 6 }

    private lateinit var listener: PurchasesUpdatedListener
    fun enablePendingPurchases() = this
    fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
    fun build() = this

    /**
     * The listener is called with OK before this returns, whereas the real client connects to the
     * Play service and answers later.
     */
    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK),
            store.filter { it.type == params.type && it.sku in params.skus }.toMutableList())

    fun queryPurchases(type: String) =
        Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), purchases.filter { it.type == type })

    /**
     * The outcome goes to the listener before this returns, and an unpaid flow returns
     * USER_CANCELED itself. The real client returns OK once its purchase screen opens and reports
     * cancellation only through the listener.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!paid) return BillingResult(BillingResponseCode.USER_CANCELED)
            .also { listener.onPurchasesUpdated(it, null) }
        paid = false
        val purchase = Purchase(params.skuDetails.sku, params.skuDetails.type, UUID.randomUUID().toString())
        purchases += purchase
        return BillingResult(BillingResponseCode.OK).also { listener.onPurchasesUpdated(it, mutableListOf(purchase)) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(BillingResult(
            if (purchases.any { it.purchaseToken == params.purchaseToken }) BillingResponseCode.OK else BillingResponseCode.ERROR))

    companion object {
        val store = mutableListOf<SkuDetails>()
        val purchases = mutableListOf<Purchase>()
        private var paid = false

        // For tests only: the next billing flow is paid.
        fun payNextFlow() { paid = true }

        fun newBuilder(context: Context) = BillingClient()
    }
}
