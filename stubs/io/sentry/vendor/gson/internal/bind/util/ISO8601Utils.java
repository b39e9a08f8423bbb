// Stand-in for the crash-reporting SDK's vendored ISO-8601 date helper (io.sentry); parses on java.time.
package io.sentry.vendor.gson.internal.bind.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.TimeZone;

public final class ISO8601Utils {
    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

    public static void padInt(StringBuilder buffer, int value, int length) {
        String text = Integer.toString(value);
        for (int i = length - text.length(); i > 0; i--) buffer.append('0');
        buffer.append(text);
    }

    public static Date parse(String date, ParsePosition pos) throws ParseException {
        int start = pos.getIndex();
        try {
            String text = date.substring(start);
            TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, OffsetDateTime::from, LocalDateTime::from);
            Instant instant = parsed instanceof OffsetDateTime
                    ? ((OffsetDateTime) parsed).toInstant()
                    : ((LocalDateTime) parsed).toInstant(ZoneOffset.UTC);
            // Trailing text fails the parse here, while Gson stops where the date ends.
            pos.setIndex(date.length());
            return Date.from(instant);
        } catch (DateTimeParseException | NullPointerException | IndexOutOfBoundsException e) {
            try {
                Instant instant = LocalDate.parse(date.substring(start)).atStartOfDay(ZoneOffset.UTC).toInstant();
                pos.setIndex(date.length());
                return Date.from(instant);
            } catch (RuntimeException ignored) {
                pos.setErrorIndex(start);
                throw new ParseException("Failed to parse date [\"" + date + "\"]", start);
            }
        }
    }
}
