/*
 * Stand-in for Apache Cordova's CordovaPreferences (not served as a Java package): the
 * <preference name value> entries of res/xml/config.xml.
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;

public class CordovaPreferences {

    private final HashMap<String, String> prefs = new HashMap<String, String>();

    void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public boolean contains(String name) {
        return prefs.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    /** "0x…"/"#…" values are hex colours, others decimal. */
    public int getInteger(String name, int defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        if (value == null) {
            return defaultValue;
        }
        if (value.startsWith("#")) {
            return (int) Long.parseLong(value.substring(1), 16);
        }
        return (int) (long) Long.decode(value);
    }
}
