/*
 * Shows a full-screen popup that lists students from a server search and copies the chosen student
 * into fields of the form around the anchor view. showPopupWindow reads the academic year and
 * class from that form, opens the popup and runs a first search with an empty first-name filter.
 * The search button repeats the search with the typed first name. studentListSearch posts the
 * filters through the shared Volley queue, builds a new list from the JSON "adms" array and sets
 * it as the list's adapter. A non-cancelable progress dialog blocks the screen meanwhile.
 */
package com.example.adminschool.billing.receipt_bill;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListPopupWindow {

    /**
     * parentView is the form that holds the student fields. anchorView is kept so the error
     * listener has a Context for its Toast.
     */
    View parentView, anchorView;
    /**
     * Every field here except firstname belongs to the parent form; firstname is the search box
     * inside the popup.
     */
    EditText stdId, classId, section, rollNo, stdName, address, firstname, acadYear;
    ListView listView;
    ImageButton btnSearch;
    ImageView windowClose;
    /**
     * Replaced by a new list on each search, so an adapter from an earlier search keeps its own
     * list.
     */
    ArrayList<ModelStudentList> studentLists;
    PopupDialog popupDialog;
    /**
     * Built once, when the class loads, from the first entry of Server.project_server.
     */
    private final static String apiAdmSearch = Server.project_server[0] + "api/adm/search.php";

    public void showPopupWindow(final View anchorView) {

        // Inflated with no root, so the popup's size comes from the MATCH_PARENT values given to
        // the PopupWindow below.
        View popupView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.student_list_popup_window, null);
        // The form fields are looked up in the view three parents above the anchor, so the anchor
        // must sit exactly that deep inside the form, or the lookups fail.
        this.anchorView = anchorView;
        // Id Declaration
        parentView = ((View) anchorView.getParent().getParent().getParent());
        acadYear = (EditText) parentView.findViewById(R.id.acad_year);
        classId = (EditText) parentView.findViewById(R.id.class_id);
        section = (EditText) parentView.findViewById(R.id.section);
        rollNo = (EditText) parentView.findViewById(R.id.roll_no);
        address = (EditText) parentView.findViewById(R.id.address);
        stdId = (EditText) parentView.findViewById(R.id.std_id);
        stdName = (EditText) parentView.findViewById(R.id.std_name);
        // These three views come from the popup layout, not from the parent form.
        windowClose = (ImageView) popupView.findViewById(R.id.window_close);
        firstname = popupView.findViewById(R.id.firstname);
        btnSearch = popupView.findViewById(R.id.btnSearch);

        // The popup is focusable, so the first-name box can take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // Year and class are read from the form when the popup opens; the empty first name leaves
        // that filter blank.
        studentListSearch(popupView, acadYear.getText().toString(), classId.getText().toString(), "");
        // listView is assigned inside studentListSearch, which runs before this line; attaching
        // the listener earlier would hit a null field.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the clicked item from the adapter shown, as a later search replaces studentLists
                ModelStudentList selectedItem = (ModelStudentList) parent.getItemAtPosition(position);

                // Copy the selected student into the parent form
                section.setText(selectedItem.getSection());
                rollNo.setText(selectedItem.getRollNo());
                address.setText(selectedItem.getAddress());
                stdId.setText(selectedItem.getAdmId());
                stdName.setText(selectedItem.getStdName());

                // Close popup window
                popupWindow.dismiss();
            }
        });

        // Search Button Method
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click re-reads year and class from the parent form and sends a new request.
                // The new result replaces the adapter.
                studentListSearch(popupView, acadYear.getText().toString(), classId.getText().toString(), firstname.getText().toString());
            }
        });

        // Closing this way leaves the parent form unchanged.
        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss popup window
                popupWindow.dismiss();
            }
        });
    }

    // Method for Student list Searching... .
    private void studentListSearch(final View popupView, final String acadYear, final String classId, final String firstName) {

        // PopupDialog is used as a shared instance; the field keeps it so the response listeners
        // can dismiss the same dialog.
        popupDialog = PopupDialog.getInstance(popupView.getContext());
        // Not cancelable, so the user cannot act on the popup until a listener dismisses the
        // dialog.
        PopupDialog.getInstance(popupView.getContext()).setStyle(Styles.PROGRESS).setProgressDialogTint(0).setCancelable(false).showDialog();

        // Id declaration
        listView = (ListView) popupView.findViewById(R.id.std_list);

        // Creating an Array for DATA
        studentLists = new ArrayList<>();
        studentLists.clear();

        // Volley Request Queue start....
        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(new StringRequest(Request.Method.POST, apiAdmSearch, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If success is false the list keeps whatever adapter it had, and only the
                    // dismiss after the try block runs.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray admIdRecord = jsonObject.getJSONArray("adms");
                        // An empty "adms" array clears the list by removing its adapter.
                        if (admIdRecord.length() > 0) {
                            for (int i = 0; i < admIdRecord.length(); i++) {
                                JSONObject item = admIdRecord.getJSONObject(i);
                                // getString throws JSONException if a key is missing. The loop
                                // then stops before the adapter is set, so none of that response's
                                // rows are shown.
                                final String adm_id = item.getString("id");
                                final String rollNo = item.getString("roll_no");
                                final String stdFirstName = item.getString("first_name");
                                final String stdMiddleName = item.getString("middle_name");
                                final String stdLastName = item.getString("last_name");
                                final String section = item.getString("section");
                                final String address = item.getString("address_permanent");
                                final String scholarshipId = item.getString("scholarship_id");
                                final String billingFrequencyId = item.getString("billing_frequency_id");

                                // Skips empty name parts. For example, first "A", middle "" and
                                // last "C" give "A C". An empty first name with a middle name
                                // leaves a leading space.
                                String stdName = "";
                                if (!stdFirstName.isEmpty()) stdName += stdFirstName;
                                if (!stdMiddleName.isEmpty()) stdName += " " + stdMiddleName;
                                if (!stdLastName.isEmpty()) stdName += " " + stdLastName;
                                studentLists.add(new ModelStudentList(adm_id, rollNo, stdName, section, address,
                                        scholarshipId, billingFrequencyId
                                ));

                            }

                            // The adapter wraps studentLists itself; the click listener reads rows
                            // back through the adapter.
                            StudentListPopupWindowAdapter obj_adapter = new StudentListPopupWindowAdapter(popupView.getContext(), studentLists);
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            listView.setAdapter(obj_adapter);
                            popupDialog.dismissDialog();

                        } else {
                            listView.setAdapter(null);
                        }
                        popupDialog.dismissDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a normal response, a false success flag or a caught JSONException, so
                // the progress dialog is closed in each of those cases.
                popupDialog.dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list keeps its previous content, and only a
                // Toast reports the failure.
                popupDialog.dismissDialog();
                Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Sent as POST form fields. Only acad_year, first_name and class_id carry values;
                // the other filters go as empty strings. The request asks for page 1 with a limit
                // of 100.
                Map<String, String> params = new HashMap<>();
                params.put("adm_id", "");
                params.put("roll_no", "");
                params.put("acad_year", acadYear);
                params.put("first_name", firstName);
                params.put("middle_name", "");
                params.put("last_name", "");
                params.put("father_name", "");
                params.put("address", "");
                params.put("class_id", classId);
                params.put("faculty_id", "");
                params.put("section_id", "");
                params.put("student_type_id", "");
                params.put("page", "1");
                params.put("limit", "100");
                return params;
            }
        });
    }
}
