/*
 * Drives the accounting menu and its journal voucher screen through clicks and key events against
 * the server that ServerTest starts. The first test checks the menu header and the voucher's
 * opening state. The other two work the voucher's rows: an alias looked up with Enter fills the
 * account description from the server, add and delete change the row count, saves are tried with
 * good and bad amounts, and typed values must survive a rebuild of the rows. Each step waits on
 * drawn rows, because replies and rebuilds land only when the main looper runs.
 */
package com.example.adminschool.accountmgnt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;
import com.example.adminschool.accountmgnt.journal.JournalVoucherActivity;
import com.example.adminschool.converters.date.DateConverter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountingTest extends ServerTest {

    /**
     * Casts whatever view the id finds to TextView, so EditTexts can be read too.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The click only records an intent on the menu, and next builds the activity it names, so the
     * click must come first.
     */
    private static JournalVoucherActivity openVoucher() {
        AccountManagementActivity menu = open(R.id.buttonAccounting);
        menu.findViewById(R.id.buttonJournalVoucher).performClick();
        return next(menu);
    }

    /**
     * An empty string clears a field, which is how a row leaves its debit or credit side blank.
     */
    private static void fill(View row, String acno, String debit, String credit) {
        ((EditText) row.findViewById(R.id.acno)).setText(acno);
        ((EditText) row.findViewById(R.id.debit)).setText(debit);
        ((EditText) row.findViewById(R.id.credit)).setText(credit);
    }

    @Test
    public void journalVoucherOpensForTodayWithOneBlankRow() throws Exception {
        AccountManagementActivity menu = open(R.id.buttonAccounting);
        assertEquals("Accounting|Shree Model Secondary School|admin", text(menu, R.id.txtPageTitle) + "|" + text(menu, R.id.schoolName) + "|" + text(menu, R.id.txtUserName));
        assertEquals("Journal Voucher", text(menu, R.id.buttonJournalVoucher));
        menu.findViewById(R.id.buttonJournalVoucher).performClick();
        JournalVoucherActivity voucher = next(menu);
        DateConverter today = new DateConverter();
        today.setCurrentDate();
        // Months and days are zero-padded to two digits, so month 4 and day 9 show as 04 and 09.
        String date = String.format("%04d/%02d/%02d", today.getNepaliYear(), today.getNepaliMonth(), today.getNepaliDate());
        // The fiscal year turns at Nepali month 4: month 3 of 2081 still falls in fiscal year
        // 2080, and month 4 starts 2081.
        int fy = today.getNepaliYear() - (today.getNepaliMonth() < 4 ? 1 : 0);
        // The label pairs the start year with the next year's last three digits, so fy 2081 gives
        // 2082 % 1000 = 82, padded to 2081/082.
        assertEquals(fy + "/" + String.format("%03d", (fy + 1) % 1000) + "|2081|1|New|" + date, text(voucher, R.id.fy) + "|" + text(voucher, R.id.acadyear) + "|"
                + text(voucher, R.id.billTypeId) + "|" + text(voucher, R.id.voucherNo) + "|" + text(voucher, R.id.dateBs));
        ListView rows = voucher.findViewById(R.id.journal_listview);
        assertEquals(1, rows.getCount());
    }

    @Test
    public void rowsLookUpTheAliasAddDeleteAndSave() {
        JournalVoucherActivity voucher = openVoucher();
        ListView rows = voucher.findViewById(R.id.journal_listview);
        // getChildCount counts drawn row views, not adapter items, so this waits for the list to
        // lay out its first row.
        waitFor(() -> rows.getChildCount() == 1);
        EditText alias = rows.getChildAt(0).findViewById(R.id.alias_name);
        alias.setText("TF");
        alias.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> text(rows.getChildAt(0), R.id.ac_description).equals("Tuition Fee"));

        rows.getChildAt(0).findViewById(R.id.add).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        fill(rows.getChildAt(0), "5", "500", "");
        fill(rows.getChildAt(1), "7", "", "500");
        // Three saves follow: balanced, then 500 against 400, then a lone dot as credit; only the
        // toast of the last is checked.
        voucher.findViewById(R.id.btnSave).performClick();
        fill(rows.getChildAt(1), "7", "", "400");
        voucher.findViewById(R.id.btnSave).performClick();
        fill(rows.getChildAt(1), "7", "", ".");
        voucher.findViewById(R.id.btnSave).performClick();
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        // acDescriptions is static on the activity class; after the delete its size matches the
        // one remaining row.
        assertEquals(1, JournalVoucherActivity.acDescriptions.size());
    }

    @Test
    public void rowsKeepWhatIsTypedInThemWhenRebuilt() {
        JournalVoucherActivity voucher = openVoucher();
        ListView rows = voucher.findViewById(R.id.journal_listview);
        waitFor(() -> rows.getChildCount() == 1);
        // Each key is sent as a down and an up event, as a keyboard would, and the field is
        // fetched anew each time in case the list rebuilt its row views.
        for (int key : new int[] {KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_ENTER}) {
            rows.getChildAt(0).findViewById(R.id.alias_name).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            rows.getChildAt(0).findViewById(R.id.alias_name).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        waitFor(() -> text(rows.getChildAt(0), R.id.ac_description).equals("Tuition Fee"));
        ((EditText) rows.getChildAt(0).findViewById(R.id.debit)).setText("500");
        rows.getChildAt(0).findViewById(R.id.add).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        ((EditText) rows.getChildAt(0).findViewById(R.id.alias_name)).setText("CASH");
        rows.getChildAt(0).findViewById(R.id.alias_name).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> text(rows.getChildAt(0), R.id.ac_description).equals("Cash"));
        ((EditText) rows.getChildAt(1).findViewById(R.id.alias_name)).setText("XX");
        rows.getChildAt(1).findViewById(R.id.add).performClick();
        waitFor(() -> rows.getChildCount() == 3);
        // Row 0 must keep CASH, its looked-up Cash and the 500 typed before the add; row 1 keeps
        // XX with a blank description.
        assertEquals("CASH|Cash|500|XX||", text(rows.getChildAt(0), R.id.alias_name) + "|" + text(rows.getChildAt(0), R.id.ac_description) + "|"
                + text(rows.getChildAt(0), R.id.debit) + "|" + text(rows.getChildAt(1), R.id.alias_name) + "|" + text(rows.getChildAt(1), R.id.ac_description) + "|");
    }
}
