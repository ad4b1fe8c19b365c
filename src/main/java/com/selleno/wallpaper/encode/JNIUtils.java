/*
 * Declares native methods implemented in the httpSecret library. The static block loads that
 * library when the class is first initialized, before any of these methods can run.
 */
package com.selleno.wallpaper.encode;

import androidx.annotation.Keep;

@Keep
public class JNIUtils {

    public static native int init(Object context);

    public static native String getFinalData(byte data[], String encryptedKey, int rawDataLength);

    public static native long getTT(long key);

    public static native String startEncript(Object context, int[] def, String passWord, String UID, String phoneModel, String[] FInfo,
                                             String[] idfv, String[] SInfo, int[] def2, int rqc);

    public static native byte[] decodeServerData(Object context, byte[] data, int rawDataLength);

    static {
        System.loadLibrary("httpSecret");
    }
}
