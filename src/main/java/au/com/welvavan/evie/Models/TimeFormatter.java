/*
 * Formats a Calendar's time as hour, minutes and AM/PM marker, e.g. 14:05 as "2:05 PM" in an
 * English locale.
 */
package au.com.welvavan.evie.Models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {
    /**
     * The time of day as display text, in the device's time zone and locale.
     */
    public static String format(Calendar calendar) {
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(calendar.getTime());
    }
}
