/*
 * Drives the TnrCommerce plugin two ways: through MainActivity's bridge, backed by the
 * BillingClient under stubs, and directly, by building TnrCommerce around a ScriptedClient that
 * answers with fixed codes. Both routes put every event into the same events list in arrival
 * order, and bridge resolutions go to resolved as method and data text, so tests compare whole
 * sequences. BillingClient's catalogue and paid flag are static, so start must fill them before
 * the activity is built and reset must clear them after each test to keep tests independent.
 */
package com.allalor.tenneriffe.commerce

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.galvotia.shascension.MainActivity
import com.getcapacitor.BridgeActivity
import com.getcapacitor.JSObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TnrCommercePluginTest {
    private val events = mutableListOf<Pair<String, JSObject?>>()
    /**
     * An entry reads like "Initialize null" when the plugin resolves with no data.
     */
    private val resolved = mutableListOf<String>()
    private lateinit var activity: MainActivity

    /** A billing client that answers with the codes a test gives it. */
    private class ScriptedClient(
        val setup: Int = BillingResponseCode.OK,
        val disconnects: Boolean = false,
        val query: Int = BillingResponseCode.OK,
        val consume: Int = BillingResponseCode.OK,
    ) : BillingClient(null) {
        /**
         * Counts every startConnection call, including any the plugin makes again from the
         * disconnect callback.
         */
        var connections = 0

        /**
         * The listener runs before startConnection returns, so the plugin's reaction happens
         * inside the same call and a test can assert right after it.
         */
        override fun startConnection(listener: BillingClientStateListener) {
            connections++
            if (disconnects) listener.onBillingServiceDisconnected()
            else listener.onBillingSetupFinished(BillingResult(setup, "setup answer"))
        }

        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
            listener.onProductDetailsResponse(BillingResult(query, "query answer"), mutableListOf())

        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
            listener.onConsumeResponse(BillingResult(consume, "consume answer"), "")
    }

    @Before
    fun start() {
        // Gems is listed first; the product-list test asks for coins first to show that the reply
        // follows the request, not this order.
        BillingClient.catalogue.add(ProductDetails("gems", "Gem pouch", "Twenty gems", "€1,99", "EUR"))
        BillingClient.catalogue.add(ProductDetails("coins", "Coin sack", "Fifty coins", "€0,99", "EUR"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This WebApp is how bridge resolutions and events reach the two lists.
        activity.setWebApp(object : BridgeActivity.WebApp {
            override fun resolved(plugin: String, method: String, data: JSObject?) {
                resolved.add("$method $data")
            }

            override fun event(plugin: String, eventName: String, data: JSObject?) {
                events.add(eventName to data)
            }
        })
    }

    @After
    fun reset() {
        // Without this, the next test would start with this test's products and could still get
        // paid purchases.
        BillingClient.catalogue.clear()
        BillingClient.answerPaid(false)
    }

    private fun call(method: String, options: String = "{}") = activity.call("TnrCommerce", method, JSObject(options))

    private fun names() = events.map { it.first }

    /**
     * Gives the data of the newest event with that name; it throws if there is none, and !! throws
     * if that event came with null data.
     */
    private fun last(name: String) = events.last { it.first == name }.second!!

    /**
     * Skips the bridge: nothing reaches resolved, and the plugin is not initialized until the test
     * calls initialize itself.
     */
    private fun scripted(client: ScriptedClient) =
        TnrCommerce({ event, data -> events.add(event to data) }, client, BillingFlowParamBuilder())

    @Test
    fun initializeCompletesWithNullData() {
        call("Initialize")
        // Without debug, Initialize sends a single onInitializeComplete carrying null data and
        // resolves with null.
        assertEquals(listOf("onInitializeComplete" to null), events)
        assertEquals(listOf("Initialize null"), resolved)
    }

    @Test
    fun failedSetupReportsErrorThenInitializeFailed() {
        scripted(ScriptedClient(setup = BillingResponseCode.BILLING_UNAVAILABLE)).initialize(false, activity)
        // onError must come first, and its data names the code as BILLING_UNAVAILABLE, the text
        // the converter gives for it.
        assertEquals(listOf("onError", "onInitializeFailed"), names())
        assertEquals("BILLING_UNAVAILABLE", last("onError").getJSONObject("data").getString("BillingResponseCode_str"))
        assertEquals(40002, last("onInitializeFailed").getInt("errorCode"))
        assertTrue(last("onInitializeFailed").getString("description").contains("BILLING_UNAVAILABLE"))
    }

    @Test
    fun lostConnectionReconnectsTenTimesInAll() {
        val client = ScriptedClient(disconnects = true)
        val commerce = scripted(client)
        commerce.initialize(false, activity)
        commerce.initialize(false, activity)
        // Two initialize calls against a service that always disconnects make ten startConnection
        // calls in all, pinning the plugin's total number of attempts.
        assertEquals(10, client.connections)
    }

    @Test
    fun productListGivesDetailsInRequestOrderAndInvalidIds() {
        call("Initialize")
        call("SetProductList", """{"productIDs": ["coins", "runes", "gems"]}""")
        // Asked for coins, runes, gems while the catalogue holds gems then coins, the events
        // follow the request: coins' details, then runes as invalid since no product has that id,
        // then gems' details.
        assertEquals(listOf("onInitializeComplete", "onProductDetails", "onInvalidProductID", "onProductDetails"), names())
        // Compared as text, so the key order of the details object is part of the check.
        assertEquals(
            """{"productID":"coins","formattedPrice":"€0,99","currencyCode":"EUR","description":"Fifty coins","name":"Coin sack"}""",
            events[1].second.toString())
        assertEquals("runes", events[2].second!!.getString("productID"))
        assertEquals("gems", events[3].second!!.getString("productID"))
        assertEquals("SetProductList null", resolved.last())
    }

    @Test
    fun failedQueryGivesError() {
        val commerce = scripted(ScriptedClient(query = BillingResponseCode.SERVICE_UNAVAILABLE))
        commerce.initialize(false, activity)
        commerce.setProductList(listOf("gems"))
        // A query answered with SERVICE_UNAVAILABLE ends in onError with this fixed description,
        // and no product event follows it.
        assertEquals("unable to process queried products.", last("onError").getString("description"))
        assertEquals("onError", names().last())
    }

    @Test
    fun emptyProductListKeepsEarlierProducts() {
        call("Initialize")
        call("SetProductList", """{"productIDs": ["gems"]}""")
        val before = events.size
        call("SetProductList", """{"productIDs": []}""")
        assertEquals(before, events.size)
        assertEquals("SetProductList null", resolved.last())
        call("BeginPurchase", """{"productID": "gems", "purchaseID": "order-1"}""")
        // The reason usercanceled, not error, shows that gems is still a known product after the
        // empty list.
        assertEquals("usercanceled", last("onCanceledPurchase").getString("reason"))
    }

    @Test
    fun unpaidPurchaseIsCanceledByTheUser() {
        call("Initialize")
        call("SetProductList", """{"productIDs": ["gems"]}""")
        call("BeginPurchase", """{"productID": "gems", "purchaseID": "order-1"}""")
        // BillingClient's paid flag is off, so the billing flow answers USER_CANCELED and the
        // plugin reports a user cancel carrying the caller's product and purchase ids.
        val canceled = last("onCanceledPurchase")
        assertEquals("gems", canceled.getString("productID"))
        assertEquals("order-1", canceled.getString("purchaseID"))
        assertEquals("usercanceled", canceled.getString("reason"))
        assertEquals("BeginPurchase null", resolved.last())
    }

    @Test
    fun unknownProductIsCanceledWithError() {
        call("Initialize")
        call("BeginPurchase", """{"productID": "runes", "purchaseID": "order-1"}""")
        // A product that was never listed gives reason error and this explanation in data.
        assertEquals("error", last("onCanceledPurchase").getString("reason"))
        assertEquals("Product does not exist", last("onCanceledPurchase").getJSONObject("data").getString("explanation"))
    }

    @Test
    fun paidPurchaseSucceedsAndIsConsumedOnceInDebugMode() {
        // Set before Initialize so the billing flow below ends in a paid purchase with a fresh
        // token; debug mode is what makes FinishPurchase consume that token.
        BillingClient.answerPaid(true)
        call("Initialize", """{"debug": true}""")
        call("SetProductList", """{"productIDs": ["gems"]}""")
        call("BeginPurchase", """{"productID": "gems", "purchaseID": "order-7"}""")
        val purchase = last("onPurchaseSuccess")
        assertEquals("gems", purchase.getString("productID"))
        assertEquals("order-7", purchase.getString("purchaseID"))
        assertEquals("com.galvotia.shascension", purchase.getString("packageName"))
        assertTrue(purchase.getString("googlePurchaseToken").isNotEmpty())

        // The whole onPurchaseSuccess data goes back as purchaseData, so its token reaches the
        // consume call.
        val finish = JSObject().put("purchaseData", purchase)
        call("FinishPurchase", finish.toString())
        assertEquals("""{"productID":"gems","purchaseID":"order-7"}""", last("onFinishedPurchase").toString())

        // The token is consumed, so a second finish fails and sends no onFinishedPurchase.
        call("FinishPurchase", finish.toString())
        // The second consume answers ITEM_NOT_OWNED, because BillingClient removed that token on
        // the first one.
        assertEquals(listOf("onError"), names().takeLast(1))
        assertEquals("Consume purchase failed", last("onError").getString("description"))
        assertEquals(1, names().count { it == "onFinishedPurchase" })
    }

    @Test
    fun purchaseUpdatesThatFailOrCarryNothing() {
        // The cancel further down still carries order-2, so the id given here outlives the events
        // it caused, which are cleared so only the update events are counted.
        val commerce = scripted(ScriptedClient())
        commerce.beginPurchase("gems", "order-2")
        events.clear()
        // ITEM_ALREADY_OWNED with no purchases gives only a cancel with reason error, and no
        // onError.
        commerce.onPurchasesUpdated(BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, ""), null)
        assertEquals(listOf("onCanceledPurchase"), names())
        assertEquals("error", last("onCanceledPurchase").getString("reason"))
        events.clear()
        // OK with a null purchase list is treated as a fault: onError first, then a cancel.
        commerce.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), null)
        assertEquals(listOf("onError", "onCanceledPurchase"), names())
        assertEquals("order-2", last("onCanceledPurchase").getString("purchaseID"))
    }

    @Test
    fun finishOutsideDebugModeFinishesAtOnce() {
        call("Initialize")
        // Outside debug mode no token is needed: FinishPurchase echoes the product and purchase
        // ids at once.
        call("FinishPurchase", """{"purchaseData": {"productID": "gems", "purchaseID": "order-3"}}""")
        assertEquals("""{"productID":"gems","purchaseID":"order-3"}""", last("onFinishedPurchase").toString())
    }

    @Test
    fun platformIsGoogle() {
        call("GetPlatform")
        assertEquals(listOf("GetPlatform {\"value\":\"Google\"}"), resolved)
    }

    @Test
    fun methodThatThrowsGivesErrorAndNoResolve() {
        // Without productIDs or purchaseData each method throws; the throw becomes an onError
        // naming the method, with the exception's message in data, and nothing is resolved.
        call("SetProductList")
        call("FinishPurchase")
        assertEquals(listOf("onError", "onError"), names())
        assertEquals("Error during method call SetProductList", events[0].second!!.getString("description"))
        assertEquals("Error during method call FinishPurchase", events[1].second!!.getString("description"))
        assertTrue(events[0].second!!.getJSONObject("data").getString("message").contains("getArray"))
        assertEquals(listOf<String>(), resolved)
    }
}
