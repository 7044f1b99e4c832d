/*
 * Gives readable names to Play Billing response codes for log text and error events; it is a
 * stateless singleton whose one function depends on its argument alone.
 */
package com.allalor.tenneriffe.commerce

import com.android.billingclient.api.BillingClient.BillingResponseCode

object BillingResponseCodeToStringConverter {

    /**
     * The name of a Play Billing response code; a code that has no name gives a text with its number.
     */
    fun convert(code: Int): String = when (code) {
        // Each branch compares against the linked library's constant, so a name follows whatever
        // value that library gives it; an unlisted number such as 99 falls to the else branch and
        // comes out as UNKNOWN_RESPONSE_CODE(99).
        BillingResponseCode.OK -> "OK"
        BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingResponseCode.ERROR -> "ERROR"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
        BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
        else -> "UNKNOWN_RESPONSE_CODE($code)"
    }
}
