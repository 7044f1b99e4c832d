/*
 * Wraps the Play Billing client for a Capacitor plugin and turns each billing outcome into a named
 * event with a JSObject payload, sent through the notifyListeners function given to the
 * constructor. Callers run initialize first, which builds a client if none was injected and starts
 * the connection. They then call setProductList, whose asynchronous query fills productDetails and
 * emits one onProductDetails or onInvalidProductID per requested ID. Next, beginPurchase launches
 * the billing flow against the stored activity; results come back through onPurchasesUpdated, and
 * finishPurchase either consumes the purchase in debug mode or reports it finished. lastProductID
 * and lastPurchaseID carry the IDs from beginPurchase into failure events, whose callbacks do not
 * include them.
 */
package com.allalor.tenneriffe.commerce

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.getcapacitor.JSObject

class TnrCommerce(private val notifyListeners: (event: String, data: JSObject?) -> Unit) {
    /**
     * Public events
     * => onFinishedPurchase
     * => onInitializeComplete
     * => onCanceledPurchase
     * => onInitializeFailed
     * => onError
     * => onInvalidProductID
     * => onPurchaseSuccess
     * => onProductDetails
     */

    private var logTag = "TnrCommerce"
    /**
     * Set by initialize; purchaseProduct dereferences it with !!, so initialize must run before
     * any purchase is launched.
     */
    private var activity : AppCompatActivity? = null
    /**
     * Decides whether finishPurchase consumes the purchase or only reports it finished.
     */
    private var debug = false
    /**
     * Counts connection attempts, including reconnects from onBillingServiceDisconnected; nothing
     * resets it, so the limit covers the object's whole lifetime.
     */
    private var initCount = 0
    private val maxInit = 10

    private var billingParamBuilder = BillingFlowParamBuilder()
    /**
     * Null until initialize builds one, unless the secondary constructor injected it.
     */
    private var billingClient: BillingClient? = null
    /**
     * IDs in the order they were requested; onProductDetailsResponse walks this list, not the
     * returned details, to decide which events to emit.
     */
    private val productIdList = arrayListOf<String>()
    private val productDetails = arrayListOf<ProductDetails>()
    /**
     * Remembered by beginPurchase so that cancel and error events raised from the later purchase
     * callback can name the product and purchase.
     */
    private var lastProductID = ""
    private var lastPurchaseID = ""

    /**
     * With an injected client, initialize skips building one, so purchase results reach
     * onPurchasesUpdated only if that client was wired to it.
     */
    constructor(
        notifyListeners: (event: String, data: JSObject?) -> Unit,
        billingClient: BillingClient,
        billingFlowParamBuilder: BillingFlowParamBuilder
    ) : this(notifyListeners) {
        this.billingClient = billingClient
        billingParamBuilder = billingFlowParamBuilder
    }

