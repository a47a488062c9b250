/*
 * Drives the notice screen with Robolectric against the server that ServerTest provides. The tests
 * cover listing two seeded notices, adding and editing through a popup form, deleting after a
 * confirm dialog, and uploading an image through the noticeImage screen. Rows and form fields are
 * read back as text, and list rows are joined into pipe-separated strings so that one assertion
 * checks a whole row. After each click, the test waits with waitFor until a condition holds before
 * asserting.
 */
package com.example.adminschool.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.adminschool.R;
import com.example.adminschool.ServerTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends ServerTest {
    /**
     * openList sets both fields, so every test calls it first.
     */
    private NoticeActivity screen;
    private ListView list;

    private void openList() {
        screen = open(R.id.buttonNotice);
        list = screen.findViewById(R.id.lvNotice);
        // The list is ready once both seeded notices are laid out as child views.
        waitFor(() -> list.getChildCount() == 2);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A row as the list shows it: id, year, date, target, subject, description, status. */
    private String row(int i) {
        // Passing a null convertView builds a fresh row view, which also lets the test read rows
        // that are not laid out as children, such as row(2) right after an add.
        View r = list.getAdapter().getView(i, null, list);
        return text(r, R.id.txtID) + "|" + text(r, R.id.txtAcadYear) + "|" + text(r, R.id.txtDate) + "|" + text(r, R.id.txtNoticeTo)
                + "|" + text(r, R.id.txtSubject) + "|" + text(r, R.id.txtDescription) + "|" + text(r, R.id.txtStatus);
    }

    /**
     * The add and edit forms open as a PopupWindow, so the form is the content view of the most
     * recent popup.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean showsImage(View parent, int id) {
        // This is true only once a bitmap has been set; any other drawable, or none, gives false.
        return ((ImageView) parent.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void listShowsTheNotices() {
        openList();
        assertEquals("1|2081|2081/01/10|All|School Reopens|School reopens on Baisakh 15 after the new year holidays.|Active", row(0));
        assertEquals("2|2081|2081/04/05|Students|First Term Exam|First term examinations start on Shrawan 20.|Passive", row(1));
        // The row's fftl view starts hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fftl).getVisibility());
    }

    @Test
    public void addStoresTheNoticeAndRefreshes() {
        openList();
        screen.findViewById(R.id.btnAddNotice).performClick();
        View form = popup();
        form.findViewById(R.id.btnSave).performClick(); // before the targets have loaded: saves nothing yet
        // A new notice has an empty id field, and the academic year is prefilled with 2081.
        assertEquals("", text(form, R.id.id));
        assertEquals("2081", text(form, R.id.edtAcadYear));
        Spinner target = form.findViewById(R.id.spnrNoticeTo);
        // The target spinner is filled later, so the test waits for all three entries.
        waitFor(() -> target.getCount() == 3);
        target.setSelection(2);
        // Position 2 writes target id 3 into the noticeTo view, and the list later shows that
        // target as "Staff".
        waitFor(() -> text(form, R.id.noticeTo).equals("3"));
        ((TextView) form.findViewById(R.id.edtNoticeDateBs)).setText("2081/05/01");
        ((TextView) form.findViewById(R.id.edtSubject)).setText("Staff Meeting");
        ((TextView) form.findViewById(R.id.edtDescription)).setText("In the hall at 3 pm.");
        ((Switch) form.findViewById(R.id.switchStatus)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();
        // The saved notice appears as a third row with id 3, and a checked switch shows as Active.
        waitFor(() -> list.getCount() == 3);
        assertEquals("3|2081|2081/05/01|Staff|Staff Meeting|In the hall at 3 pm.|Active", row(2));
    }

    @Test
    public void editStoresTheChangeAndRefreshes() {
        openList();
        // Edit on the second row fills the form with notice 2's stored values, and its unchecked
        // switch matches the Passive status.
        list.getChildAt(1).findViewById(R.id.btnEdit).performClick();
        View form = popup();
        assertEquals("2", text(form, R.id.id));
        assertEquals("First Term Exam", text(form, R.id.edtSubject));
        assertEquals("2081/04/05", text(form, R.id.edtNoticeDateBs));
        assertFalse(((Switch) form.findViewById(R.id.switchStatus)).isChecked());
        // The target spinner is selected only after its entries load, so the test waits for id 2
        // before checking "Students".
        waitFor(() -> text(form, R.id.noticeTo).equals("2"));
        assertEquals("Students", ((Spinner) form.findViewById(R.id.spnrNoticeTo)).getSelectedItem());
        ((TextView) form.findViewById(R.id.edtSubject)).setText("First Term Exam Postponed");
        ((Switch) form.findViewById(R.id.switchStatus)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();
        // The row count does not change on an edit, so the refresh is detected by the new subject
        // text.
        waitFor(() -> text(list.getChildAt(1), R.id.txtSubject).equals("First Term Exam Postponed"));
        assertEquals("2|2081|2081/04/05|Students|First Term Exam Postponed|First term examinations start on Shrawan 20.|Active", row(1));
    }

    @Test
    public void deleteAsksThenRemoves() {
        openList();
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming deletes notice 1, which leaves a single row with id 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("2", text(list.getChildAt(0), R.id.txtID));
    }

    @Test
    public void uploadSetsTheImageThatTheListAndTheImageScreenShow() {
        openList();
        list.getChildAt(0).findViewById(R.id.btnUpload).performClick();
        noticeImage image = next(screen);
        View shown = image.getWindow().getDecorView();
        // The image screen shows the id, BS date and subject of the row whose upload button was
        // pressed.
        assertEquals("1|2081/01/10|School Reopens", text(shown, R.id.txtId) + "|" + text(shown, R.id.txtDateBs) + "|" + text(shown, R.id.txtSubject));

        image.findViewById(R.id.btnUpload).performClick();
        // Upload with no image chosen only shows a toast.
        assertEquals("Please choose a File First....", ShadowToast.getTextOfLatestToast());

        image.findViewById(R.id.btnBrowse).performClick();
        Intent pick = shadowOf(image).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG is registered under the content URI so that the screen can decode
        // the picked image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(image.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // This delivers the pick result as if the gallery returned that URI.
        shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(showsImage(image.getWindow().getDecorView(), R.id.imageView));

        image.findViewById(R.id.btnUpload).performClick();
        waitFor(() -> "Image Uploaded Successfully !!!".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper by five seconds lets delayed tasks run; after that the list
        // row shows the image and the image screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> showsImage(list.getChildAt(0), R.id.noticeImage));
        assertTrue(image.isFinishing());
        // The server stores the path under the notice id.
        assertEquals("uploads/notice/1.jpg", server.rows("select image_path from notice where id = 1").get(0).get("image_path"));

        list.getChildAt(0).findViewById(R.id.btnUpload).performClick();
        noticeImage again = next(screen);
        // Reopening the screen for the same notice loads the stored image into the preview.
        waitFor(() -> showsImage(again.getWindow().getDecorView(), R.id.imageView));
    }
}
