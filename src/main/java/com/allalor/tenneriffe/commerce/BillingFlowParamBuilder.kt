/*
 * Builds the billing flow parameters for a purchase, putting the given purchase ID into the
 * account identifier field that is later read back from purchases.
 */
package com.allalor.tenneriffe.commerce

import com.android.billingclient.api.BillingFlowParams

class BillingFlowParamBuilder {

    fun createBillingFlowParams(productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>, purchaseID: String): BillingFlowParams {
        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(purchaseID)
            .build()
    }
}