    fun initialize(debug: Boolean, activity: AppCompatActivity) {
        this.debug = debug
        this.activity = activity
        // Builds the client only once; repeated initialize calls and reconnects reuse it with the
        // same purchase listener.
        if(billingClient == null) {
            // Create device client, listens to:
            billingClient = BillingClient.newBuilder(activity.applicationContext)
                .setListener(this::onPurchasesUpdated) // PurchasesUpdatedListener
                .enablePendingPurchases()
                .build()
        }
        // With maxInit at 10, the eleventh call returns here without connecting and without
        // emitting any event.
        if(initCount >= maxInit) {
            return
        }
        initCount++
        // Start the setup; a lost connection retries until maxInit attempts are used up.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.i(logTag, "Billing setup finished succesfully.")
                    onInitializeComplete()
                } else {
                    // On failure, onError is emitted first with the response details, then
                    // onInitializeFailed with the combined description.
                    val errorString = "Google Billing Init could not complete "+
                            BillingResponseCodeToStringConverter.convert(billingResult.responseCode)
                    val desc = "$errorString ${billingResult.debugMessage}"
                    Log.e(logTag, desc)
                    onError("Google Billing Init could not complete", mutableMapOf(
                        "context" to "onBillingSetupFinished",
                        "BillingResponseCode" to billingResult.responseCode.toString(),
                        "BillingResponseCode_str" to BillingResponseCodeToStringConverter.convert(billingResult.responseCode),
                        "debugMessage" to billingResult.debugMessage,
                    ))
                    onInitializeFailed(40002, desc)
                }
            }
            override fun onBillingServiceDisconnected() {
                // Reconnects with the same debug flag and activity; each retry uses up one of the
                // maxInit attempts.
                initialize(debug, activity)
            }
        })
    }

    // [Android] Call SetProductList()
    //      Provide all the product ids that you want to purchase. Ids without returned Product Details are reported through onInvalidProductID
    //      Purchase button should not be visible until you get the OnProductDetails event
    fun setProductList(productIDs: List<String>) {
        // Old details are dropped before the new query, so a beginPurchase made while the query is
        // pending reports "Product does not exist" instead of using stale details.
        this.productIdList.clear()
        this.productDetails.clear()

        productIDs.forEach {
            this.productIdList.add(it)
        }

        // If no client exists yet, the ?. call skips the query and no product events are sent.
        this.queryProductDetailsAsync()
    }

    private fun queryProductDetailsAsync() {
        // query the product details
        val pd = makeQueryProductDetailsParams()
        billingClient?.queryProductDetailsAsync(pd,this::onProductDetailsResponse)
    }

    /**
     * On OK, productDetails is replaced by the returned list, and each requested ID produces
     * exactly one event. For example, if a and b are requested but details come back only for a,
     * the result is onProductDetails(a) and then onInvalidProductID(b). Price and currency come
     * from the one-time offer, so they are null for products without one.
     */
    private fun onProductDetailsResponse(billingResult: BillingResult, dl: MutableList<ProductDetails>) =
        //all details have been queried
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            productDetails.clear()
            productDetails.addAll(dl)
            productIdList.forEach {
                val details = findProduct(it)
                if(details != null) {
                    val tnrProductDetails = TnrProductDetails()
                    tnrProductDetails.set(
                                it,
                                details.oneTimePurchaseOfferDetails?.formattedPrice,
                                details.oneTimePurchaseOfferDetails?.priceCurrencyCode,
                                details.description,
                                details.name
                    )
                    onProductDetails(tnrProductDetails)
                }
                else {
                    onInvalidProductID(it)
                }
            }
        }
        else {
            // On failure no per-ID events fire, and productDetails stays empty from the clear in
            // setProductList.
            onError("unable to process queried products.", mutableMapOf(
                "context" to "processReturnedProducts",
                "BillingResponseCode" to billingResult.responseCode.toString(),
                "BillingResponseCode_str" to BillingResponseCodeToStringConverter.convert(billingResult.responseCode),
                "debugMessage" to billingResult.debugMessage
            ))
        }

    /**
     * Every requested ID is queried as an in-app product type.
     */
    private fun makeQueryProductDetailsParams(): QueryProductDetailsParams {
        val productList = ArrayList<QueryProductDetailsParams.Product>()

        productIdList.forEach {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }

        return QueryProductDetailsParams.newBuilder()
            .setProductList(productList).build()
    }

    /**
     * Returns the first returned details whose productId matches, or null when Play returned none
     * for that ID.
     */
    private fun findProduct(productID: String) : ProductDetails? =
        productDetails.find {
            it.productId == productID
        }

    // [Android] call this function when the user wants to buy. Possibly after submitting a purchase id to your backend
    fun beginPurchase(productID: String, purchaseID: String) {
        // Stored before the lookup so that even the not-found branch and later purchase callbacks
        // report these IDs.
        lastProductID = productID
        lastPurchaseID =purchaseID
        val productDetails = findProduct(productID)
        if(productDetails != null) {
            purchaseProduct(productDetails, purchaseID)
        }
        else {
            // An ID with no queried details never opens the billing flow and is reported as a
            // cancel with reason "error".
            onCanceledPurchase(productID, purchaseID, "error", mutableMapOf(
                "context" to "Android beginPurchase",
                "explanation" to "Product does not exist"
            ))
        }
    }
    private fun purchaseProduct(productDetails: ProductDetails, purchaseID: String) {
        val params = arrayListOf<BillingFlowParams.ProductDetailsParams>()
        // One-time offers are sent without an offer token; otherwise the token of the first
        // subscription offer is used. If neither offer kind exists, the list is passed on empty.
        if(productDetails.oneTimePurchaseOfferDetails != null) {

            // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
            params.addAll(listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(productDetails)
                    .build()
            ))
        }
        else {
            val offerToken = productDetails.subscriptionOfferDetails?.first()
            if(offerToken != null) {
                params.addAll(listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken.offerToken)
                        .build()
                ))
            }
        }
        // The purchaseID goes into the account identifier, which onPurchasesUpdated reads back
        // from each purchase.
        val billingFlowParams = billingParamBuilder.createBillingFlowParams(params, purchaseID)
        billingClient?.launchBillingFlow(activity!!, billingFlowParams)
    }

    // NOTE: only on Android
    // The Listener that the system calls after every purchase. Note that this may be called when the user purchases outside the app, like in the Google Play store app.
    fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        // Built up front so every failure branch below reports the same response code, its string
        // form and the debug message.
        val data = mutableMapOf(
                "context" to "Android onPurchasesUpdated",
                "BillingResponseCode" to billingResult.responseCode.toString(),
                "BillingResponseCode_str" to BillingResponseCodeToStringConverter.convert(billingResult.responseCode),
                "explanation" to billingResult.debugMessage
            )
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with no purchase list is reported both as an error and as a cancel of
            // the last started purchase.
            if(purchaseList == null) {
                //  OK, but tys is unexpected
                val desc = "BillingResponseCode.OK but purchases are null."
                Log.w(logTag, desc)
                onError(desc, data)
                onCanceledPurchase(lastProductID, lastPurchaseID, "error", data)
            }
            else {
                // Emits one onPurchaseSuccess per product of each purchase. For example, two
                // purchases of one product each produce two events. The purchaseID falls back to
                // "" when the purchase carries no account identifiers.
                purchaseList.forEach { purchase ->
                    val purchaseID = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    purchase.products.forEach {productID ->
                        // send data up
                        val purchaseData = TnrPurchaseData()
                        purchaseData.setGoogle(
                                    productID,
                                    purchaseID,
                                    purchase.packageName,
                                    purchase.purchaseToken
                        )
                        onPurchaseSuccess(purchaseData)
                    }
                }
            }
        }
        else {
            // if purchase was cancelled by the user, then...
            val reason = if(billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) "usercanceled" else "error"
            // The callback carries no IDs on failure, so the values saved by beginPurchase are
            // used.
            onCanceledPurchase(lastProductID, lastPurchaseID, reason, data)
        }
    }

    // [Android] Finish : do fulfillment & consume in android debug mode
    //  1. you should fulfill the order using last purchase dta.
    //  2. If success, then call FinishPurchase, if that fails, then you should use purchaseData and try again later
    //
    //  In debug mode the purchase is consumed, so the same product can be bought again.
    fun finishPurchase(purchaseData: TnrPurchaseData) {
        // In debug mode the purchase is consumed and onFinishedPurchase fires only after the
        // consume succeeds; otherwise it is reported finished right away without consuming.
        if(debug) {
            consumePurchase(purchaseData.productID, purchaseData.purchaseID, purchaseData.googlePurchaseToken)
        }
        else {
            onFinishedPurchase(purchaseData.productID, purchaseData.purchaseID)
        }
    }

    private fun consumePurchase(productID: String, purchaseID: String, purchaseToken: String) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        // Captures productID and purchaseID in the closure, since the consume result gives back
        // only the billing result and the token.
        val listener = ConsumeResponseListener { billingResult, _ ->
            consumePurchaseListener(billingResult, productID, purchaseID)
        }

        billingClient?.consumeAsync(consumeParams, listener)
    }

    private fun consumePurchaseListener(billingResult: BillingResult, productID: String, purchaseID: String) {
        // A failed consume emits onError only, with no onFinishedPurchase, so the caller gets no
        // completion event for that purchase.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            onFinishedPurchase(productID, purchaseID)
        }
        else {
            onError("Consume purchase failed", mutableMapOf(
                "context" to "Android consumePurchaseListener",
                "BillingResponseCode" to billingResult.responseCode.toString(),
                "BillingResponseCode_str" to BillingResponseCodeToStringConverter.convert(billingResult.responseCode),
                "explanation" to billingResult.debugMessage
            ))
        }
    }

    private fun onInitializeComplete() {
        // The event is sent with no payload.
        notifyListeners.invoke("onInitializeComplete", null)
    }

    private fun onInitializeFailed(errorCode: Number, description: String) {
        val resultJson = JSObject()
        resultJson.put("errorCode", errorCode)
        resultJson.put("description", description)

        notifyListeners.invoke("onInitializeFailed", resultJson)
    }

    private fun onInvalidProductID(productID: String) {
        val resultJson = JSObject()
        resultJson.put("productID", productID)

        notifyListeners.invoke("onInvalidProductID", resultJson)
    }

    private fun onProductDetails(productDetails: TnrProductDetails) {
        notifyListeners.invoke("onProductDetails", productDetails.toJson())
    }

    /**
     * The payload is {productID, purchaseID, reason, data}, with the string map copied into a
     * nested "data" object.
     */
    private fun onCanceledPurchase(productID: String, purchaseID: String, reason: String, data: Map<String, String>) {
        val dataJson = JSObject()
        data.forEach {
            dataJson.put(it.key, it.value)
        }

        val resultJson = JSObject()
        resultJson.put("productID", productID)
        resultJson.put("purchaseID", purchaseID)
        resultJson.put("reason", reason)
        resultJson.put("data", dataJson)

        notifyListeners.invoke("onCanceledPurchase", resultJson)
    }

    private fun onError(description: String, data: Map<String, String>) {
        val dataJson = JSObject()
        data.forEach {
            dataJson.put(it.key, it.value)
        }

        val resultJson = JSObject()
        // The payload is {description, data}; put returns the same object, so the two calls chain.
        resultJson.put("description", description).put("data", dataJson)

        notifyListeners.invoke("onError", resultJson)
    }

    private fun onPurchaseSuccess(purchaseData: TnrPurchaseData) {
        notifyListeners.invoke("onPurchaseSuccess", purchaseData.toJson())
    }

    private fun onFinishedPurchase(productID: String, purchaseID: String) {
        val resultJson = JSObject()
        resultJson.put("productID", productID)
        resultJson.put("purchaseID", purchaseID)

        notifyListeners.invoke("onFinishedPurchase", resultJson)
    }
}
