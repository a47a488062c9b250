/*
 * Shows a searchable student list and opens per-student screens from it. On create it shows a
 * progress dialog and GETs the class names into the spinner. The search button POSTs the class,
 * section, first name and admission id filters and fills the ListView with one row per returned
 * student. Long-pressing a row copies that row's text into activity fields, and the context menu
 * then opens a screen with those values as intent extras. The mark comparison entry first POSTs
 * the class name to get a class id and starts the screen only when that lookup succeeds.
 */
package com.example.adminschool.std_info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.example.adminschool.ac.AccountActivity;
import com.example.adminschool.cash_receipt.CashReceiptActivity;
import com.example.adminschool.converters.date.DateConverter;
import com.example.adminschool.examination.markcomparision.MarkComparision;
import com.example.adminschool.marksheet.Marksheet;
import com.example.adminschool.qr.GenerateQrActivity;
import com.example.adminschool.studentdue.Dues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StdinfoActivity extends AppCompatActivity {

    /**
     * Input views for the search filters; admId is read inside the search request's getParams, so
     * its value is taken when the request body is built.
     */
    public EditText section, firstname,admId;
    public ListView lv;
    /**
     * Filter values sent by the search: cln follows the spinner selection, while sect and firn are
     * copied from the text fields on each search click.
     */
    public String cln="", sect="", firn="";
    /**
     * Values of the last long-pressed row, read later by onContextItemSelected; they stay empty
     * strings until a row has been long-pressed.
     */
    public String lvAdmId="", std_name_val="", class_name_val="", rollNo="", sec="", address="";
    /**
     * Shared by every request callback, which read the field when they run, so a message or
     * dismiss acts on whichever dialog was assigned last.
     */
    public ProgressDialog pDialog;
    public Spinner class_name;

    SharedPreferences pref;

    /**
     * Reused by loadClass and by each search, so it always holds the most recently built request.
     */
    public StringRequest stringRequest;
    /**
     * Endpoint URLs are built once, at class load, from the first entry of Server.project_server.
     */
    public static final String apiClassList = Server.project_server[0]+"api/Class/classname.php";
    public static final String apiStudentList = Server.project_server[0]+"api/StudentAcad/studentlistAPI.php";
    private static final String apiClassId = Server.project_server[0]+"api/Class/getClassId.php";

    /**
     * Static, so the last looked-up class id is kept across instances of this activity.
     */
    private static String classId = "";

    private DateConverter converter = new DateConverter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_info);

        // Mode 0 is Context.MODE_PRIVATE; orgName and userName below come from this store, and a
        // missing key gives null text.
        pref = getSharedPreferences("loginDetails", 0); // 0 - for private mode

        ImageView schoolLogo = (ImageView)findViewById(R.id.schoolLogo);
        ImageView imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
        ImageView threeDotView = (ImageView) findViewById(R.id.imageViewThreeDot);
        imageViewUser.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        threeDotView.setVisibility(View.GONE);
        TextView dateView = (TextView)findViewById(R.id.txtDateBs);
        TextView schoolNameView = (TextView)findViewById(R.id.schoolName);
        TextView userNameView = (TextView)findViewById(R.id.txtUserName);
        schoolNameView.setText(pref.getString("orgName", null));
        userNameView.setText(pref.getString("userName", null));

        try {
            converter.setCurrentDate();
            // Each part gets a leading zero and is then cut to its last digits, e.g. month 3 gives
            // "03" and stays "03", month 12 gives "012" and becomes "12", year 2080 gives "02080"
            // and becomes "2080".
            String nepaliMonth = "0"+converter.getNepaliMonth();
            String nepaliDate = "0"+converter.getNepaliDate();
            String nepaliYear = "0"+converter.getNepaliYear();
            nepaliMonth = nepaliMonth.substring(nepaliMonth.length() - 2);
            nepaliDate = nepaliDate.substring(nepaliDate.length() - 2);
            nepaliYear = nepaliYear.substring(nepaliYear.length() - 4);
            String finalDate =  nepaliYear+"/"+nepaliMonth+"/"+nepaliDate;
            dateView.setText("DT: "+finalDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView pageTitleView = (TextView) findViewById(R.id.txtPageTitle);
        pageTitleView.setText("Student List");

        registerForContextMenu(threeDotView);
        ImageButton search = (ImageButton) findViewById(R.id.search);

        section = (EditText) findViewById(R.id.section);
        firstname = (EditText) findViewById(R.id.firstname);
        class_name = (Spinner) findViewById(R.id.class_name);
        admId = (EditText) findViewById(R.id.admId);
        lv = (ListView) findViewById(R.id.std_info_list);

        //Initialize progress dialog for loading animation
        pDialog = new ProgressDialog(this);
        // The dialog is dismissed only by a successful class load; on failure loadClass changes
        // its text and leaves it showing, and being cancelable lets the user close it.
        pDialog.setMessage("Attempting Class Data...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        loadClass();

        class_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first spinner entry is the empty string added by loadClass, so selecting it
                // sends an empty class filter.
                cln = class_name.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is made per search, so the callbacks of this request update this
                // one through the pDialog field.
                pDialog = new ProgressDialog(StdinfoActivity.this);
                pDialog.setMessage("Attempting Data...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
                sect = section.getText().toString();
                firn = firstname.getText().toString();

                // A fresh list per search means a successful response replaces the previous rows
                // instead of adding to them.
                final ArrayList<ModelStmt> ModelStmtArrayList = new ArrayList<>();

                stringRequest = new StringRequest(Request.Method.POST, apiStudentList, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try{
                            jsonObject = new JSONObject(response);

                            // Here "success" is compared as a string ignoring case, so a JSON true
                            // or "TRUE" both pass.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")){
                                JSONArray studentAcads = jsonObject.getJSONArray("studentacads");

                                for (int i = 0; i <studentAcads.length(); i++) {
                                    JSONObject jobj = studentAcads.getJSONObject(i);

                                    // These locals shadow the fields of the same names, so parsing
                                    // rows never changes the filters; any missing key throws,
                                    // skips the rest and leaves the old list shown.
                                    String cln = jobj.getString("class_name");
                                    String sect = jobj.getString("section");
                                    String firn = jobj.getString("std_name");
                                    String address = jobj.getString("address");
                                    String parName = jobj.getString("parent_name");
                                    String admId = jobj.getString("adm_id");
                                    String rollno = jobj.getString("roll_no");

                                    ModelStmtArrayList.add(new ModelStmt(cln, sect, firn, address, parName, admId, rollno));
                                }

                                // TableHelper builds the rows from the list using the
                                // std_info_adapter_table layout, whose ids the long-click handler
                                // reads.
                                TableHelper tableHelper = new TableHelper(getApplicationContext(), R.layout.std_info_adapter_table, ModelStmtArrayList);
                                lv.setAdapter(tableHelper);
                                // The list gets its context menu only after the first successful
                                // search; later searches register it again.
                                registerForContextMenu(lv);
                                pDialog.dismiss();
                            }else {
                                // On a false result the dialog stays open with this text, and the
                                // ListView keeps its previous adapter.
                                pDialog.setMessage("Data not found!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.setMessage("Oops something wrong!");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.setMessage("Server API is not connected!");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> frm_data = new HashMap<>();
                        frm_data.put("class_name", cln);
                        frm_data.put("section", sect);
                        frm_data.put("first_name", firn);
                        frm_data.put("adm_id", admId.getText().toString());
                        return frm_data;
                    }
                };
                MySingleton.getInstance(StdinfoActivity.this).addToRequestQueue(stringRequest);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int stmtPosition, long id) {
                // The values come from the row's TextViews rather than from the model list, so
                // they match what the row displays.
                TextView stdId = (TextView) view.findViewById(R.id.a_id);
                TextView stdName = (TextView) view.findViewById(R.id.std_name);
                TextView clName = (TextView) view.findViewById(R.id.cl_name);
                TextView rollNoView = (TextView) view.findViewById(R.id.rollNo);
                TextView secView = (TextView) view.findViewById(R.id.sec);
                TextView addView = (TextView) view.findViewById(R.id.address);

                lvAdmId = stdId.getText().toString();
                std_name_val = stdName.getText().toString();
                class_name_val = clName.getText().toString();
                rollNo = rollNoView.getText().toString();
                sec = secView.getText().toString();
                address = addView.getText().toString();

                // Returning false leaves the long press unconsumed, so the context menu registered
                // on the list opens afterwards with these fields already filled.
                return false;
            }
        });
    }

    /**
     * GETs the class names and fills the spinner, dismissing the dialog shown in onCreate only on
     * success.
     */
    private void loadClass(){
        stringRequest =new StringRequest(Request.Method.GET, apiClassList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")){
                        List<String> classList = new ArrayList<>();
                        JSONArray jsonClassArray = jsonObject.getJSONArray("response");
                        // An empty first entry lets the search run without a class filter.
                        classList.add("");
                        for (int i = 0; i < jsonClassArray.length(); i++) {
                            JSONObject jsonClassObject = jsonClassArray.getJSONObject(i);
                            classList.add(jsonClassObject.getString("class_name"));
                        }
                        // The adapter uses this activity as context, so the dropdown takes the
                        // activity's theme.
                        ArrayAdapter<String> classAdapter = new ArrayAdapter<>(StdinfoActivity.this, android.R.layout.simple_spinner_dropdown_item, classList);
                        class_name.setAdapter(classAdapter);
                        pDialog.dismiss();

                    }else {
                        pDialog.setMessage("Data not found!");

                    }
                } catch (JSONException e){
                    e.printStackTrace();
                    pDialog.setMessage("Oops something wrong!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server API is not connected!");


            }
        });
        MySingleton.getInstance(StdinfoActivity.this).addToRequestQueue(stringRequest);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The same menu serves both registered views, so each entry acts on the last long-pressed
        // row's fields.
        inflater.inflate(R.menu.context_menu_std_info, menu);
        menu.setHeaderTitle("Select An Action");
    }
    @Override
    public boolean onContextItemSelected(final MenuItem item){
        // Every branch reads the fields set by the last long press; with none yet they pass empty
        // strings.
        if (item.getItemId() == R.id.show_dues) {
            //... Student payable
            Intent intent = new Intent(getApplicationContext(),Dues.class);
            intent.putExtra("adm_id",lvAdmId);
            intent.putExtra("studentName", std_name_val);
            startActivity(intent);

        } else if (item.getItemId() == R.id.cash_receipt) {
            Intent intent = new Intent(getApplicationContext(), CashReceiptActivity.class);
            intent.putExtra("adm_id",lvAdmId);
            intent.putExtra("std_name", std_name_val);
            intent.putExtra("class_name", class_name_val);
            startActivity(intent);

        } else if (item.getItemId() == R.id.mini_stmt) {
            //... student ledger
            Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
            // The ledger screen receives the admission id under the key "acc_id" rather than
            // "adm_id".
            intent.putExtra("acc_id",lvAdmId);
            startActivity(intent);

        }else if (item.getItemId() == R.id.mark_sheet) {
            Intent intent = new Intent(getApplicationContext(), Marksheet.class);
            intent.putExtra("adm_id",lvAdmId);
            intent.putExtra("std_name", std_name_val);
            intent.putExtra("class_name", class_name_val);
            intent.putExtra("roll_no", rollNo);
            startActivity(intent);
        }else if(item.getItemId() == R.id.exam_mark_comparision) {
            //Compare Marks
            Intent intent = new Intent(getApplicationContext(), MarkComparision.class);
            intent.putExtra("adm_id", lvAdmId);
            intent.putExtra("std_name", std_name_val);
            intent.putExtra("class_name", class_name_val);
            intent.putExtra("section", sec);
            intent.putExtra("roll_no", rollNo);

            //Get Class_id, then open the comparison
            getClassId(class_name_val, intent);

        } else if (item.getItemId() == R.id.genqrcode) {
            Intent intent = new Intent(getApplicationContext(), GenerateQrActivity.class);
            intent.putExtra("adm_id",lvAdmId);
            intent.putExtra("std_name", std_name_val);
            intent.putExtra("class_name", class_name_val);
            startActivity(intent);

        } else {
            // False tells the framework this item was not handled here.
            return false;
        }
        return true;
    }

    /**
     * The class id is looked up by class name. The result goes into the static classId, and the
     * given intent is started with it.
     */
    private void getClassId(final String className, final Intent intent) {
        StringRequest stringRequestClassId = new StringRequest(Request.Method.POST, apiClassId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(response);
                    // getBoolean accepts a JSON boolean or the strings "true"/"false" ignoring
                    // case, and throws for anything else, which falls into the catch below.
                    if (jsonObject.getBoolean("success")) {
                        classId = jsonObject.getString("class_id");
                        intent.putExtra("classId", classId);
                        // The class id is added just before starting, so MarkComparision receives
                        // the five row extras plus "classId".
                        startActivity(intent);
                    } else {
                        // On failure the intent is never started, and the message goes to whatever
                        // dialog pDialog holds at that moment.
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> frm_data=new HashMap<>();
                // Only the class name is sent; it comes from the row's displayed class text.
                frm_data.put("class_name", className);
                return frm_data;
            }
        };
        MySingleton.getInstance(StdinfoActivity.this).addToRequestQueue(stringRequestClassId);
    }

}
