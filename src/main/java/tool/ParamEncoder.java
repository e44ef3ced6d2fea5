/*
 * Joins parameters into one line: a map becomes key=value pairs joined by "&", and an array
 * becomes items joined by ",".
 */
package tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns parameters into one line of text for crash-report user data. null gives "".
 */
public class ParamEncoder {

    // "key=value&key=value"
    public static String encode(HashMap<String, String> params) {
        if (params == null)
            return "";
        StringBuilder builder = new StringBuilder();
        // Pairs come out in HashMap iteration order. For example, {a=1, b=2} could give "a=1&b=2"
        // or "b=2&a=1".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    // "a,b,c"
    public static String encode(String[] values) {
        if (values == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // For example, {"x","y"} gives "x,y". A null item is appended as "null".
            if (i > 0)
                builder.append(',');
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
