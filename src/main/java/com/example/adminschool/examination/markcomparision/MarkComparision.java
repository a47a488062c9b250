/*
 * Shows one student's marks for each subject across five exams as a list. onCreate fills the
 * header from the "loginDetails" preferences and the intent extras, shows today's Bikram Sambat
 * date, and builds the marks POST request without queuing it. getClassId posts the class name, and
 * only its successful reply stores the static classId and queues the marks request, whose
 * getParams reads classId and the intent's adm_id. The marks reply becomes ModelMarkcomparision
 * rows, which a MarkcomparisionAdapter puts into the ListView lv.
 */
package com.example.adminschool.examination.markcomparision;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.adminschool.converters.date.nepali.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkComparision extends AppCompatActivity {

    SharedPreferences pref;
    DateConverter dc = new DateConverter();
    /**
     * Both endpoints are built from the first entry of Server.project_server.
     */
    private static final String apiExamMark = Server.project_server[0] + "api/MarkEntry/subject_allexam_mark.php";
    private static final String apiClassId = Server.project_server[0] + "api/Class/getClassId.php";
    /**
     * Static, so it keeps the last id looked up across instances of this activity until the next
     * lookup succeeds.
     */
    private static String classId = "";
    public ProgressDialog pDialog;
    /**
     * Stays null until a marks reply with success true arrives.
     */
    MarkcomparisionAdapter adpter;
    /**
     * Assigned in onCreate and queued later by getClassId's reply listener, so it must be built
     * before that reply can be handled.
     */
    StringRequest stringRequest;

    TextView std_name, txtClass, txtRoll;
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_comparision);

        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
        ImageView schoollogo = (ImageView) findViewById(R.id.schoolLogo);
        ImageView userImg = (ImageView) findViewById(R.id.imageViewUser);
        ImageView threeDot = (ImageView) findViewById(R.id.imageViewThreeDot);

        userImg.setImageBitmap(Site.bimage);
        schoollogo.setImageBitmap(Site.logoImage);
        threeDot.setVisibility(View.GONE);

        TextView dateBsTxt = (TextView) findViewById(R.id.txtDateBs);
        TextView orgNameTxt = (TextView) findViewById(R.id.schoolName);
        TextView userNameTxt = (TextView) findViewById(R.id.txtUserName);
        TextView pageTitle = findViewById(R.id.txtPageTitle);

        orgNameTxt.setText(pref.getString("orgName", null));
        userNameTxt.setText(pref.getString("userName", null));
        pageTitle.setText("Mark Comparision Sheet");

        try {
            Date currentTime = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String dateAD = dateFormat.format(currentTime);
            // convertAdToBs takes the AD date as dd-MM-yyyy; its result is split on '-' below as
            // year, month and day.
            String dateBS = dc.convertAdToBs(dateAD);
            String[] arrDateBs = dateBS.split("-");

            // Each part is left-padded with one "0" and cut to its last 4 or 2 characters: year
            // "2081" becomes "02081" then "2081", month "5" becomes "05", and month "12" becomes
            // "012" then "12".
            String year = ("0" + arrDateBs[0]).substring(("0" + arrDateBs[0]).length() - 4);
            String month = ("0" + arrDateBs[1]).substring(("0" + arrDateBs[1]).length() - 2);
            String day = ("0" + arrDateBs[2]).substring(("0" + arrDateBs[2]).length() - 2);
            String dateBs = year + "/" + month + "/" + day;

            dateBsTxt.setText(dateBs);
        } catch (ParseException e) {
            // A failed conversion is rethrown unchecked, so onCreate fails instead of showing no
            // date.
            throw new RuntimeException(e);
        }

        final Intent intent = getIntent();
        std_name = findViewById(R.id.std_name);
        txtClass = findViewById(R.id.txtClass);
        txtRoll = findViewById(R.id.txtRoll);

        std_name.setText(intent.getStringExtra("std_name"));
        // String concatenation turns a missing extra into the text "null" after the prefix.
        txtClass.setText("Class : " + intent.getStringExtra("class_name"));
        txtRoll.setText("Roll No. : " + intent.getStringExtra("roll_no"));
        // Receives the "not found" and error messages of the class id lookup.
        pDialog = new ProgressDialog(this);

        // Its reply queues the marks request built below, so that request carries this class's id.
        getClassId(intent.getStringExtra("class_name"));

        // Final so the anonymous listener can fill it; it is the same list the adapter is given.
        final ArrayList<ModelMarkcomparision> modelMarkcomparisions = new ArrayList<>();
        stringRequest = new StringRequest(Request.Method.POST, apiExamMark, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an object with a boolean "success" and, when true, an array "marks";
                    // a missing key throws JSONException and reaches the catch below.
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = object.getJSONArray("marks");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject record = jsonArray.getJSONObject(i);
                            // The serial number is the 1-based array position, so the first record
                            // shows "1"; m1 to m5 fill the four term columns and the annual column
                            // in that order.
                            modelMarkcomparisions.add(new ModelMarkcomparision("" + (i + 1),
                                    record.getString("subject_name"),
                                    record.getString("m1"),
                                    record.getString("m2"), record.getString("m3"), record.getString("m4"), record.getString("m5")
                            ));
                        }
                        adpter = new MarkcomparisionAdapter(getApplicationContext(), modelMarkcomparisions);
                    }

                    // Runs whether or not success is true; on a first reply without success,
                    // adpter is still null and the list stays empty.
                    lv.setAdapter(adpter);
                } catch (JSONException e) {
                    // Malformed JSON leaves the list as it was; the user is told.
                    e.printStackTrace();
                    Toast.makeText(MarkComparision.this, "Oops something is wrong in API!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only show a toast; the list is left unchanged.
                Toast.makeText(MarkComparision.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Each value is read when Volley builds the request body. The request is queued
                // from the class id lookup's reply, so classId holds this class's id.
                params.put("acad_year", pref.getString("gAcadYear", null));
                params.put("class_id", classId);
                params.put("adm_id", intent.getStringExtra("adm_id"));
                return params;
            }
        };

        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);

        // Looked up after the requests are built; replies are handled only once onCreate has
        // returned, so lv is set before any listener uses it.
        lv = findViewById(R.id.lvMarkComparision);
    }

    /**
     * Posts class_name to the class id endpoint; every outcome other than success with a class_id
     * only sets a message on pDialog, so the marks request is then never sent.
     */
    private void getClassId(String class_name) {
        StringRequest request = new StringRequest(Request.Method.POST, apiClassId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean result = object.getBoolean("success");
                    if (result) {
                        // Stored in the static field read by getParams of the marks request,
                        // which is queued only now.
                        classId = object.getString("class_id");
                        MySingleton.getInstance(MarkComparision.this).addToRequestQueue(stringRequest);
                    } else {
                        pDialog.setMessage("Data not found!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.setMessage("Oops something is wrong in API!");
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
                HashMap<String, String> map = new HashMap<>();
                // class_name is the raw "class_name" extra, with no "Class : " prefix added.
                map.put("class_name", class_name);
                return map;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);
    }
}
