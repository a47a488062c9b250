/*
 * Runs the admission register screen. It shows a header with the organisation and user names from
 * the "loginDetails" preferences and today's Nepali date, and lists admissions that match the
 * search fields. loadClass fills the class spinner from the server. Each spinner selection calls
 * getClassId, which writes the matching id into the hidden txtClassId view; the gender spinner
 * likewise writes into txtGender. On search, loadAdmissionList posts the text of these views along
 * with the name and year fields, and shows the reply in the ListView through an AdmissionHelper.
 * All requests go through the Volley queue held by MySingleton, and their results land in views
 * and dialogs shared by these methods.
 */
package com.example.adminschool.adm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.example.adminschool.adm.admform.AdmissionForm;
import com.example.adminschool.converters.date.DateConverter;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionActivity extends AppCompatActivity {
    ListView lv;
    EditText txtAcadYear, edtFirstName, edtLastName, edtSection;
    TextView txtClassId, txtGender;
    Spinner spntClassName, spnrGender;
    /**
     * Static, so it holds the search button of the most recently created instance of this screen.
     */
    public static Button btnSearch;
    ImageButton btnAddStudent;
    private PopupDialog popupDialog;
    SharedPreferences pref;
    public ProgressDialog pDialog;
    private DateConverter converter = new DateConverter();
    /**
     * These URLs are built once, when the class is first loaded, from Server.project_server[0];
     * changing that array later does not change them.
     */
    public static final String apiClass = Server.project_server[0] + "api/Class/classname.php";
    public static final String apiClassId = Server.project_server[0] + "api/Class/getClassId.php";
    public static final String apiAdmissionList = Server.project_server[0] + "api/adm/list.php";
    /**
     * Last class name chosen in the class spinner; it is sent to getClassId.
     */
    String cln = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission);
        pref = getSharedPreferences("loginDetails", Context.MODE_PRIVATE); // 0 - for private mode
        ImageView schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        ImageView imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
        ImageView imageViewThreeDot = (ImageView) findViewById(R.id.imageViewThreeDot);
        imageViewUser.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        imageViewThreeDot.setVisibility(View.GONE);
        TextView txtDateBs = (TextView) findViewById(R.id.txtDateBs);
        TextView schoolName = (TextView) findViewById(R.id.schoolName);
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        // getString returns null when the key has never been saved, and setText(null) then shows
        // an empty field.
        schoolName.setText(pref.getString("orgName", null));
        txtUserName.setText(pref.getString("userName", null));
        TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        txtPageTitle.setText("Admission Register");
        try {
            // get current AD from device
            converter.setCurrentDate();
            /*
             * fetch nepali date from clock & set value in TextView
             * */
            String mm = "0" + converter.getNepaliMonth();
            // Left-pads by prefixing "0" and keeping the last characters; month 3 gives "03" and
            // stays "03", month 11 gives "011" and becomes "11", and year 2080 gives "02080" and
            // becomes "2080". A year shorter than three digits makes substring throw, and the
            // catch below then leaves the date view with its layout text.
            String dd = "0" + converter.getNepaliDate();
            String yy = "0" + converter.getNepaliYear();
            mm = mm.substring(mm.length() - 2);
            dd = dd.substring(dd.length() - 2);
            yy = yy.substring(yy.length() - 4);
            String dt = yy + "/" + mm + "/" + dd;
            txtDateBs.setText("DT: " + dt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtAcadYear = (EditText) findViewById(R.id.txtAcadYear);
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtSection = (EditText) findViewById(R.id.edtSection);
        txtClassId = (TextView) findViewById(R.id.txtClassId);
        txtGender = (TextView) findViewById(R.id.txtGender);
        spntClassName = (Spinner) findViewById(R.id.spntClassName);
        spnrGender = (Spinner) findViewById(R.id.spnrGender);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnAddStudent = (ImageButton) findViewById(R.id.btnAddStudent);
        lv = (ListView) findViewById(R.id.lvAdm);
        // Shows the "not found" and error messages of the replies below; the user closes it.
        pDialog = new ProgressDialog(this);

        txtAcadYear.setText(pref.getString("gAcadYear", null));
        // Also stores the year in the shared Site array, so Site.acadYear[0] becomes null when no
        // year was saved.
        Site.acadYear[0] = pref.getString("gAcadYear", null);

        // load all class from class table
        loadClass();

        btnAddStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Site.id[0] = "";
                AdmissionForm admissionForm = new AdmissionForm();
                admissionForm.showPopupWindow(view);
            }
        });

        spntClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Every selection triggers a lookup, including the blank first entry, which the
                // server does not know: that answer clears txtClassId, so no class is filtered on.
                cln = spntClassName.getSelectedItem().toString();
                // get class id for search
                getClassId(cln);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        spnrGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // gender for search; the blank entry means any
                txtGender.setText(spnrGender.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load Admission list
                loadAdmissionList();
            }
        });
    }

    /**
     * Shows a non-cancelable progress popup, posts the search fields, and replaces the list
     * adapter with the rows from the reply. Each reply path dismisses popupDialog: success, no
     * data, a malformed reply or a network error.
     */
    private void loadAdmissionList() {
        popupDialog = PopupDialog.getInstance(this);
        PopupDialog.getInstance(this)
                .setStyle(Styles.PROGRESS)
                .setProgressDialogTint(0)
                .setCancelable(false)
                .showDialog();
        // initialize the container
        final ArrayList<ModelAdmission> modelAdmissionArrayList = new ArrayList<ModelAdmission>();
        modelAdmissionArrayList.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiAdmissionList,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with a "success" flag and, on
                            // success, an "adms" array; org.json also reads the strings "true" and
                            // "false" as booleans.
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray admissions = obj.getJSONArray("adms");
                                for (int i = 0; i < admissions.length(); i++) {
                                    // getString throws JSONException when a key is missing. So one
                                    // incomplete row sends control to the catch below, where no
                                    // adapter is set and the list keeps the rows it showed before.
                                    JSONObject admission = admissions.getJSONObject(i);
                                    /**
                                     * add into model Class
                                     * */
                                    ModelAdmission ma = new ModelAdmission(admission.getString("id"), admission.getString("first_name"),
                                            admission.getString("middle_name"), admission.getString("last_name"),
                                            admission.getString("dob_bs"), admission.getString("dob_ad"),
                                            admission.getString("phone_no"), admission.getString("email"),
                                            admission.getString("student_status_id"), admission.getString("status"),
                                            admission.getString("f_name"), admission.getString("m_name"),
                                            admission.getString("g_name"), admission.getString("cur_class_id"),
                                            admission.getString("class_name"), admission.getString("section"),
                                            admission.getString("roll_no"), admission.getString("use_hostel"),
                                            admission.getString("dayboarders"), admission.getString("use_transportation"),
                                            admission.getString("bus_id"), admission.getString("bus"),
                                            admission.getString("bus_stop_id"), admission.getString("bus_stop"),
                                            admission.getString("state_id"), admission.getString("state_name"),
                                            admission.getString("district"), admission.getString("vdc_mpc"),
                                            admission.getString("ward_no"), admission.getString("photo_url"),
                                            admission.getString("gender"), admission.getString("student_category_id"),
                                            admission.getString("category_name"));
                                    modelAdmissionArrayList.add(ma);
                                }
                                // The adapter is built once, after every row has been parsed, so
                                // the list changes in a single step.
                                AdmissionHelper admissionHelper = new AdmissionHelper(AdmissionActivity.this, R.layout.admission_table, modelAdmissionArrayList);
                                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                lv.setAdapter(admissionHelper);
                                popupDialog.dismissDialog();
                            } else {
                                popupDialog.dismissDialog();
                                // No admission matches: the list empties rather than keep the last rows.
                                lv.setAdapter(new AdmissionHelper(AdmissionActivity.this, R.layout.admission_table, modelAdmissionArrayList));
                                pDialog.setMessage("Data not found!");
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            popupDialog.dismissDialog();
                            pDialog.setMessage("Oops something API wrong!");
                            pDialog.show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        popupDialog.dismissDialog();
                        pDialog.setMessage("Server API is not connected!");
                        pDialog.show();

                    }
                }) {

            // Volley calls this when it builds the request body, so the fields are read at that
            // time. The filters this screen does not offer are sent as empty strings, and
            // account_type_id is always "1".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting search parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("acad_year", txtAcadYear.getText().toString());
                params.put("first_name", edtFirstName.getText().toString());
                params.put("middle_name", "");
                params.put("last_name", edtLastName.getText().toString());
                params.put("gender", txtGender.getText().toString());
                params.put("class_id", txtClassId.getText().toString());
                params.put("address_permanent", "");
                params.put("phone_no", "");
                params.put("account_type_id", "1");
                params.put("student_category_id", "");
                params.put("student_status_id", "");
                params.put("extracr", ""); // extracurricular
                params.put("page", "");
                params.put("limit", "");
                return params;
            }

        };
        MySingleton.getInstance(AdmissionActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Posts one class name and stores the id from the reply in txtClassId, where loadAdmissionList
     * later reads it as the class filter.
     */
    private void getClassId(String class_name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiClassId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                // The id is kept as text in a view rather than in a field, so
                                // getParams reads whatever this view shows when the search request
                                // is built.
                                txtClassId.setText(obj.getString("class_id"));
                            } else {
                                // No such class (the blank entry): no class filter.
                                txtClassId.setText("");
                                pDialog.setMessage("Data not found!");
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves txtClassId unchanged and shows the error in
                            // pDialog.
                            e.printStackTrace();
                            pDialog.setMessage("Oops something API wrong!");
                            pDialog.show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.setMessage("Server API is not connected!");
                        pDialog.show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting class name parameter
                Map<String, String> params = new HashMap<String, String>();
                params.put("class_name", class_name);
                return params;
            }

        };
        MySingleton.getInstance(AdmissionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches all class names with a GET request and fills the class spinner; a failed or empty
     * reply leaves the spinner empty and shows a message in pDialog.
     */
    private void loadClass() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, apiClass,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Compared as text ignoring case, so a JSON boolean true, read back as
                            // "true", and a string such as "TRUE" both pass.
                            if (obj.getString("success").equalsIgnoreCase("true")) {
                                List<String> list = new ArrayList<String>();
                                JSONArray classes = obj.getJSONArray("response");
                                //add blank line
                                list.add("");
                                for (int i = 0; i < classes.length(); i++) {
                                    JSONObject classRow = classes.getJSONObject(i);
                                    // getString throws when a row lacks "class_name", so the catch
                                    // runs and the spinner is left without an adapter.
                                    list.add(classRow.getString("class_name"));

                                }
                                // Built on this activity rather than the application context, so
                                // the dropdown uses the activity's theme.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AdmissionActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
                                // attaching data adapter to spinner
                                spntClassName.setAdapter(dataAdapter);
                            } else {
                                pDialog.setMessage("Data not found!");
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.setMessage("Oops something wrong!");
                            pDialog.show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.setMessage("Server API is not connected!");
                        pDialog.show();
                    }
                });
        MySingleton.getInstance(AdmissionActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // A message still shown closes with the screen.
        pDialog.dismiss();
        // pDialog is created in onCreate before any request is sent, so it is never null here.
        super.onDestroy();
    }
}
