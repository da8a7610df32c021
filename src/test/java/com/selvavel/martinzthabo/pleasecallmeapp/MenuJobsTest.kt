/*
 * Checks LoadAirtimeActivity's toolbar menu. Feedback starts an email chooser, rate shows the
 * rating library's dialog, and share hands a plain-text intent to the ShareActionProvider. Each
 * test builds the activity with a picture, drains the main looper, then clicks one item through
 * Robolectric's shadow.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.ShareActionProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {

    /** Starts LoadAirtimeActivity with a picture and selects [item] from its toolbar menu. */
    private fun select(item: Int): LoadAirtimeActivity {
        val intent = Intent().putExtra("Photo", voucherPicture())
        val activity = Robolectric.buildActivity(LoadAirtimeActivity::class.java, intent).setup().get()
        // Runs the recognition work that was posted at start before the menu is touched.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).clickMenuItem(item)
        return activity
    }

    @Test
    fun feedbackOpensAnEmailChooser() {
        // The chooser wraps the email intent in EXTRA_INTENT, which is read next.
        val chooser = shadowOf(select(R.id.action_feedback)).nextStartedActivity

        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        // Only apps that accept the message/rfc822 MIME type match this intent.
        assertEquals("message/rfc822", email.type)
        assertArrayEquals(arrayOf("feedback@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Please Call Me App: Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Hi there\n[Please type your feedback here]", email.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateShowsTheRatingDialog() {
        val activity = select(R.id.action_rate)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The expected title comes from the rate library's own string resource, so the test
        // follows that library's wording.
        assertEquals(activity.getString(hotchemi.android.rate.R.string.rate_dialog_title), shadowOf(dialog).title)
    }

    @Test
    fun shareHandsTheShareIntentToTheProvider() {
        val activity = select(R.id.action_share)

        // The provider keeps its intent in the support library's package-private chooser model.
        val model = Class.forName("android.support.v7.widget.ActivityChooserModel")
            .getMethod("get", Context::class.java, String::class.java).apply { isAccessible = true }
            .invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
        // Both methods are made accessible because the class is package-private. The model is
        // looked up by the default history file name, the one a ShareActionProvider uses unless
        // given another.
        val share = model.javaClass.getMethod("getIntent").apply { isAccessible = true }.invoke(model) as Intent

        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(
            "Hello there, please check this app out\n\n\nhttps://play.google.com/store/apps/details?id=com.example.callmeapp",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }
}
