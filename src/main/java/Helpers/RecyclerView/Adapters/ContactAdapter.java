/*
 * Shows a searchable list of contacts in a RecyclerView, where each row has a button that sends a
 * "please call me" USSD request to that row's number. The constructor reads the SIM operator names
 * once through NetworkHelper. A row tap then runs MyViewHolder.onClick and makePleaseCallMe: with
 * a single operator name it dials that operator's USSD code directly, and with two or more it
 * opens a bottom sheet where the user picks the operator. getFilter narrows contactList into
 * filteredContactList, and binding and item counts read only filteredContactList. Every dial goes
 * through makeUSSDRequest, which starts an ACTION_CALL intent from the activity passed to the
 * constructor.
 */
package Helpers.RecyclerView.Adapters;

import Helpers.Models.Contact;
import Helpers.NetworkHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavel.martinzthabo.pleasecallmeapp.PleaseCallActivity;
import com.selvavel.martinzthabo.pleasecallmeapp.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> implements Filterable {

    /**
     * Full contact list as handed to the constructor; the filter reads it as its source and never
     * changes it.
     */
    private List<Contact> contactList;
    /**
     * The list the RecyclerView actually shows. It starts as the same reference as contactList and
     * is replaced only in publishResults, so positions passed to onBindViewHolder index into this
     * list, not contactList.
     */
    private List<Contact> filteredContactList;

    /**
     * The same object as context, kept with its concrete activity type.
     */
    private PleaseCallActivity pleaseCallActivity;
    private Context context;
    /**
     * Holds whichever contact was bound last; it is overwritten on every onBindViewHolder call and
     * is not tied to any one row.
     */
    private Contact contact;

    private NetworkHelper networkHelper;
    /**
     * Operator names read once in the constructor and never reassigned, so makePleaseCallMe and
     * showModalBottomSheet both decide from the state at adapter creation. The size of this list
     * decides between direct dialing and the bottom sheet.
     */
    private List<String> networkOperatorNames;

    /**
     * Row holder that is also the click listener for its own call button, so the click handler can
     * reach the row's views directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtDisplayName, txtNumber;
        private FloatingActionButton fabPleaseCallMe;

        public MyViewHolder(View view) {
            super(view);

            txtDisplayName = view.findViewById(R.id.txtDisplayName);
            txtNumber = view.findViewById(R.id.txtNumber);
            fabPleaseCallMe = view.findViewById(R.id.fabPleaseCallMe);
        }

        /**
         * Called from onBindViewHolder on every bind; setting the same listener again on a
         * recycled holder just replaces it with itself.
         */
        public void setOnClickListeners() {
            fabPleaseCallMe.setOnClickListener(this);
        }

        /**
         * The number is read from the row's TextView at click time rather than from a stored
         * Contact, so the tap always uses whatever the recycled row currently displays. The trim
         * removes stray spaces before the number is placed in the tel: URI.
         */
        @Override
        public void onClick(View view) {
            // Only the call button is wired to this listener, but the id check keeps other views
            // from triggering a request if they are ever attached.
            if(view.getId() == R.id.fabPleaseCallMe) {
                if(networkHelper.isSIMCardAvailable()) {
                    String number = txtNumber.getText().toString().trim();
                    makePleaseCallMe(number);
                }
                else {
                    Toast.makeText(context, R.string.no_sim, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The activity is kept twice, as a plain Context for toasts, inflation and starting intents,
     * and as PleaseCallActivity.
     */
    public ContactAdapter(List<Contact> contactList, PleaseCallActivity context) {
        this.contactList = contactList;
        // Both fields point at the same list object until the first non-empty filter publishes a
        // new list.
        filteredContactList = contactList;
        this.context = context;
        this.pleaseCallActivity = context;

        networkHelper = new NetworkHelper(context);
        networkOperatorNames = networkHelper.getNetworks(); // Get the telco providers from SIM cards
        // Called after getNetworks and before any click can occur, so networkHelper's per-operator
        // checks used in the bottom sheet run after this setup.
        networkHelper.checkAvailableSim();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches row views itself;
        // passing parent still lets the row's layout params be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_card, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position comes from the filtered list; after a filter, position 0 is the first match,
        // not the first contact overall.
        contact = filteredContactList.get(position);

        holder.txtDisplayName.setText(contact.getName());
        holder.txtNumber.setText(contact.getNumber());

        holder.setOnClickListeners();
    }

    @Override
    public int getItemCount() {
        // Counting the filtered list keeps the row count in step with what onBindViewHolder
        // indexes, so a bind never asks for a position past the end.
        return filteredContactList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; it holds no state of its own and reads the
        // adapter's lists directly.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Built in a local, as this runs off the UI thread while the UI reads
                // filteredContactList; publishResults hands the result over.
                List<Contact> resultList;

                // An empty query restores the full list by reference rather than copying it.
                if(charString.isEmpty()) {
                    resultList = contactList;
                }
                else {
                    // A fresh list is built for each query, so earlier results are never changed
                    // in place.
                    List<Contact> filteredList = new ArrayList<>();

                    for(Contact contact : contactList) {
                        // Matching is a case-insensitive substring test on either the name or the
                        // number. For example, the query "ann" matches the name "Joanne", and
                        // "082" matches any number containing those digits anywhere. A contact is
                        // added once even if both fields match.
                        if(contact.getName().toLowerCase().contains(charString.toLowerCase()) ||
                                contact.getNumber().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(contact);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering runs off the UI thread. The list is assigned only here, on the
                // UI thread, right before the adapter is told to redraw.
                filteredContactList = (ArrayList<Contact>)results.values;

                // A full refresh is used because the filtered list can differ from the old one in
                // any position.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Chooses how to send the request from the operator names read at construction. Two or more
     * names open the picker sheet. A single name is lower-cased and checked for each operator
     * keyword in a fixed order, and the first match decides the USSD code. For example, "Vodacom
     * SA" lower-cases to "vodacom sa", matches the first test, and dials the Vodacom code.
     */
    private void makePleaseCallMe(String number) {
        try {
            if(!networkOperatorNames.isEmpty()) { // Check if SIM card is available
                // Any size of two or more takes this path, so a third name never reaches the
                // keyword checks below.
                if(networkOperatorNames.size() >= 2) { // Check if dual SIM
                    showModalBottomSheet(number);
                }
                else { // One SIM
                    // Only index 0 is examined here because this branch runs only when exactly one
                    // name is present.
                    if(networkOperatorNames.get(0).toLowerCase().contains("vodacom")) { // Vodacom SIM
                        makeUSSDRequest(networkHelper.getVODACOM_PLEASE_CALL_USSD_CODE(), number);
                    }
                    else if(networkOperatorNames.get(0).toLowerCase().contains("mtn")) { // MTN SIM
                        makeUSSDRequest(networkHelper.getMTN_PLEASE_CALL_USSD_CODE(), number);
                    }
                    else if(networkOperatorNames.get(0).toLowerCase().contains("cell c")) { // Cell C SIM
                        makeUSSDRequest(networkHelper.getCELLC_PLEASE_CALL_USSD_CODE(), number);
                    }
                    else if(networkOperatorNames.get(0).toLowerCase().contains("virgin")) { // Virgin Mobile SIM
                        makeUSSDRequest(networkHelper.getVIRGINMOBILE_PLEASE_CALL_USSD_CODE(), number);
                    }
                    else if(networkOperatorNames.get(0).toLowerCase().contains("telkom")) { // Telkom SIM
                        makeUSSDRequest(networkHelper.getTELKOM_PLEASE_CALL_USSD_CODE(), number);
                    }
                    else if(networkOperatorNames.get(0).toLowerCase().contains("8ta")) { // 8ta SIM
                        makeUSSDRequest(networkHelper.get_8TA_PLEASE_CALL_USSD_CODE(), number);
                    }
                    else { // Unknown SIM
                        Toast.makeText(context, R.string.sim_not_recognised, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else { // No SIM
                Toast.makeText(context, R.string.no_sim, Toast.LENGTH_LONG).show();
            }
        }
        catch(NullPointerException e) {
            Toast.makeText(context, R.string.no_sim, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a tel: URI from the operator code, then the number, then a trailing "#". For code C
     * and number N the URI is "tel:" + C + N + "%23". The "#" must be percent-encoded, because an
     * unencoded "#" would start a URI fragment and be dropped from the dialed string. ACTION_CALL
     * dials without the user confirming and requires the CALL_PHONE permission.
     */
    private void makeUSSDRequest(String networkUSSDCode, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + networkUSSDCode + number + Uri.encode("#")));
        context.startActivity(callIntent);
    }


    /**
     * Shows a bottom sheet where the user picks which operator's USSD code to send for this
     * number. Before showing it, the method decides which of the six operator image and label
     * pairs are visible.
     */
    private void showModalBottomSheet(final String number) {
        // The root is null because the view gets its parent from the dialog through
        // setContentView, not from an existing ViewGroup.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);

        // Each operator has an image, which is the tap target, and a label, and each pair is
        // always shown or hidden together below.
        ImageView imgVodacom, imgMtn, imgCellC, imgVirginMobile, imgTelkom, img8ta;
        TextView lblVodacom, lblMtn, lblCellC, lblVirginMobile, lblTelkom, lbl8ta;

        imgVodacom = view.findViewById(R.id.imgVwVodacom);
        imgMtn = view.findViewById(R.id.imgVwMTN);
        imgCellC = view.findViewById(R.id.imgVwCellC);
        imgVirginMobile = view.findViewById(R.id.imgVwVirginMobile);
        imgTelkom = view.findViewById(R.id.imgVwTelkom);
        img8ta = view.findViewById(R.id.imgVw8ta);

        lblVodacom = view.findViewById(R.id.lblVodacom);
        lblMtn = view.findViewById(R.id.lblMTN);
        lblCellC = view.findViewById(R.id.lblCellC);
        lblVirginMobile = view.findViewById(R.id.lblVirginMobile);
        lblTelkom = view.findViewById(R.id.lblTelkom);
        lbl8ta = view.findViewById(R.id.lbl8ta);

        // This check is never false when the method is reached from makePleaseCallMe, which calls
        // it only for two or more names. Inside, the else-if chain covers all 15 pairings of the
        // six operators, and the first pair whose two checks are both true wins. If more than two
        // checks are true, the earlier pairing in this order is shown. If only one check is true,
        // for example when both SIMs belong to the same operator, no branch runs and every view
        // keeps the visibility set in its layout.
        if(!networkOperatorNames.isEmpty()) {
            // Make bottom sheet display the available networks
            if(networkHelper.isVodacom() && networkHelper.isMTN()) { // If the available SIMs are Vodacom and MTN
                // Each branch sets all twelve views explicitly, making two operators VISIBLE and
                // four GONE, so the result does not depend on the layout defaults.
                imgVodacom.setVisibility(View.VISIBLE);
                lblVodacom.setVisibility(View.VISIBLE);

                imgMtn.setVisibility(View.VISIBLE);
                lblMtn.setVisibility(View.VISIBLE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isVodacom() && networkHelper.isCellC()) { // If the available SIMs are Vodacom and Cell C
                imgVodacom.setVisibility(View.VISIBLE);
                lblVodacom.setVisibility(View.VISIBLE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.VISIBLE);
                lblCellC.setVisibility(View.VISIBLE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isVodacom() && networkHelper.isVirginMobile()) { // If the available SIMs are Vodacom and Virgin Mobile
                imgVodacom.setVisibility(View.VISIBLE);
                lblVodacom.setVisibility(View.VISIBLE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.VISIBLE);
                lblVirginMobile.setVisibility(View.VISIBLE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isVodacom() && networkHelper.isTelkom()) { // If the available SIMs are Vodacom and Telkom
                imgVodacom.setVisibility(View.VISIBLE);
                lblVodacom.setVisibility(View.VISIBLE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.VISIBLE);
                lblTelkom.setVisibility(View.VISIBLE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isVodacom() && networkHelper.is8ta()) { // If the available SIMs are Vodacom and 8ta
                imgVodacom.setVisibility(View.VISIBLE);
                lblVodacom.setVisibility(View.VISIBLE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.VISIBLE);
                lbl8ta.setVisibility(View.VISIBLE);
            }
            else if(networkHelper.isMTN() && networkHelper.is8ta()) { // If the available SIMs are MTN and 8ta
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.VISIBLE);
                lblMtn.setVisibility(View.VISIBLE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.VISIBLE);
                lbl8ta.setVisibility(View.VISIBLE);
            }
            else if(networkHelper.isMTN() && networkHelper.isTelkom()) { // If the available SIMs are MTN and Telkom
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.VISIBLE);
                lblMtn.setVisibility(View.VISIBLE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.VISIBLE);
                lblTelkom.setVisibility(View.VISIBLE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isMTN() && networkHelper.isVirginMobile()) { // If the available SIMs are MTN and Virgin Mobile
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.VISIBLE);
                lblMtn.setVisibility(View.VISIBLE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.VISIBLE);
                lblVirginMobile.setVisibility(View.VISIBLE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isMTN() && networkHelper.isCellC()) { // If the available SIMs are MTN and Cell C
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.VISIBLE);
                lblMtn.setVisibility(View.VISIBLE);

                imgCellC.setVisibility(View.VISIBLE);
                lblCellC.setVisibility(View.VISIBLE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isCellC() && networkHelper.isTelkom()) { // If the available SIMs are Cell C and Telkom
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.VISIBLE);
                lblCellC.setVisibility(View.VISIBLE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.VISIBLE);
                lblTelkom.setVisibility(View.VISIBLE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isCellC() && networkHelper.isVirginMobile()) { // If the available SIMs are Cell C and Virgin Mobile
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.VISIBLE);
                lblCellC.setVisibility(View.VISIBLE);

                imgVirginMobile.setVisibility(View.VISIBLE);
                lblVirginMobile.setVisibility(View.VISIBLE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isCellC() && networkHelper.is8ta()) { // If the available SIMs are Cell C and 8ta
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.VISIBLE);
                lblCellC.setVisibility(View.VISIBLE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.VISIBLE);
                lbl8ta.setVisibility(View.VISIBLE);
            }
            else if(networkHelper.isVirginMobile() && networkHelper.isTelkom()) { // If the available SIMs are Virgin Mobile and Telkom
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.VISIBLE);
                lblVirginMobile.setVisibility(View.VISIBLE);

                imgTelkom.setVisibility(View.VISIBLE);
                lblTelkom.setVisibility(View.VISIBLE);

                img8ta.setVisibility(View.GONE);
                lbl8ta.setVisibility(View.GONE);
            }
            else if(networkHelper.isVirginMobile() && networkHelper.is8ta()) { // If the available SIMs are Virgin Mobile and 8ta
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.VISIBLE);
                lblVirginMobile.setVisibility(View.VISIBLE);

                imgTelkom.setVisibility(View.GONE);
                lblTelkom.setVisibility(View.GONE);

                img8ta.setVisibility(View.VISIBLE);
                lbl8ta.setVisibility(View.VISIBLE);
            }
            else if(networkHelper.is8ta() && networkHelper.isTelkom()) { // If the available SIMs are 8ta and Telkom
                imgVodacom.setVisibility(View.GONE);
                lblVodacom.setVisibility(View.GONE);

                imgMtn.setVisibility(View.GONE);
                lblMtn.setVisibility(View.GONE);

                imgCellC.setVisibility(View.GONE);
                lblCellC.setVisibility(View.GONE);

                imgVirginMobile.setVisibility(View.GONE);
                lblVirginMobile.setVisibility(View.GONE);

                imgTelkom.setVisibility(View.VISIBLE);
                lblTelkom.setVisibility(View.VISIBLE);

                img8ta.setVisibility(View.VISIBLE);
                lbl8ta.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are attached to all six images whatever their visibility. A view set to GONE
        // takes no touches, so only the operators shown can start a request. Each listener
        // captures the final number parameter.
        imgVodacom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same dialing path as a single-SIM tap, only with the operator chosen by
                // the user instead of matched from the name.
                makeUSSDRequest(networkHelper.getVODACOM_PLEASE_CALL_USSD_CODE(), number);
            }
        });
        imgMtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeUSSDRequest(networkHelper.getMTN_PLEASE_CALL_USSD_CODE(), number);
            }
        });
        imgCellC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeUSSDRequest(networkHelper.getCELLC_PLEASE_CALL_USSD_CODE(), number);
            }
        });
        imgVirginMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeUSSDRequest(networkHelper.getVIRGINMOBILE_PLEASE_CALL_USSD_CODE(), number);
            }
        });
        imgTelkom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeUSSDRequest(networkHelper.getTELKOM_PLEASE_CALL_USSD_CODE(), number);
            }
        });
        img8ta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeUSSDRequest(networkHelper.get_8TA_PLEASE_CALL_USSD_CODE(), number);
            }
        });
        // Shown only after visibility and listeners are set, so the sheet never appears with
        // operators that the chain above would hide.
        mBottomSheetDialog.show();
    }
}
