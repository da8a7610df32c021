/*
 * Lets the user turn a cropped photo of an airtime voucher into a USSD call that loads the
 * voucher. onCreate takes a photo URI from the launching intent, decodes it into photo through
 * getImage, and runs on-device text recognition, which fills the PIN field with the recognized
 * characters. The load button sends the edited PIN to loadAirtime. It picks an operator prefix
 * from the SIM operator names given by NetworkHelper, or opens a bottom sheet to choose when there
 * are two or more, and makeUSSDRequest places the call. Recapture opens the crop screen. Its
 * result flows through onActivityResult and getImage, and the photoIsNew flag makes the next
 * onResume show and re-recognize the new photo.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import Helpers.NetworkHelper
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.ShareActionProvider
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextRecognizer
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import hotchemi.android.rate.AppRate
import java.io.IOException

/**
 * The activity is the click listener for its own two buttons, so onClick tells them apart by view
 * id.
 */
class LoadAirtimeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created in onCreate before anything reads it. Supplies the operator names, the per-operator
     * flags used by the bottom sheet, and the USSD prefix fields.
     */
    private lateinit var networkHelper: NetworkHelper

    /**
     * Read once in onCreate. Its size decides between dialing directly (one name) and asking the
     * user (two or more), and an empty list means no SIM.
     */
    private lateinit var networkOperatorNames: List<String>

    /**
     * Assigned only in onCreateOptionsMenu, so setShareIntent works only after the options menu
     * has been created.
     */
    private lateinit var shareActionProvider: ShareActionProvider

    /**
     * This is assigned only by getImage, once a photo has been read. Until then onCreate and
     * onResume leave it alone, so the screen stays up empty and the user can recapture.
     */
    private lateinit var photo: Bitmap

    /**
     * Set when getImage reads a new photo, and cleared by the onResume that recognizes it. Any
     * other return to the screen keeps the PIN field as it is, even when edited by hand.
     */
    private var photoIsNew = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById below or in setupInputVariables, or those
        // lookups find nothing.
        setContentView(R.layout.activity_load_airtime)

        val toolbar = findViewById<Toolbar>(R.id.toolbar3)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar, so the action
        // bar is not null here.
        supportActionBar!!.setTitle(R.string.toolbar_title)
        toolbar.inflateMenu(R.menu.toolbar_menu)

        // Wires the buttons. Clicks can arrive only after onCreate returns, by which time
        // networkHelper and networkOperatorNames are assigned.
        this.setupInputVariables()

        networkHelper = NetworkHelper(this)

        networkOperatorNames = this.networkHelper.networkOperatorNames

        // Runs before any PIN can be loaded, so the helper's SIM state is checked up front.
        this.networkHelper.checkAvailableSim()

        // The launching intent must carry a Uri under the "Photo" extra. With no extras the !!
        // throws, and an extra of another type fails the cast.
        val resultUri = intent.extras!!.get("Photo") as Uri

        // Order matters: getImage must assign photo before detectText reads it. photo is lateinit,
        // so it is read only if getImage could assign it.
        this.getImage(resultUri)

        // getImage also sets photoIsNew, so the onResume that follows creation shows the bitmap
        // and recognizes it too.
        if (::photo.isInitialized) this.detectText(photo)

    }

    // Setup all the variables related to user's input into the application
    private fun setupInputVariables() {

        val btnLoadVoucherPin = findViewById<Button>(R.id.btnLoadVoucherPIN)
        val btnRecaptureImage = findViewById<Button>(R.id.btnRecaptureImage)

        // Add Event Listener to the button
        btnLoadVoucherPin.setOnClickListener(this)
        btnRecaptureImage.setOnClickListener(this)

    }

    /**
     * start(this) makes the crop screen return to this activity's onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. Nothing changes here until that result arrives.
     */
    private fun captureAndCropVoucher() {

        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .setMultiTouchEnabled(true)
            .start(this)
    }

    /**
     * Recognition is asynchronous, so this returns at once and the PIN field is filled later by
     * the success listener. A second call before the first finishes lets whichever listener runs
     * last set the field.
     */
    private fun detectText(btmImage: Bitmap) {
        val image = FirebaseVisionImage.fromBitmap(btmImage)
        val instance = FirebaseVision.getInstance()
        val onDeviceTextRecognizer = instance.onDeviceTextRecognizer
        // A new buffer on each call, captured by the listener, so text from an earlier photo never
        // carries over.
        val strBuffer = StringBuffer()

        onDeviceTextRecognizer
            .processImage(image)
            .addOnSuccessListener {

                // With no blocks the PIN field keeps whatever it held, and only a toast is shown.
                if (it.textBlocks.isEmpty()) {

                    Toast.makeText(
                        this@LoadAirtimeActivity,
                        "No Text Detected, please try again",
                        Toast.LENGTH_LONG
                    ).show()

                } else {

                    // Blocks are joined with no separator. For example, blocks "1234 5678" and
                    // "9012" give "1234 56789012", which becomes "123456789012" after the spaces
                    // are dropped.
                    for (block in it.textBlocks) {

                        strBuffer.append(block.text)
                    }

                    // Looked up inside the listener, which runs on the main thread after
                    // recognition, so the view is touched from the UI thread.
                    val etPin = findViewById<EditText>(R.id.editText)

                    val str = strBuffer.toString().trim()

                    // Drop spaces and line breaks so the PIN is one run of digits
                    etPin.setText(str.filterNot { c -> c == ' ' || c == '\n' })
                }
            }
            .addOnFailureListener {

                // Failure shows a fixed toast, then the exception message, then logs it, and
                // leaves the PIN field unchanged.
                Toast.makeText(
                    this@LoadAirtimeActivity,
                    "Error: Could not recognize text properly",
                    Toast.LENGTH_LONG
                ).show()

                Toast.makeText(this@LoadAirtimeActivity, it.message.toString(), Toast.LENGTH_LONG).show()

                Log.e("Error", it.localizedMessage.toString())
                it.printStackTrace()
            }


    }

    /**
     * Older synchronous path on the vision TextRecognizer. It reads photo directly, so photo must
     * already be assigned, or the lateinit read throws.
     */
    private fun Old_detectText() {

        val textRecognizer =
            TextRecognizer.Builder(applicationContext).build()// get a Google text recognizer on the phone

        // The recognizer is not operational until its detector files are on the device. The method
        // then explains why and returns without touching the PIN field.
        if (!textRecognizer.isOperational()) {

            val lowStorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)

            // Registering a null receiver for a sticky broadcast returns the last sticky intent,
            // so a non-null result means the low-storage broadcast is currently in effect.
            val hasLowStorage = registerReceiver(null, lowStorageFilter) != null

            if (hasLowStorage) {

                Toast.makeText(this, "You have low storage", Toast.LENGTH_LONG).show()
            }

            Toast.makeText(
                this,
                "Detector dependencies not loaded yet",
                Toast.LENGTH_LONG
            ) .show()

            return
        }

        // The frame wraps the current photo, so it recognizes whatever getImage last stored.
        val frame = Frame.Builder().setBitmap(photo).build()

        val textBlocks = textRecognizer.detect(frame) // starts the text detection

        val builder = StringBuilder()

        // Blocks come back in a sparse array, so they are read by position with valueAt rather
        // than by key.
        for (i in 0 until textBlocks.size()) { // reads the detected text one block at a time

            val tBlock = textBlocks.valueAt(i)

            builder.append(tBlock.getValue())
            builder.append("\n")

        }

        val str1 = builder.toString() // builder in this case contains all the text blocks.

        // Each block was followed by a newline, so removing newlines and spaces joins everything
        // into one string. For example, "12 34\n5678\n" becomes "12345678".
        val str2 = str1.trim { it <= ' ' }.replace("\n", "").replace(" ", "")

        val etPin = findViewById<EditText>(R.id.editText)

        etPin.setText(str2)

    }

    /**
     * On IOException, or data that does not decode, photo keeps its previous bitmap. On the
     * first call, that means it stays unassigned.
     */
    private fun getImage(resultUri: Uri) {
        try {
            // getBitmap can give null for undecodable data, and the elvis turns that into an
            // IOException so it takes the same catch path and toast.
            this.photo = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                ?: throw IOException("Could not read the photo")
            // Set only after a successful assignment, so a failed read never makes onResume
            // re-recognize a stale bitmap as if it were new.
            photoIsNew = true
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Entry point for the load button. It rejects a PIN holding #, then either dials the one SIM's
     * operator prefix or defers the choice to the bottom sheet.
     */
    private fun loadAirtime(voucherPIN: String) {

        // Checks both the raw # and its percent-encoded form, because makeUSSDRequest appends the
        // encoded # itself and the PIN must not already end the code.
        if (!voucherPIN.trim().contains(Uri.encode("#")) && !voucherPIN.trim().contains("#")) {

            try {

                // An empty list is treated as no SIM and only shows the no_sim message.
                if (this.networkOperatorNames.isNotEmpty()) {

                    // With two or more names the operator cannot be picked from a single name, so
                    // the user chooses in the bottom sheet, which dials from there.
                    if (this.networkOperatorNames.size >= 2) {

                        this.showModalBottomSheet(voucherPIN)

                    } else if (this.networkOperatorNames[0].toLowerCase().contains("vodacom")) {

                        // The single name is lowercased and tested against the substrings in this
                        // order, and the first match wins. A name containing two of the substrings
                        // uses the earlier branch's prefix.
                        this.makeUSSDRequest(this.networkHelper.VODACOM_LOAD_AIRTIME_USSD_CODE, voucherPIN)
                    } else if (this.networkOperatorNames[0].toLowerCase().contains("mtn")) {

                        this.makeUSSDRequest(this.networkHelper.MTN_LOAD_AIRTIME_USSD_CODE, voucherPIN)
                    } else if (this.networkOperatorNames[0].toLowerCase().contains("cell c")) {

                        this.makeUSSDRequest(this.networkHelper.CELLC_LOAD_AIRTIME_USSD_CODE, voucherPIN)
                    } else if (this.networkOperatorNames[0].toLowerCase().contains("virgin")) {

                        this.makeUSSDRequest(this.networkHelper.VIRGINMOBILE_LOAD_AIRTIME_USSD_CODE, voucherPIN)
                    } else if (this.networkOperatorNames[0].toLowerCase().contains("telkom")) {

                        this.makeUSSDRequest(this.networkHelper.TELKOM_LOAD_AIRTIME_USSD_CODE, voucherPIN)
                    } else if (this.networkOperatorNames[0].toLowerCase().contains("8ta")) {

                        this.makeUSSDRequest(this.networkHelper._8TA_LOAD_AIRTIME_USSD_CODE, voucherPIN)
                    }

                } else {

                    // Same message as the catch below, so the user sees one no-SIM text whatever
                    // the cause.
                    Toast.makeText(applicationContext, R.string.no_sim, Toast.LENGTH_LONG).show()
                }

            } catch (e: NullPointerException) {

                // A NullPointerException anywhere in the dispatch above is reported with the same
                // no-SIM message instead of crashing the activity.
                Toast.makeText(applicationContext, R.string.no_sim, Toast.LENGTH_LONG).show()

            }

        } else {

            // Shown when the PIN already contains # in either form. Nothing is dialed, and the
            // user is expected to edit the PIN field.
            Toast.makeText(
                this@LoadAirtimeActivity,
                "Please delete the # at the end of PIN",
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    /**
     * The call string is the prefix, then the number, then an encoded #. An empty prefix dials the
     * number as typed. For example, prefix "" and number "*1*2345" give tel:*1*2345%23.
     */
    private fun makeUSSDRequest(ussdCode: String, number: String) {

        val intent = Intent(Intent.ACTION_CALL)

        // The # is percent-encoded because in a parsed URI a raw # would start the fragment and be
        // cut from the dialed string.
        intent.data = Uri.parse("tel:$ussdCode$number" + Uri.encode("#"))

        // ACTION_CALL places the call without a dialer step, so the platform requires the
        // CALL_PHONE permission for it.
        startActivity(intent)
    }

    /**
     * Builds a fresh dialog on each call. It shows two operator rows when their flags match, plus
     * an any-network row, and each row's handler dials with the number it captured.
     */
    private fun showModalBottomSheet(number: String) {

        val viewLA = layoutInflater.inflate(R.layout.bottom_sheet_dialog_load_airtime, null)
        // The dialog is local and is not dismissed by the handlers, so it stays open behind the
        // call screen until the user closes it.
        val modalBottomSheetDialogLA = BottomSheetDialog(this)

        modalBottomSheetDialogLA.setContentView(viewLA)

        val imgVwAnyNetworkLA = viewLA.findViewById<ImageView>(R.id.imgVwAnyNetworkAirtime)
        val imgVwVodacomLA = viewLA.findViewById<ImageView>(R.id.imgVwVodacom_LA)
        val imgVwMTNLA = viewLA.findViewById<ImageView>(R.id.imgVwMTN_LA)
        val imgVwCellCLA = viewLA.findViewById<ImageView>(R.id.imgVwCellC_LA)
        val imgVwVirginMobileLA = viewLA.findViewById<ImageView>(R.id.imgVwVirginMobile_LA)
        val imgVwTelkomLA = viewLA.findViewById<ImageView>(R.id.imgVwTelkom_LA)
        val imgVw8taLA = viewLA.findViewById<ImageView>(R.id.imgVw8ta_LA)

        val lblAnyNetworkLA = viewLA.findViewById<TextView>(R.id.lblAnyNetworkAirtime)
        val lblVodacomLA = viewLA.findViewById<TextView>(R.id.lblVodacom_LA)
        val lblMTNLA = viewLA.findViewById<TextView>(R.id.lblMTN_LA)
        val lblCellCLA = viewLA.findViewById<TextView>(R.id.lblCellC_LA)
        val lblVirginMobileLA = viewLA.findViewById<TextView>(R.id.lblVirginMobile_LA)
        val lblTelkomLA = viewLA.findViewById<TextView>(R.id.lblTelkom_LA)
        val lbl8taLA = viewLA.findViewById<TextView>(R.id.lbl8ta_LA)

        // Each branch shows exactly two operator rows and hides the other four. The 15 branches
        // cover every pair of the six flags. The first pair in this order whose flags are both
        // true wins, so with three flags set only the earliest matching pair shows. If no pair
        // matches, every row keeps the visibility from the layout, and the any-network row is
        // never changed here.
        if (this.networkOperatorNames.isNotEmpty()) {

            /** For displaying two items only */

            if (this.networkHelper.isVodacom && this.networkHelper.isMTN) {

                imgVwVodacomLA.visibility = View.VISIBLE
                lblVodacomLA.visibility = View.VISIBLE

                imgVwMTNLA.visibility = View.VISIBLE
                lblMTNLA.visibility = View.VISIBLE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isVodacom && this.networkHelper.isCellC) {

                imgVwVodacomLA.visibility = View.VISIBLE
                lblVodacomLA.visibility = View.VISIBLE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.VISIBLE
                lblCellCLA.visibility = View.VISIBLE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isVodacom && this.networkHelper.isVirginMobile) {

                imgVwVodacomLA.visibility = View.VISIBLE
                lblVodacomLA.visibility = View.VISIBLE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.VISIBLE
                lblVirginMobileLA.visibility = View.VISIBLE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isVodacom && this.networkHelper.isTelkom) {

                imgVwVodacomLA.visibility = View.VISIBLE
                lblVodacomLA.visibility = View.VISIBLE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.VISIBLE
                lblTelkomLA.visibility = View.VISIBLE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isVodacom && this.networkHelper.is8ta) {

                imgVwVodacomLA.visibility = View.VISIBLE
                lblVodacomLA.visibility = View.VISIBLE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.VISIBLE
                lbl8taLA.visibility = View.VISIBLE

            } else if (this.networkHelper.isMTN && this.networkHelper.is8ta) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.VISIBLE
                lblMTNLA.visibility = View.VISIBLE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.VISIBLE
                lbl8taLA.visibility = View.VISIBLE

            } else if (this.networkHelper.isMTN && this.networkHelper.isTelkom) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.VISIBLE
                lblMTNLA.visibility = View.VISIBLE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.VISIBLE
                lblTelkomLA.visibility = View.VISIBLE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isMTN && this.networkHelper.isVirginMobile) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.VISIBLE
                lblMTNLA.visibility = View.VISIBLE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.VISIBLE
                lblVirginMobileLA.visibility = View.VISIBLE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isMTN && this.networkHelper.isCellC) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.VISIBLE
                lblMTNLA.visibility = View.VISIBLE

                imgVwCellCLA.visibility = View.VISIBLE
                lblCellCLA.visibility = View.VISIBLE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isCellC && this.networkHelper.isTelkom) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.VISIBLE
                lblCellCLA.visibility = View.VISIBLE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.VISIBLE
                lblTelkomLA.visibility = View.VISIBLE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isCellC && this.networkHelper.isVirginMobile) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.VISIBLE
                lblCellCLA.visibility = View.VISIBLE

                imgVwVirginMobileLA.visibility = View.VISIBLE
                lblVirginMobileLA.visibility = View.VISIBLE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isCellC && this.networkHelper.is8ta) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.VISIBLE
                lblCellCLA.visibility = View.VISIBLE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.VISIBLE
                lbl8taLA.visibility = View.VISIBLE

            } else if (this.networkHelper.isVirginMobile && this.networkHelper.isTelkom) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.VISIBLE
                lblVirginMobileLA.visibility = View.VISIBLE

                imgVwTelkomLA.visibility = View.VISIBLE
                lblTelkomLA.visibility = View.VISIBLE

                imgVw8taLA.visibility = View.GONE
                lbl8taLA.visibility = View.GONE

            } else if (this.networkHelper.isVirginMobile && this.networkHelper.is8ta) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.VISIBLE
                lblVirginMobileLA.visibility = View.VISIBLE

                imgVwTelkomLA.visibility = View.GONE
                lblTelkomLA.visibility = View.GONE

                imgVw8taLA.visibility = View.VISIBLE
                lbl8taLA.visibility = View.VISIBLE

            } else if (this.networkHelper.is8ta && this.networkHelper.isTelkom) {

                imgVwVodacomLA.visibility = View.GONE
                lblVodacomLA.visibility = View.GONE

                imgVwMTNLA.visibility = View.GONE
                lblMTNLA.visibility = View.GONE

                imgVwCellCLA.visibility = View.GONE
                lblCellCLA.visibility = View.GONE

                imgVwVirginMobileLA.visibility = View.GONE
                lblVirginMobileLA.visibility = View.GONE

                imgVwTelkomLA.visibility = View.VISIBLE
                lblTelkomLA.visibility = View.VISIBLE

                imgVw8taLA.visibility = View.VISIBLE
                lbl8taLA.visibility = View.VISIBLE

            }
        }

        // Dials the number with no operator prefix, for vouchers that carry their own USSD code.
        // For example, "*1*2345" dials tel:*1*2345%23, while "12345" only shows the prefix hint.
        imgVwAnyNetworkLA.setOnClickListener {

            // Tests the untrimmed number for a leading *. Once that holds, the trimmed number
            // always contains *, so the inner else is reached only when trimming removes that
            // leading *.
            if (number.indexOf("*") == 0) {

                if (number.trim { it <= ' ' }.contains("*")) {

                    this.makeUSSDRequest("", number)

                } else {

                    Toast.makeText(
                        this@LoadAirtimeActivity,
                        "For this voucher, you need to add the '*' prefix ussd code",
                        Toast.LENGTH_LONG
                    ).show()
                }

            } else {

                Toast.makeText(
                    this@LoadAirtimeActivity,
                    "For this voucher, you need to add the '*' prefix ussd code",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Tested in order. A trimmed number with no * is dialed with this operator's prefix, so
        // "12345" becomes prefix+12345+%23. A number starting with * that holds an encoded # is
        // dialed as is. A * anywhere but first shows a hint. A number starting with * and no
        // encoded # still gets the prefix, so "*1*2345" becomes prefix+*1*2345+%23.
        imgVwVodacomLA.setOnClickListener {

            if (number.trim { it <= ' ' }.contains("*")) {

                // Both conditions are needed for the no-prefix branch: a leading * alone falls
                // through to the prefixed call below.
                if (number.trim { it <= ' ' }.indexOf("*") == 0 && number.trim { it <= ' ' }.contains(Uri.encode("#"))) {

                    this.makeUSSDRequest("", number)

                } else if (number.trim { it <= ' ' }.contains("*")) {

                    // Reached only when the number contains *. A * that is not first, as in
                    // "12*345", is refused with a hint and nothing is dialed.
                    if (number.trim { it <= ' ' }.indexOf("*") != 0) {

                        Toast.makeText(
                            this@LoadAirtimeActivity,
                            "You need to add the '*' prefix ussd code",
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        this.makeUSSDRequest(this.networkHelper.VODACOM_LOAD_AIRTIME_USSD_CODE, number)
                    }
                }

            } else {

                this.makeUSSDRequest(this.networkHelper.VODACOM_LOAD_AIRTIME_USSD_CODE, number)
            }
        }

        // Same rules as the handler above, using this row's prefix field from networkHelper.
        imgVwMTNLA.setOnClickListener {

            if (number.trim { it <= ' ' }.contains("*")) {

                if (number.trim { it <= ' ' }.indexOf("*") == 0 && number.trim { it <= ' ' }.contains(Uri.encode("#"))) {

                    this.makeUSSDRequest("", number)

                } else if (number.trim { it <= ' ' }.contains("*")) {

                    if (number.trim { it <= ' ' }.indexOf("*") != 0) {

                        Toast.makeText(
                            this@LoadAirtimeActivity,
                            "You need to add the '*' prefix ussd code",
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        this.makeUSSDRequest(this.networkHelper.MTN_LOAD_AIRTIME_USSD_CODE, number)
                    }
                }

            } else {

                this.makeUSSDRequest(this.networkHelper.MTN_LOAD_AIRTIME_USSD_CODE, number)
            }
        }

        // Same rules as the first operator handler, using this row's prefix field.
        imgVwCellCLA.setOnClickListener {

            if (number.trim { it <= ' ' }.contains("*")) {

                if (number.trim { it <= ' ' }.indexOf("*") == 0 && number.trim { it <= ' ' }.contains(Uri.encode("#"))) {

                    this.makeUSSDRequest("", number)

                } else if (number.trim { it <= ' ' }.contains("*")) {

                    if (number.trim { it <= ' ' }.indexOf("*") != 0) {

                        Toast.makeText(
                            this@LoadAirtimeActivity,
                            "You need to add the '*' prefix ussd code",
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        this.makeUSSDRequest(this.networkHelper.CELLC_LOAD_AIRTIME_USSD_CODE, number)
                    }
                }

            } else {

                this.makeUSSDRequest(this.networkHelper.CELLC_LOAD_AIRTIME_USSD_CODE, number)
            }
        }

        // Same rules as the first operator handler, using this row's prefix field.
        imgVwVirginMobileLA.setOnClickListener {
            if (number.trim { it <= ' ' }.contains("*")) {

                if (number.trim { it <= ' ' }.indexOf("*") == 0 && number.trim { it <= ' ' }.contains(Uri.encode("#"))) {

                    this.makeUSSDRequest("", number)

                } else if (number.trim { it <= ' ' }.contains("*")) {

                    if (number.trim { it <= ' ' }.indexOf("*") != 0) {

                        Toast.makeText(
                            this@LoadAirtimeActivity,
                            "You need to add the '*' prefix ussd code",
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        this.makeUSSDRequest(this.networkHelper.VIRGINMOBILE_LOAD_AIRTIME_USSD_CODE, number)
                    }
                }

            } else {

                this.makeUSSDRequest(this.networkHelper.VIRGINMOBILE_LOAD_AIRTIME_USSD_CODE, number)
            }
        }

        // Same rules as the first operator handler, using this row's prefix field.
        imgVwTelkomLA.setOnClickListener {
            if (number.trim { it <= ' ' }.contains("*")) {

                if (number.trim { it <= ' ' }.indexOf("*") == 0 && number.trim { it <= ' ' }.contains(Uri.encode("#"))) {

                    this.makeUSSDRequest("", number)

                } else if (number.trim { it <= ' ' }.contains("*")) {

                    if (number.trim { it <= ' ' }.indexOf("*") != 0) {

                        Toast.makeText(
                            this@LoadAirtimeActivity,
                            "You need to add the '*' prefix ussd code",
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        this.makeUSSDRequest(this.networkHelper.TELKOM_LOAD_AIRTIME_USSD_CODE, number)
                    }
                }

            } else {

                this.makeUSSDRequest(this.networkHelper.TELKOM_LOAD_AIRTIME_USSD_CODE, number)
            }
        }

        // Same rules as the first operator handler, using this row's prefix field.
        imgVw8taLA.setOnClickListener {
            if (number.trim { it <= ' ' }.contains("*")) {

                if (number.trim { it <= ' ' }.indexOf("*") == 0 && number.trim { it <= ' ' }.contains(Uri.encode("#"))) {

                    this.makeUSSDRequest("", number)

                } else if (number.trim { it <= ' ' }.contains("*")) {

                    if (number.trim { it <= ' ' }.indexOf("*") != 0) {

                        Toast.makeText(
                            this@LoadAirtimeActivity,
                            "You need to add the '*' prefix ussd code",
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        this.makeUSSDRequest(this.networkHelper._8TA_LOAD_AIRTIME_USSD_CODE, number)
                    }
                }

            } else {

                this.makeUSSDRequest(this.networkHelper._8TA_LOAD_AIRTIME_USSD_CODE, number)
            }
        }

        // Listeners are attached before show, so every visible row is clickable as soon as the
        // sheet appears.
        modalBottomSheetDialogLA.show()
    }

    /**
     * Builds a prefilled send intent and always wraps it in a chooser, so the user picks the app
     * each time.
     */
    private fun provideFeedback() {

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("email")
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("feedback@mail.example")
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Please Call Me App: Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi there\n[Please type your feedback here]")
        // message/rfc822 limits the chooser to apps that handle mail messages.
        emailIntent.type = "message/rfc822"
        this.startActivity(Intent.createChooser(emailIntent, "Launch Email"))
    }

    /**
     * Requires onCreateOptionsMenu to have run first, since shareActionProvider is lateinit and is
     * assigned only there.
     */
    private fun setShareIntent(shareIntent: Intent) {
        this.shareActionProvider.setShareIntent(shareIntent)
    }

    /**
     * Returns a new plain-text send intent each time. The provider, not this method, starts the
     * sharing.
     */
    private fun shareIt(): Intent {

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hello there, please check this app out\n\n\nhttps://play.google.com/store/apps/details?id=com.example.callmeapp"
        )

        return sendIntent
    }

    /**
     * Ids not listed fall through with no action, and onOptionsItemSelected still passes them to
     * the superclass.
     */
    private fun displayMenuItems(menuItem: MenuItem) {

        when (menuItem.itemId) {

            R.id.action_feedback -> this.provideFeedback()
            R.id.action_rate -> AppRate.with(this).showRateDialog(this)
            // Hands the share intent to the provider when the share item is selected, which
            // updates what that provider shares.
            R.id.action_share -> this.setShareIntent(shareIt())
        }

    }

    /**
     * Only the crop result is handled here. Results with other request codes, and crop results
     * that are neither success nor error, such as a cancel, leave photo and the PIN field
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)

            when(resultCode) {

                Activity.RESULT_OK -> {

                    val resultUri = result.uri

                    // getImage stores the bitmap and sets photoIsNew, and onResume, which runs
                    // after this callback, then shows and recognizes it.
                    this.getImage(resultUri)
                }

                // On a crop error photo keeps its earlier bitmap, so the screen still shows the
                // previous voucher.
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {

                    val error = result.error

                    Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()

                    Log.e("CropImageErrorCause", error.cause.toString())

                    Log.e("CropImageErrorMessage", error.message.toString())
                }

            }
        }
    }

    /**
     * After a recapture, onActivityResult is delivered before onResume. So the bitmap getImage
     * stored there is both re-recognized and shown here, with no extra call from the crop handler.
     * A return with no new photo, e.g. from the dialer, changes nothing.
     */
    override fun onResume() {
        super.onResume()

        // Returns such as from the dialer or the email chooser skip recognition, so a PIN the user
        // corrected by hand is not overwritten.
        if (!photoIsNew) return
        // Cleared before recognition so the same bitmap is processed once, even if onResume runs
        // again before the listener finishes.
        photoIsNew = false

        // Starts asynchronous recognition, and the PIN field is filled later by detectText's
        // listener.
        detectText(photo)

        val imgView = findViewById<ImageView>(R.id.imageView)
        // The preview is refreshed from the same bitmap that was sent to recognition, so the image
        // and the PIN come from one photo.
        imgView.setImageBitmap(photo)
    }

    /**
     * v is nullable, so a null view matches no branch and is ignored.
     */
    override fun onClick(v: View?) {

        when(v?.id) {

            R.id.btnLoadVoucherPIN -> {

                val etVoucherPin = findViewById<EditText>(R.id.editText)

                // Trimming drops leading and trailing spaces and control characters, so "  1234\n"
                // reaches loadAirtime as "1234". Inner spaces are kept.
                this.loadAirtime(etVoucherPin.text.toString().trim { it <= ' ' })

            }

            R.id.btnRecaptureImage -> {

                // Only launches the crop screen. The new photo reaches this activity later through
                // onActivityResult.
                this.captureAndCropVoucher()
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflate menu to add items to action bar if it is present.
        this.menuInflater.inflate(R.menu.toolbar_menu, menu)

        // Locate MenuItem with ShareActionProvider
        val item = menu.findItem(R.id.action_share)

        // Fetch and store ShareActionProvider
        this.shareActionProvider = MenuItemCompat.getActionProvider(item) as ShareActionProvider

        // Returning true lets the menu be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        this.displayMenuItems(item)

        // The superclass result is returned after the item is handled, so the selection is still
        // passed on to default handling.
        return super.onOptionsItemSelected(item)

    }

}
