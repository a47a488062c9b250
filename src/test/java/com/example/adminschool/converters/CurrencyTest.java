/*
 * Checks that convertToIndianCurrency spells a decimal amount string in words using the Indian
 * crore, lakh, thousand and hundred groups, with rupees and paise. Every expected result ends in
 * one trailing space. For example, 123456789 splits into 12 crore, 34 lakh, 56 thousand, 7 hundred
 * and 89.
 */
package com.example.adminschool.converters;

import static com.example.adminschool.converters.numbertowords.Currency.convertToIndianCurrency;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrencyTest {

    @Test
    public void writesEveryGroupAndPaise() {
        assertEquals("Twelve Crore Thirty Four Lakh Fifty Six Thousand Seven Hundred Eighty Nine"
                + " Rupees and Ninety Nine Paise ", convertToIndianCurrency("123456789.99"));
        // A single fraction digit counts as tens, so ".5" gives "Fifty Paise" and not "Five".
        assertEquals("Twelve Thousand Five Hundred Rupees and Fifty Paise ",
                convertToIndianCurrency("12500.5"));
    }

    @Test
    public void skipsEmptyGroupsAndWritesTeens() {
        assertEquals("One Lakh Rupees ", convertToIndianCurrency("100000.00"));
        // Zero lakh and thousand groups are left out entirely instead of being spelled as zero.
        assertEquals("One Crore Five Rupees ", convertToIndianCurrency("10000005"));
        assertEquals("Two Lakh Fifteen Rupees ", convertToIndianCurrency("200015"));
        assertEquals("Eleven Thousand Nineteen Rupees ", convertToIndianCurrency("11019"));
        // Crore is the top group, so anything above 99 crore is counted as a number of crores.
        assertEquals("One Hundred Crore Rupees ", convertToIndianCurrency("1000000000"));
    }

    @Test
    public void handlesSmallAmounts() {
        assertEquals("One Rupee and Five Paise ", convertToIndianCurrency("1.05"));
        // With no whole rupees, only the paise part is written.
        assertEquals("Fifty Paise ", convertToIndianCurrency("0.50"));
        assertEquals("Zero Rupees ", convertToIndianCurrency("0"));
    }
}
