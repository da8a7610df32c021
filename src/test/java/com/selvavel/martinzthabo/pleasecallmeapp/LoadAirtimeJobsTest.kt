/*
 * Exercises LoadAirtimeActivity on Robolectric with the RealGetBitmap shadow, so the picture
 * passed in the "Photo" extra is decoded and then read by the Tesseract-backed recognizer. Each
 * test builds the activity with permissions granted and a chosen set of SIM names, then drains the
 * main looper so the recognition result reaches the screen. The tests cover the launcher handing
 * over a cropped picture, reading the PIN, pictures that give no text or cannot be read, and
 * keeping a hand-edited PIN. They also cover the dial strings for one SIM, two SIMs and the
 * any-network option, recapturing, and crop errors.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.theartofdev.edmodo.cropper.CropImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealGetBitmap::class])
class LoadAirtimeJobsTest {

    /**
     * Sixteen digits: the two lines of voucherPicture("1234 5678", "9012 3456") with their spaces
     * dropped.
     */
    private val pin = "1234567890123456"

    private fun loadAirtime(picture: Uri, vararg sims: String): ActivityController<LoadAirtimeActivity> {
        grantPermissions()
        setSims(*sims)
        val controller = Robolectric.buildActivity(LoadAirtimeActivity::class.java, Intent().putExtra("Photo", picture)).setup()
        // Lets the recognition result that is posted to the main looper land before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun enterAndLoad(activity: LoadAirtimeActivity, pin: String) {
        activity.findViewById<EditText>(R.id.editText).setText(pin)
        activity.findViewById<View>(R.id.btnLoadVoucherPIN).performClick()
    }

    /** Clicks [button] and checks that it asks the system for a picture under CropImage's request code. */
    private fun askForPicture(activity: Activity, button: Int): ShadowActivity.IntentForResult {
        activity.findViewById<View>(button).performClick()
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
        assertEquals("image/*", ask.intent.type)
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, ask.requestCode)
        // Clears the queue so that later nextStartedActivity calls see only what the result itself
        // starts.
        shadowOf(activity).clearNextStartedActivities()
        return ask
    }

    /**
     * Expects a BitmapDrawable; a null drawable fails the cast.
     */
    private fun shownHeight(activity: LoadAirtimeActivity) =
        (activity.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap.height

    @Test
    fun loadAirtimeButtonOpensLoadAirtimeWithThePicture() {
        grantPermissions()
        val activity = Robolectric.buildActivity(PleaseCallActivity::class.java).setup().get()
        val picture = voucherPicture()

        // A cancelled pick must start nothing.
        shadowOf(activity).receiveResult(askForPicture(activity, R.id.btnLoadAirtime).intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(activity).nextStartedActivity)

        val ask = askForPicture(activity, R.id.btnLoadAirtime)
        // With RESULT_OK, the picture's Uri must reach LoadAirtimeActivity's "Photo" extra
        // unchanged.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(picture))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoadAirtimeActivity::class.java.name, started.component!!.className)
        assertEquals(picture, started.getParcelableExtra<Uri>("Photo"))
    }

    @Test
    fun readsThePinFromThePicture() {
        val activity = loadAirtime(voucherPicture("1234 5678", "9012 3456")).get()

        // 260 is voucherPicture's height for two lines, 60 + 100 × 2, so the bitmap shown is the
        // picture at its full height.
        assertEquals(260, shownHeight(activity))
        assertEquals(pin, activity.findViewById<EditText>(R.id.editText).text.toString())
    }

    @Test
    fun aPictureWithoutTextGivesTheNoTextToast() {
        loadAirtime(voucherPicture())

        assertEquals("No Text Detected, please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPictureThatCannotBeReadLeavesAnEmptyScreen() {
        // Creating a temp file and then deleting it gives a Uri to a file that no longer exists,
        // so no bitmap can be decoded.
        val activity = loadAirtime(Uri.fromFile(File.createTempFile("voucher", ".png").apply { delete() })).get()

        assertNull(activity.findViewById<ImageView>(R.id.imageView).drawable)
        assertEquals("", activity.findViewById<EditText>(R.id.editText).text.toString())
    }

    @Test
    fun aPinCorrectedByHandSurvivesLeavingAndComingBack() {
        val controller = loadAirtime(voucherPicture("1234 5678", "9012 3456"))
        val field = controller.get().findViewById<EditText>(R.id.editText)
        field.setText("1234567890123457")

        // The hand edit must survive pause and resume rather than be replaced by the PIN read from
        // the picture.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("1234567890123457", field.text.toString())
    }

    @Test
    fun loadPinWithOneSimDialsTheLoadCode() {
        val activity = loadAirtime(voucherPicture(), "MTN").get()
        enterAndLoad(activity, pin)

        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The '#' that ends the dial string appears percent-encoded as %23 in the tel: Uri.
        assertEquals("tel:*141*$pin%23", call.data.toString())
    }

    @Test
    fun loadPinRefusesAHashAndNeedsASim() {
        val withHash = loadAirtime(voucherPicture(), "MTN").get()
        // A trailing '#' is refused with a toast, and no call starts.
        enterAndLoad(withHash, "$pin#")
        assertEquals("Please delete the # at the end of PIN", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(withHash).nextStartedActivity)

        val withoutSim = loadAirtime(voucherPicture()).get()
        enterAndLoad(withoutSim, pin)
        assertEquals(withoutSim.getString(R.string.no_sim), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(withoutSim).nextStartedActivity)
    }

    @Test
    fun loadPinWithTwoSimsDialsTheOperatorTappedInTheSheet() {
        val activity = loadAirtime(voucherPicture(), "Vodacom", "Telkom").get()
        enterAndLoad(activity, pin)

        // With two SIMs, the sheet shows only those SIMs' operators plus the any-network option
        // and hides every other operator.
        val sheet = sheetShowing(
            listOf(R.id.imgVwVodacom_LA, R.id.lblVodacom_LA, R.id.imgVwTelkom_LA, R.id.lblTelkom_LA,
                R.id.imgVwAnyNetworkAirtime, R.id.lblAnyNetworkAirtime),
            listOf(R.id.imgVwMTN_LA, R.id.lblMTN_LA, R.id.imgVwCellC_LA, R.id.lblCellC_LA,
                R.id.imgVwVirginMobile_LA, R.id.lblVirginMobile_LA, R.id.imgVw8ta_LA, R.id.lbl8ta_LA)
        )

        // Tapping an operator dials the PIN behind that operator's prefix.
        sheet.findViewById<View>(R.id.imgVwTelkom_LA).performClick()
        assertEquals("tel:*188*$pin%23", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun anyNetworkDialsOnlyAPinThatStartsWithAStar() {
        val activity = loadAirtime(voucherPicture(), "Vodacom", "Telkom").get()

        // A PIN that already starts with '*' is dialled as typed, with only the '#' added.
        enterAndLoad(activity, "*123*4567")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgVwAnyNetworkAirtime).performClick()
        assertEquals("tel:*123*4567%23", shadowOf(activity).nextStartedActivity.data.toString())

        enterAndLoad(activity, "4567")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgVwAnyNetworkAirtime).performClick()
        // Without a leading '*', the any-network option only shows a toast and dials nothing.
        assertEquals("For this voucher, you need to add the '*' prefix ussd code", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun recaptureShowsAndReadsTheNewPicture() {
        val controller = loadAirtime(voucherPicture())
        val activity = controller.get()
        val ask = askForPicture(activity, R.id.btnRecaptureImage)

        // The activity is paused before the result arrives and resumed after it, which is how
        // Android delivers a result from another activity; the new picture must then be shown and
        // read.
        controller.pause()
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(voucherPicture("4321 8765", "2109 6543")))
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(260, shownHeight(activity))
        assertEquals("4321876521096543", activity.findViewById<EditText>(R.id.editText).text.toString())
    }

    @Test
    fun aCropErrorShowsItsMessage() {
        val activity = loadAirtime(voucherPicture()).get()
        val ask = askForPicture(activity, R.id.btnRecaptureImage)

        val error = Intent().putExtra(CropImage.EXTRA_ERROR, Exception("The picture could not be cropped"))
        // The exception's message, sent with the crop error code under EXTRA_ERROR, must reach a
        // toast unchanged.
        shadowOf(activity).receiveResult(ask.intent, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, error)

        assertEquals("The picture could not be cropped", ShadowToast.getTextOfLatestToast())
    }
}
