/*
 * Builds the main menu. On first launch it writes default school, user and academic-year values
 * into the "loginDetails" preferences. It then copies the names into Site's shared slots, decodes
 * the logo and user pictures into Site's static bitmaps, fills the header and links six buttons to
 * their screens. Other screens, such as BillListActivity, read these same preferences and Site
 * bitmaps for their own headers, so they show what this setup stored.
 */
package com.example.adminschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.adminschool.accountmgnt.AccountManagementActivity;
import com.example.adminschool.adm.AdmissionActivity;
import com.example.adminschool.billing.BillingManagementActivity;
import com.example.adminschool.notice.NoticeActivity;
import com.example.adminschool.staff.StaffActivity;
import com.example.adminschool.std_info.StdinfoActivity;

/**
 * The start: one button per top screen.
 * Its first part is the sign-in's stand-in: sign-in is a service of its own that is not part of
 * this program, so when "loginDetails" holds no user the school, user and academic year are
 * taken from the settings in res/values/strings.xml, and the header pictures are placeholders.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
        // The defaults are written only when userName is missing; once any user name is stored,
        // later launches leave the stored orgName and academic year untouched.
        if (pref.getString("userName", null) == null) {
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so the reads just below already see these values.
            pref.edit()
                    .putString("orgName", getString(R.string.org_name))
                    .putString("userName", getString(R.string.user_name))
                    .putString("gAcadYear", getString(R.string.acad_year))
                    .apply();
        }
        // The empty-string defaults only come into play if a key is absent while userName is set.
        Site.orgName[0] = pref.getString("orgName", "");
        Site.userName[0] = pref.getString("userName", "");
        Site.logoImage = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        Site.bimage = BitmapFactory.decodeResource(getResources(), R.drawable.user);

        ((ImageView) findViewById(R.id.schoolLogo)).setImageBitmap(Site.logoImage);
        ((ImageView) findViewById(R.id.imageViewUser)).setImageBitmap(Site.bimage);
        findViewById(R.id.imageViewThreeDot).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.schoolName)).setText(Site.orgName[0]);
        ((TextView) findViewById(R.id.txtUserName)).setText(Site.userName[0]);
        ((TextView) findViewById(R.id.txtPageTitle)).setText("Main Menu");

        open(R.id.buttonAdmission, AdmissionActivity.class);
        open(R.id.buttonStudentList, StdinfoActivity.class);
        open(R.id.buttonStaff, StaffActivity.class);
        open(R.id.buttonNotice, NoticeActivity.class);
        open(R.id.buttonAccounting, AccountManagementActivity.class);
        open(R.id.buttonBilling, BillingManagementActivity.class);
    }

    /**
     * Gives the button a click listener that starts the given screen with an explicit intent;
     * screen is final so the anonymous listener can capture it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
