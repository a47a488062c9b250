/*
 * Exercises the admission screen against the server: the class spinner it fills, searches narrowed
 * by first name, last name, class and gender, a search that finds nobody, and the add-student
 * popup form. That form's save is checked in the refreshed list and then in the database through
 * server.rows. Rows are read as their six texts joined by "|", and text and type reach a field by
 * id on either a View or an Activity.
 */
package com.example.adminschool.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdmissionTest extends ServerTest {

    @Test
    public void listsClassesAndFindsAdmissionsByNameAndClass() {
        AdmissionActivity screen = open(R.id.buttonAdmission);
        Spinner classes = screen.findViewById(R.id.spntClassName);
        // Four items: a blank first entry, then the three classes.
        waitFor(() -> classes.getCount() == 4);
        assertEquals("|One|Two|Three", items(classes));

        // Position 2 is Two; its selection listener writes class id 2, which the search then
        // sends.
        classes.setSelection(2);
        waitFor(() -> text(screen, R.id.txtClassId).equals("2"));
        type(screen, R.id.edtFirstName, "i");
        ListView list = screen.findViewById(R.id.lvAdm);
        assertEquals("Hari Prasad Koirala|Two|A|1|Male|9841333333\nGita Rai|Two|B|2|Female|9841444444", search(screen));

        type(screen, R.id.edtLastName, "Rai");
        assertEquals("Gita Rai|Two|B|2|Female|9841444444", search(screen));
        type(screen, R.id.edtLastName, "");
        ((Spinner) screen.findViewById(R.id.spnrGender)).setSelection(2);
        waitFor(() -> text(screen, R.id.txtGender).equals("Female"));
        assertEquals("Gita Rai|Two|B|2|Female|9841444444", search(screen));
        // A name that matches nobody leaves the screen standing, its list empty, and says so.
        type(screen, R.id.edtFirstName, "Zzz");
        screen.findViewById(R.id.btnSearch).performClick();
        // Taken right after the click, so this is the search's progress dialog, which closes once
        // the empty reply lands.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(screen.pDialog.isShowing());
    }

    @Test
    public void addFormSavesTheStudentAndRefreshesTheRegister() {
        AdmissionActivity screen = open(R.id.buttonAdmission);
        screen.findViewById(R.id.btnAddStudent).performClick();
        // The add form is a PopupWindow, not an activity, so it is reached through the application
        // shadow's latest popup.
        PopupWindow form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = form.getContentView();
        assertEquals("2081", text(v, R.id.edtAcadYear));
        Spinner classes = v.findViewById(R.id.spnrClassName);
        // This spinner has no blank entry, so it opens on class One with id 1, and position 2 is
        // Three with id 3.
        waitFor(() -> classes.getCount() == 3 && text(v, R.id.txtClassId).equals("1"));
        classes.setSelection(2);
        waitFor(() -> text(v, R.id.txtClassId).equals("3"));

        // Without a first name the server refuses the student and the form stays open.
        v.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Student not saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());

        type(v, R.id.edtFirstName, "Anil");
        type(v, R.id.edtLastName, "Karki");
        type(v, R.id.edtGender, "Male");
        type(v, R.id.edtPhoneNo, "9841555555");
        type(v, R.id.edtFatherName, "Ramesh Karki");
        type(v, R.id.edtSection, "A");
        type(v, R.id.edtRollNo, "1");
        v.findViewById(R.id.btnSave).performClick();
        waitFor(() -> !form.isShowing());
        ListView list = screen.findViewById(R.id.lvAdm);
        waitFor(() -> list.getAdapter() != null);
        // The new student is fifth, after the four already on the register.
        assertEquals("Anil Karki|Three|A|1|Male|9841555555", row(list, 4));
        // server.rows takes SQL with ? parameters and returns each row as a map keyed by column
        // name.
        Map<String, Object> saved = server.rows("select a.f_name, s.acad_year, s.class_id from adm a"
                + " join student_acad s on s.adm_id = a.id where a.first_name = ?", "Anil").get(0);
        assertEquals("Ramesh Karki 2081 3", saved.get("f_name") + " " + saved.get("acad_year") + " " + saved.get("class_id"));
    }

    private static String search(AdmissionActivity screen) {
        ListView list = screen.findViewById(R.id.lvAdm);
        // A search counts as done when the list holds a different adapter object, so this relies
        // on each reply installing a new adapter; otherwise the wait fails after ten seconds.
        Adapter before = list.getAdapter();
        screen.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getAdapter() != before);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : "\n").append(row(list, i));
        }
        return rows.toString();
    }

    private static String row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so rows not on screen can still
        // be read.
        View v = list.getAdapter().getView(i, null, list);
        return text(v, R.id.admName) + "|" + text(v, R.id.admClass) + "|" + text(v, R.id.admSection) + "|"
                + text(v, R.id.admRollNo) + "|" + text(v, R.id.admGender) + "|" + text(v, R.id.admPhone);
    }

    private static String items(Spinner s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getCount(); i++) b.append(i == 0 ? "" : "|").append(s.getItemAtPosition(i));
        return b.toString();
    }

    private static String text(Object in, int id) {
        // Anything that is neither a View nor an Activity fails the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void type(Object in, int id, String value) {
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        ((TextView) v).setText(value);
    }
}
