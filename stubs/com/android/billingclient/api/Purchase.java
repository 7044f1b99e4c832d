// Stand-in for Google Play Billing's Purchase: one product bought under an obfuscated account id.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final AccountIdentifiers accountIdentifiers;
    private final String packageName;
    private final String purchaseToken;

    Purchase(String productId, String obfuscatedAccountId, String packageName, String purchaseToken) {
        this.productId = productId;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
