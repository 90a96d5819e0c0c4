package com.obbetix.home.gym.inapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the store's "purchases updated" broadcast and tells its listener.
 */
class IabBroadcastReceiver(private val listener: BroadcastListener) : BroadcastReceiver() {

    interface BroadcastListener {
        fun receivedBroadcast()
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener.receivedBroadcast()
    }
}
