/*
 * Holds one product's listing fields as non-null strings and converts them to a Capacitor JSObject
 * whose keys match the property names.
 */
package com.allalor.tenneriffe.commerce

import com.getcapacitor.JSObject

class TnrProductDetails {
	var productID: String = ""
	var formattedPrice: String = ""
	var currencyCode: String = ""
	var description: String = ""
	var name: String = ""


	/**
	 * Each null argument is stored as an empty string, so toJson never writes null.
	 */
	fun set(productID: String?, formattedPrice: String?, currencyCode: String?, description: String?, name: String?) {
		this.productID = productID ?: ""
		this.formattedPrice = formattedPrice ?: ""
		this.currencyCode = currencyCode ?: ""
		this.description = description ?: ""
		this.name = name ?: ""
	}

	fun toJson(): JSObject {
		val rc = JSObject()
		rc.put("productID", productID)
		rc.put("formattedPrice", formattedPrice)
		rc.put("currencyCode", currencyCode)
		rc.put("description", description)
		rc.put("name", name)
		return rc
	}
}
