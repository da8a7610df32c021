/*
 * Lists the phone's contacts in a RecyclerView once the contacts, phone-state and call permissions
 * are all held, and narrows the list through the adapter's Filter on every edit of the search
 * field. onCreate reads the contacts at once when nothing is missing; otherwise it asks for the
 * missing permissions, and onRequestPermissionsResult reads the contacts only if all three are
 * held by then. contactAdapter exists only after showContacts has run, so searching before that
 * does nothing. The load-airtime button starts the crop library's flow, and a successful crop
 * result passes its Uri to LoadAirtimeActivity under the "Photo" extra.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import Helpers.Models.Contact
import Helpers.RecyclerView.Adapters.ContactAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

/**
 * The launcher. Lists the phone's contacts through ContactAdapter, filters them as the user types
 * in the search field, and takes a voucher picture that opens LoadAirtimeActivity.
 */
class PleaseCallActivity : AppCompatActivity() {

    private val permissions = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE
    )

    /** Null until the permissions are granted and the contacts are read. */
    private var contactAdapter: ContactAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_please_call)

        findViewById<EditText>(R.id.txtSearch)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // With no adapter yet, the ?. chain skips the call; otherwise the adapter's Filter
                // matches the new text and updates the list.
                contactAdapter?.filter?.filter(s)
            }
        })

        findViewById<Button>(R.id.btnLoadAirtime)!!.setOnClickListener {
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this)
        }

        val missingPermissions = missingPermissions()
        if (missingPermissions.isEmpty()) {
            showContacts()
        } else {
            // Only the missing permissions are requested; the answer comes back through
            // onRequestPermissionsResult with this code.
            ActivityCompat.requestPermissions(this, missingPermissions, PERMISSIONS_REQUEST_CODE)
        }
    }

    private fun missingPermissions(): Array<String> = permissions
        .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        .toTypedArray()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Rechecks all three instead of reading grantResults, so a partial grant leaves the list
        // unshown, for example contacts allowed but calls refused.
        if (requestCode == PERMISSIONS_REQUEST_CODE && missingPermissions().isEmpty()) {
            showContacts()
        }
    }

    /**
     * Reads every phone entry of the phone's contacts, by display name, into the list.
     */
    private fun showContacts() {
        val contacts = ArrayList<Contact>()

        // Rows are sorted by display name. A null cursor leaves the list empty, and use closes the
        // cursor afterwards.
        contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME
        )?.use {
            while (it.moveToNext()) {
                // Indexes 0 and 1 follow the projection order above; a null name or number is
                // stored as an empty string.
                contacts.add(Contact(it.getString(0).orEmpty(), it.getString(1).orEmpty()))
            }
        }

        contactAdapter = ContactAdapter(contacts, this)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = contactAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed crop starts nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val loadAirtime = Intent(this, LoadAirtimeActivity::class.java)
            loadAirtime.putExtra("Photo", CropImage.getActivityResult(data).uri)
            startActivity(loadAirtime)
        }
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CODE = 1
    }
}
