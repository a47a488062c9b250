/*
 * Lets the user pick a class and a student and then opens one of five billing screens for that
 * student. On creation it fills the header from the "loginDetails" preferences, sets the academic
 * year from the stored gAcadYear value and asks the server for the class list to fill the spinner.
 * Choosing a class posts its name to the server, writes the returned id into the classId field and
 * Site.classId[0], and clears the student fields. The five action buttons stay disabled until the
 * stdId field holds text, and each one copies the current field values into Intent extras for its
 * target screen.
 */
package com.example.adminschool.billing.receipt_bill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.example.adminschool.billing.receipt_bill.billgenerate.IndBillGenerateActivity;
import com.example.adminschool.billing.receipt_bill.billprint.IndBilPrintActivity;
import com.example.adminschool.billing.receipt_bill.claimbill.ClaimbillActivity;
import com.example.adminschool.billing.receipt_bill.showbilllist_or_receiptbill.BillListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptBillManagementActivity extends AppCompatActivity {

    /**
     * Form fields read by every action button at click time; the text in stdId alone decides
     * whether those buttons are enabled.
     */
    private EditText
            acadYear,
            classId,
            section,
            rollNo,
            address,
            stdId,
            stdName;

    /**
     * Class spinner filled by getClassList; each selection triggers the class id lookup that fills
     * classId.
     */
    private Spinner className;

    /**
     * Action buttons, each launching a different screen with the same set of student extras; all
     * of them start disabled.
     */
    private Button
            btn_last_claim_bill,
            btn_show_claim_bills,
            btn_receipt_bills,
            btn_print_bill,
            btn_ind_bill_generate;

    /**
     * Opens the student picker popup, but only once a non-empty class is selected.
     */
    private ImageButton
            btnStd;

    /**
     * Endpoints built by appending a path to Server.project_server[0]; being static final, they
     * are fixed when the class is first loaded.
     */
    private static final String
            apiCurAcadYear = Server.project_server[0] + "api/AcadYear/getCurAcadYear.php",
            apiClassList = Server.project_server[0] + "api/Class/list.php",
            apiGetClassId = Server.project_server[0] + "api/Class/getClassId.php";

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_bill_management);

        // The "loginDetails" preferences supply orgName and userName for the header and gAcadYear
        // for the year field.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE); // 0 - for private mode

        ImageView schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        ImageView userImage = (ImageView) findViewById(R.id.imageViewUser);
        ImageView threeDot = findViewById(R.id.imageViewThreeDot);
        // Header images come from static bitmaps in Site and are read only here, so later changes
        // are not reflected until the activity is recreated.
        userImage.setImageBitmap(Site.bimage); // for setting User Image
        schoolLogo.setImageBitmap(Site.logoImage);
        // The three-dot header menu is hidden on this screen.
        threeDot.setVisibility(View.GONE);

        TextView dateBs = (TextView) findViewById(R.id.txtDateBs);
        TextView schoolName = (TextView) findViewById(R.id.schoolName);
        TextView userName = (TextView) findViewById(R.id.txtUserName);

        schoolName.setText(pref.getString("orgName", null));
        userName.setText(pref.getString("userName", null));

        TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        txtPageTitle.setText("BILLING");

        acadYear = findViewById(R.id.acad_year);
        classId = findViewById(R.id.class_id);
        className = findViewById(R.id.class_name);
        section = findViewById(R.id.section);
        rollNo = findViewById(R.id.roll_no);
        address = findViewById(R.id.address);
        stdId = findViewById(R.id.std_id);
        stdName = findViewById(R.id.std_name);

        btnStd = findViewById(R.id.btnStd);

        btn_last_claim_bill = findViewById(R.id.btn_last_claim_bill);
        btn_show_claim_bills = findViewById(R.id.btn_show_claim_bills);
        btn_receipt_bills = findViewById(R.id.btn_receipt_bills);
        btn_print_bill = findViewById(R.id.btn_print_bill);
        btn_ind_bill_generate = findViewById(R.id.btn_ind_bill_generate);

        // The buttons start disabled because the student id field is empty at this point; the
        // TextWatcher below is what enables them.
        btn_last_claim_bill.setEnabled(false);
        btn_show_claim_bills.setEnabled(false);
        btn_receipt_bills.setEnabled(false);
        btn_print_bill.setEnabled(false);
        btn_ind_bill_generate.setEnabled(false);

        // A missing gAcadYear key gives null, which leaves the year field empty; no server call is
        // made for the year here.
        acadYear.setText(pref.getString("gAcadYear", null));
        // The class list arrives asynchronously; until it does, the spinner has no adapter and no
        // selection, which the student button's check handles.
        getClassList();

        // Keeps the five buttons' enabled state in step with stdId: any text enables all of them
        // and clearing the field disables all, e.g. setting "" after a class change turns them off
        // again.
        stdId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked, so whitespace-only text such as " " counts as a
                // student id and enables the buttons.
                if(!stdId.getText().toString().isEmpty()) {
                    btn_last_claim_bill.setEnabled(true);
                    btn_show_claim_bills.setEnabled(true);
                    btn_receipt_bills.setEnabled(true);
                    btn_print_bill.setEnabled(true);
                    btn_ind_bill_generate.setEnabled(true);
                } else {
                    btn_last_claim_bill.setEnabled(false);
                    btn_show_claim_bills.setEnabled(false);
                    btn_receipt_bills.setEnabled(false);
                    btn_print_bill.setEnabled(false);
                    btn_ind_bill_generate.setEnabled(false);
                }
            }
        });


        // Gate for opening the student picker; a new popup object is created on each click and
        // given the clicked view.
        btnStd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first spinner entry is an empty string, used as the "no class chosen" value;
                // with no adapter yet (or none after an empty list) nothing is selected either.
                if (className.getSelectedItem() == null || className.getSelectedItem().toString().equals("")) {
                    Toast.makeText(ReceiptBillManagementActivity.this, "Class Not Selected!", Toast.LENGTH_LONG).show();
                } else {
                    StudentListPopupWindow studentListPopupWindow = new StudentListPopupWindow();
                    studentListPopupWindow.showPopupWindow(view);
                }
            }
        });

        // Opens the claim bill screen for the current student; unlike the other action buttons,
        // this one shows a toast and starts nothing when the class entry is empty.
        btn_last_claim_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time, so the extras reflect the fields as they stand
                // now, e.g. whatever the latest class id reply wrote into classId.
                String  et_acadYear = acadYear.getText().toString(),
                        et_classId = classId.getText().toString(),
                        et_className = className.getSelectedItem().toString(),
                        et_section = section.getText().toString(),
                        et_rollNo = rollNo.getText().toString(),
                        et_address = address.getText().toString(),
                        et_stdId = stdId.getText().toString(),
                        et_stdName = stdName.getText().toString();

                if (et_className.equals("")) {
                    Toast.makeText(ReceiptBillManagementActivity.this, "Class Not Selected!", Toast.LENGTH_LONG).show();
                } else {
                    // Extra keys differ from field names: the stdId field goes under "adm_id" and
                    // section under "sec"; a screen reading these extras has to use the same key
                    // strings.
                    Intent intent = new Intent(getApplicationContext(), ClaimbillActivity.class);
                    intent.putExtra("acad_year", et_acadYear);
                    intent.putExtra("adm_id", et_stdId);
                    intent.putExtra("std_name", et_stdName);
                    intent.putExtra("class_id", et_classId);
                    intent.putExtra("class_name", et_className);
                    intent.putExtra("rollNo", et_rollNo);
                    intent.putExtra("sec", et_section);
                    intent.putExtra("address", et_address);
                    startActivity(intent);
                }
            }
        });

        // Opens the bill list in claim-bill mode; the "process" extra from Site.SHOW_CLAIM_BILL[0]
        // is all that separates it from the receipt button, which opens the same activity.
        btn_show_claim_bills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  et_acadYear = acadYear.getText().toString(),
                        et_classId = classId.getText().toString(),
                        et_className = className.getSelectedItem().toString(),
                        et_section = section.getText().toString(),
                        et_rollNo = rollNo.getText().toString(),
                        et_address = address.getText().toString(),
                        et_stdId = stdId.getText().toString(),
                        et_stdName = stdName.getText().toString();

                Intent intent = new Intent(getApplicationContext(), BillListActivity.class);
                intent.putExtra("process", Site.SHOW_CLAIM_BILL[0]);
                intent.putExtra("acad_year", et_acadYear);
                intent.putExtra("adm_id", et_stdId);
                intent.putExtra("std_name", et_stdName);
                intent.putExtra("class_id", et_classId);
                intent.putExtra("class_name", et_className);
                intent.putExtra("rollNo", et_rollNo);
                intent.putExtra("sec", et_section);
                intent.putExtra("address", et_address);
                startActivity(intent);
            }
        });

        // Opens the same bill list activity as the claim bills button, with the process value from
        // Site.RECEIPT_BILL[0] and the same eight student extras.
        btn_receipt_bills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  et_acadYear = acadYear.getText().toString(),
                        et_classId = classId.getText().toString(),
                        et_className = className.getSelectedItem().toString(),
                        et_section = section.getText().toString(),
                        et_rollNo = rollNo.getText().toString(),
                        et_address = address.getText().toString(),
                        et_stdId = stdId.getText().toString(),
                        et_stdName = stdName.getText().toString();

                Intent intent = new Intent(getApplicationContext(), BillListActivity.class);
                intent.putExtra("process", Site.RECEIPT_BILL[0]);
                intent.putExtra("acad_year", et_acadYear);
                intent.putExtra("adm_id", et_stdId);
                intent.putExtra("class_id", et_classId);
                intent.putExtra("std_name", et_stdName);
                intent.putExtra("class_name", et_className);
                intent.putExtra("rollNo", et_rollNo);
                intent.putExtra("sec", et_section);
                intent.putExtra("address", et_address);
                startActivity(intent);
            }
        });

        // Opens the individual bill print screen with the same eight extras and no process value.
        btn_print_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  et_acadYear = acadYear.getText().toString(),
                        et_classId = classId.getText().toString(),
                        et_className = className.getSelectedItem().toString(),
                        et_section = section.getText().toString(),
                        et_rollNo = rollNo.getText().toString(),
                        et_address = address.getText().toString(),
                        et_stdId = stdId.getText().toString(),
                        et_stdName = stdName.getText().toString();

                Intent intent = new Intent(getApplicationContext(), IndBilPrintActivity.class);
                intent.putExtra("acad_year", et_acadYear);
                intent.putExtra("adm_id", et_stdId);
                intent.putExtra("class_id", et_classId);
                intent.putExtra("std_name", et_stdName);
                intent.putExtra("class_name", et_className);
                intent.putExtra("rollNo", et_rollNo);
                intent.putExtra("sec", et_section);
                intent.putExtra("address", et_address);
                startActivity(intent);
            }
        });

        // Opens the individual bill generation screen, again passing the eight student extras.
        btn_ind_bill_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  et_acadYear = acadYear.getText().toString(),
                        et_classId = classId.getText().toString(),
                        et_className = className.getSelectedItem().toString(),
                        et_section = section.getText().toString(),
                        et_rollNo = rollNo.getText().toString(),
                        et_address = address.getText().toString(),
                        et_stdId = stdId.getText().toString(),
                        et_stdName = stdName.getText().toString();

                Intent intent = new Intent(getApplicationContext(), IndBillGenerateActivity.class);
                intent.putExtra("acad_year", et_acadYear);
                intent.putExtra("adm_id", et_stdId);
                intent.putExtra("std_name", et_stdName);
                intent.putExtra("class_id", et_classId);
                intent.putExtra("class_name", et_className);
                intent.putExtra("rollNo", et_rollNo);
                intent.putExtra("sec", et_section);
                intent.putExtra("address", et_address);
                startActivity(intent);
            }
        });

    }

    private void getCurAcadYear() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiCurAcadYear, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("success");
                    if(success){
                        String curAcadYear = jsonObject.getString("acadyear");
                        acadYear.setText(Site.acadYear[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReceiptBillManagementActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Requests all classes and fills the spinner with an empty first entry followed by each
     * returned class_name, then registers the selection listener. For a reply whose class array
     * holds "One" and "Two", the spinner shows "", "One", "Two". An empty array removes the
     * adapter so nothing is selectable; a false success flag, a JSON error or a network failure
     * leaves the spinner as it was, and only the network failure shows a toast.
     */
    private void getClassList() {
        // Captured by the response listener and filled only there; each call makes a new list.
        ArrayList<String> class_name_list = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiClassList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("success");
                    if(success){
                        JSONArray class_list = jsonObject.getJSONArray("class");
                        if(class_list.length() > 0){
                            class_name_list.add("");
                            for(int i = 0; i < class_list.length(); i++){
                                JSONObject object = class_list.getJSONObject(i);
                                String class_name = object.getString("class_name");
                                class_name_list.add(class_name);
                            }
                            // A raw ArrayAdapter of strings, so the spinner displays each class
                            // name exactly as received.
                            ArrayAdapter class_name_adapter = new ArrayAdapter(ReceiptBillManagementActivity.this, android.R.layout.simple_spinner_item, class_name_list);
                            class_name_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            className.setAdapter(class_name_adapter);
                        } else {
                            // With no classes there is nothing to choose, and getSelectedItem then
                            // returns null.
                            className.setAdapter(null);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReceiptBillManagementActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        });

        // Volley delivers replies on the main thread, so the listener registered below is in place
        // before this reply can set the adapter.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

        // Set after the request is queued; every selection, the empty entry included, posts its
        // name to apiGetClassId.
        className.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name goes into shared Site state as the latest selection; the request
                // sends its own copy, so a later selection can't change what it asks for.
                final String chosenClass = parent.getItemAtPosition(position).toString();
                Site.className[0] = chosenClass;

                // Each selection sends its own request, so replies can arrive out of order; only
                // the reply for the latest selection fills the classId field.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetClassId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = jsonObject.getBoolean("success");
                            // The name check compares this request's own copy with the latest one
                            // in Site.className[0]; e.g. after choosing "One" then "Two" quickly,
                            // a late reply for "One" fails the check and is dropped.
                            if(success && chosenClass.equals(Site.className[0])){
                                String class_id = jsonObject.getString("class_id");

                                // The id goes both into the visible field, which the action
                                // buttons send as class_id, and into shared Site state.
                                classId.setText(class_id);
                                Site.classId[0] = class_id;

                                // The student fields are cleared because they belonged to the
                                // previous class; emptying stdId also makes the TextWatcher
                                // disable the action buttons, so a new student must be picked.
                                section.setText("");
                                rollNo.setText("");
                                address.setText("");
                                stdId.setText("");
                                stdName.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace(); // to show error
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request classId keeps its previous value while
                        // Site.className[0] already holds the new name.
                        Toast.makeText(ReceiptBillManagementActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {

                    // Volley encodes this map as the form body of the POST, so the server receives
                    // the name under the key class_name.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("class_name", chosenClass);
                        return params;
                    }
                };

                MySingleton.getInstance(ReceiptBillManagementActivity.this).addToRequestQueue(stringRequest);

            }

            // Nothing is cleared when the selection disappears, so classId and the student fields
            // keep their last values.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
