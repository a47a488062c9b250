/*
 * Shows the billing menu screen: it fills a shared header with the school logo, user image, school
 * name and user name, then wires three buttons that each open one billing screen. The names come
 * from the "loginDetails" preferences and the images from static bitmaps in Site, both read once
 * in onCreate, so the screen keeps no state beyond its views.
 */
package com.example.adminschool.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.adminschool.R;
import com.example.adminschool.Site;
import com.example.adminschool.billing.billgenerate.BillGenerateActivity;
import com.example.adminschool.billing.billprint.BillPrintActivity;
import com.example.adminschool.billing.receipt_bill.ReceiptBillManagementActivity;

public class BillingManagementActivity extends AppCompatActivity {

    private Button buttonBillGenerate, buttonReceiptBill, buttonPrintBill;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_management);

        // The other activity in this document reads the same preferences file and keys; a missing
        // orgName or userName yields null, which the TextView shows as empty text.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE); // 0 - for private mode

        ImageView schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        ImageView userImage = (ImageView) findViewById(R.id.imageViewUser);
        ImageView threeDot = findViewById(R.id.imageViewThreeDot);
        // The bitmaps are read once here, so a change to Site.bimage or Site.logoImage after
        // creation is not shown until the activity is recreated.
        userImage.setImageBitmap(Site.bimage); // for setting User Image
        schoolLogo.setImageBitmap(Site.logoImage);
        // The three-dot menu icon in the shared header is hidden on this screen.
        threeDot.setVisibility(View.GONE);

        TextView dateBs = (TextView) findViewById(R.id.txtDateBs);
        TextView schoolName = (TextView) findViewById(R.id.schoolName);
        TextView userName = (TextView) findViewById(R.id.txtUserName);

        schoolName.setText(pref.getString("orgName", null));
        userName.setText(pref.getString("userName", null));

        TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        txtPageTitle.setText("BILLING");

        buttonBillGenerate = findViewById(R.id.buttonBillGenerate);
        buttonReceiptBill = findViewById(R.id.buttonReceiptBill);
        buttonPrintBill = findViewById(R.id.buttonPrintBill);

        // Each handler starts its target without finishing this activity, so Back returns to this
        // menu.
        buttonBillGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (BillingManagementActivity.this, BillGenerateActivity.class);
                startActivity(intent);
            }
        });

        buttonReceiptBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (BillingManagementActivity.this, ReceiptBillManagementActivity.class);
                startActivity(intent);
            }
        });

        buttonPrintBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (BillingManagementActivity.this, BillPrintActivity.class);
                startActivity(intent);
            }
        });


    }

}
