/*
 * Shows a full-screen popup form for admitting a student and sends the form to the server.
 * showPopupWindow inflates the form, keeps the anchor view for Context, prefills the academic year
 * and starts loadClass, which fills the class spinner from the server. Choosing a class calls
 * getClassId, whose reply writes the class id into txtClassId; Save hands the fields and that id
 * to saveAdmission, which posts them to the create endpoint. Every request goes through the shared
 * Volley queue, and the callbacks read the fields set by showPopupWindow, so it must be called
 * before the other methods.
 */
package com.example.adminschool.adm.admform;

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
import com.example.adminschool.adm.AdmissionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup form for a new student: it saves the admission on the server, closes, and refreshes the
 * register through AdmissionActivity.btnSearch.
 */
public class AdmissionForm {
    /**
     * Built once, when the class loads, from whatever Server.project_server[0] holds at that time;
     * changing that slot later does not move these addresses.
     */
    private static final String apiClass = Server.project_server[0] + "api/Class/classname.php";
    private static final String apiClassId = Server.project_server[0] + "api/Class/getClassId.php";
    private static final String apiAdmCreate = Server.project_server[0] + "api/adm/create.php";

    /**
     * These fields refer to the most recently shown popup; a second showPopupWindow call on the
     * same object rebinds them to the new form.
     */
    EditText edtAcadYear, edtFirstName, edtMiddleName, edtLastName, edtGender, edtDobBs, edtPhoneNo,
            edtEmail, edtFatherName, edtAddress, edtSection, edtRollNo;
    TextView txtClassId;
    Spinner spnrClassName;
    ImageView windowClose;
    Button btnSave, btnCancel;
    /**
     * The anchor view; requests and toasts take their Context from it.
     */
    View context;

    public void showPopupWindow(final View v) {
        View popupView = LayoutInflater.from(v.getContext()).inflate(R.layout.admission_form, null);
        // Stored before loadClass runs, because its callbacks take their Context from this view.
        context = v;

        edtAcadYear = popupView.findViewById(R.id.edtAcadYear);
        edtFirstName = popupView.findViewById(R.id.edtFirstName);
        edtMiddleName = popupView.findViewById(R.id.edtMiddleName);
        edtLastName = popupView.findViewById(R.id.edtLastName);
        edtGender = popupView.findViewById(R.id.edtGender);
        edtDobBs = popupView.findViewById(R.id.edtDobBs);
        edtPhoneNo = popupView.findViewById(R.id.edtPhoneNo);
        edtEmail = popupView.findViewById(R.id.edtEmail);
        edtFatherName = popupView.findViewById(R.id.edtFatherName);
        edtAddress = popupView.findViewById(R.id.edtAddress);
        spnrClassName = popupView.findViewById(R.id.spnrClassName);
        txtClassId = popupView.findViewById(R.id.txtClassId);
        edtSection = popupView.findViewById(R.id.edtSection);
        edtRollNo = popupView.findViewById(R.id.edtRollNo);
        windowClose = popupView.findViewById(R.id.window_close);
        btnSave = popupView.findViewById(R.id.btnSave);
        btnCancel = popupView.findViewById(R.id.btnCancel);

        // The prefilled year can be edited; saveAdmission sends whatever the field holds.
        edtAcadYear.setText(Site.acadYear[0]);
        // The request is only queued here; its reply arrives later on the main thread and fills
        // the spinner while the popup is already showing.
        loadClass();

        // MATCH_PARENT in both directions covers the screen, and focusable true lets the text
        // fields take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        spnrClassName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The server identifies the class by its displayed name; the id comes back
                // asynchronously into txtClassId.
                getClassId(spnrClassName.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Close and Cancel both drop the entered data without saving; the next showPopupWindow
        // inflates a new, empty form.
        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                saveAdmission(popupWindow);
            }
        });
    }

    /**
     * Takes the popup so that the success callback closes the very form this save came from.
     */
    private void saveAdmission(final PopupWindow popupWindow) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiAdmCreate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getBoolean accepts a JSON true or the text "true". A missing success
                            // key, or a reply that is not JSON, throws JSONException and ends in
                            // the catch's toast, which leaves the form open for another try.
                            if (obj.getBoolean("success")) {
                                popupWindow.dismiss();
                                // Reloads the register, which now holds the new student.
                                AdmissionActivity.btnSearch.callOnClick();
                            } else {
                                Toast.makeText(context.getContext(), "Student not saved!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context.getContext(), "Oops something API wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures also leave the popup open with its entries
                        // intact.
                        Toast.makeText(context.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("acad_year", edtAcadYear.getText().toString());
                params.put("first_name", edtFirstName.getText().toString());
                params.put("middle_name", edtMiddleName.getText().toString());
                params.put("last_name", edtLastName.getText().toString());
                params.put("gender", edtGender.getText().toString());
                params.put("dob_bs", edtDobBs.getText().toString());
                params.put("phone_no", edtPhoneNo.getText().toString());
                params.put("email", edtEmail.getText().toString());
                params.put("f_name", edtFatherName.getText().toString());
                params.put("address_permanent", edtAddress.getText().toString());
                // The class id is the text getClassId last wrote; if that reply has not arrived
                // yet, txtClassId still holds whatever it held before.
                params.put("class_id", txtClassId.getText().toString());
                params.put("section", edtSection.getText().toString());
                params.put("roll_no", edtRollNo.getText().toString());
                return params;
            }
        };
        // Goes through the process-wide queue, which is created on first use from this anchor's
        // context.
        MySingleton.getInstance(context.getContext()).addToRequestQueue(stringRequest);
    }

    private void getClassId(final String class_name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiClassId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When success is false, the previous class id stays in txtClassId.
                            if (obj.getBoolean("success")) {
                                txtClassId.setText(obj.getString("class_id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("class_name", class_name);
                return params;
            }
        };
        MySingleton.getInstance(context.getContext()).addToRequestQueue(stringRequest);
    }

    private void loadClass() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, apiClass,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // success is read as a string and compared ignoring case, so both a
                            // JSON true and the text "true" pass.
                            if (obj.getString("success").equalsIgnoreCase("true")) {
                                List<String> list = new ArrayList<String>();
                                JSONArray classes = obj.getJSONArray("response");
                                // Class names keep the reply's order; an empty array gives an
                                // empty spinner with no class selection to look up.
                                for (int i = 0; i < classes.length(); i++) {
                                    list.add(classes.getJSONObject(i).getString("class_name"));
                                }
                                // A new adapter replaces any earlier one; once it is set, the
                                // spinner selects the first class, which triggers getClassId for
                                // that class.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context.getContext(), android.R.layout.simple_spinner_dropdown_item, list);
                                spnrClassName.setAdapter(dataAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                });
        MySingleton.getInstance(context.getContext()).addToRequestQueue(stringRequest);
    }
}
