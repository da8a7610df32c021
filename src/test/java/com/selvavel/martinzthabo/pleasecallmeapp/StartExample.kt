/*
 * Asserts nothing and only prints, so it fails only if building the activity or reading its list
 * throws.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in Robolectric: a stand-in contacts provider holds a few contacts, the
 * permissions are granted, PleaseCallActivity is launched and what its list shows is printed.
 * The README's start command runs it; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        ContactsStandIn.register(
            "Joanne Smith" to "0821234567",
            "Sipho Dlamini" to "0731112222",
            "Thabo Mokoena" to "0720001111"
        )
        grantPermissions()

        // setup runs create, start and resume, so the list has been filled before shownContacts
        // reads it.
        val activity = Robolectric.buildActivity(PleaseCallActivity::class.java).setup().get()

        println("PleaseCallActivity lists:")
        shownContacts(activity).forEach { println("  $it") }
    }
}
