/*
 * Decodes a Base64 string, read without padding or line breaks, into a Bitmap; undecodable bytes
 * give null.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public abstract class BitmapUtil {
    public static Bitmap decodeBase64Image(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
