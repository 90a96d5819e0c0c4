// Stand-in for the store's billing service, bound by the start and the tests in its place. It
// answers unpaid: billing is supported, nothing is owned, a purchase request is not paid (response
// 1) and a consume of something not owned is refused (8). Only a test's own call to own() makes it
// report an owned item; then a new purchase of it answers 7 (already owned).
package com.android.vending.billing

import android.os.Bundle

class StandInBillingService : IInAppBillingService.Stub() {

    private val owned = LinkedHashMap<String, String>()

    /** For tests only: the store reports sku as bought (purchaseState 0). */
    fun own(sku: String) {
        owned[sku] = "{\"productId\":\"$sku\",\"purchaseState\":0,\"purchaseToken\":\"token-$sku\"}"
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = 0

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle {
        val bundle = Bundle()
        bundle.putInt("RESPONSE_CODE", if (sku in owned) 7 else 1)
        return bundle
    }

    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle {
        val bundle = Bundle()
        bundle.putInt("RESPONSE_CODE", 0)
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.values))
        return bundle
    }

    override fun consumePurchase(apiVersion: Int, packageName: String, purchaseToken: String): Int {
        val sku = owned.keys.firstOrNull { "token-$it" == purchaseToken } ?: return 8
        owned.remove(sku)
        return 0
    }
}
