/*
 * Wraps the store's in-app billing service, version 3: startSetup binds it, and the other calls
 * use the bound service. flagStartAsync and flagEndAsync share asyncInProgress, so only one
 * operation runs at a time and a second one throws. Inventory queries and consumes call the
 * service on the caller's thread, then post the result to the main thread, where the flag is
 * cleared. The purchase flow keeps the flag set until handleActivityResult, which checks the
 * returned data against publicKey. dispose unbinds the service.
 */
package com.obbetix.home.gym.inapp

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.android.vending.billing.IInAppBillingService
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * In-app billing (API 3) through the store's bound billing service. One operation runs at a time;
 * results of the "Async" calls reach their listeners on the main thread.
 *
 * publicKey is the app's base64 RSA key, with which a returned purchase's signature is checked.
 */
class IabHelper(private val context: Context, private val publicKey: String) {

    /**
     * Thrown by flagStartAsync when another operation is still flagged. It is not caught here, so
     * callers of the Async methods and launchPurchaseFlow must catch it.
     */
    class IabAsyncInProgressException(message: String) : Exception(message)

    fun interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult)
    }

    fun interface OnInventoryListener {
        fun onQueryInventoryFinished(result: IabResult, inventory: Inventory)
    }

    fun interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?)
    }

    fun interface OnConsumeFinishedListener {
        fun onConsumeFinished(purchase: Purchase?, result: IabResult)
    }

    /**
     * Set by flagStartAsync and cleared by flagEndAsync. asyncOperation holds the running
     * operation's name for the exception message and the log.
     */
    var asyncInProgress = false
    private var asyncOperation = ""
    private var debugLogging = false
    /**
     * Set when the service connects and cleared on disconnect or dispose. Operations use
     * service!!, so a call made while it is null ends in their catch branch with -1001.
     */
    private var service: IInAppBillingService? = null
    private var connection: ServiceConnection? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept from launchPurchaseFlow so that handleActivityResult can match the request code and
     * reach the listener.
     */
    private var purchaseRequestCode = 0
    private var purchaseListener: OnIabPurchaseFinishedListener? = null

    fun enableDebugLogging(enable: Boolean) {
        debugLogging = enable
    }

    private fun log(message: String) {
        if (debugLogging) Log.d("IabHelper", message)
    }

    /** Binds the store's billing service and reports whether it supports in-app items. */
    fun startSetup(listener: OnIabSetupFinishedListener) {
        val serviceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
            }

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                log("Billing service connected.")
                val billing = IInAppBillingService.Stub.asInterface(binder)
                service = billing
                val response = try {
                    // A null binder gives a null interface, which is reported as 3. A remote
                    // exception is reported as -1001.
                    billing?.isBillingSupported(3, context.packageName, "inapp") ?: 3
                } catch (e: Exception) {
                    -1001
                }
                // Only response 0 counts as success. The listener runs from the connection
                // callback, which Android calls on the main thread.
                listener.onIabSetupFinished(
                    IabResult(response, if (response == 0) "Setup successful." else "In-app billing is not supported.")
                )
            }
        }
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        // Setting the package makes the bind intent explicit, as Android requires for binding
        // services.
        serviceIntent.`package` = "com.android.vending"
        // The connection is kept only when the bind is accepted, so dispose unbinds only then. A
        // refused bind calls the listener at once with 3.
        if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            connection = serviceConnection
        } else {
            listener.onIabSetupFinished(IabResult(3, "Billing service unavailable on device."))
        }
    }

    private fun flagStartAsync(operation: String) {
        // For example, a query started during a purchase throws "Can't start query inventory:
        // launch purchase flow is in progress."
        if (asyncInProgress) {
            throw IabAsyncInProgressException("Can't start $operation: $asyncOperation is in progress.")
        }
        asyncOperation = operation
        asyncInProgress = true
        log("Starting $operation.")
    }

    fun flagEndAsync() {
        log("Ending $asyncOperation.")
        asyncOperation = ""
        asyncInProgress = false
    }

    /** Reads the owned in-app purchases into an Inventory. */
    fun queryInventoryAsync(listener: OnInventoryListener) {
        // The flag is set before any work, so a second call throws even before the first one has
        // posted its result.
        flagStartAsync("query inventory")
        val inventory = Inventory()
        val result = try {
            // The service is called synchronously on the caller's thread; only the delivery of the
            // result is posted.
            val owned = service!!.getPurchases(3, context.packageName, "inapp", null)
            val response = owned.getInt("RESPONSE_CODE")
            // A missing list leaves the inventory empty. Entries are keyed by sku, so a later
            // entry for the same sku replaces an earlier one.
            for (purchaseData in owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").orEmpty()) {
                val purchase = Purchase(purchaseData)
                inventory.purchases[purchase.sku] = purchase
            }
            IabResult(response, if (response == 0) "Inventory refresh successful." else "Error refreshing inventory.")
        } catch (e: Exception) {
            IabResult(-1001, "Error refreshing inventory: $e")
        }
        // The flag is cleared inside the posted block, just before the listener runs, so the
        // listener can start the next operation.
        mainHandler.post {
            flagEndAsync()
            listener.onQueryInventoryFinished(result, inventory)
        }
    }

    /**
     * Asks the store for a buy intent and starts it for requestCode; the purchase then comes back
     * through handleActivityResult. A refused request is reported to listener at once.
     */
    fun launchPurchaseFlow(
        act: Activity, sku: String, itemType: String, oldSkus: List<String>?,
        requestCode: Int, listener: OnIabPurchaseFinishedListener, extraData: String
    ) {
        // The flag, code and listener are set before the store is asked, so every exit below
        // either keeps them for handleActivityResult or clears the flag.
        flagStartAsync("launch purchase flow")
        purchaseRequestCode = requestCode
        purchaseListener = listener
        val result = try {
            val buyIntentBundle = service!!.getBuyIntent(3, context.packageName, sku, itemType, extraData)
            val response = buyIntentBundle.getInt("RESPONSE_CODE")
            if (response == 0) {
                val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")!!
                // Returns with the flag still set; handleActivityResult clears it when the result
                // arrives.
                act.startIntentSenderForResult(pendingIntent.intentSender, requestCode, Intent(), 0, 0, 0)
                return
            }
            IabResult(response, "Unable to buy item $sku.")
        } catch (e: Exception) {
            IabResult(-1001, "Failed to start the purchase flow: $e")
        }
        // A refused or failed request clears the flag and reports to the listener on the caller's
        // thread, with no purchase.
        flagEndAsync()
        listener.onIabPurchaseFinished(result, null)
    }

    /**
     * Handles the result of the purchase flow: the returned purchase is accepted only when its
     * signature checks out with the public key. False when requestCode is not the purchase's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Results for other request codes are left alone and do not clear the flag.
        if (requestCode != purchaseRequestCode) return false
        flagEndAsync()
        val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
        val signature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
        // With no data the code is -1002; data without a RESPONSE_CODE extra counts as 0.
        val response = data?.getIntExtra("RESPONSE_CODE", 0) ?: -1002
        // The first matching branch wins. A non-OK result is always -1005, whatever the code says.
        // RESULT_OK with code 0 and both strings present, but a signature that fails the check,
        // gives -1003.
        val result = when {
            resultCode != Activity.RESULT_OK -> IabResult(-1005, "Purchase canceled.")
            response != 0 -> IabResult(response, "Problem purchasing item.")
            purchaseData == null || signature == null -> IabResult(-1008, "No purchase data returned.")
            !isSignatureValid(purchaseData, signature) -> IabResult(-1003, "Signature verification failed.")
            else -> IabResult(0, "Success.")
        }
        // Success is reached only after the null check above, so purchaseData is not null here.
        purchaseListener?.onIabPurchaseFinished(result, if (result.isSuccess) Purchase(purchaseData!!) else null)
        return true
    }

    private fun isSignatureValid(signedData: String, signature: String): Boolean = try {
        // publicKey is decoded from base64 as an X.509 RSA key on each call. Any exception, such
        // as bad base64 or a bad key, makes the check false, which is reported as -1003.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        // Kotlin's toByteArray encodes as UTF-8, so the signature is checked over the UTF-8 bytes
        // of the purchase data.
        verifier.update(signedData.toByteArray())
        verifier.verify(Base64.decode(signature, Base64.DEFAULT))
    } catch (e: Exception) {
        log("Signature check failed: $e")
        false
    }

    /** Consumes an owned purchase through the store; a missing purchase is not owned (8). */
    fun consumeAsync(purchase: Purchase?, listener: OnConsumeFinishedListener) {
        flagStartAsync("consume")
        // A null purchase is answered with 8 without calling the service, and the result is still
        // posted like any other.
        val result = if (purchase == null) {
            IabResult(8, "No purchase to consume.")
        } else try {
            val response = service!!.consumePurchase(3, context.packageName, purchase.token)
            IabResult(response, if (response == 0) "Consumed ${purchase.sku}." else "Error consuming ${purchase.sku}.")
        } catch (e: Exception) {
            IabResult(-1001, "Error consuming ${purchase.sku}: $e")
        }
        // As in the query, the flag is cleared on the main thread just before the listener runs.
        mainHandler.post {
            flagEndAsync()
            listener.onConsumeFinished(purchase, result)
        }
    }

    /**
     * Unbinds only when startSetup's bind was accepted. Dropping the listener means a later
     * purchase result reaches nobody. asyncInProgress is left unchanged.
     */
    fun dispose() {
        log("Disposing.")
        connection?.let { context.unbindService(it) }
        connection = null
        service = null
        purchaseListener = null
    }
}
