/*
 * Drives the student information screen. Its class spinner is loaded from the server, and a search
 * combines class, section and first name. A long-press menu on a row opens other screens with that
 * row's values as intent extras, and the tests cover the mark sheet and mark comparison screens.
 * The search, pick, row and extras helpers flatten views and intent extras into pipe-joined
 * strings, so each check is one string comparison.
 */
package com.example.adminschool.std_info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;
import com.example.adminschool.converters.date.DateConverter;
import com.example.adminschool.examination.markcomparision.MarkComparision;
import com.example.adminschool.marksheet.Marksheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class StdinfoTest extends ServerTest {

    @Test
    public void searchesByClassSectionAndFirstName() {
        StdinfoActivity screen = open(R.id.buttonStudentList);
        Spinner classes = screen.findViewById(R.id.class_name);
        // The class spinner holds a blank first entry plus three classes, so position 1 is "One"
        // and position 3 is "Three".
        waitFor(() -> classes.getCount() == 4);
        assertEquals("", classes.getItemAtPosition(0));
        assertEquals("Three", classes.getItemAtPosition(3));

        assertEquals("Ram Bahadur Sharma|One|1|A|Kathmandu\nSita Kumari Thapa|One|2|A|Lalitpur", search(screen, 1, "", ""));
        // A partial first name such as "Sit" is enough to match.
        assertEquals("Sita Kumari Thapa|One|2|A|Lalitpur", search(screen, 1, "", "Sit"));
        // The section narrows class Two to its B section.
        assertEquals("Gita Rai|Two|2|B|Dharan", search(screen, 2, "B", ""));
    }

    @Test
    public void rowMenuOpensItsScreensWithTheRowsValues() {
        StdinfoActivity screen = open(R.id.buttonStudentList);
        waitFor(() -> ((Spinner) screen.findViewById(R.id.class_name)).getCount() == 4);
        search(screen, 2, "", "");
        // Each entry holds a menu item index, a class name under com.example.adminschool, the
        // space-separated extra keys, and their expected pipe-joined values.
        String[][] routes = {
                {"0", "studentdue.Dues", "adm_id studentName", "4|Gita Rai"},
                {"1", "cash_receipt.CashReceiptActivity", "adm_id std_name class_name", "4|Gita Rai|Two"},
                {"2", "ac.AccountActivity", "acc_id", "4"},
                {"5", "qr.GenerateQrActivity", "adm_id std_name class_name", "4|Gita Rai|Two"}};
        for (String[] route : routes) {
            // The second row is Gita Rai, with admission id 4.
            pick(screen, 1, Integer.parseInt(route[0]));
            // Taking the started intent removes it, so each route checks only its own intent.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.example.adminschool." + route[1], intent.getComponent().getClassName());
            assertEquals(route[3], extras(intent, route[2]));
        }
    }

    @Test
    public void markSheetListsExamsAndOpensTheReportCard() {
        StdinfoActivity screen = open(R.id.buttonStudentList);
        waitFor(() -> ((Spinner) screen.findViewById(R.id.class_name)).getCount() == 4);
        search(screen, 1, "", "");
        // Menu item 3 opens the mark sheet for the second row of class One, which is Sita with
        // admission id 2.
        pick(screen, 1, 3);
        Marksheet sheet = next(screen);
        assertEquals("Sita Kumari Thapa|One|2", text(sheet, R.id.studentName) + "|" + text(sheet, R.id.className)
                + "|" + text(sheet, R.id.adm_id));
        Spinner exams = sheet.findViewById(R.id.examination);
        // The exam spinner is filled later, with five entries; position 4 is the Annual Exam,
        // whose id is 5.
        waitFor(() -> exams.getCount() == 5);
        exams.setSelection(4);
        // Idling lets the selection take effect before the button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.button).performClick();
        // The report screen starts only after a later step, so the test waits for its intent.
        waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null);
        Intent report = shadowOf(sheet).getNextStartedActivity();
        assertEquals("com.example.adminschool.reportcard.Marksheetreport", report.getComponent().getClassName());
        assertEquals("5|Annual Exam|2", extras(report, "exam_id exam_name adm_id"));
    }

    @Test
    public void markComparisonShowsTodayTheStudentAndEachSubjectsFiveMarks() throws Exception {
        StdinfoActivity screen = open(R.id.buttonStudentList);
        waitFor(() -> ((Spinner) screen.findViewById(R.id.class_name)).getCount() == 4);
        // First another class's student: its row's class id and section go along, and are not Ram's later.
        search(screen, 2, "", "Gita");
        pick(screen, 0, 4);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Peeking leaves the intent in place, so it can be checked before next takes it.
        assertEquals("2|B", extras(shadowOf(screen).peekNextStartedActivity(), "classId section"));
        // next takes Gita's screen, so the wait after the next pick sees only Ram's.
        next(screen);
        search(screen, 1, "", "Ram");
        pick(screen, 0, 4);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        MarkComparision marks = next(screen);
        DateConverter today = new DateConverter();
        today.setCurrentDate();
        // The BS date is expected as zero-padded year/month/day of today.
        assertEquals(String.format("%04d/%02d/%02d", today.getNepaliYear(), today.getNepaliMonth(), today.getNepaliDate()),
                text(marks, R.id.txtDateBs));
        assertEquals("Ram Bahadur Sharma|Class : One|Roll No. : 1", text(marks, R.id.std_name) + "|"
                + text(marks, R.id.txtClass) + "|" + text(marks, R.id.txtRoll));
        ListView list = marks.findViewById(R.id.lvMarkComparision);
        waitFor(() -> list.getAdapter() != null);
        // Ram has four subject rows, and each row carries five marks: four terms and the annual
        // exam.
        assertEquals(4, list.getAdapter().getCount());
        // Joining with "|" and then replacing it with spaces gives a readable expected line.
        assertEquals("1 English 70 72 75 78 80", row(list, 0, R.id.txtSn, R.id.txtSubject, R.id.txtFirstTerm,
                R.id.txtSecondTerm, R.id.txtThirdTerm, R.id.txtFourthTerm, R.id.txtAnualExam).replace('|', ' '));
    }

    @Test
    public void markComparisonReportsAnUnknownClassWithoutClosing() {
        // "Nine" is not one of the seeded classes.
        Intent intent = new Intent().putExtra("class_name", "Nine").putExtra("adm_id", "1");
        MarkComparision marks = Robolectric.buildActivity(MarkComparision.class, intent).setup().get();
        // The message waits in the dialog, which the screen never shows.
        waitFor(() -> "Data not found!".equals(ReflectionHelpers.<Object>getField(marks.pDialog, "mMessage")));
        // The class label is still filled from the intent even though the lookup fails.
        assertEquals("Class : Nine", text(marks, R.id.txtClass));
    }

    /** Chooses a class by position, types section and first name, searches and returns the rows. */
    private static String search(StdinfoActivity screen, int classPosition, String section, String firstName) {
        ((Spinner) screen.findViewById(R.id.class_name)).setSelection(classPosition);
        // Idling lets the class selection take effect before the search reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.section)).setText(section);
        ((TextView) screen.findViewById(R.id.firstname)).setText(firstName);
        ListView list = screen.findViewById(R.id.std_info_list);
        Adapter before = list.getAdapter();
        screen.findViewById(R.id.search).performClick();
        // A new adapter marks the finished search, even when it holds no rows.
        waitFor(() -> list.getAdapter() != before);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are separated by newlines, and the fields within a row by "|".
            rows.append(i == 0 ? "" : "\n").append(row(list, i, R.id.std_name, R.id.cl_name, R.id.rollNo, R.id.sec, R.id.address));
        }
        return rows.toString();
    }

    /** Long-presses a row of the student list and picks an item of the menu that opens. */
    private static void pick(StdinfoActivity screen, int row, int item) {
        ListView list = screen.findViewById(R.id.std_info_list);
        // Idling first lets the rows be laid out, so getChildAt returns the row to long-press.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).performLongClick();
        // The menu is the latest alert dialog, and its item is clicked by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int i, int... ids) {
        // A null convertView builds a fresh row for any position.
        View v = list.getAdapter().getView(i, null, list);
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The values of the given extras (keys space separated), joined by "|". */
    private static String extras(Intent intent, String keys) {
        Bundle b = intent.getExtras();
        StringBuilder out = new StringBuilder();
        // A key missing from the extras appends "null", because StringBuilder.append writes null
        // that way.
        for (String key : keys.split(" ")) out.append(out.length() == 0 ? "" : "|").append(b.get(key));
        return out.toString();
    }
}
