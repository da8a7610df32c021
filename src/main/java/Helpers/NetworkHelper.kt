/*
 * Detects which mobile carriers the device's SIM cards belong to, and holds per-carrier USSD code
 * prefixes for two kinds of request. Construction immediately fills networkOperatorNames by
 * calling getNetworks(), which queries the platform telephony services. checkAvailableSim() must
 * then be called to turn that list into the availability and carrier flags, because nothing in the
 * constructor sets them. Callers read the public flags and code fields afterwards.
 */
package Helpers

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.widget.Toast

class NetworkHelper(private val context: Context) {
    /**
     * Several carriers share the same prefix string here, so the value alone cannot identify the
     * carrier.
     */
    val VODACOM_PLEASE_CALL_USSD_CODE = "*140*"
    val MTN_PLEASE_CALL_USSD_CODE = "*121*"
    val CELLC_PLEASE_CALL_USSD_CODE = "*111*"
    val VIRGINMOBILE_PLEASE_CALL_USSD_CODE = "*125*"
    val TELKOM_PLEASE_CALL_USSD_CODE = "*140*"
    val _8TA_PLEASE_CALL_USSD_CODE = "*140*"

    val VODACOM_LOAD_AIRTIME_USSD_CODE = "*100*01*"
    val MTN_LOAD_AIRTIME_USSD_CODE = "*141*"
    val CELLC_LOAD_AIRTIME_USSD_CODE = "*102*"
    val VIRGINMOBILE_LOAD_AIRTIME_USSD_CODE = "*102*"
    val TELKOM_LOAD_AIRTIME_USSD_CODE = "*188*"
    val _8TA_LOAD_AIRTIME_USSD_CODE = "*188*"

    /**
     * These flags stay false until checkAvailableSim() runs, and that method only ever sets them
     * to true, so a second call never clears them.
     */
    var isSIMCardAvailable = false
    var isMTN = false
    var isVodacom = false
    var isCellC = false
    var isVirginMobile = false
    var isTelkom = false
    var is8ta = false
    /**
     * Evaluated during construction, so the context must already be able to supply telephony
     * services.
     */
    var networkOperatorNames = getNetworks()

    /**
     * gets the network provider from the device
     */
    fun getNetworks(): List<String> {
        // Stays empty when the subscription lookup throws, which checkAvailableSim() treats as no
        // SIM.
        var networkOperatorNames: MutableList<String> = ArrayList()
        try {
            // From API 22 each active subscription gives one name, so a dual-SIM phone yields two
            // entries. Older versions read only one operator name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val subscriptionManager =
                    context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val subscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
                // If activeSubscriptionInfoList returns null, reading size throws a
                // NullPointerException, which the catch below turns into a toast and an empty
                // result.
                if (subscriptionInfoList.size > 0) {
                    for (subscriptionInfo in subscriptionInfoList) {
                        val carrier = subscriptionInfo.displayName
                        networkOperatorNames.add(carrier as String)
                    }
                }
            } else {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val simOperatorName = telephonyManager.simOperatorName
                if (simOperatorName != null && simOperatorName.isNotBlank()) {
                    networkOperatorNames.add(simOperatorName)
                } else {
                    // A non-empty placeholder matches none of the carrier substrings, but it still
                    // makes checkAvailableSim() report a SIM as available.
                    networkOperatorNames.add("Nothing")
                }
            }
        } catch (e: NullPointerException) {
            // The toast is shown on whatever thread constructed this helper, because getNetworks()
            // runs from the field initializer.
            Toast.makeText(context, "No Sim Card Detected", Toast.LENGTH_LONG).show()
        }

        return networkOperatorNames
    }

    /**
     * Method to check available sim cards
     */
    fun checkAvailableSim() {
        // Reads the list captured at construction, so SIM changes after that are not seen.
        if (networkOperatorNames.isEmpty()) {
            isSIMCardAvailable = false
        } else {
            isSIMCardAvailable = true
            // Only indexes 0 and 1 are checked. For a list of size 3, the third name never sets a
            // flag.
            if (networkOperatorNames.size > 1) {
                // Matching is a case-insensitive substring test, and each carrier's check is
                // independent. One name containing two substrings sets both flags, and two SIMs
                // from different carriers set two flags.
                if (networkOperatorNames[0].toLowerCase().contains("vodacom") == true){
                    isVodacom = true
                }else if (networkOperatorNames[1].toLowerCase().contains("vodacom") == true){
                    isVodacom = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("mtn") == true){
                    isMTN = true
                }else if (networkOperatorNames[1].toLowerCase().contains("mtn") == true){
                    isMTN = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("cell c") == true){
                    isCellC = true
                }else if (networkOperatorNames[1].toLowerCase().contains("cell c") == true){
                    isCellC = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("virgin") == true){
                    isVirginMobile = true
                }else if (networkOperatorNames[1].toLowerCase().contains("virgin") == true){
                    isVirginMobile = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("telkom") == true){
                    isTelkom = true
                }else if (networkOperatorNames[1].toLowerCase().contains("telkom") == true){
                    isTelkom = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("8ta") == true){
                    is8ta = true
                }else if (networkOperatorNames[1].toLowerCase().contains("8ta") == true){
                    is8ta = true
                }

            } else {
                // A single name runs the same six independent substring tests without the
                // second-index fallback.
                if (networkOperatorNames[0].toLowerCase().contains("vodacom") == true){
                    isVodacom = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("mtn") == true){
                    isMTN = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("cell c") == true){
                    isCellC = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("virgin") == true){
                    isVirginMobile = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("telkom") == true){
                    isTelkom = true
                }
                if (networkOperatorNames[0].toLowerCase().contains("8ta") == true){
                    is8ta = true
                }

            }
        }
    }


}
