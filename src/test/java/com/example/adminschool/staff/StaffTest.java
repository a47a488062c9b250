/*
 * Exercises the staff screen: the list of three seeded members, searches filtered by name,
 * designation and status, and adding a member through a popup form. Choosing from a spinner writes
 * the chosen id into a separate text view (txtDesignationId or txtStatusId), and choose waits for
 * that id before the test goes on. Each search installs a new adapter on the list, so completion
 * is detected by comparing adapter identity against the one held before the click.
 */
package com.example.adminschool.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StaffTest extends ServerTest {

    @Test
    public void listsStaffAtStartAndSearchesByNameDesignationAndStatus() {
        StaffActivity screen = open(R.id.buttonStaff);
        ListView list = screen.findViewById(R.id.lvStaff);
        // The adapter stays null until the first load finishes.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Krishna Adhikari|Lalitpur|9851000001|krishna@example.com|Principal|Active", row(list, 0));

        Spinner designations = screen.findViewById(R.id.spnrDesignation);
        waitFor(() -> designations.getCount() == 4);
        // The designation spinner has a blank first entry followed by three designations.
        assertEquals("", designations.getItemAtPosition(0));
        choose(screen, R.id.spnrDesignation, 2, R.id.txtDesignationId, "2");
        // Status position 1 maps to id "1" (Active), and position 2 maps to id "0" (Passive), as
        // used below.
        choose(screen, R.id.spnrStatus, 1, R.id.txtStatusId, "1");
        ((TextView) screen.findViewById(R.id.edtStaffName)).setText("Maya");
        assertEquals("Maya Gurung|Kathmandu|9851000002|maya@example.com|Teacher|Active", search(screen));

        choose(screen, R.id.spnrDesignation, 3, R.id.txtDesignationId, "3");
        choose(screen, R.id.spnrStatus, 2, R.id.txtStatusId, "0");
        ((TextView) screen.findViewById(R.id.edtStaffName)).setText("");
        assertEquals("Bikash Shrestha|Bhaktapur|9851000003|bikash@example.com|Accountant|Passive", search(screen));

        // The blank entries drop the designation and status filters.
        choose(screen, R.id.spnrDesignation, 0, R.id.txtDesignationId, "");
        choose(screen, R.id.spnrStatus, 0, R.id.txtStatusId, "");
        ((TextView) screen.findViewById(R.id.edtStaffName)).setText("Krishna");
        assertEquals("Krishna Adhikari|Lalitpur|9851000001|krishna@example.com|Principal|Active", search(screen));
        // A name that matches nobody empties the list and says so.
        ((TextView) screen.findViewById(R.id.edtStaffName)).setText("Zzz");
        // The old adapter is kept because even an empty result replaces it.
        Adapter before = list.getAdapter();
        screen.findViewById(R.id.search).performClick();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(0, list.getAdapter().getCount());
        // With no match, pDialog stays showing.
        assertTrue(screen.pDialog.isShowing());
    }

    @Test
    public void addFormSavesTheMemberAndRefreshesTheList() {
        StaffActivity screen = open(R.id.buttonStaff);
        ListView list = screen.findViewById(R.id.lvStaff);
        waitFor(() -> list.getAdapter() != null);
        screen.findViewById(R.id.btnAddStaff).performClick();
        PopupWindow form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = form.getContentView();
        Spinner designations = v.findViewById(R.id.spnrDesignation);
        waitFor(() -> designations.getCount() == 4);
        // The form opens blank, with the status switch on by default.
        assertEquals("||||", text(v, R.id.edtStaffName) + "|" + text(v, R.id.edtAddress) + "|" + text(v, R.id.edtMobileNo)
                + "|" + text(v, R.id.edtEmail) + "|" + designations.getSelectedItem());
        assertTrue(((Switch) v.findViewById(R.id.switchStatus)).isChecked());

        // Without a name the server refuses the member and the form stays open.
        v.findViewById(R.id.btnSave).performClick();
        // The refusal comes back later, so the test waits for the toast.
        waitFor(() -> "Staff not saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());

        ((TextView) v.findViewById(R.id.edtStaffName)).setText("Sunita Lama");
        ((TextView) v.findViewById(R.id.edtAddress)).setText("Pokhara");
        ((TextView) v.findViewById(R.id.edtMobileNo)).setText("9851000004");
        ((TextView) v.findViewById(R.id.edtEmail)).setText("sunita@example.com");
        designations.setSelection(2);
        // Position 2 maps to designation id 2, which the list shows as Teacher.
        waitFor(() -> text(v, R.id.txtDesignationId).equals("2"));
        Adapter before = list.getAdapter();
        v.findViewById(R.id.btnSave).performClick();
        // Success both closes the popup and replaces the list adapter.
        waitFor(() -> !form.isShowing() && list.getAdapter() != before);
        // The new member is the fourth row, after the three seeded members.
        assertEquals("Sunita Lama|Pokhara|9851000004|sunita@example.com|Teacher|Active", row(list, 3));
        Map<String, Object> saved = server.rows("select designation_id, status from staff where staff_name = ?", "Sunita Lama").get(0);
        // The database holds designation id 2 and status 1 for the checked switch.
        assertEquals("2 1", saved.get("designation_id") + " " + saved.get("status"));
    }

    /** Selects a spinner position and waits until it fills the id view. */
    private static void choose(StaffActivity screen, int spinner, int position, int idView, String id) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // An id of 0 reads the given view itself, so idView names the id view directly under the
        // screen.
        waitFor(() -> text(screen.findViewById(idView), 0).equals(id));
    }

    private static String search(StaffActivity screen) {
        ListView list = screen.findViewById(R.id.lvStaff);
        Adapter before = list.getAdapter();
        screen.findViewById(R.id.search).performClick();
        waitFor(() -> list.getAdapter() != before);
        // Every caller expects exactly one matching member, and anything else fails here.
        assertEquals(1, list.getAdapter().getCount());
        return row(list, 0);
    }

    private static String row(ListView list, int i) {
        // A null convertView builds a fresh row for any position.
        View v = list.getAdapter().getView(i, null, list);
        return text(v, R.id.txtStaffName) + "|" + text(v, R.id.txtAddress) + "|" + text(v, R.id.txtMobileNo) + "|"
                + text(v, R.id.txtEmail) + "|" + text(v, R.id.txtDesignation) + "|" + text(v, R.id.txtStatus);
    }

    /** The text of the view with the id under v, or of v itself for id 0. */
    private static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }
}
