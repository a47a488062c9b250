package com.example.adminschool.converters.date.nepali;

import static com.github.binodnme.dateconverter.converter.DateConverter.convertBSToAD;

import com.github.binodnme.dateconverter.utils.CalendarBS;
import com.github.binodnme.dateconverter.utils.DateBS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts dates between AD and Bikram Sambat (BS) with the calendar data of the date-converter
 * library. The library's own AD to BS conversion answers one day early, so AD to BS here counts
 * the days from the first BS date the library knows and adds them with its calendar instead.
 */
public class DateConverter {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * DateBS counts months from 0, so conversions add 1 on the way out and subtract 1 on the way
     * in.
     */
    private static final DateBS FIRST_BS = new DateBS(2000, CalendarBS.BAISAKH, 1);

    /**
     * Converts an AD date written "dd-MM-yyyy" to the BS date written "yyyy-M-d", without
     * zero padding: "14-04-2023" gives "2080-1-1".
     */
    public String convertAdToBs(String adDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        // Non-lenient parsing makes "32-01-2023" throw a ParseException instead of rolling over to
        // February.
        format.setLenient(false);
        long millis = format.parse(adDate).getTime() - convertBSToAD(FIRST_BS).getTime();
        // Both are local midnights; rounding absorbs a daylight-saving or zone offset change.
        long days = Math.round(millis / (double) DAY_MILLIS);
        if (days < 0) {
            throw new ParseException("Date before 2000-01-01 BS: " + adDate, 0);
        }
        DateBS bs = CalendarBS.addXDays(FIRST_BS, (int) days);
        return bs.getYear() + "-" + (bs.getMonth() + 1) + "-" + bs.getDay();
    }

    /**
     * Converts a BS date written "ddMMyyyy" (day, month, year) to its AD date at local midnight:
     * "01012080" gives 14 April 2023.
     */
    public Date convertBsToAd(String bs) {
        // Exactly 8 leading digits are needed. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int day = Integer.parseInt(bs.substring(0, 2));
        int month = Integer.parseInt(bs.substring(2, 4));
        int year = Integer.parseInt(bs.substring(4, 8));
        return convertBSToAD(new DateBS(year, month - 1, day));
    }
}
