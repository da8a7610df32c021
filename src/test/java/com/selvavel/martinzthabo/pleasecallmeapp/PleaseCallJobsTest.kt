/*
 * Tests PleaseCallActivity and NetworkHelper on Robolectric. launch registers three contacts,
 * grants the permissions and sets the SIM names before building the activity, so the list is
 * filled during onCreate. The tests check the listing and search by name or number regardless of
 * case. They check that the filtering half run on its own leaves the list alone, the
 * please-call-me dial string for each SIM count, and which operator flags checkAvailableSim sets
 * from the SIMs' display names.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import Helpers.NetworkHelper
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PleaseCallJobsTest {

    /**
     * Each entry is "name number", as shownContacts formats a card, in name order.
     */
    private val all = listOf("Joanne Smith 0821234567", "Sipho Dlamini 0731112222", "Thabo Mokoena 0720001111")

    private fun launch(vararg sims: String): PleaseCallActivity {
        // Registered before the activity is built, because the query runs in onCreate once the
        // permissions are present.
        ContactsStandIn.register("Joanne Smith" to "0821234567", "Sipho Dlamini" to "0731112222", "Thabo Mokoena" to "0720001111")
        grantPermissions()
        setSims(*sims)
        return Robolectric.buildActivity(PleaseCallActivity::class.java).setup().get()
    }

    /** Taps the please-call-me button of Joanne's card, the first. */
    private fun pleaseCallJoanne(activity: PleaseCallActivity) {
        // Drains the looper so the cards are laid out before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.fabPleaseCallMe).performClick()
    }

    private fun search(activity: PleaseCallActivity, text: String, expected: List<String>) {
        activity.findViewById<EditText>(R.id.txtSearch).setText(text)
        // The search text is the failure message. settle waits because filter results are
        // published through the main looper.
        assertEquals(text, expected, settle(expected) { shownContacts(activity) })
    }

    @Test
    fun startListsEveryContact() {
        assertEquals(all, shownContacts(launch()))
    }

    @Test
    fun searchFiltersByNameOrNumberIgnoringCase() {
        val activity = launch()

        // "ann" matches inside a name, "0731" matches a number, "THABO" matches regardless of
        // case, and an empty text restores all three.
        search(activity, "ann", listOf(all[0]))
        search(activity, "0731", listOf(all[1]))
        search(activity, "THABO", listOf(all[2]))
        search(activity, "", all)
    }

    @Test
    fun filteringOffTheUiThreadLeavesTheShownListAlone() {
        val adapter = launch().findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        // Robolectric's Filter runs both halves on this thread; Android runs this one on a worker.
        val performFiltering = Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
        performFiltering.isAccessible = true
        // Runs only the filtering half. If the adapter replaced its items here rather than when
        // the results are published, itemCount would drop below 3.
        performFiltering.invoke((adapter as Filterable).filter, "ann")

        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun pleaseCallMeWithOneSimDialsItsOperatorsCode() {
        // Each pair is a SIM name and the prefix that must come before the number.
        for ((sim, code) in listOf("Vodacom SA" to "*140*", "MTN" to "*121*")) {
            val activity = launch(sim)
            pleaseCallJoanne(activity)

            val call = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CALL, call.action)
            // The number, then the '#' percent-encoded as %23.
            assertEquals("tel:${code}0821234567%23", call.data.toString())
        }
    }

    @Test
    fun pleaseCallMeWithoutAKnownSimOnlyToasts() {
        // No SIM and an unrecognised SIM name each give their own string resource and start no
        // call.
        for ((sims, message) in listOf(arrayOf<String>() to R.string.no_sim, arrayOf("Acme Mobile") to R.string.sim_not_recognised)) {
            val activity = launch(*sims)
            pleaseCallJoanne(activity)

            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun pleaseCallMeWithTwoSimsDialsTheOneTappedInTheSheet() {
        val activity = launch("MTN", "Cell C")
        pleaseCallJoanne(activity)

        // Only the two SIMs' operators are visible in the sheet; the others are hidden.
        val sheet = sheetShowing(
            listOf(R.id.imgVwMTN, R.id.lblMTN, R.id.imgVwCellC, R.id.lblCellC),
            listOf(R.id.imgVwVodacom, R.id.lblVodacom, R.id.imgVwVirginMobile, R.id.lblVirginMobile,
                R.id.imgVwTelkom, R.id.lblTelkom, R.id.imgVw8ta, R.id.lbl8ta)
        )

        sheet.findViewById<View>(R.id.imgVwMTN).performClick()
        assertEquals("tel:*121*0821234567%23", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun checkAvailableSimFlagsTheOperatorsOfTheFirstTwoSims() {
        // Sets the SIM names, runs checkAvailableSim on a new NetworkHelper, and returns the names
        // of the flags that are true, in a fixed order.
        fun flags(vararg sims: String): List<String> {
            setSims(*sims)
            val helper = NetworkHelper(RuntimeEnvironment.getApplication())
            helper.checkAvailableSim()
            return listOf(
                "sim" to helper.isSIMCardAvailable, "vodacom" to helper.isVodacom, "mtn" to helper.isMTN,
                "cellc" to helper.isCellC, "virgin" to helper.isVirginMobile, "telkom" to helper.isTelkom, "8ta" to helper.is8ta
            ).filter { it.second }.map { it.first }
        }

        assertEquals(listOf("sim", "vodacom"), flags("Vodacom SA"))
        assertEquals(listOf("sim"), flags("Acme Mobile"))
        // Matching ignores case, so "mtn" and "CELL C" both set their flags.
        assertEquals(listOf("sim", "mtn", "cellc"), flags("mtn", "CELL C"))
        // An unknown first SIM still lets the second SIM set its flag.
        assertEquals(listOf("sim", "virgin"), flags("Acme Mobile", "Virgin Mobile"))
        // Only the first two SIMs count: with three names, the third sets nothing.
        assertEquals(listOf("sim", "telkom", "8ta"), flags("Telkom", "8ta", "Vodacom"))
        // No SIM clears every flag, including the availability flag.
        assertEquals(listOf<String>(), flags())
    }
}
