/*
 * Carries one purchase record between Kotlin and a Capacitor JSObject: setGoogle fills it for a
 * Google purchase, toJson writes all six fields, and fromJson rebuilds an instance from those same
 * keys.
 */
package com.allalor.tenneriffe.commerce

import com.getcapacitor.JSObject

class TnrPurchaseData {
	var platform = ""
	var productID = ""
	var purchaseID = ""
	var packageName = ""
	var googlePurchaseToken = ""
	var appleReceiptData = ""

	/**
	 * Leaves appleReceiptData untouched, so it keeps its earlier value, which is empty on a fresh
	 * instance.
	 */
	fun setGoogle(productID: String, purchaseID: String, packageName: String, token: String) {
		this.platform = "Google"
		this.productID = productID
		this.purchaseID = purchaseID
		this.packageName = packageName
		this.googlePurchaseToken = token
	}

	fun toJson(): JSObject? {
		return JSObject().apply {
			put("platform", platform)
			put("productID", productID)
			put("purchaseID", purchaseID)
			put("packageName", packageName)
			put("googlePurchaseToken", googlePurchaseToken)
			put("appleReceiptData", appleReceiptData)
		}
	}

	companion object PurchaseDataJson {
		/**
		 * Any field whose getString returns null is stored as an empty string.
		 */
		fun fromJson(json: JSObject): TnrPurchaseData {
			return TnrPurchaseData().apply {
				platform = json.getString("platform") ?: ""
				productID = json.getString("productID") ?: ""
				purchaseID = json.getString("purchaseID") ?: ""
				packageName = json.getString("packageName") ?: ""
				googlePurchaseToken = json.getString("googlePurchaseToken") ?: ""
				appleReceiptData = json.getString("appleReceiptData") ?: ""
			}
		}
	}
}
