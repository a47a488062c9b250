/*
 * Shows one student's details from the launching Intent, loads the exam names from the server into
 * a spinner, and opens Marksheetreport for the chosen exam. onCreate fills the header, including
 * today's date converted to Bikram Sambat, and queues a GET for the exam list. The spinner
 * listener keeps examName current, and the button runs getExamId. getExamId posts examName and, on
 * success, stores exam_id and calls showMarksheetReport, which copies the on-screen values plus
 * exam_id, examName and class_id into extras. pDialog and stringRequest are shared by both
 * requests, and each new request overwrites them.
 */
package com.example.adminschool.marksheet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.example.adminschool.converters.date.nepali.DateConverter;
import com.example.adminschool.reportcard.Marksheetreport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marksheet extends AppCompatActivity {

    /**
     * The "loginDetails" preferences; only orgName and userName are read here.
     */
    SharedPreferences pref;
    DateConverter dc = new DateConverter();
    /**
     * Both endpoints are built from the first entry of Server.project_server when the class loads.
     */
    public static final String apiExamList = Server.project_server[0]+"api/Exam/list.php";
    public  static final String apiExamId = Server.project_server[0]+"api/Exam/getExamId.php";
    public StringRequest stringRequest;
    public ProgressDialog pDialog;

    public TextView adm_id, studentName, className, classId, section;
    Button btnReportCard;
    public Spinner examination;
    /**
     * Set by getExamId; it is "" when the server returns an empty or JSON-null id.
     */
    public String exam_id ="";
    /**
     * The spinner's current text, posted to apiExamId. It stays "" if no exam is ever selected,
     * for example when the list fails to load.
     */
    public String examName ="";
    public String class_id = "";
    TextView adm_id_val, class_name_val, exam_id_val, section_val, student_name_val;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marksheet);

        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);

        ImageView schoolLogo = findViewById(R.id.schoolLogo);
        ImageView userImage = findViewById(R.id.imageViewUser);
        ImageView imageViewThreeDot = findViewById(R.id.imageViewThreeDot);

        userImage.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        imageViewThreeDot.setVisibility(View.GONE);

        TextView txtDateBs = (TextView) findViewById(R.id.txtDateBs);
        TextView schoolName = findViewById(R.id.schoolName);
        TextView userName = findViewById(R.id.txtUserName);

        schoolName.setText(pref.getString("orgName", null));
        userName.setText(pref.getString("userName", null));

        TextView txtPageTitle = findViewById(R.id.txtPageTitle);
        txtPageTitle.setText("Marksheet");

        //Date System
        try {
            Date date = new Date();
            // convertAdToBs is given the date as dd-MM-yyyy, and its result is split on "-" and
            // read as year, month, day.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = formatter.format(date);

            // Conversion
            String convertedDate = dc.convertAdToBs(strDate);
            // Splitting year,month,day by -
            String[] arrOfStr = convertedDate.split("-");

            // Each part is padded by prepending "0" and keeping the last N characters: month "5"
            // becomes "05" and stays "05", "12" becomes "012" and then "12", and year "2081"
            // becomes "02081" and then "2081".
            String tempY = "0". concat(arrOfStr[0]);
            String yearVal = tempY.substring(tempY.length() - 4);    //4digit
            String tempM = "0". concat(arrOfStr[1]);
            String monthVal = tempM.substring(tempM.length() - 2);   //2digit
            String tempD = "0". concat(arrOfStr[2]);
            String dayVal = tempD.substring(tempD.length() - 2);     //2digit

            txtDateBs.setText(yearVal.concat("/").concat(monthVal).concat("/").concat(dayVal));
        }catch(ParseException ex){
            throw new RuntimeException(ex);
        }

        Intent intent = getIntent();
        studentName = findViewById(R.id.studentName);
        className = findViewById(R.id.className);
        section = findViewById(R.id.section);
        examination = findViewById(R.id.examination);
        adm_id = findViewById(R.id.adm_id);
        // Spinner reports the initial selection once an adapter is set, so examName takes the
        // first exam name as soon as the list loads.
        examination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                examName = examination.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnReportCard = findViewById(R.id.button);

        studentName.setText(intent.getStringExtra("std_name"));
        className.setText(intent.getStringExtra("class_name"));
        section.setText(intent.getStringExtra("section"));
        adm_id.setText(intent.getStringExtra("adm_id"));
        // class_id is not shown on screen; it is only passed on to the report.
        class_id = intent.getStringExtra("class_id");
        // The dialog stays up until the exam list arrives. On any failure only its message
        // changes, and because it is cancelable the user can still dismiss it.
        pDialog = new ProgressDialog(Marksheet.this);
        pDialog.setMessage("Attempting Class Data...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        // Exam List
        stringRequest = new StringRequest(Request.Method.GET, apiExamList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // success is compared as text, so both a JSON true and the string
                            // "true" pass.
                            if(jsonObject.getString("success").equalsIgnoreCase("true")){
                                List<String> list = new ArrayList<String>();
                                JSONArray exams = jsonObject.getJSONArray("exams");
                                for(int idx=0;idx<exams.length();idx++)
                                {
                                    // Only the names are kept, in server order, which is why the
                                    // exam id has to be looked up by name later.
                                    list.add(exams.getJSONObject(idx).getString("exam_name"));
                                }
                                pDialog.dismiss();
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Marksheet.this, android.R.layout.simple_spinner_dropdown_item, list);
                                examination.setAdapter(dataAdapter);

                            }
                            else{
                                pDialog.setMessage("Data not found!");
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.setMessage("Oops something wrong!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server is not connected!");

            }
        });
        // Queued on the shared queue from MySingleton; Volley delivers the callbacks on the main
        // thread, so they can touch views directly.
        MySingleton.getInstance(Marksheet.this).addToRequestQueue(stringRequest);

        //Get Exam ID

        btnReportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             getExamId();
            }

        });
    }

    /**
     * Asks the server for the id of the exam named in examName and opens the report only when the
     * reply reports success.
     */
    private void getExamId() {

        // Each click creates a new dialog and replaces pDialog; the earlier one is dismissed only
        // if the exam list loaded.
        pDialog = new ProgressDialog(Marksheet.this);
        pDialog.setMessage("Checking Exam ID.....");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        stringRequest = new StringRequest(Request.Method.POST, apiExamId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            if (jsonObj.getBoolean("success")) {
                                exam_id = jsonObj.getString("exam_id");
                                // getString returns the text "null" for a JSON null, so that value
                                // and an empty one are both normalised to "". The report still
                                // opens with that empty id.
                                if(exam_id.equalsIgnoreCase("null") || exam_id.equals("")){
                                    exam_id = "";
                                }

                                pDialog.dismiss();
                                showMarksheetReport();
                            } else {
                                pDialog.setMessage("Data not found!");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            pDialog.setMessage("Oops something API 1 wrong!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server API 1 is not connected!");

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("exam_name", examName);
                return params;
            }
        };
        MySingleton.getInstance(Marksheet.this).addToRequestQueue(stringRequest);

    }

    private void showMarksheetReport() {
         // These look up the same views onCreate already holds. The extras take the CharSequence
         // returned by getText for each one.
         adm_id_val = findViewById(R.id.adm_id);
         student_name_val = findViewById(R.id.studentName);
        class_name_val = findViewById(R.id.className);
        section_val = findViewById(R.id.section);
        examination = findViewById(R.id.examination);
        Intent intent = new Intent(getApplicationContext(), Marksheetreport.class);
        intent.putExtra("adm_id", adm_id_val.getText());
        intent.putExtra("student_name", student_name_val.getText());
        // exam_id may be "" here (see getExamId).
        intent.putExtra("exam_id", exam_id);
        intent.putExtra("exam_name", examName);
        intent.putExtra("class_id", class_id);
        intent.putExtra("class_name", class_name_val.getText());
        intent.putExtra("section", section_val.getText());
        startActivity(intent);
    }
}
