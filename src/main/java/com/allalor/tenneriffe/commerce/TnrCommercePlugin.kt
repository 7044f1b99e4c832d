/*
 * Exposes TnrCommerce to JavaScript as the Capacitor plugin "TnrCommerce". Each plugin method
 * reads its arguments from the PluginCall, forwards them to impl and resolves the call with null
 * at once; real outcomes arrive later as events. Exceptions thrown while handling a call are
 * turned into onError events through notificationFunction. By default both impl and
 * notificationFunction forward to the plugin's own notifyListeners, and the secondary constructors
 * replace them.
 */
package com.allalor.tenneriffe.commerce

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "TnrCommerce")
class TnrCommercePlugin() : Plugin() {
    /**
     * The default implementation sends its events through this plugin's notifyListeners.
     */
    private var impl : TnrCommerce = TnrCommerce { event: String, data: JSObject?
        -> notifyListeners(event, data)
    }
    private var notificationFunction : (event: String, data: JSObject?) -> Unit = { event: String, data: JSObject?
        -> notifyListeners(event, data)
    }

    // Overloads for putting in a mocked implementation
    constructor(impl: TnrCommerce): this() {
        this.impl = impl
    }
    constructor(impl: TnrCommerce, notificationFunction : (event: String, data: JSObject?) -> Unit): this() {
        this.impl = impl
        this.notificationFunction = notificationFunction
    }

    @PluginMethod
    fun Initialize(call: PluginCall) {
        try {
            // A missing debug flag means production behaviour, where finishPurchase does not
            // consume.
            val debug = call.getBoolean("debug") ?: false
            impl.initialize(debug, activity)
            // Resolves before the connection completes; the outcome arrives as
            // onInitializeComplete or onInitializeFailed.
            call.resolve(null)
        }
        catch(e: Exception) {
            onException("Initialize", e)
        }
    }

    @PluginMethod
    fun SetProductList(call: PluginCall) {
        try {
            // A missing productIDs array throws here and is reported through onException.
            val productIDs = call.getArray("productIDs").toList<String>()
            // An empty list is ignored, so the previous product list and its details stay in
            // place.
            if(productIDs.isNotEmpty()) {
                impl.setProductList(productIDs)
            }
            call.resolve(null)
        }
        catch(e: Exception) {
            onException("SetProductList", e)
        }
    }

    @PluginMethod
    fun BeginPurchase(call: PluginCall) {
        try {
            // Missing IDs become "", which finds no product and leads to onCanceledPurchase.
            val productID = call.getString("productID") ?: ""
            val purchaseID = call.getString("purchaseID") ?: ""
            impl.beginPurchase(productID, purchaseID)
            call.resolve(null)
        }
        catch(e: Exception) {
            onException("BeginPurchase", e)
        }
    }

    @PluginMethod
    fun FinishPurchase(call: PluginCall) {
        try {
            val data = call.getObject("purchaseData")
            // Rebuilds the purchase data from the JSON object the caller passed in, which is
            // expected to come from an onPurchaseSuccess event.
            val purchaseData = TnrPurchaseData.PurchaseDataJson.fromJson(data)
            impl.finishPurchase(purchaseData)
            call.resolve(null)
        }
        catch(e: Exception) {
            onException("FinishPurchase", e)
        }
    }

    @PluginMethod
    fun GetPlatform(call: PluginCall) {
        try {
            val result = JSObject()
            result.put("value", "Google")
            call.resolve(result)
        }
        catch(e: Exception) {
            onException("GetPlatform", e)
        }
    }

    /**
     * Wraps the exception's message, stack trace and cause into an onError event named after the
     * failing method.
     */
    private fun onException(method: String, e: Exception) {
        val data = JSObject()
        data.put("message", e.message)
        data.put("localizedMessage", e.localizedMessage)
        data.put("stackTrace", e.stackTrace)
        data.put("cause", e.cause)
        val callResult = JSObject()
        callResult.put("description", "Error during method call $method")
            .put("data", data)
        notificationFunction.invoke("onError", callResult)
    }

}
