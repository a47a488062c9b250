package com.example.adminschool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Values shared between the screens, each in a one-slot array so that any screen can set it.
 */
public class Site {
    /**
     * Every slot starts as "" and keeps its value for the life of the process. Nothing here resets
     * it, so a screen may read a value that an earlier screen left behind.
     */
    public static String[] acadYear = {""}, voucherNo = {""}, fiscalyear = {""}, billTypeId = {""},
            voucherType = {""}, refNo = {""}, refDate = {""}, narration = {""}, amount = {""},
            amount_in_works = {""}, dateBs = {""}, id = {""}, className = {""}, classId = {""},
            HTML_CONTENT = {""}, orgName = {""}, orgAddress = {""}, orgContactNo = {""}, orgEmail = {""},
            userName = {""}, notice_no = {""}, notice_to = {""}, noticeto = {""}, subject = {""},
            notice_date_bs = {""}, description = {""}, notice_image_path = {""}, status = {""},
            imagepath = {""}, fireQuery = {""}, staffName = {""}, address = {""}, mobile_no = {""},
            email = {""}, designationId = {""}, designation = {""};

    /** The two kinds of bill list that BillListActivity shows, and ClaimbillActivity's modes. */
    public static String[] SHOW_CLAIM_BILL = {"ClaimBill"}, RECEIPT_BILL = {"ReceiptBill"};

    public static Bitmap bimage, logoImage;

    /** Restarts the activity with the intent it was started with. */
    public static void refreshActivity(Activity activity) {
        // The same intent is reused, so its extras carry over. Finishing and restarting runs the
        // screen's onCreate again.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
