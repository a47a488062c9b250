package com.example.adminschool.studentdue;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that the app routes to; its content is not part of this program yet. */
public class Dues extends AppCompatActivity {
}
