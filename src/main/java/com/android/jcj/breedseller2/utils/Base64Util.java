/*
 * Static Base64 encode and decode helpers over Apache Commons Codec, turning bytes into a String
 * and back.
 */
package com.android.jcj.breedseller2.utils;

import org.apache.commons.codec.binary.Base64;

/**
 * DESUtil 用的 Base64 编解码
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return new String(Base64.encodeBase64(data));
    }

    public static byte[] decode(String str) {
        return Base64.decodeBase64(str);
    }
}
