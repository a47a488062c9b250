package com.example.adminschool.billing.receipt_bill.billprint;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the app routes to; its content is not part of this program yet. */
public class IndBilPrintActivity extends AppCompatActivity {
}
