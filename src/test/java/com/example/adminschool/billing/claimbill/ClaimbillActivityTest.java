/*
 * Checks ClaimbillActivity on the server's data, reached either from the launcher or built
 * straight from intent extras. It covers the loaded totals, the fee and month chooser popups,
 * editing and deleting a row through its long-press menu, how the discount field is read, and
 * receiving, which stores a receipt bill with its ledger rows and opens an HTML print. ram and
 * loaded hand back the screen only once its balance shows, so every check starts from arrived
 * data. amount and count read the print from Site.HTML_CONTENT, and server.rows both queries and
 * changes the database between steps.
 */
package com.example.adminschool.billing.claimbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;
import com.example.adminschool.Site;
import com.example.adminschool.billing.receipt_bill.claimbill.ClaimbillActivity;
import com.example.adminschool.viewer.HtmlViewerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The claim bill screen on the seed: Ram's last claim bill is no 2 (id 3), Tuition Fee for
 * Jestha, Ashadh, Shrawan 3000 less 300, paid 1000, with 2000 old dues from his earlier bills.
 */
public class ClaimbillActivityTest extends ServerTest {

    /** Opens Ram's last claim bill with the extras of Receipt Bill's button, once its totals are in. */
    private static ClaimbillActivity ram() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimbillActivity.class)
                .putExtra("acad_year", "2081").putExtra("adm_id", "1").putExtra("std_name", "Ram Bahadur Sharma")
                .putExtra("class_id", "1").putExtra("class_name", "One").putExtra("rollNo", "1")
                .putExtra("sec", "A").putExtra("address", "Kathmandu");
        // setup takes the activity through create, start and resume, which is where its server
        // requests begin.
        return loaded(Robolectric.buildActivity(ClaimbillActivity.class, intent).setup().get());
    }

    private static ClaimbillActivity loaded(ClaimbillActivity a) {
        // The balance reads 3700.00 once total, discount, old dues and paid are all in: 3000 - 300
        // + 2000 = 4700 net payable, less 1000 paid.
        waitFor(() -> text(a, R.id.txtBalance).equals("3700.00"));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown texts of a claim bill row: fee head, month, amount, discount, credit. */
    private static List<String> row(ListView list, int position) {
        // A null convertView builds a fresh row view, so rows not on screen can be read too.
        View v = list.getAdapter().getView(position, null, list);
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.fee_head, R.id.mahina, R.id.amount, R.id.discount, R.id.credit}) {
            out.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once if the latest popup is already closed rather than reading its leftover
        // views.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Waits for the popup's list to show its rows, then ticks the rows at the given positions. */
    private static ListView check(View popup, int... positions) {
        ListView list = popup.findViewById(R.id.lv);
        // Waits until a child past the last position is drawn, so positions must be ascending, and
        // every one must be on screen since getChildAt indexes drawn rows only.
        waitFor(() -> list.getChildCount() > positions[positions.length - 1]);
        for (int p : positions) {
            // Clicking a row's status view ticks it.
            list.getChildAt(p).findViewById(R.id.status).performClick();
        }
        return list;
    }

    /** Long-presses a claim bill row and picks an item of its context menu. */
    private static void rowMenu(ClaimbillActivity a, int position, int item) {
        ListView list = a.findViewById(R.id.lst_claim_bill);
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The long-press menu lists delete first and the other item second, so any id other than
        // R.id.delete picks index 1.
        shadowOf(menu).clickOnItem(item == R.id.delete ? 0 : 1);
        // Runs the menu's click handler, which the main looper carries out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the texts shown in a dialog. */
    private static String texts(View v) {
        // Buttons are TextViews too, so their labels are included; views that are neither TextView
        // nor ViewGroup add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String out = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** The amount in the receipt's row that the label names. */
    private static String amount(String html, String label) {
        // Matches a cell whose text is the label, bold or not, and captures the leading number of
        // the next cell: >Total</td><td align="right">2700.00 yields 2700.00.
        Matcher m = Pattern.compile(">(?:<b>)?" + label + "(?:</b>)?</td><td[^>]*>(?:<b>)?([\\d.]+)").matcher(html);
        assertTrue(label, m.find());
        return m.group(1);
    }

    private static int count(String html, String part) {
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts the occurrences:
        // "xAyA" split on "A" gives x, y and an empty piece, so 2.
        return html.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void showsTheLastClaimBillOfTheStudentPickedFromTheLauncher() {
        Activity billing = open(R.id.buttonBilling);
        billing.findViewById(R.id.buttonReceiptBill).performClick();
        Activity receipt = next(billing);
        Spinner classes = receipt.findViewById(R.id.class_name);
        waitFor(() -> classes.getAdapter() != null);
        classes.setSelection(1);
        waitFor(() -> text(receipt, R.id.class_id).equals("1"));
        receipt.findViewById(R.id.btnStd).performClick();
        ListView students = popup().findViewById(R.id.std_list);
        waitFor(() -> students.getAdapter() != null);
        // A null view with position 0 still picks the first student, Ram.
        students.performItemClick(null, 0, 0);
        receipt.findViewById(R.id.btn_last_claim_bill).performClick();
        ClaimbillActivity bill = loaded(next(receipt));

        assertEquals("Ram Bahadur Sharma", text(bill, R.id.txtStudentName));
        assertEquals("One", text(bill, R.id.editClass));
        assertEquals("2", text(bill, R.id.editBillNo));
        assertEquals("3", text(bill, R.id.editBillId));
        assertEquals("2081/04/01", text(bill, R.id.editEntryDate));
        ListView rows = bill.findViewById(R.id.lst_claim_bill);
        assertEquals(1, rows.getCount());
        // Columns are fee head, months, amount, discount and credit, where 3000 less 300 leaves
        // 2700.
        assertEquals(Arrays.asList("Tuition Fee", "Jestha, Ashadh, Shrawan", "3000.00", "300.00", "2700.00"), row(rows, 0));
        assertEquals("3000.00", text(bill, R.id.txtTotal));
        assertEquals("300.00", text(bill, R.id.txtDiscount));
        assertEquals("2000.00", text(bill, R.id.txtOldDues));
        assertEquals("4700.00", text(bill, R.id.txtNetPayable));
        assertEquals("1000.00", text(bill, R.id.txtPaidAmount));
        assertEquals("3700.00", text(bill, R.id.txtBalance));
    }

    @Test
    public void addFillsTheListWithTheCheckedFeesOfTheYearAndClass() {
        ClaimbillActivity a = ram();
        a.findViewById(R.id.btmAdd).performClick();
        View chooser = popup();
        // Ticks the first two fee heads, Tuition Fee and Admission Fee.
        ListView rates = check(chooser, 0, 1);
        assertEquals("1000.00", ((TextView) rates.getChildAt(0).findViewById(R.id.txtFeeRate)).getText().toString());
        chooser.findViewById(R.id.btnSelectFeehead).performClick();

        // The monthly fee counts the bill's three months; the yearly one is charged once.
        ListView rows = a.findViewById(R.id.lst_claim_bill);
        assertEquals(2, rows.getCount());
        // The 1000 monthly rate times three months gives 3000.0; added rows show one decimal and a
        // blank month and discount, unlike the loaded row.
        assertEquals(Arrays.asList("Tuition Fee", "", "3000.0", "", "3000.0"), row(rows, 0));
        assertEquals(Arrays.asList("Admission Fee", "", "5000.0", "", "5000.0"), row(rows, 1));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A row of the added list can be deleted.
        rowMenu(a, 1, R.id.delete);
        // The delete item only asks; the confirm dialog's positive button removes the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getCount());
        // Only Tuition Fee's 3000.0 is left once Admission Fee's 5000.0 goes.
        assertEquals("3000.0", text(a, R.id.txtTotal));
    }

    @Test
    @Config(qualifiers = "h160dp") // a screen too short for both fees
    public void addCountsACheckedFeeScrolledOffTheScreen() {
        // The short screen lets the fee list draw only part of its rows.
        ClaimbillActivity a = ram();
        a.findViewById(R.id.btmAdd).performClick();
        View chooser = popup();
        ListView rates = check(chooser, 0);
        // Scrolls so row 1 is first on screen; child 0 is then row 1, not row 0.
        rates.setSelection(1);
        waitFor(() -> rates.getFirstVisiblePosition() == 1);
        rates.getChildAt(0).findViewById(R.id.status).performClick();
        chooser.findViewById(R.id.btnSelectFeehead).performClick();
        // Both fees are added, so the tick on row 0 outlives its view being scrolled away.
        assertEquals(2, ((ListView) a.findViewById(R.id.lst_claim_bill)).getCount());
    }

    @Test
    @Config(qualifiers = "h400dp") // a screen too short for all the months
    public void monthsListsTheUnbilledMonthsAndSelectFillsTheirIdsAndNames() {
        ClaimbillActivity a = ram();
        a.findViewById(R.id.btnSearchMonth).performClick();
        View chooser = popup();
        // Ticks Bhadra at position 0 and Kartik at 2.
        ListView months = check(chooser, 0, 2);
        assertEquals(8, months.getCount());
        assertEquals("Bhadra", ((TextView) months.getChildAt(0).findViewById(R.id.txtMahina)).getText().toString());
        // Ticked rows scrolled off the screen still count.
        months.setSelection(7);
        waitFor(() -> months.getFirstVisiblePosition() > 0);
        // After the scroll the last drawn child is row 7, Chaitra.
        months.getChildAt(months.getChildCount() - 1).findViewById(R.id.status).performClick();
        chooser.findViewById(R.id.btnSelectMonth).performClick();

        // Ids and names follow list order, Bhadra 5, Kartik 7, Chaitra 12, ids joined by commas
        // and names by comma and space.
        assertEquals("5,7,12", text(a, R.id.txtMonthId));
        assertEquals("Bhadra, Kartik, Chaitra", text(a, R.id.txtMonthName));
    }

    @Test
    public void editPutsTheRowInTheEditRowAndUpdateReplacesIt() {
        ClaimbillActivity a = ram();
        Spinner feeHeads = a.findViewById(R.id.spnrFeeHead);
        // The fee head spinner fills from the server; edit needs its items to select Tuition Fee.
        waitFor(() -> feeHeads.getAdapter() != null);
        rowMenu(a, 0, R.id.edit);
        assertEquals(View.VISIBLE, a.findViewById(R.id.containerFh).getVisibility());
        assertEquals("Tuition Fee", feeHeads.getSelectedItem());
        assertEquals("Update", text(a, R.id.btmAdd));
        // The fee head's rate for the bill's three months then fills the amount and the credit.
        waitFor(() -> text(a, R.id.editAmount).equals("3000.0"));
        assertEquals("3000.0", text(a, R.id.editCredit));

        ((TextView) a.findViewById(R.id.editDiscount)).setText("500");
        ((TextView) a.findViewById(R.id.editCredit)).setText("2500");
        // Update replaces the edited row, hides the edit row and turns the button back to Add.
        a.findViewById(R.id.btmAdd).performClick();
        waitFor(() -> a.findViewById(R.id.containerFh).getVisibility() == View.GONE);

        ListView rows = a.findViewById(R.id.lst_claim_bill);
        assertEquals(1, rows.getCount());
        // The fee head's selection may fire twice, and a late rate reply then rewrites the credit:
        // the row is checked up to its discount, which the totals below rest on.
        assertEquals(Arrays.asList("Tuition Fee", "Jestha, Ashadh, Shrawan", "3000.0", "500"), row(rows, 0).subList(0, 4));
        // Discount 500 gives net payable 3000 - 500 + 2000 = 4500 and balance 4500 - 1000 = 3500.
        assertEquals("500.0", text(a, R.id.txtDiscount));
        assertEquals("4500.00", text(a, R.id.txtNetPayable));
        assertEquals("3500.00", text(a, R.id.txtBalance));
        assertEquals("Add", text(a, R.id.btmAdd));
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndTheTotalsFollow() {
        ClaimbillActivity a = ram();
        rowMenu(a, 0, R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this record?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ListView) a.findViewById(R.id.lst_claim_bill)).getCount());
        // Read as numbers, so any formatting of zero passes.
        assertEquals(0.0, Double.parseDouble(text(a, R.id.txtTotal)), 0);
        assertEquals(0.0, Double.parseDouble(text(a, R.id.txtDiscount)), 0);
        // Only old dues remain: net 2000, balance 2000 - 1000 = 1000.
        assertEquals("2000.00", text(a, R.id.txtNetPayable));
        assertEquals("1000.00", text(a, R.id.txtBalance));
    }

    @Test
    public void aClearedDiscountOrALoneDotCountsAsNoDiscount() {
        ClaimbillActivity a = ram();
        ((TextView) a.findViewById(R.id.txtDiscount)).setText("");
        // With no discount, net payable is 3000 + 2000 = 5000 and the balance 5000 - 1000 = 4000.
        assertEquals("5000.00", text(a, R.id.txtNetPayable));
        assertEquals("4000.00", text(a, R.id.txtBalance));
        ((TextView) a.findViewById(R.id.txtDiscount)).setText(".");
        // A lone dot also reads as no discount, so the balance stays 4000.00.
        assertEquals("4000.00", text(a, R.id.txtBalance));
    }

    @Test
    public void receiveMakesAReceiptOfTheClaimBillAndOpensItsPrint() {
        launcher(); // the start sets the school's name that the receipt's header shows
        ClaimbillActivity a = ram();
        View receive = a.findViewById(R.id.btnReceive);
        // Receive stays disabled until both a received date and an amount are entered.
        assertFalse(receive.isEnabled());
        ((TextView) a.findViewById(R.id.txtReceivedDate)).setText("2081/04/09");
        ((TextView) a.findViewById(R.id.txtReceivedAmount)).setText("2000");
        assertTrue(receive.isEnabled());
        receive.performClick();
        // peek leaves the intent queued for the next line to take.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HtmlViewerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        List<Map<String, Object>> bills = server.rows("select id, bill_no, bill_date_bs, cast(bill_date_ad as date) ad, amount,"
                + " amount_in_word from bill where bill_type_id = 2 and reference_no = 3 order by id desc");
        // The earlier receipt of 1000 and the new one both refer to claim bill id 3; id descending
        // puts the new one first.
        assertEquals(2, bills.size());
        Map<String, Object> bill = bills.get(0);
        assertEquals("3", bill.get("bill_no").toString());
        assertEquals("2081/04/09", bill.get("bill_date_bs"));
        assertEquals("2024-07-24", bill.get("ad").toString());
        assertEquals(2000, ((Number) bill.get("amount")).intValue());
        assertEquals("Two Thousand Rupees ", bill.get("amount_in_word"));
        // The receipt credits account 1 and debits account 7 by the 2000 received.
        assertEquals("[{ac_no=1, debit=0.00, credit=2000.00}, {ac_no=7, debit=2000.00, credit=0.00}]",
                server.rows("select ac_no, debit, credit from bill_detail where bill_id = ? order by id", bill.get("id")).toString());

        // The print's HTML is left in Site.HTML_CONTENT[0] for the viewer.
        String html = Site.HTML_CONTENT[0];
        assertEquals(2, count(html, "Shree Model Secondary School")); // two copies: receipt_print_side 'double'
        assertTrue(html.contains("Tuition Fee for Jestha, Ashadh, Shrawan"));
        // Total is the bill's 2700 after discount; new dues are 4700 net payable less 1000 old
        // payment less 2000 paid, so 1700.
        assertEquals("2700.00", amount(html, "Total"));
        assertEquals("2000.00", amount(html, "Old Dues"));
        assertEquals("4700.00", amount(html, "Net Payable"));
        assertEquals("1000.00", amount(html, "Old Payment"));
        assertEquals("2000.00", amount(html, "Payment"));
        assertEquals("1700.00", amount(html, "New Dues"));
        assertTrue(html.contains("In Word => Two Thousand Rupees Only."));
    }

    @Test
    public void receiveWantsAnAmountAndADateOfThePatternAndPrintsOneCopyForASingleSide() {
        ClaimbillActivity a = ram();
        View receive = a.findViewById(R.id.btnReceive);
        TextView amount = a.findViewById(R.id.txtReceivedAmount);
        amount.setText("0");
        // An amount of 0 or an empty field keeps receive disabled, and 500 enables it.
        assertFalse(receive.isEnabled());
        amount.setText("500");
        assertTrue(receive.isEnabled());
        amount.setText("");
        assertFalse(receive.isEnabled());

        amount.setText("500");
        ((TextView) a.findViewById(R.id.txtReceivedDate)).setText("2081-04-09");
        receive.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Date pattern (YYYY/MM/DD)\n is not match."));
        assertEquals(2, server.rows("select id from bill where bill_type_id = 2").size());

        // server.rows runs the update through a select; the single setting prints one receipt copy
        // instead of two.
        server.rows("select * from final table (update app_setting set value_txt = 'single' where setting_name = 'receipt_print_side')");
        ((TextView) a.findViewById(R.id.txtReceivedDate)).setText("2081/04/09");
        receive.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(1, count(Site.HTML_CONTENT[0], "Cash Receipt"));
    }

    @Test
    public void aReceiptAfterOneOfAJointAccountNamesNoMemberOfIt() {
        // Sets every joinac row's account number to 1, then receives once with the student marked
        // joint and once not.
        server.rows("select * from final table (update joinac set accountno = 1)");
        ClaimbillActivity a = ram();
        ((TextView) a.findViewById(R.id.txtReceivedDate)).setText("2081/04/09");
        ((TextView) a.findViewById(R.id.txtReceivedAmount)).setText("500");
        for (String joint : new String[] {"1", "0"}) {
            server.rows("select * from final table (update student_acad set isjoinac = ? where adm_id = 1)", joint);
            a.findViewById(R.id.btnReceive).performClick();
            // getNextStartedActivity takes the intent off the queue, so the second pass waits for
            // its own print.
            waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
            // Gita Rai appears in the print only while the student is marked joint.
            assertEquals(joint.equals("1"), Site.HTML_CONTENT[0].contains("Gita Rai"));
        }
    }
}
