/*
 * Shows one student's bills of a single type and opens the chosen one. onCreate fills the header
 * from the "loginDetails" preferences and Site's bitmaps and turns the "process" extra into bill
 * type "1" or "2". It then posts the student's adm_id and acad_year with that type to the
 * bill-list endpoint. The reply's bills go into one list that both the SimpleAdapter and the item
 * click listener read, so a tapped position finds the same bill that is drawn there. A tap starts
 * ClaimbillActivity with every extra of this screen's intent plus the bill's id, date and amount.
 */
package com.example.adminschool.billing.receipt_bill.showbilllist_or_receiptbill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.example.adminschool.billing.receipt_bill.claimbill.ClaimbillActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one student's claim bills (bill type 1) or receipts (bill type 2), as the "process" extra
 * says; a tap opens ClaimbillActivity on that bill, in the same mode, with the student extras this
 * screen was given.
 */
public class BillListActivity extends AppCompatActivity {
    ListView lvBills;
    SharedPreferences pref;
    /**
     * Built once, when the class loads, from the server slot's value at that time.
     */
    private static final String apiBillList = Server.project_server[0] + "api/Billing/billList.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);

        ImageView schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        ImageView userImage = (ImageView) findViewById(R.id.imageViewUser);
        ImageView threeDot = (ImageView) findViewById(R.id.imageViewThreeDot);
        userImage.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        threeDot.setVisibility(View.GONE);

        TextView schoolName = (TextView) findViewById(R.id.schoolName);
        TextView userName = (TextView) findViewById(R.id.txtUserName);
        // A missing key gives null, which the TextView shows as empty text.
        schoolName.setText(pref.getString("orgName", null));
        userName.setText(pref.getString("userName", null));

        final Intent intent = getIntent();
        final String process = intent.getStringExtra("process");
        // "ClaimBill" gives "1", and "ReceiptBill" or any other text gives "2". The extra must be
        // present, because equals is called on it.
        final String billTypeId = process.equals(Site.SHOW_CLAIM_BILL[0]) ? "1" : "2";

        TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        // The title follows the derived bill type rather than the raw process text.
        txtPageTitle.setText(billTypeId.equals("1") ? "CLAIM BILLS" : "RECEIPT BILLS");
        TextView txtStudent = (TextView) findViewById(R.id.txtStudent);
        txtStudent.setText(intent.getStringExtra("adm_id") + "  " + intent.getStringExtra("std_name"));

        lvBills = (ListView) findViewById(R.id.lvBills);
        // The list stays empty until the reply arrives, so there are no rows to tap before then.
        final ArrayList<HashMap<String, String>> bills = new ArrayList<>();
        lvBills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes bills directly, since the adapter was built on this list in
                // reply order.
                HashMap<String, String> bill = bills.get(position);
                Intent shift = new Intent(BillListActivity.this, ClaimbillActivity.class);
                // Copies all extras of the incoming intent, so adm_id, std_name, acad_year and
                // process travel on before the bill-specific keys are added.
                shift.putExtras(intent);
                // ClaimbillActivity gets the mode under activityProcess as well as under the
                // copied process key.
                shift.putExtra("activityProcess", process);
                // The bill's id, not the displayed bill_no, identifies it to the next screen.
                shift.putExtra("bill_id", bill.get("id"));
                shift.putExtra("bill_date_bs", bill.get("bill_date_bs"));
                shift.putExtra("bill_amount", bill.get("amount"));
                startActivity(shift);
            }
        });

        StringRequest request = new StringRequest(Request.Method.POST, apiBillList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        JSONArray billArray = obj.getJSONArray("bills");
                        for (int i = 0; i < billArray.length(); i++) {
                            JSONObject billObj = billArray.getJSONObject(i);
                            HashMap<String, String> bill = new HashMap<>();
                            bill.put("id", billObj.getString("id"));
                            bill.put("bill_no", billObj.getString("bill_no"));
                            bill.put("bill_date_bs", billObj.getString("bill_date_bs"));
                            bill.put("amount", billObj.getString("amount"));
                            bills.add(bill);
                        }
                        // Only bill_no, bill_date_bs and amount are drawn; id stays in each map
                        // for the click handler.
                        lvBills.setAdapter(new SimpleAdapter(BillListActivity.this, bills, R.layout.bill_list_format,
                                new String[]{"bill_no", "bill_date_bs", "amount"}, new int[]{R.id.txtBillNo, R.id.txtBillDate, R.id.txtAmount}));
                    } else {
                        // When success is false, the list gets no adapter and stays empty.
                        Toast.makeText(BillListActivity.this, "No bills found!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BillListActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The parameters come from the extras this screen was started with.
                params.put("adm_id", intent.getStringExtra("adm_id"));
                params.put("acad_year", intent.getStringExtra("acad_year"));
                params.put("bill_type_id", billTypeId);
                return params;
            }
        };
        // The request is only queued here; the reply listener runs later on the main thread.
        MySingleton.getInstance(BillListActivity.this).addToRequestQueue(request);
    }
}
