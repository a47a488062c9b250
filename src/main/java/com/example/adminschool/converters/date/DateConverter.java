package com.example.adminschool.converters.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds today's date in Bikram Sambat (BS) for the screens that show it: call setCurrentDate,
 * then read the year, the month (1 to 12) and the day of the month.
 */
public class DateConverter {

    /**
     * All three values stay 0 until setCurrentDate runs.
     */
    private int nepaliYear;
    private int nepaliMonth;
    private int nepaliDate;

    /**
     * Sets the BS year, month and day from the device's current date.
     */
    public void setCurrentDate() throws ParseException {
        // Today's date is taken in the device's time zone and written in the "dd-MM-yyyy" form
        // that convertAdToBs expects.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String[] parts = new com.example.adminschool.converters.date.nepali.DateConverter()
                .convertAdToBs(today).split("-");
        // The result reads "yyyy-M-d", so the month is already 1 to 12: "2080-1-1" gives 2080, 1
        // and 1.
        nepaliYear = Integer.parseInt(parts[0]);
        nepaliMonth = Integer.parseInt(parts[1]);
        nepaliDate = Integer.parseInt(parts[2]);
    }

    public int getNepaliYear() {
        return nepaliYear;
    }

    public int getNepaliMonth() {
        return nepaliMonth;
    }

    public int getNepaliDate() {
        return nepaliDate;
    }
}
