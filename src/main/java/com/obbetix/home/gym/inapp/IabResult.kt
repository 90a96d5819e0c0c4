package com.obbetix.home.gym.inapp

/**
 * The outcome of a billing operation: response is the store's response code, 0 for success, or a
 * negative code of IabHelper's own.
 */
class IabResult(val response: Int, val message: String) {

    val isSuccess: Boolean get() = response == 0

    val isFailure: Boolean get() = !isSuccess

    override fun toString() = "IabResult: $message (response: $response)"
}
