/*
 * Gives each thread its own SimpleDateFormat, because that class is not thread-safe, producing
 * underscore-separated GMT timestamps with a zone offset.
 */
package com.obrozo.ble;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected final SimpleDateFormat initialValue() {
        final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ssZZZZZ");
        iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return iso8601Format;
    }
}
