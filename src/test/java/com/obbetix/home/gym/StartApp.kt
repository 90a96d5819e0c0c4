package com.obbetix.home.gym

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.vending.billing.StandInBillingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, with Robolectric as the device (mvn -q test -Dtest=StartApp): binds the billing
 * stand-in as the store's billing service, starts each launcher activity of the manifest and prints
 * the text that each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        bindStore(StandInBillingService())
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        for (info in app.packageManager.queryIntentActivities(launcher, 0)) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name) as Class<Activity>).setup().get()
            println("== ${activity.title} (${info.activityInfo.name})")
            printTexts(activity.window.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

/** The host's part: the store's billing service, bound for the app's bind intents. */
fun bindStore(store: StandInBillingService) {
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        ComponentName("com.android.vending", StandInBillingService::class.java.name), store
    )
}
