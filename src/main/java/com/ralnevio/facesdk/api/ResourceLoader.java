/*
 * Reads the SDK resource asset fully into memory and returns its bytes. An asset that cannot be
 * opened is logged and yields null; a read error midway is logged and returns the bytes read so
 * far; an empty asset gives an empty array.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import com.ralnevio.common.utils.RegulaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceLoader{

    public static byte[] loadResourceBytes(Context context){
        byte[] data = null;
        try {
            InputStream is = context.getAssets().open("Regula/faceSdkResource.dat");
            int v;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                while ((v = is.read()) != -1) {
                    baos.write(v);
                }
                is.close();
            } catch (IOException e) {
                RegulaLog.e(e);
            }
            data = baos.toByteArray();
        } catch (IOException e) {
            RegulaLog.d(e);
        }
        return data;
    }
}
