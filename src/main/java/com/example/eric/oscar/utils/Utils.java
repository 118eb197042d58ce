/*
 * Joins map entries into one string of key=value pairs separated by commas.
 */
package com.example.eric.oscar.utils;

import java.util.Iterator;
import java.util.Map;

public class Utils {

    /**
     * 把map转换为 key=value 的字符串，多个之间用','隔开，如 100=2,50=1
     */
    public static String transMapToString(Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            // A comma goes only between entries, so there is no trailing separator. Order follows
            // the map's iteration order, null values print as null, and an empty map gives an
            // empty string.
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
