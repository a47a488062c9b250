/*
 * Shows the staff form in a full-screen, focusable PopupWindow over the given view and drives
 * three requests through the shared Volley queue. loadDesignation fills the spinner when the form
 * opens. getDesignationId looks up the id of each chosen designation and writes it into
 * txtDesignationId. saveStaff posts the form values, including that id, to the create endpoint.
 * The view fields and anchorView are set by showPopupWindow, so the other methods work only after
 * it has run.
 */
package com.example.adminschool.staff;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup form that the Site staff values fill (all "" for a new member); Save stores the member on
 * the server, closes the form and refreshes the list through StaffActivity.btnSearch.
 */
public class StaffEntryFormWindow {
    /**
     * Built once at class load from the first server entry.
     */
    private static final String apiStaffCreate = Server.project_server[0] + "api/Staff/create.php";

    /**
     * Assigned in showPopupWindow; before that call they are null.
     */
    EditText edtStaffName, edtAddress, edtMobileNo, edtEmail;
    Spinner spnrDesignation;
    /**
     * Holds the selected designation's id as text, and this id, not the spinner label, is what
     * saveStaff sends.
     */
    TextView txtDesignationId;
    Switch switchStatus;
    ImageView windowClose;
    Button btnSave, btnCancel;
    /**
     * The anchor view; requests and toasts take their Context from it.
     */
    View anchorView;

    /**
     * Fills the fields from the Site arrays, sends the designation request, then shows the popup
     * and wires the listeners. The designation reply is delivered on the main thread, so it cannot
     * be handled before this method returns.
     */
    public void showPopupWindow(final View v) {
        View popupView = LayoutInflater.from(v.getContext()).inflate(R.layout.staff_entry_form_window, null);
        // Must be set before loadDesignation, whose request and toasts take their context from it.
        anchorView = v;

        edtStaffName = popupView.findViewById(R.id.edtStaffName);
        edtAddress = popupView.findViewById(R.id.edtAddress);
        edtMobileNo = popupView.findViewById(R.id.edtMobileNo);
        edtEmail = popupView.findViewById(R.id.edtEmail);
        spnrDesignation = popupView.findViewById(R.id.spnrDesignation);
        txtDesignationId = popupView.findViewById(R.id.txtDesignationId);
        switchStatus = popupView.findViewById(R.id.switchStatus);
        windowClose = popupView.findViewById(R.id.window_close);
        btnSave = popupView.findViewById(R.id.btnSave);
        btnCancel = popupView.findViewById(R.id.btnCancel);

        edtStaffName.setText(Site.staffName[0]);
        edtAddress.setText(Site.address[0]);
        edtMobileNo.setText(Site.mobile_no[0]);
        edtEmail.setText(Site.email[0]);
        txtDesignationId.setText(Site.designationId[0]);
        // Only the exact text "1" turns the switch on. "" for a new member leaves it off, and a
        // null value throws.
        switchStatus.setChecked(Site.status[0].equals("1"));
        // The spinner stays empty until the reply arrives, and stays empty if the request fails.
        loadDesignation();

        // Because the window is focusable, touches and the back key go to the popup, and
        // MATCH_PARENT on both sides makes it cover the screen.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Every choice other than the blank entry sends a new lookup. Quick changes can leave
        // several requests in flight, and the reply that arrives last sets the id.
        spnrDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is one of the label strings from the adapter built in
                // loadDesignation.
                String designation = spnrDesignation.getSelectedItem().toString();
                // The blank entry means no designation.
                if (designation.equals("")) {
                    txtDesignationId.setText("");
                } else {
                    getDesignationId(designation);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing drops what was typed and sends nothing; the Site values are not changed.
                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press sends a new request, and the form stays open until a success reply
                // closes it.
                saveStaff(popupWindow);
            }
        });
    }

    /**
     * Posts the current form values. A success reply closes the popup. A false flag or an
     * unreadable reply shows a toast and keeps the form open with its entries.
     */
    private void saveStaff(final PopupWindow popupWindow) {
        StringRequest request = new StringRequest(Request.Method.POST, apiStaffCreate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        // The form closes only on success, so a failed save keeps what the user
                        // entered.
                        popupWindow.dismiss();
                        // Reloads the staff list, which now holds the new member.
                        StaffActivity.btnSearch.callOnClick();
                    } else {
                        // Reached when the reply parses but success is false. If the key is
                        // missing or is not a boolean or boolean string, getBoolean throws and the
                        // catch below runs instead.
                        Toast.makeText(anchorView.getContext(), "Staff not saved!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(anchorView.getContext(), "Oops something API wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body, after the press, so the values
                // current at that moment are sent.
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("staffName", edtStaffName.getText().toString());
                map1.put("address", edtAddress.getText().toString());
                map1.put("mobileNo", edtMobileNo.getText().toString());
                map1.put("email", edtEmail.getText().toString());
                // This is "" when the blank entry is chosen, and also when no lookup has succeeded
                // and Site gave no id.
                map1.put("designationId", txtDesignationId.getText().toString());
                // Status goes out as "1" or "0", the same text showPopupWindow checks when it sets
                // the switch.
                map1.put("status", switchStatus.isChecked() ? "1" : "0");
                return map1;
            }
        };
        MySingleton.getInstance(anchorView.getContext()).addToRequestQueue(request);
    }

    /**
     * Posts the designation name and, on a success reply, writes the returned id into
     * txtDesignationId. On a false flag or a failed request the previous id stays in place.
     */
    private void getDesignationId(final String designation) {
        StringRequest request = new StringRequest(Request.Method.POST, StaffActivity.apiDesignationId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        // getString returns the id as text whether the reply holds a number or a
                        // string.
                        txtDesignationId.setText(obj.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("designation", designation);
                return map1;
            }
        };
        MySingleton.getInstance(anchorView.getContext()).addToRequestQueue(request);
    }

    /**
     * GETs every designation and builds the spinner list with a blank entry first, so position 0
     * means no designation.
     */
    private void loadDesignation() {
        StringRequest request = new StringRequest(Request.Method.GET, StaffActivity.apiDesignation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The flag is read as a string and compared ignoring case, so both true and
                    // "TRUE" pass; a missing key throws into the catch.
                    if (obj.getString("success").equalsIgnoreCase("true")) {
                        List<String> lables = new ArrayList<>();
                        JSONArray array = obj.getJSONArray("designations");
                        // Because the blank entry comes first, every reply entry sits one position
                        // later in the spinner; the reply's first designation is at position 1.
                        lables.add("");
                        for (int i = 0; i < array.length(); i++) {
                            lables.add(array.getJSONObject(i).getString("designation"));
                        }
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(anchorView.getContext(), android.R.layout.simple_spinner_dropdown_item, lables);
                        spnrDesignation.setAdapter(arrayAdapter);
                        // Shows the member's own designation, the blank entry for a new one.
                        spnrDesignation.setSelection(lables.indexOf(Site.designation[0]));
                    }
                } catch (JSONException e) {
                    // After an unreadable reply the spinner has no adapter and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        });
        MySingleton.getInstance(anchorView.getContext()).addToRequestQueue(request);
    }
}
