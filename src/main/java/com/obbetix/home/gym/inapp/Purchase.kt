package com.obbetix.home.gym.inapp

import org.json.JSONObject

/**
 * A purchase as the store describes it: originalJson is its purchase data.
 */
class Purchase(val originalJson: String) {

    private val json = JSONObject(originalJson)
    val sku: String = json.optString("productId")
    val token: String = json.optString("purchaseToken")

    /** Whether the purchase data says purchased (purchaseState 0). */
    fun verify(): Boolean = json.optString("purchaseState") == "0"

    override fun toString() = "Purchase: $originalJson"
}
