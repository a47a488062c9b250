/*
 * Builds the accounting menu screen: it reads the organisation name, user name and academic year
 * from the "loginDetails" preferences, shows the logo and user bitmaps held in Site, and wires the
 * journal voucher button. A click resets the static single-slot arrays in Site to a blank new
 * journal voucher and stamps today's Nepali date and fiscal year into them. Only after those slots
 * are written does it start JournalVoucherActivity.
 */
package com.example.adminschool.accountmgnt;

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
import com.example.adminschool.accountmgnt.journal.JournalVoucherActivity;
import com.example.adminschool.converters.date.DateConverter;

public class AccountManagementActivity extends AppCompatActivity {

    private Button buttonJournalVoucher,buttonReceiptVoucher,buttonPaymentVoucher,buttonVoucherList,buttonAccountSetup;
    SharedPreferences pref;
    private DateConverter converter = new DateConverter();
    private String spc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);

        // Mode 0 is MODE_PRIVATE; a key missing from these preferences yields null, which the
        // TextViews below show as empty text.
        pref = getSharedPreferences("loginDetails", 0);
        ImageView schoolLogo = findViewById(R.id.schoolLogo);
        ImageView imageViewUser = findViewById(R.id.imageViewUser);
        ImageView imageViewThreeDot = findViewById(R.id.imageViewThreeDot);

        imageViewUser.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        imageViewThreeDot.setVisibility(View.GONE);

        TextView txtDateBs = findViewById(R.id.txtDateBs);
        TextView txtSchoolName = findViewById(R.id.schoolName);
        TextView txtUserName = findViewById(R.id.txtUserName);

        // set school/organization name dynamically
        String spc = pref.getString("orgName", null);
        txtSchoolName.setText(spc);

        //user name
        String userName = pref.getString("userName", null);
        txtUserName.setText(userName);

        //Page title
        TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        txtPageTitle.setText("Accounting");

        buttonJournalVoucher = (Button) findViewById(R.id.buttonJournalVoucher);
        buttonReceiptVoucher = (Button) findViewById(R.id.buttonReceiptVoucher);
        buttonPaymentVoucher = (Button) findViewById(R.id.buttonPaymentVoucher);
        buttonVoucherList = (Button) findViewById(R.id.buttonVoucherList);
        buttonAccountSetup = findViewById(R.id.buttonAccountSetup);

        buttonJournalVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each Site field is an array whose slot 0 holds the current voucher's value;
                // these lines reset it to a new voucher with bill and voucher type "1" and empty
                // reference, narration and amounts.
                Site.acadYear[0] = pref.getString("gAcadYear", null);
                Site.voucherNo[0] = "New";
                Site.fiscalyear[0] = "";
                Site.billTypeId[0] = "1";
                Site.voucherType[0] = "1";
                Site.voucherNo[0] = "New";
                Site.refNo[0] = "";
                Site.refDate[0] = "";
                Site.narration[0] = "";
                Site.amount[0] = "";
                Site.amount_in_works[0] = "";
                String dateBs;
                try {
                    converter.setCurrentDate();
                    // Prefixing "0" and keeping the last two characters pads to two digits: month
                    // 3 gives "03", month 11 gives "011" and keeps "11"; year 2081 becomes "02081"
                    // and keeps "2081", so dateBs reads like 2081/03/09.
                    String month = "0"+converter.getNepaliMonth();
                    String date =  "0"+ converter.getNepaliDate();
                    String year =  "0"+converter.getNepaliYear();

                    month = month.substring(month.length()-2);
                    date = date.substring(date.length()-2);
                    year = year.substring(year.length()-4);

                    dateBs = year +"/"+month+"/"+date;

                    Site.dateBs[0] = dateBs;
                    // The fiscal year runs from Shrawan (month 4) to Asar, e.g. 2081/082.
                    int fyStart = converter.getNepaliMonth() >= 4 ? converter.getNepaliYear() : converter.getNepaliYear() - 1;
                    Site.fiscalyear[0] = fyStart + "/" + String.valueOf(fyStart + 1).substring(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(AccountManagementActivity.this, JournalVoucherActivity.class);

                startActivity(i);
            }
        });

    }
}
