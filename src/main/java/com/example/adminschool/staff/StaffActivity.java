/*
 * Shows the staff list with three filters: a designation spinner filled from the server, an
 * Active/Passive status spinner and a name field. Choosing a designation name fetches its numeric
 * id into a hidden text view, and the status choice is mapped to "1" or "0" in another. loadStaffs
 * reads those two ids and the name, posts them to the search endpoint and rebuilds the list
 * adapter from the reply. The static search button lets other screens trigger the same reload. One
 * ProgressDialog is shown at start, dismissed once designations load, and reused afterwards to
 * show error messages.
 */
package com.example.adminschool.staff;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;
import com.example.adminschool.converters.date.DateConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffActivity extends AppCompatActivity {
    ListView lvStaff;
    private DateConverter converter = new DateConverter();
    Spinner spnrDesignation, spnrStatus;
    TextView txtDesignationId, txtStatusId;
    EditText edtStaffName;
    /**
     * Static so code outside this activity can click it to reload the list with the current
     * filters.
     */
    public static ImageButton btnSearch;
    ImageButton btnAdd;
    public ProgressDialog pDialog;
    public final static String apiStafflist = Server.project_server[0] + "api/Staff/search.php";
    public final static String apiDesignation = Server.project_server[0] + "api/Designation/search.php";
    public final static String apiDesignationId = Server.project_server[0] + "api/Designation/getDesignationId.php";

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        // The loginDetails preferences supply the organisation and user names shown in the header.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
        ImageView schoolLogo = (ImageView)findViewById(R.id.schoolLogo);
        ImageView imageViewUser = (ImageView)findViewById(R.id.imageViewUser);
        ImageView imageViewThreeDot = (ImageView)findViewById(R.id.imageViewThreeDot);

        imageViewUser.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        imageViewThreeDot.setVisibility(View.GONE);

        TextView txtDate = (TextView)findViewById(R.id.txtDateBs);
        TextView schoolName = (TextView)findViewById(R.id.schoolName);
        TextView txtUserName = (TextView)findViewById(R.id.txtUserName);

        schoolName.setText(pref.getString("orgName", null));
        txtUserName.setText(pref.getString("userName", null));

        btnSearch = (ImageButton)findViewById(R.id.search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStaffs();
            }
        });

        btnAdd = (ImageButton)findViewById(R.id.btnAddStaff);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared Site fields so the entry form opens blank, with the status
                // preset to "1", the value the status filter uses for Active.
                Site.id[0] = "";
                Site.staffName[0] = "";
                Site.address[0] = "";
                Site.mobile_no[0] = "";
                Site.email[0] = "";
                Site.designationId[0] = "";
                Site.designation[0] = "";
                Site.status[0] = "1";
                new StaffEntryFormWindow().showPopupWindow(view);
            }
        });

        lvStaff = (ListView)findViewById(R.id.lvStaff);
        try {
            converter.setCurrentDate();
            String date, month, year;

            // Each part is zero-padded and then trimmed from the right. Month 4 becomes "04" and
            // then "04"; month 11 becomes "011" and then "11". A four-digit year keeps its last
            // four digits.
            month = "0" + converter.getNepaliMonth();
            date = "0" + converter.getNepaliDate();
            year = "0" + converter.getNepaliYear();

            month = month.substring(month.length() - 2);
            date = date.substring(date.length() - 2);
            year = year.substring(year.length() - 4);

            txtDate.setText("DT: " + (year + "/" + month + "/" + date));

        }catch(Exception ex){
            ex.printStackTrace();
        }

        TextView txtPageTitle = (TextView)findViewById(R.id.txtPageTitle);
        txtPageTitle.setText("Staff List");

        spnrDesignation = (Spinner)findViewById(R.id.spnrDesignation);
        spnrStatus = (Spinner)findViewById(R.id.spnrStatus);
        txtDesignationId = (TextView) findViewById(R.id.txtDesignationId);
        txtStatusId = (TextView)findViewById(R.id.txtStatusId);
        edtStaffName = (EditText)findViewById(R.id.edtStaffName);
        // Shown at once so the screen waits while designations load. Only a successful
        // loadDesignation dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Attempting Class Data...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        // loadDesignation fills its spinner asynchronously, while loadStatus fills the status
        // spinner immediately.
        loadDesignation();
        loadStatus();

        spnrDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String designation;
                if(spnrDesignation.getSelectedItem().toString() != ""){
                    designation = spnrDesignation.getSelectedItem().toString();
                    // The id arrives asynchronously, so a search made before the reply still uses
                    // the previous designation id.
                    getDesignationId(designation);
                } else {
                    // The blank first entry clears the id, so the search sends an empty
                    // designation filter.
                    txtDesignationId.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnrStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The labels map to the status codes sent to the search: "" gives no filter,
                // Active gives "1" and Passive gives "0".
                String status = spnrStatus.getSelectedItem().toString();
                if(status.equals("")){
                    txtStatusId.setText("");
                }
                else if(status.equals("Active")){
                    txtStatusId.setText("1");
                }
                else if(status.equals("Passive")){
                    txtStatusId.setText("0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first load uses whatever the id text views and name field hold at this point.
        loadStaffs();
    }

    /**
     * Captures the current filter values and posts them as form fields. When the reply has success
     * true, each entry of its staffs array becomes a ModelStaff row in a new StaffAdapter.
     * Failures reuse the progress dialog to show a message.
     */
    private void loadStaffs() {
        final String designation = txtDesignationId.getText().toString();
        final String status = txtStatusId.getText().toString();
        final String staffName = edtStaffName.getText().toString();

        // A new list is built on every call and captured by the listener, so results never mix
        // with an earlier search.
        ArrayList<ModelStaff> modelStaffArrayList = new ArrayList<>();
        modelStaffArrayList.clear();

        StringRequest request = new StringRequest(Request.Method.POST, apiStafflist, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        JSONArray staffArray = obj.getJSONArray("staffs");
                        for (int i = 0; i < staffArray.length(); i++) {
                            JSONObject staffObj = staffArray.getJSONObject(i);
                            modelStaffArrayList.add(new ModelStaff(staffObj.getString("id"), staffObj.getString("staffName")
                                    , staffObj.getString("address"), staffObj.getString("mobileNo")
                                    , staffObj.getString("email"), staffObj.getString("designationId")
                                    , staffObj.getString("designation"), staffObj.getString("status")
                                    , staffObj.getString("image_path")));
                        }
                        StaffAdapter adapter = new StaffAdapter(StaffActivity.this, R.layout.staff_format, modelStaffArrayList);
                        lvStaff.setAdapter(adapter);
                    } else {
                        // An unsuccessful search still installs an empty adapter, so rows from a
                        // previous search disappear.
                        lvStaff.setAdapter(new StaffAdapter(StaffActivity.this, R.layout.staff_format, modelStaffArrayList));
                        pDialog.setMessage("Data not found!");
                        pDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.setMessage("Oops something API wrong!");
                    pDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server API is not connected!");
                pDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("designationId", designation);
                params.put("status", status);
                params.put("staffName", staffName);
                params.put("address", "");
                params.put("start", "0");
                // Requests the first 999 matches in a single page, starting at offset 0.
                params.put("limit", "999");
                return params;
            }
        };
        // Requests go through the app-wide MySingleton queue, not a per-call queue.
        MySingleton.getInstance(StaffActivity.this).addToRequestQueue(request);
    }

    /**
     * Posts a designation name and writes the returned id into the hidden designation-id view,
     * where loadStaffs picks it up. A miss or a bad reply shows a message in the progress dialog.
     */
    private void getDesignationId(final String designation) {
        StringRequest request = new StringRequest(Request.Method.POST, apiDesignationId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        txtDesignationId.setText(obj.getString("id"));
                    } else {
                        pDialog.setMessage("Data not found!");
                        pDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.setMessage("Oops something API wrong!");
                    pDialog.show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server API is not connected!");
                pDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("designation", designation);
                return params;
            }
        };
        MySingleton.getInstance(StaffActivity.this).addToRequestQueue(request);
    }

    /**
     * Fetches the designation names for the spinner. A blank entry is put first so the default
     * selection means no designation filter.
     */
    private void loadDesignation() {
        StringRequest request = new StringRequest(Request.Method.GET, apiDesignation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Reading success as a string and comparing case-insensitively accepts both a
                    // JSON boolean true and the text "true".
                    if(obj.getString("success").equalsIgnoreCase("true")){
                        List<String> lables = new ArrayList<>();
                        JSONArray array = obj.getJSONArray("designations");
                        lables.add("");
                        for (int i = 0; i < array.length(); i++) {
                            lables.add(array.getJSONObject(i).getString("designation"));
                        }
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(StaffActivity.this, android.R.layout.simple_spinner_dropdown_item, lables);
                        spnrDesignation.setAdapter(arrayAdapter);
                        // The startup dialog closes only here. The error branches change its
                        // message but leave it showing.
                        pDialog.dismiss();
                    }
                    else{
                        pDialog.setMessage("Data not found!");
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    pDialog.setMessage("Oops something wrong!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server API is not connected!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("designation", "");
                params.put("status", "1");
                return params;
            }
        };
        MySingleton.getInstance(StaffActivity.this).addToRequestQueue(request);
    }

    /**
     * The option order (blank, Active, Passive) matches the labels the status listener checks.
     */
    private void loadStatus() {
        List<String> lables = new ArrayList<>();
        lables.add("");
        lables.add("Active");
        lables.add("Passive");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(StaffActivity.this, android.R.layout.simple_spinner_dropdown_item, lables);
        spnrStatus.setAdapter(arrayAdapter);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity's window goes away, so Android does not
        // report a leaked window.
        pDialog.dismiss();
        super.onDestroy();
    }

}
