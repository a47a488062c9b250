/*
 * Shows a full-screen popup listing the fee rates fetched for an academic year and class, and
 * turns the checked ones into rows of a claim bill list on the calling screen. showPopupWindow
 * finds its target views in the grandparent of the clicked view, inflates the popup, and posts
 * acad_year and class_id with Volley. When the reply arrives, it fills the popup list through
 * FeerateHelper. The select button walks every list position, reads each row's texts and checkbox,
 * and multiplies fee type "1" rates by the number of chosen months. It then hands the results to
 * TableHelper for the claim bill ListView. Because the list is filled asynchronously, pressing
 * select before the reply sees no rows.
 */
package com.example.adminschool.feeratechoice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.billing.receipt_bill.claimbill.ModelClaimbill;
import com.example.adminschool.billing.receipt_bill.claimbill.TableHelper;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feeratechoice extends AppCompatActivity {
    private static final String apiRunQuery = Server.project_server[0] + "includes/runQuery.php";
    /**
     * This endpoint is posted with acad_year and class_id and answers with a success flag and a
     * "discounts" array of fee rate records.
     */
    public static final String apiFeeHeadList = Server.project_server[0] + "api/FeeRate/getFeeRate.php";

    /**
     * These are looked up in the calling screen's parentView, not in the popup; the select handler
     * reads txtMonthId, while its own row-local views shadow the other names.
     */
    TextView txtId, txtFeehead, txtFeeTypeId, txtFeeType, txtFeeRate, txtMonthId, txtMonthName;
    CheckBox status;
    Button btnSelectFeehead,btnCancel;
    ListView lv;
    ImageButton btnSearch;
    PopupDialog popupDialog;
    View parentView;
    ListView claimbillLv;
    ImageView windowClose;
    /**
     * The view the popup was opened from; its context is used to build the TableHelper for the
     * claim bill list.
     */
    View anchorView;
    /**
     * Reset to 0.00 for each row in the select loop; it holds that row's amount.
     */
    Double feeAmount;
    public void showPopupWindow(final View currentView, final String acad_year, final String classId,final String studentId) {
        //Create the view
        Context context = currentView.getContext();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View popupView =mInflater.inflate(R.layout.activity_feeratechoice,null);

        this.anchorView=currentView;
        // The grandparent of the clicked view must contain txtMonthId and lst_claim_bill, because
        // the select handler reads both from here.
        parentView = (View) currentView.getParent().getParent();
        txtId = (TextView) parentView.findViewById(R.id.txtId);
        txtFeehead = (TextView) parentView.findViewById(R.id.txtFeehead);
        txtFeeTypeId = (TextView) parentView.findViewById(R.id.txtFeeTypeId);
        txtFeeType = (TextView) parentView.findViewById(R.id.txtFeeType);
        txtFeeRate = (TextView) parentView.findViewById(R.id.txtFeeRate);
        status = (CheckBox) parentView.findViewById(R.id.status);
        txtMonthId =  (TextView) parentView.findViewById(R.id.txtMonthId);
        txtMonthName =  (TextView) parentView.findViewById(R.id.txtMonthName);
        claimbillLv =  (ListView) parentView.findViewById(R.id.lst_claim_bill);

        windowClose = (ImageView) popupView.findViewById(R.id.window_close);
        btnSelectFeehead = (Button) popupView.findViewById(R.id.btnSelectFeehead);
        btnCancel=(Button) popupView.findViewById(R.id.btnCancel);
        lv=(ListView) popupView.findViewById(R.id.lv);
        // Both dimensions are MATCH_PARENT, so the popup covers the screen, and the last argument
        // makes it focusable so it takes input while open.
        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(currentView, Gravity.CENTER_VERTICAL, 0, 0);

        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Filled by the select handler and passed to TableHelper; a fresh list is made for each
        // popup.
        final ArrayList<ModelClaimbill> modelClaimBill = new ArrayList<ModelClaimbill>();

        final ArrayList<ModelFeeratechoice> modelFeeratechoiceArrayList = new ArrayList<>();
        modelFeeratechoiceArrayList.clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, apiFeeHeadList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When success is false, the list is left untouched and no message is
                            // shown.
                            if (obj.getBoolean("success")) {
                                JSONArray discounts = obj.getJSONArray("discounts");
                                // An empty array clears the adapter so the popup shows no rows.
                                if( discounts.length()>0 ) {
                                    for (int i = 0; i < discounts.length(); i++) {
                                        JSONObject objRecord = discounts.getJSONObject(i);

                                        String id = objRecord.getString("id");
                                        String fee_head = objRecord.getString("fee_head");
                                        String fee_type_id = objRecord.getString("fee_type_id");
                                        String fee_type = objRecord.getString("fee_type");
                                        // The JSON key "rate" becomes the model's fee_rate.
                                        String fee_rate = objRecord.getString("rate");
                                        // Every item starts unchecked; only the row checkboxes
                                        // change it afterwards.
                                        Boolean status = false;

                                        modelFeeratechoiceArrayList.add(new ModelFeeratechoice(id, fee_head, fee_type_id, fee_type, fee_rate,status));

                                    }
                                    FeerateHelper adapter = new FeerateHelper(popupView.getContext(), R.layout.feeheadformat, modelFeeratechoiceArrayList);
                                    lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                    lv.setAdapter(adapter);
                                }else{
                                    lv.setAdapter(null);
                                }
                            }

                        } catch (JSONException e) {
                            Toast.makeText(popupView.getContext(), "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("acad_year", acad_year);
                params.put("class_id", classId);
                return params;
            }

        };

        // The first attempt times out after 500 ms, followed by Volley's default retry count and
        // backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the listener callbacks on the main thread, so they can touch the list
        // and show toasts directly.
        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(postRequest);

        btnSelectFeehead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog= PopupDialog.getInstance(popupView.getContext());
                // The progress dialog is shown through this local and dismissed through the field
                // at the end; both come from getInstance with the popup's context.
                PopupDialog popupDialog = PopupDialog.getInstance(popupView.getContext());
                popupDialog.setStyle(Styles.PROGRESS)
                        .setProgressDialogTint(Color.TRANSPARENT)
                        .setCancelable(false)
                        .showDialog();

                String MonthId=txtMonthId.getText().toString();

                // Every adapter position is visited, not just the visible ones, because
                // getViewByPosition builds off-screen rows from the adapter.
                for (int i = 0; i < lv.getCount(); i++) {
                    JSONObject record = new JSONObject();
                    View view = getViewByPosition(i, lv);
                    //Access the item view UI elements by view.findViewById() method
                    TextView txtFeeTypeId = (TextView) view.findViewById(R.id.txtFeeTypeId);
                    TextView txtId = (TextView) view.findViewById(R.id.txtId);
                    TextView txtFeeHead= (TextView) view.findViewById(R.id.txtFeehead);
                    TextView txtFeeRate= (TextView) view.findViewById(R.id.txtFeeRate);

                    Integer countMonth=0;
                    if(txtMonthId.getText().toString()!=""){
                        // The month count is the number of comma-separated ids: "4,5,6" gives 3.
                        countMonth = txtMonthId.getText().toString().split(",").length;
                    }

                    feeAmount=0.00;
                    String feeRate=txtFeeRate.getText().toString();
                    CheckBox status= view.findViewById(R.id.status);

                    // Only checked rows produce a claim bill entry; their rate text must parse as
                    // a double, or parseDouble throws NumberFormatException.
                    if (status.isChecked()) {
                        feeAmount=Double.parseDouble(txtFeeRate.getText().toString());
                        // For fee type id "1", the rate is charged once per month: a rate of 500
                        // with months "4,5,6" gives 1500.0.
                        if( txtFeeTypeId.getText().toString().equals("1") && txtMonthId.getText().toString()!="" && txtMonthId.getText().toString()!=null && txtMonthId.getText().toString()!="0"){
                            feeAmount=Double.parseDouble(txtFeeRate.getText().toString())*countMonth;
                        }
                        // The id, fee head and amount are filled in, with the amount given twice
                        // as Double.toString text such as "1500.0"; the other fields are empty.
                        modelClaimBill.add(new ModelClaimbill(txtId.getText().toString(),"",txtFeeHead.getText().toString(),"",feeAmount.toString(),"", feeAmount.toString()));

                    }
                }
                // Setting a new adapter replaces whatever the claim bill list showed before.
                TableHelper tableAdapter=new TableHelper(Feeratechoice.this.anchorView.getContext(),R.layout.claimbill_adapter_table,modelClaimBill);
                claimbillLv.setAdapter(tableAdapter);
                Feeratechoice.this.popupDialog.dismissDialog();
                // The progress dialog is dismissed first, then the popup closes, so each popup
                // yields one selection.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Returns the on-screen child for a visible position, or a row newly built by the adapter for
     * an off-screen one.
     */
    public View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Off screen rows come from a newly inflated view, so with FeerateHelper their
            // checkbox reflects the model status, which the row's checkbox keeps.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // Child indexes count from the first visible row: if row 3 is the first visible,
            // position 5 is child 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * When started as an activity, it only sets the popup's layout; nothing is fetched and no
     * listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeratechoice);
    }
}
