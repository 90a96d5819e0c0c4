/*
 * Exercises SettingActivity under Robolectric. Each test builds a fresh activity through start(),
 * which binds the shared StandInBillingService before setup, so the activity's billing calls reach
 * that object. The store answers as unpaid until a test calls own(). Calling own() before start()
 * lets the startup inventory query see the item; calling it after start() makes the buy request
 * answer 7 instead. Work posted to the main looper is drained with idle() before dialogs or saved
 * state are checked, and results are read through the saved purchase flag, alert message texts,
 * started intents and speech shadows.
 */
package com.obbetix.home.gym.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.vending.billing.StandInBillingService
import com.obbetix.home.gym.bindStore
import com.obbetix.home.gym.inapp.IabHelper.IabAsyncInProgressException
import com.obbetix.home.gym.utils.PrefUtils
import com.treniraj.se.infostud.R
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Saved preferences, registered receivers and unbound service connections are all read through
     * this application object.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test, so every test starts with a store that owns
     * nothing.
     */
    private val store = StandInBillingService()

    /**
     * also runs bindStore before setup() drives create, start and resume, so the store is bound
     * before the activity opens billing. Each call builds a new activity, which the restart tests
     * use to read back saved values.
     */
    private fun start() = Robolectric.buildActivity(SettingActivity::class.java).also { bindStore(store) }.setup()

    /**
     * Alerts and billing callbacks arrive as posted looper tasks, so assertions made before this
     * call would see nothing.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The false default makes a missing key read as unpaid.
     */
    private fun purchased() = PrefUtils.getBoolean(app, "KeyPurchaseStatus", false)

    /**
     * Collects every AlertDialog shown during the test, not only the latest, because one flow can
     * show several; the !! fails the test when a dialog has no message view.
     */
    private fun alertMessages() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .map { it.findViewById<TextView>(android.R.id.message)!!.text.toString() }

    /**
     * The cast fails the test if the newest dialog is not an appcompat AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun opensWithSavedSettingsAndUnpaidRemoveAdRow() {
        val activity = start().get()
        // A fresh install shows the default countdown of 10 and rest time of 30.
        assertEquals("10 sek", activity.tvCountDown.text)
        assertEquals("30 sek", activity.tvRestTime.text)
        assertFalse(activity.swtKeepScreenOn.isChecked)
        assertEquals(View.VISIBLE, activity.rlRemoveAd.visibility)
        assertFalse(purchased())
        val purchasesUpdated = Intent("com.android.vending.billing.PURCHASES_UPDATED")
        // Compares by identity, so it passes only if the activity's own receiver is registered for
        // the purchases-updated action.
        assertTrue(shadowOf(app).getReceiversForIntent(purchasesUpdated).any { it === activity.broadcastReceiver })
        assertTrue(activity.billingService != null)
    }

    @Test
    fun ownedPurchaseHidesRemoveAdRowAndIsSaved() {
        // Owning the item before start() means the startup inventory query already reports it, so
        // the row is hidden from the first frame.
        store.own("removed_ad_180")
        val activity = start().get()
        assertEquals(View.GONE, activity.rlRemoveAd.visibility)
        assertEquals(View.GONE, activity.vWorkoutTopSpace.visibility)
        assertTrue(purchased())
    }

    @Test
    fun backArrowClosesScreen() {
        val activity = start().get()
        activity.imgBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unpaidPurchaseEndsInErrorAlert() {
        val activity = start().get()
        activity.rlRemoveAd.performClick()
        idle()
        // For an unowned sku the store's getBuyIntent answers response 1, and the activity shows
        // it inside this error text.
        assertTrue(alertMessages().contains("Error: Error purchasing: IabResult: Unable to buy item removed_ad_180. (response: 1)"))
        assertFalse(purchased())
        assertEquals(View.VISIBLE, activity.rlRemoveAd.visibility)
    }

    @Test
    fun alreadyOwnedItemIsSavedAsPurchased() {
        val activity = start().get()
        // Owned only after start(), so the startup query saw nothing and the row stays visible;
        // the buy request then answers 7, which the activity reports and saves as purchased.
        store.own("removed_ad_180")
        activity.rlRemoveAd.performClick()
        idle()
        assertTrue(alertMessages().contains("Item already purchased."))
        assertTrue(purchased())
    }

    @Test
    fun returnedPurchaseWithBadSignatureIsRefused() {
        val activity = start().get()
        activity.rlRemoveAd.performClick()
        // The data carries no purchase token, and its signature does not verify, so the helper
        // must refuse it with response -1003.
        val data = Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"removed_ad_180\",\"purchaseState\":0}")
            .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
        // Delivers the result as if the store's buy screen had returned, skipping any real
        // purchase UI.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, data)
        idle()
        assertTrue(alertMessages().contains("Error: Error purchasing: IabResult: Signature verification failed. (response: -1003)"))
        assertFalse(purchased())
    }

    @Test
    fun secondBillingOperationWhileOneRunsThrows() {
        val activity = start().get()
        // The query is still pending here because the looper has not run, so any second
        // asynchronous operation must throw.
        activity.iabHelper.queryInventoryAsync { _, _ -> }
        assertThrows(IabAsyncInProgressException::class.java) { activity.iabHelper.consumeAsync(null) { _, _ -> } }
        // Running the looper finishes the query and frees the helper for the next operation.
        idle()
        activity.iabHelper.consumeAsync(null) { _, result -> assertEquals(8, result.response) }
    }

    @Test
    fun leavingUnbindsBillingAndClosesAlert() {
        val controller = start()
        val activity = controller.get()
        activity.rlRemoveAd.performClick()
        idle()
        val alert = latestAlert()
        controller.destroy()
        // Destroying the activity must unbind both service connections, unregister the purchases
        // receiver and dismiss the alert left by the failed purchase.
        assertEquals(2, shadowOf(app).unboundServiceConnections.size)
        assertTrue(shadowOf(app).getReceiversForIntent(Intent("com.android.vending.billing.PURCHASES_UPDATED")).isEmpty())
        assertFalse(alert.isShowing)
    }

    @Test
    fun voiceTestSpeaksAndNoOffersEngines() {
        val activity = start().get()
        activity.rlTestVoice.performClick()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Robolectric never calls onInit on its own, so the test fires SUCCESS to make the
        // activity speak its question.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        val question = activity.getString(R.string.did_you_hear_test_voice)
        assertEquals(question, shadowOf(tts).lastSpokenText)
        assertEquals(question, alertMessages().last())
        // Answering that the voice was not heard opens the dialog that offers to download a speech
        // engine.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDownloadTTSEngine).performClick()
        assertEquals("market://details?id=com.google.android.tts", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun selectingGoogleEngineRunsVoiceTest() {
        val activity = start().get()
        activity.rlSelectTTSEngine.performClick()
        val engineDialog = ShadowDialog.getLatestDialog()
        // Checking the radio button alone must close the dialog and start the voice test; there is
        // no confirm button.
        engineDialog.findViewById<RadioButton>(R.id.rdoGoogleEngine).isChecked = true
        assertFalse(engineDialog.isShowing)
        assertEquals(activity.getString(R.string.did_you_hear_test_voice), alertMessages().last())
        assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() != null)
    }

    @Test
    fun mutedInSoundOptionsSpeaksNothing() {
        val activity = start().get()
        activity.rlTestVoice.performClick()
        val spoken = ShadowTextToSpeech.getLastTextToSpeechInstance()
        activity.rlSoundOption.performClick()
        idle()
        val listView = latestAlert().listView
        // The same list item is tapped twice, once to mute and once to unmute, reusing the list
        // view of the first dialog.
        listView.performItemClick(listView.getChildAt(0), 0, 0)
        activity.rlTestVoice.performClick()
        // While muted, the voice test creates no new TextToSpeech, so the last instance stays the
        // same.
        assertSame(spoken, ShadowTextToSpeech.getLastTextToSpeechInstance())
        listView.performItemClick(listView.getChildAt(0), 0, 0)
        activity.rlTestVoice.performClick()
        assertNotSame(spoken, ShadowTextToSpeech.getLastTextToSpeechInstance())
    }

    @Test
    fun rowsStartTheirScreensAndIntents() {
        val activity = start().get()
        val rows = listOf(
            activity.rlDownloadTTSEngine to "market://details?id=com.google.android.tts",
            activity.rlDeviceTTSSetting to "com.android.settings.TTS_SETTINGS",
            activity.rlHealthData to "com.obbetix.home.gym.activity.HealthDataActivity",
            activity.rlReminder to "com.obbetix.home.gym.reminder.ReminderActivity",
            activity.rlMetricImperialUnit to "com.obbetix.home.gym.activity.MetricActivity",
            activity.rlShareWithFriend to Intent.ACTION_CHOOSER,
            activity.rlRateUs to "market://details?id=com.treniraj.se.infostud",
            activity.rlFeedBack to "mailto:",
            activity.rlPrivacyPolicy to activity.getString(R.string.privacy_policy_link)
        )
        // Each expected value may match the intent's data, action or component class, so one list
        // covers market links, the settings action, app screens and the chooser; the assertion
        // message names the row that failed.
        for ((row, expected) in rows) {
            row.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertTrue(expected, listOf(intent.dataString, intent.action, intent.component?.className).contains(expected))
        }
        // Share is clicked again because nextStartedActivity already consumed the first chooser
        // intent; the wrapped intent carries the message text.
        activity.rlShareWithFriend.performClick()
        val share = shadowOf(activity).nextStartedActivity
        val body = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.endsWith("Download the app:https://play.google.com/store/apps/details?id=com.treniraj.se.infostud"))
        // Analytics events are read from log lines under the "Analytics" tag.
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertTrue(events.containsAll(listOf("menu / click / share", "menu / click / rate", "menu / click / contact", "menu / click / privacy_policy")))
    }

    @Test
    fun keepScreenOnSurvivesRestart() {
        // Two separate activities are built, so the second can only be checked if the first saved
        // the switch state.
        start().get().swtKeepScreenOn.performClick()
        assertTrue(start().get().swtKeepScreenOn.isChecked)
    }

    @Test
    fun pickerOkSavesTimeAndCancelKeepsIt() {
        val activity = start().get()
        activity.rlCountDown.performClick()
        var dialog = latestAlert()
        // The picker value is set directly; only OK may save it, and Cancel must leave the shown
        // and saved value unchanged.
        findPicker(dialog).value = 15
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("15 sek", activity.tvCountDown.text)
        activity.rlRestSet.performClick()
        dialog = latestAlert()
        findPicker(dialog).value = 45
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("30 sek", activity.tvRestTime.text)
        // A restarted activity must show the saved countdown of 15 and still the old rest time of
        // 30.
        val restarted = start().get()
        assertEquals("15 sek", restarted.tvCountDown.text)
        assertEquals("30 sek", restarted.tvRestTime.text)
    }

    /**
     * The cast fails the test unless the dialog's custom view holds a NumberPicker as its first
     * child.
     */
    private fun findPicker(dialog: AlertDialog) =
        dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as NumberPicker
}
