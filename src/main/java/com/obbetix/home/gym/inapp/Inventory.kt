package com.obbetix.home.gym.inapp

/**
 * The purchases the user owns, by sku.
 */
class Inventory {

    val purchases = HashMap<String, Purchase>()

    fun getPurchase(sku: String): Purchase? = purchases[sku]
}
