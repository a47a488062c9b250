/*
 * Covers the billing menu and the receipt bill screen: which screen each menu button opens,
 * choosing a class, picking a student from the popup list with and without a name search, the five
 * student buttons and the extras they pass, the toast when no class is chosen, and the claim and
 * receipt bill lists opening a claim bill. openReceiptBill sets the receipt and classes fields
 * that chooseClass and studentPopup then use, so it must run before them in each test. Lists are
 * read through their drawn rows, after waiting for the expected count.
 */
package com.example.adminschool.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;
import com.example.adminschool.Site;
import com.example.adminschool.billing.billgenerate.BillGenerateActivity;
import com.example.adminschool.billing.billprint.BillPrintActivity;
import com.example.adminschool.billing.receipt_bill.ReceiptBillManagementActivity;
import com.example.adminschool.billing.receipt_bill.billgenerate.IndBillGenerateActivity;
import com.example.adminschool.billing.receipt_bill.billprint.IndBilPrintActivity;
import com.example.adminschool.billing.receipt_bill.claimbill.ClaimbillActivity;
import com.example.adminschool.billing.receipt_bill.showbilllist_or_receiptbill.BillListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends ServerTest {
    /**
     * The student test pairs these buttons by index with its screens and processes arrays, so the
     * order matters.
     */
    private static final int[] STUDENT_BUTTONS = {R.id.btn_last_claim_bill, R.id.btn_show_claim_bills,
            R.id.btn_receipt_bills, R.id.btn_print_bill, R.id.btn_ind_bill_generate};
    private ReceiptBillManagementActivity receipt;
    private Spinner classes;

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * For each drawn row, appends the text of each of the five ids that row has, plus a space,
     * then a bar: a student row with adm_id 1 and Ram Bahadur Sharma gives "1 Ram Bahadur Sharma
     * |". Adapter items not laid out are not read.
     */
    private static String rows(ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] {R.id.txtBillNo, R.id.txtBillDate, R.id.txtAmount, R.id.adm_id, R.id.std_name}) {
                if (row.findViewById(id) != null) shown.append(text(row, id)).append(' ');
            }
            shown.append('|');
        }
        return shown.toString();
    }

    private void openReceiptBill() {
        BillingManagementActivity menu = open(R.id.buttonBilling);
        menu.findViewById(R.id.buttonReceiptBill).performClick();
        receipt = next(menu);
        classes = receipt.findViewById(R.id.class_name);
        // Four items, a blank entry and three classes, so position 1 is One.
        waitFor(() -> classes.getCount() == 4);
    }

    private void chooseClass(int position, String id) {
        classes.setSelection(position);
        // Waits on class_id because the selection listener sets it only after the main looper
        // runs.
        waitFor(() -> text(receipt.getWindow().getDecorView(), R.id.class_id).equals(id));
    }

    /** Opens the student popup and returns its list once the class's students are in. */
    private ListView studentPopup(int students) {
        receipt.findViewById(R.id.btnStd).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.std_list);
        // Counts drawn rows, so students must be exactly the number the chosen class has.
        waitFor(() -> list.getChildCount() == students);
        return list;
    }

    private Intent click(Activity from, int button) {
        from.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the queue, so each click is checked
        // against its own intent and not an earlier one.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void billingMenuOpensItsThreeScreens() {
        BillingManagementActivity menu = open(R.id.buttonBilling);
        assertEquals("BILLING", text(menu.getWindow().getDecorView(), R.id.txtPageTitle));
        assertEquals(BillGenerateActivity.class.getName(), click(menu, R.id.buttonBillGenerate).getComponent().getClassName());
        assertEquals(ReceiptBillManagementActivity.class.getName(), click(menu, R.id.buttonReceiptBill).getComponent().getClassName());
        assertEquals(BillPrintActivity.class.getName(), click(menu, R.id.buttonPrintBill).getComponent().getClassName());
    }

    @Test
    public void studentPickerFillsTheStudentAndOpensItsScreens() {
        openReceiptBill();
        View form = receipt.getWindow().getDecorView();
        assertEquals("2081", text(form, R.id.acad_year));
        assertEquals("One", classes.getItemAtPosition(1));
        receipt.findViewById(R.id.btnStd).performClick();
        // With no class chosen yet, the student button only toasts.
        assertEquals("Class Not Selected!", ShadowToast.getTextOfLatestToast());

        chooseClass(1, "1");
        ListView students = studentPopup(2);
        assertEquals("1 Ram Bahadur Sharma |2 Sita Kumari Thapa |", rows(students));
        // The list's root view is the popup's content, where the name field and its search button
        // sit.
        View popup = students.getRootView();
        ((TextView) popup.findViewById(R.id.firstname)).setText("Sit");
        popup.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(students).equals("2 Sita Kumari Thapa |"));
        // A search that finds no one leaves the rows shown, and a tap takes the row shown.
        ((TextView) popup.findViewById(R.id.firstname)).setText("Zz");
        popup.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        students.performItemClick(students.getChildAt(0), 0, 0);
        assertEquals("A|2|Lalitpur|2|Sita Kumari Thapa", text(form, R.id.section) + "|" + text(form, R.id.roll_no) + "|"
                + text(form, R.id.address) + "|" + text(form, R.id.std_id) + "|" + text(form, R.id.std_name));

        Class<?>[] screens = {ClaimbillActivity.class, BillListActivity.class, BillListActivity.class,
                IndBilPrintActivity.class, IndBillGenerateActivity.class};
        // Only the two bill-list buttons set a process extra; the rest are expected to pass none.
        String[] processes = {null, Site.SHOW_CLAIM_BILL[0], Site.RECEIPT_BILL[0], null, null};
        for (int i = 0; i < STUDENT_BUTTONS.length; i++) {
            assertTrue(receipt.findViewById(STUDENT_BUTTONS[i]).isEnabled());
            Intent intent = click(receipt, STUDENT_BUTTONS[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(processes[i], intent.getStringExtra("process"));
            assertEquals("2081|2|Sita Kumari Thapa|1|One|2|A|Lalitpur", intent.getStringExtra("acad_year") + "|" + intent.getStringExtra("adm_id")
                    + "|" + intent.getStringExtra("std_name") + "|" + intent.getStringExtra("class_id") + "|" + intent.getStringExtra("class_name")
                    + "|" + intent.getStringExtra("rollNo") + "|" + intent.getStringExtra("sec") + "|" + intent.getStringExtra("address"));
        }

        chooseClass(2, "2");
        // Choosing another class clears the picked student and disables the student buttons.
        assertEquals("", text(form, R.id.std_id) + text(form, R.id.std_name) + text(form, R.id.section));
        assertFalse(receipt.findViewById(R.id.btn_show_claim_bills).isEnabled());
    }

    @Test
    public void studentButtonWithNoClassesSaysNoClass() {
        // Empties the class table through a delete wrapped in the select form that server.rows
        // runs; startServer resets the server before the next test.
        server.rows("select * from old table (delete from class)");
        BillingManagementActivity menu = open(R.id.buttonBilling);
        menu.findViewById(R.id.buttonReceiptBill).performClick();
        // With no classes there is none to select, so the button gives the same toast as before a
        // choice.
        next(menu).findViewById(R.id.btnStd).performClick();
        assertEquals("Class Not Selected!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billListsOpenTheChosenBillInTheirMode() {
        openReceiptBill();
        chooseClass(1, "1");
        ListView students = studentPopup(2);
        students.performItemClick(students.getChildAt(0), 0, 0);

        // Per mode: the process extra, the two bills listed newest first, the clicked bill's
        // extras, and paid, received and balance on the opened claim bill.
        String[][] expected = {
                {Site.SHOW_CLAIM_BILL[0], "2 2081/04/01 2700.00 |1 2081/01/15 6000.00 |", "1|2081/01/15|6000.00", "4000.00||2000.00"},
                {Site.RECEIPT_BILL[0], "2 2081/04/05 1000.00 |1 2081/01/20 4000.00 |", "2|2081/01/20|4000.00", "0.00|4000.00|6000.00"}};
        int[] buttons = {R.id.btn_show_claim_bills, R.id.btn_receipt_bills};
        for (int i = 0; i < 2; i++) {
            receipt.findViewById(buttons[i]).performClick();
            BillListActivity list = next(receipt);
            ListView bills = list.findViewById(R.id.lvBills);
            waitFor(() -> bills.getChildCount() == 2);
            assertEquals(expected[i][1], rows(bills));
            // The older bill, not the newest: a receipt opens the claim bill it paid (no 1, id 1).
            bills.performItemClick(bills.getChildAt(1), 1, 1);
            ClaimbillActivity opened = next(list);
            View bill = opened.getWindow().getDecorView();
            ListView fees = opened.findViewById(R.id.lst_claim_bill);
            // getCount reads the adapter, so this waits for both fee rows of claim bill 1 to load.
            waitFor(() -> fees.getCount() == 2);
            assertEquals("1|1|6000.00|0.00|6000.00", text(bill, R.id.editBillNo) + "|" + text(bill, R.id.editBillId) + "|"
                    + text(bill, R.id.txtTotal) + "|" + text(bill, R.id.txtDiscount) + "|" + text(bill, R.id.txtNetPayable));
            assertEquals(expected[i][3], text(bill, R.id.txtPaidAmount) + "|" + text(bill, R.id.txtReceivedAmount)
                    + "|" + text(bill, R.id.txtBalance));
            Intent claim = opened.getIntent();
            // The received-date block is hidden when a claim bill is opened from the claim bill
            // list and shown when it comes from the receipt list.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, opened.findViewById(R.id.linearLayout).getVisibility());
            if (i == 1) assertEquals("2081/01/20", text(bill, R.id.txtReceivedDate));
            assertEquals(expected[i][0], claim.getStringExtra("activityProcess"));
            assertEquals(expected[i][2], claim.getStringExtra("bill_id") + "|" + claim.getStringExtra("bill_date_bs") + "|" + claim.getStringExtra("bill_amount"));
            // Both modes carry the chosen student, Ram, and his class through to the claim bill.
            assertEquals("1|Ram Bahadur Sharma|1|One|1|A|Kathmandu|2081", claim.getStringExtra("adm_id") + "|" + claim.getStringExtra("std_name")
                    + "|" + claim.getStringExtra("class_id") + "|" + claim.getStringExtra("class_name") + "|" + claim.getStringExtra("rollNo")
                    + "|" + claim.getStringExtra("sec") + "|" + claim.getStringExtra("address") + "|" + claim.getStringExtra("acad_year"));
        }
    }
}
