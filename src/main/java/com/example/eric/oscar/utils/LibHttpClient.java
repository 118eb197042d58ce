/*
 * Builds a form-encoded parameter string from a map.
 */
package com.example.eric.oscar.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class LibHttpClient {

    /**
     * 按map的顺序拼接请求参数 k=v&k=v，value按encode编码
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values become empty, e.g. {a=null} yields a=. Only values are encoded; keys
                // are appended as given.
                String value = entry.getValue() == null ? "" : entry.getValue();
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(value, encode))
                        .append("&");
            }
            // Drops the trailing '&'; an empty map gives an empty buffer.
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            // On an unknown charset name, whatever was built so far is returned.
            e.printStackTrace();
        }
        return stringBuffer;
    }
}
