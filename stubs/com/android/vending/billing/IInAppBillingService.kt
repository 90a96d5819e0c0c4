// Stand-in: the Play store's in-app billing service interface (API 3), which no served package
// holds. Only the calls that the app makes; Stub serves a binder in this process (no cross-process
// proxy), which is all that the Robolectric host binds.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {

    /** 0 when the store sells items of type to packageName. */
    fun isBillingSupported(apiVersion: Int, packageName: String, type: String): Int

    /** RESPONSE_CODE, and BUY_INTENT (a PendingIntent) when it is 0. */
    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle

    /** RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST, the owned purchases' data as JSON. */
    fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle

    /** 0 when the purchase with purchaseToken was owned and is consumed. */
    fun consumePurchase(apiVersion: Int, packageName: String, purchaseToken: String): Int

    abstract class Stub : Binder(), IInAppBillingService {

        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

            fun asInterface(binder: IBinder?): IInAppBillingService? =
                binder?.queryLocalInterface(DESCRIPTOR) as IInAppBillingService?
        }
    }
}
