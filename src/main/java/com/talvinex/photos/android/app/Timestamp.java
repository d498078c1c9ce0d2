package com.talvinex.photos.android.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the server's date strings ("yyyy-MM-dd'T'HH:mm:ss", UTC) into device-zone dates and
 * short relative texts.
 */
public class Timestamp {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private Timestamp() {
    }

    /**
     * The UTC server date as the same text in the device zone. Fractions of a second and a
     * trailing "Z" are ignored; a text that is no date comes back unchanged.
     */
    public static String getOwnZoneDateTime(String serverDate) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(FORMAT, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = utcFormat.parse(serverDate);
            return new SimpleDateFormat(FORMAT, Locale.US).format(date);
        } catch (ParseException | NullPointerException e) {
            return serverDate;
        }
    }

    /**
     * Time since a device-zone date, e.g. "Just now", "5m", "2h", "3d", "4w", "1y".
     */
    public static String getInterval(String localDate) {
        Date date = parseLocal(localDate);
        if (date == null) {
            return localDate;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "Just now";
        } else if (diff < HOUR) {
            return diff / MINUTE + "m";
        } else if (diff < DAY) {
            return diff / HOUR + "h";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "d";
        } else if (diff < 365 * DAY) {
            return diff / (7 * DAY) + "w";
        }
        return diff / (365 * DAY) + "y";
    }

    /**
     * Time left until a device-zone end date, e.g. "2d 05h 10m left". The end date was written in
     * the zone UTC+utc hours, so those hours are taken off before comparing with now.
     */
    public static String getIntervalUpcoming(String localDate, int utc) {
        Date date = parseLocal(localDate);
        if (date == null) {
            return localDate;
        }
        long diff = date.getTime() - utc * HOUR - System.currentTimeMillis();
        if (diff <= 0) {
            return "Ended";
        }
        return String.format(Locale.US, "%dd %02dh %02dm left", diff / DAY, diff / HOUR % 24, diff / MINUTE % 60);
    }

    private static Date parseLocal(String localDate) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(localDate);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
