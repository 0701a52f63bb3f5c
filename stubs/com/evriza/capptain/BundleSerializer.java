// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import android.os.Bundle;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Writes a Bundle as a JSON-style object. Keys are sorted, so equal bundles always give the same
 * string (the caller compares serialized extras). Nested bundles are written as nested objects,
 * numbers and booleans as they are, anything else as a quoted string.
 */
final class BundleSerializer {

    static String serialize(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        write(sb, bundle);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Bundle bundle) {
        sb.append('{');
        boolean first = true;
        for (String key : new TreeSet<String>(bundle.keySet())) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            quote(sb, key);
            sb.append(':');
            Object value = bundle.get(key);
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Bundle) {
                write(sb, (Bundle) value);
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else if (value instanceof Object[]) {
                quote(sb, Arrays.deepToString((Object[]) value));
            } else {
                quote(sb, value.toString());
            }
        }
        sb.append('}');
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
