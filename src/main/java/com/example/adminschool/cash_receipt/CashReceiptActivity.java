package com.example.adminschool.cash_receipt;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the app routes to; its content is not part of this program yet. */
public class CashReceiptActivity extends AppCompatActivity {
}
