/*
 * Encodes a bitmap as JPEG at quality 100 into a byte array. Any transparency is lost, since JPEG
 * has no alpha channel.
 */
package com.example.eric.oscar.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class PicUtils {

    /**
     * 图片转为JPEG格式的字节数组
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
