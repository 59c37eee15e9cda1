// Stand-in support: the small JSON and form-field codec the backend stand-in (BackendServer) answers and reads with.
package com.zalbezo.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes nulls, maps, lists, numbers and booleans as JSON, writing any other value as an escaped
 * string of its toString text. It parses a flat JSON object, or a URL-encoded form body, into an
 * insertion-ordered map of field texts. In the JSON reader, string values come back unescaped and
 * other values as their trimmed raw text. Fields whose value is the bare literal null are left out
 * of the map.
 */
final class Json {

    private Json() {
    }

    /** Maps, lists, strings and numbers to JSON text. */
    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                write(String.valueOf(e.getKey()), out);
                out.append(':');
                write(e.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) out.append(',');
                first = false;
                write(item, out);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }

    /** A flat JSON object (as org.json's JSONObject.toString writes it) to its fields as text. */
    static Map<String, String> readObject(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        int[] at = {skip(text, 0)};
        if (at[0] >= text.length() || text.charAt(at[0]) != '{') return fields;
        at[0] = skip(text, at[0] + 1);
        while (at[0] < text.length() && text.charAt(at[0]) == '"') {
            String key = readString(text, at);
            at[0] = skip(text, skip(text, at[0]) + 1);
            String value;
            if (text.charAt(at[0]) == '"') {
                value = readString(text, at);
            } else {
                int end = at[0];
                while (end < text.length() && ",}".indexOf(text.charAt(end)) < 0) end++;
                value = text.substring(at[0], end).trim();
                at[0] = end;
            }
            if (!"null".equals(value)) fields.put(key, value);
            at[0] = skip(text, at[0]);
            if (at[0] < text.length() && text.charAt(at[0]) == ',') at[0] = skip(text, at[0] + 1);
        }
        return fields;
    }

    private static String readString(String text, int[] at) {
        StringBuilder out = new StringBuilder();
        int i = at[0] + 1;
        while (text.charAt(i) != '"') {
            char c = text.charAt(i++);
            if (c == '\\') {
                char e = text.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        at[0] = i + 1;
        return out.toString();
    }

    private static int skip(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
        return i;
    }

    /** "k1=v1&k2=v2" with URL-encoded keys and values (a form body, or StringUtils.spliceParam's order_info). */
    static Map<String, String> readForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
