/*
 * Edit and create form for one notice, shown as a full-screen PopupWindow over the tapped view
 * rather than as a started screen. showPopupWindow fills the fields from the static Site arrays
 * and loads the notice-to names into a spinner. On each selection it asks the server for that
 * name's id and keeps it in the noticeTo text view. Save builds an insert when the id field is
 * empty, or an update otherwise, and fireQuery posts the SQL text to a generic query endpoint. A
 * successful reply clicks NoticeActivity's search button, which ties the form's results back to
 * the list screen.
 */
package com.example.adminschool.notice;

import android.annotation.SuppressLint;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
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
import com.example.adminschool.popup_message_dialog.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSetupFormWindow extends AppCompatActivity {
    /**
     * Endpoint that runs the SQL text posted to it as queryString.
     */
    private static final String apiRunQuery = Server.project_server[0] + "includes/runQuery.php";

    TextView id, noticeTo;
    EditText edtAcadYear, edtNoticeDateBs, edtSubject, edtDescription;
    Switch switchStatus;
    public Spinner spnrNoticeTo;

    ImageView windowClose;
    Button btnSave, btnCancel;
    View anchorView, parentView;

    PopupDialog popupDialog;

    /**
     * Returns the id for a notice-to name posted as notice_to.
     */
    String apiGetNoticeToId = Server.project_server[0] + "api/notice/getNoticeToId.php";
    Button btnSearch;
    /**
     * Must be called after the Site arrays are filled, as NoticeHelper's edit handler does. Each
     * call inflates a new form and a new popup.
     */
    public void showPopupWindow(final View v) {
        //Inflate the notice setup form layout
        LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(v.getContext().LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View popupView = inflater.inflate(R.layout.activity_notice_setup_form_window, null);
        anchorView = v;
        // The grandparent of the clicked view, two levels above the button.
        parentView = (View) v.getParent().getParent();

        id = popupView.findViewById(R.id.id);

        edtAcadYear = popupView.findViewById(R.id.edtAcadYear);
        noticeTo = popupView.findViewById(R.id.noticeTo);
        edtNoticeDateBs = popupView.findViewById(R.id.edtNoticeDateBs);
        spnrNoticeTo = popupView.findViewById(R.id.spnrNoticeTo);
        edtSubject = popupView.findViewById(R.id.edtSubject);
        edtDescription = popupView.findViewById(R.id.edtDescription);
        switchStatus = popupView.findViewById(R.id.switchStatus);
        windowClose = popupView.findViewById(R.id.window_close);
        btnSave = popupView.findViewById(R.id.btnSave);
        btnCancel = popupView.findViewById(R.id.btnCancel);
        // Static button from NoticeActivity; its click is replayed after a successful save.
        btnSearch = NoticeActivity.btnSearch;

        id.setText(Site.id[0]);
        edtAcadYear.setText(Site.acadYear[0]);
        // Holds the row's shown notice-to text until a spinner selection replaces it with the id
        // the server returns.
        noticeTo.setText(Site.notice_to[0]);
        edtNoticeDateBs.setText(Site.notice_date_bs[0]);
        edtSubject.setText(Site.subject[0]);
        edtDescription.setText(Site.description[0]);

        // Only "1" turns the switch on; null or any other value leaves it off.
        if ("1".equals(Site.status[0])) {
            switchStatus.setChecked(true);
        } else {
            switchStatus.setChecked(false);
        }
        // The load is asynchronous, so the spinner stays empty until the reply arrives and Save
        // does nothing before then.
        loadNoticeTo(popupView);
        //Create a window with our parameters

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //Set the location of the window on the screen
        popupWindow.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
        //Initialize the elements of our window, install the handler

        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close the window when clicked
                popupWindow.dismiss();
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close the window when clicked
                popupWindow.dismiss();
            }

        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id means a new notice; a filled id means an edit of that notice.
                String idS = id.getText().toString();

                String acadYearS = edtAcadYear.getText().toString();
                String noticeToS = noticeTo.getText().toString();
                // With no selection, as before the names load or when the list is empty, the save
                // ends and the popup stays open.
                if (spnrNoticeTo.getSelectedItem() == null) {
                    return;
                }
                String noticeNoS = spnrNoticeTo.getSelectedItem().toString();
                String noticeDateBsS = edtNoticeDateBs.getText().toString();
                String subjectS = edtSubject.getText().toString();
                String descriptionS = edtDescription.getText().toString();
                // Boolean.toString gives "true" or "false". That text goes into the SQL unquoted
                // and into the model as a string.
                Boolean status = switchStatus.isChecked();

                if (idS.isEmpty()) {
                    // The new number is the last row number plus one, so row_no 7 gives notice
                    // number 8; indexId is advanced in step.
                    int newNoticeNo = NoticeActivity.row_no + 1;
                    NoticeActivity.indexId++;

                    //Add record to the local notice list
                    NoticeActivity.noticeArrayList.add(new ModelNotice(newNoticeNo + "", acadYearS, newNoticeNo + "", noticeToS, noticeNoS, subjectS, descriptionS, noticeDateBsS, status.toString(), ""));
                    //Add the same record to the second notice list
                    NoticeActivity.noticeArrayLists.add(new ModelNotice(newNoticeNo + "", acadYearS, newNoticeNo + "", noticeToS, noticeNoS, subjectS, descriptionS, noticeDateBsS, status.toString(), ""));

                    // By this point the new record is already in both local lists, before the
                    // server confirms the insert.
                    popupWindow.dismiss();

                    // Text values pass through escapeSql, while the number and status go in as
                    // they are, for example ...,'8',...,true).
                    String queryString = "insert into notice(acad_year, notice_no, notice_to, subject, description, notice_date_bs, status) values('" + escapeSql(acadYearS) + "','" + newNoticeNo + "','" + escapeSql(noticeToS) + "','" + escapeSql(subjectS) + "','" + escapeSql(descriptionS) + "','" + escapeSql(noticeDateBsS) + "'," + status.toString() + ")";
                    fireQuery(popupWindow, btnSearch, popupView, queryString);
                } else {
                    popupWindow.dismiss();

                    // Edits match on id. notice_no and the image path are not changed by this
                    // statement.
                    String queryString = "update notice set notice_date_bs='" + escapeSql(noticeDateBsS) + "', notice_to='" + escapeSql(noticeToS) + "', acad_year='" + escapeSql(acadYearS) + "', subject='" + escapeSql(subjectS) + "', description='" + escapeSql(descriptionS) + "', status=" + status + " where id='" + escapeSql(idS) + "'";
                    fireQuery(popupWindow, btnSearch, popupView, queryString);
                }
            }

        });
    }

    // Escapes backslashes and doubles single quotes so text values stay inside their SQL string literals
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Used when the class is started as an activity; showPopupWindow does not depend on it and
     * inflates the same layout itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_setup_form_window);
    }

    /**
     * Fills the spinner from the server and registers the selection listener. The listener is set
     * at once, before the names arrive.
     */
    private void loadNoticeTo(final View popupView) {
        String noticeToApi = Server.project_server[0] + "api/notice/Noticeto.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, noticeToApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // success is read as text and compared case-insensitively, so both a JSON true
                    // and the string "true" pass. Otherwise the spinner stays empty.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        ArrayList<String> noticeToS = new ArrayList<String>();
                        JSONArray noticeToName = jsonObject.getJSONArray("noticeto");

                        for (int i = 0; i < noticeToName.length(); i++) {
                            JSONObject nNoticeTo = noticeToName.getJSONObject(i);
                            // Each element of the noticeto array adds its notice_to string, in
                            // server order.
                            noticeToS.add(nNoticeTo.getString("notice_to"));
                        }
                        ArrayAdapter<String> noticeToAdapter = new ArrayAdapter<String>(popupView.getContext(), android.R.layout.simple_spinner_item, noticeToS);
                        noticeToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnrNoticeTo.setAdapter(noticeToAdapter);
                        // Preselects the row's current notice-to text when it matches a loaded
                        // name.
                        selectValue(spnrNoticeTo, Site.notice_to[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
        spnrNoticeTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection the spinner reports, including one made by selectValue, sends the
                // chosen name to the id lookup.
                final String noticeToName = adapterView.getItemAtPosition(i).toString();

                StringRequest request = new StringRequest(Request.Method.POST, apiGetNoticeToId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                //Set value
                                String noticeToId = jsonObject.getString("id");
                                // Save writes this id, not the name, to notice_to.
                                noticeTo.setText(noticeToId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("notice_to", noticeToName);
                        return params;
                    }
                };
                MySingleton.getInstance(popupView.getContext()).addToRequestQueue(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            });
    }

    /**
     * Posts the SQL text as form field queryString. Errors and unparseable replies only show a
     * toast, and a false success does nothing.
     */
    private void fireQuery(final PopupWindow popupWindow, final Button btnSearch, final View parentView, final String queryString) {
        StringRequest request = new StringRequest(Request.Method.POST, apiRunQuery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // Replays the list screen's search so it picks up the change.
                        btnSearch.callOnClick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("queryString", queryString);
                return params;
            }
        };
        // The request queue comes from the context of the view passed in, which is the popup's
        // view here.
        MySingleton.getInstance(parentView.getContext()).addToRequestQueue(request);
    }

    /**
     * A linear scan selects the first item equal to value and stops. With no match, including a
     * null value, the selection is left unchanged. For example, items [All, Teachers] and value
     * "Teachers" select position 1.
     */
    private void selectValue(@NonNull Spinner spinner, Object value){
        for(int i = 0; i < spinner.getCount(); i++){
            if(spinner.getItemAtPosition(i).equals(value)){
                spinner.setSelection(i);
                break;
            }
        }
    }
}
