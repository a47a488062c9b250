/*
 * Checks the nepali DateConverter against fixed AD and BS date pairs in both directions. It also
 * checks that the other DateConverter's setCurrentDate agrees with converting today's AD date.
 */
package com.example.adminschool.converters;

import static org.junit.Assert.assertEquals;

import com.example.adminschool.converters.date.DateConverter;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverterTest {

    // AD "dd-MM-yyyy", BS "yyyy-M-d", BS "ddMMyyyy", AD "yyyy-MM-dd"
    private static final String[][] DATES = {
            {"14-04-2023", "2080-1-1", "01012080", "2023-04-14"},
            {"13-04-2024", "2081-1-1", "01012081", "2024-04-13"},
            {"28-03-2017", "2073-12-15", "15122073", "2017-03-28"},
            {"24-07-2024", "2081-4-9", "09042081", "2024-07-24"},
    };

    /**
     * This is fully qualified because its simple name clashes with the imported
     * date.DateConverter.
     */
    private final com.example.adminschool.converters.date.nepali.DateConverter nepali =
            new com.example.adminschool.converters.date.nepali.DateConverter();

    @Test
    public void convertsKnownDatesBothWays() throws Exception {
        SimpleDateFormat adFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (String[] d : DATES) {
            // The AD input also serves as the failure message. The BS result has no zero padding,
            // as in "2081-1-1".
            assertEquals(d[0], d[1], nepali.convertAdToBs(d[0]));
            // convertBsToAd takes the padded ddMMyyyy form and returns a Date, which is formatted
            // as yyyy-MM-dd for comparison.
            assertEquals(d[2], d[3], adFormat.format(nepali.convertBsToAd(d[2])));
        }
    }

    @Test
    public void currentDateIsTodayInBs() throws Exception {
        DateConverter converter = new DateConverter();
        converter.setCurrentDate();
        String today = nepali.convertAdToBs(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        // The year, month and day getters are joined with "-", which matches the unpadded form
        // that convertAdToBs returns.
        assertEquals(today, converter.getNepaliYear() + "-" + converter.getNepaliMonth() + "-"
                + converter.getNepaliDate());
    }
}
