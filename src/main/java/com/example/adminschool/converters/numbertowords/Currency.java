package com.example.adminschool.converters.numbertowords;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount of money in English words with Indian grouping (crore, lakh, thousand,
 * hundred), for receipts.
 */
public class Currency {

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen",
            "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};
    /**
     * Largest unit first, so toWords names the crores before the lakhs. 12500 matches 1000 first:
     * "Twelve Thousand" plus toWords(500), "Five Hundred".
     */
    private static final long[] UNITS = {10000000, 100000, 1000, 100};
    private static final String[] UNIT_NAMES = {"Crore", "Lakh", "Thousand", "Hundred"};

    /**
     * Returns the amount in words, rounded to the paisa and ending in a space so that the
     * receipt can append "Only.": "12500.50" gives
     * "Twelve Thousand Five Hundred Rupees and Fifty Paise ", "100" gives "One Hundred Rupees ".
     */
    public static String convertToIndianCurrency(String amount) {
        BigDecimal value = new BigDecimal(amount.replace(",", "").trim());
        // Half-up at two places: "10.005" becomes 1001 paise, read as Ten Rupees and One Paisa.
        long totalPaise = value.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
        long rupees = totalPaise / 100;
        long paise = totalPaise % 100;
        String words = "";
        // Zero rupees appear only when there are no paise either: "0" gives "Zero Rupees ", "0.50"
        // just "Fifty Paise ".
        if (rupees > 0 || paise == 0) {
            words = rupees == 0 ? "Zero" : toWords(rupees);
            words += rupees == 1 ? " Rupee " : " Rupees ";
        }
        if (paise > 0) {
            words += rupees > 0 ? "and " : "";
            words += toWords(paise) + (paise == 1 ? " Paisa " : " Paise ");
        }
        return words;
    }

    private static String toWords(long n) {
        for (int i = 0; i < UNITS.length; i++) {
            if (n >= UNITS[i]) {
                // The quotient can reach 100 or more only for crores, and it is worded by the same
                // recursion.
                String head = toWords(n / UNITS[i]) + " " + UNIT_NAMES[i];
                return n % UNITS[i] == 0 ? head : head + " " + toWords(n % UNITS[i]);
            }
        }
        if (n >= 20) {
            // Here 20 <= n < 100, since Hundred has already matched anything larger.
            return TENS[(int) n / 10] + (n % 10 == 0 ? "" : " " + ONES[(int) n % 10]);
        }
        // n < 20 here. Zero gives "", but callers never pass it.
        return ONES[(int) n];
    }
}
