/*
 * Shared Robolectric set-up for the tests and StartExample. ContactsStandIn is registered under
 * the contacts authority, so PleaseCallActivity's query reads the entries it is given.
 * grantPermissions has to run before that activity is built, because its onCreate decides then
 * whether to read contacts. shownContacts and settle drain the main looper so that work posted
 * there, such as filter results, reaches the views before they are read. sheetShowing asserts
 * which views of the latest dialog are visible.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.v7.widget.RecyclerView
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/**
 * What the tests and the start example set up on Robolectric, the app's host here.
 */

/** A stand-in contacts provider: it answers the phone entries it is given. */
class ContactsStandIn : ContentProvider() {

    /**
     * Pairs of name then number; register replaces the whole list.
     */
    var entries = listOf<Pair<String, String>>()

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)
        val cursor = MatrixCursor(columns)
        // Each column gets the number if it is Phone.NUMBER and the name otherwise, so the
        // projection (DISPLAY_NAME, NUMBER) gives rows of name then number. Selection and sort
        // order are ignored, so rows keep the order they were given in.
        entries.forEach { (name, number) -> cursor.addRow(columns.map { if (it == Phone.NUMBER) number else name }) }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        fun register(vararg contacts: Pair<String, String>) {
            // setupContentProvider creates the provider and registers it for the authority, so
            // setting entries on the returned instance changes what queries see.
            Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY).entries = contacts.toList()
        }
    }
}

fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE
)

/** "name number" of each card that the launcher's list shows. */
fun shownContacts(activity: Activity): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
    // Counts the attached child views, that is the cards laid out so far, not the adapter's items.
    return (0 until list.childCount).map {
        val card = list.getChildAt(it)
        "${card.findViewById<TextView>(R.id.txtDisplayName).text} ${card.findViewById<TextView>(R.id.txtNumber).text}"
    }
}

/** The SIMs that the host's SubscriptionManager reports, by display name; none means no SIM. */
fun setSims(vararg names: String) {
    val subscriptions = RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager::class.java)
    // Ids count from 1 in the given order; passing no names gives an empty list.
    shadowOf(subscriptions).setActiveSubscriptionInfoList(names.mapIndexed { i, name ->
        SubscriptionInfoBuilder.newBuilder().setId(i + 1).setDisplayName(name).buildSubscriptionInfo()
    })
}

/**
 * Idles the main looper until [actual] gives [expected], or for at most five seconds, and returns
 * what it gives then: work on other threads posts its results to the main looper.
 */
fun <T> settle(expected: T, actual: () -> T): T {
    val end = System.currentTimeMillis() + 5000
    var value = actual()
    // In Kotlin != calls equals, so lists compare by content. On timeout the last value is
    // returned for the caller to assert on.
    while (value != expected && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        value = actual()
    }
    return value
}

/** The latest dialog, once checked to show the [shown] views and hide the [hidden] ones. */
fun sheetShowing(shown: List<Int>, hidden: List<Int>): Dialog {
    val sheet = ShadowDialog.getLatestDialog()
    shown.forEach { assertEquals(View.VISIBLE, sheet.findViewById<View>(it).visibility) }
    hidden.forEach { assertEquals(View.GONE, sheet.findViewById<View>(it).visibility) }
    return sheet
}
