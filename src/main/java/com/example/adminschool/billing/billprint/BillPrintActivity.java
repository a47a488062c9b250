package com.example.adminschool.billing.billprint;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the app routes to; its content is not part of this program yet. */
public class BillPrintActivity extends AppCompatActivity {
}
