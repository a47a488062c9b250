/*
 * For each of six main-screen buttons, checks that opening it brings up the matching screen with
 * the signed-in school name and user name in its header. The first three screens must also show
 * today's date as converted by DateConverter. The screens are opened through open, one after
 * another, in the order of the two arrays.
 */
package com.example.adminschool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.example.adminschool.accountmgnt.AccountManagementActivity;
import com.example.adminschool.adm.AdmissionActivity;
import com.example.adminschool.billing.BillingManagementActivity;
import com.example.adminschool.notice.NoticeActivity;
import com.example.adminschool.staff.StaffActivity;
import com.example.adminschool.std_info.StdinfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class MainActivityTest extends ServerTest {
    @Test
    public void eachButtonOpensItsScreenWithTheSignedInHeader() throws Exception {
        // Today's date, formatted as dd-MM-yyyy, is converted and split on dashes into three
        // parts.
        String[] bs = new com.example.adminschool.converters.date.nepali.DateConverter()
                .convertAdToBs(new SimpleDateFormat("dd-MM-yyyy").format(new Date())).split("-");
        // The first part is kept as it is, while the second and third are zero-padded to two
        // digits and joined with slashes after "DT: ".
        String today = String.format("DT: %s/%02d/%02d", bs[0], Integer.parseInt(bs[1]), Integer.parseInt(bs[2]));
        // These are parallel arrays: the button at index i must open the screen at index i of
        // screens.
        int[] buttons = {R.id.buttonAdmission, R.id.buttonStudentList, R.id.buttonStaff,
                R.id.buttonNotice, R.id.buttonAccounting, R.id.buttonBilling};
        Class<?>[] screens = {AdmissionActivity.class, StdinfoActivity.class, StaffActivity.class,
                NoticeActivity.class, AccountManagementActivity.class, BillingManagementActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = open(buttons[i]);
            assertEquals(screens[i], screen.getClass());
            assertEquals("Shree Model Secondary School", text(screen, R.id.schoolName));
            assertEquals("admin", text(screen, R.id.txtUserName));
            // Only admission, student list and staff, the first three, are checked for the date
            // line.
            if (i < 3) {
                assertEquals(today, text(screen, R.id.txtDateBs));
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
