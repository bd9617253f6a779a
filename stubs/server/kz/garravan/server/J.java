// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * JSON helpers. Replies are built as ordered maps (null values are left out when written);
 * request bodies are read leniently, the way the app's Gson setups write them: booleans as
 * 1/0 or true/false, numbers as numbers or strings, dates in the app's formats.
 */
final class J {

    private J() {
    }

    static final class Obj extends LinkedHashMap<String, Object> {
        @Override
        public Obj put(String key, Object value) {
            super.put(key, value);
            return this;
        }
    }

    static Obj obj() {
        return new Obj();
    }

    /** The first present, non-null member among the given keys. */
    static JsonElement get(JsonObject o, String... keys) {
        if (o == null) {
            return null;
        }
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && !e.isJsonNull()) {
                return e;
            }
        }
        return null;
    }

    static boolean has(JsonObject o, String... keys) {
        return get(o, keys) != null;
    }

    static String str(JsonObject o, String... keys) {
        JsonElement e = get(o, keys);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        return e.getAsString();
    }

    static Long lng(JsonObject o, String... keys) {
        JsonElement e = get(o, keys);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? 1L : 0L;
        }
        String s = p.getAsString().trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException ex2) {
                throw StubServer.badRequest("Not a number: " + keys[0] + "=" + s);
            }
        }
    }

    static long lng(JsonObject o, long fallback, String... keys) {
        Long v = lng(o, keys);
        return v == null ? fallback : v;
    }

    static Integer integer(JsonObject o, String... keys) {
        Long v = lng(o, keys);
        return v == null ? null : Integer.valueOf(v.intValue());
    }

    static Double dbl(JsonObject o, String... keys) {
        JsonElement e = get(o, keys);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString().trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException ex) {
            throw StubServer.badRequest("Not a number: " + keys[0] + "=" + s);
        }
    }

    static Boolean bool(JsonObject o, String... keys) {
        JsonElement e = get(o, keys);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    static boolean bool(JsonObject o, boolean fallback, String... keys) {
        Boolean v = bool(o, keys);
        return v == null ? fallback : v;
    }

    private static final String[] DATE_PATTERNS = {
            "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "MMM d, yyyy h:mm:ss a"};

    /** A date in any of the app's formats (or ms since the epoch); null when absent. */
    static Date date(JsonObject o, String... keys) {
        JsonElement e = get(o, keys);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        return parseDate(e.getAsString());
    }

    static Date parseDate(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim().replace('\u202f', ' ');
        if (s.length() == 0) {
            return null;
        }
        if (s.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(s));
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            try {
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = f.parse(s, pos);
                if (d != null && pos.getIndex() == s.length()) {
                    return d;
                }
            } catch (RuntimeException ex) {
                // next pattern
            }
        }
        throw StubServer.badRequest("Unreadable date: " + s);
    }

    static List<Long> longs(JsonElement e) {
        List<Long> out = new ArrayList<Long>();
        if (e == null || !e.isJsonArray()) {
            return out;
        }
        JsonArray a = e.getAsJsonArray();
        for (JsonElement item : a) {
            if (item != null && item.isJsonPrimitive()) {
                String s = item.getAsString().trim();
                if (s.length() > 0) {
                    out.add(Long.parseLong(s));
                }
            }
        }
        return out;
    }
}
