package com.example.adminschool;

/** Kept as ClaimbillActivity creates it; it holds nothing yet. */
public class Mylib {
}
