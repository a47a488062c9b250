package com.example.adminschool.reportcard;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the app routes to; its content is not part of this program yet. */
public class Marksheetreport extends AppCompatActivity {
}
