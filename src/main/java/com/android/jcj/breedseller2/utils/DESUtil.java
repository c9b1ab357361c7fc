/*
 * Encrypts strings with DES and Base64 and prefixes the result with FLAG. decrypt uses the prefix
 * to tell encrypted text from plain text, which it returns unchanged.
 */
package com.android.jcj.breedseller2.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
	private static final String FLAG = "#JCJ#";
	public static String encryption(String msg, String secretKey) {
	    // Both directions use the platform default charset for bytes. DESKeySpec reads the first
	    // eight key bytes, and a shorter key throws into the catch.
	    byte[] bytes = msg.getBytes();
	    // On any failure the original message is returned without the prefix.
	    String result = msg;
	    try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(secretKey.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            //正式执行加密操作
            byte[] encryptedData = cipher.doFinal(bytes);		
            result = FLAG+Base64Util.encode(encryptedData);
            
        }catch(Throwable e){
            e.printStackTrace();
        }
        return result;
	}

	public static String decrypt(String targetStr, String key) {
		if(!targetStr.startsWith(FLAG)){
			return targetStr;
		}
		targetStr = targetStr.substring(FLAG.length());
		// Decoding sits outside the try, so whatever it throws reaches the caller.
		byte[] src = Base64Util.decode(targetStr);
	    // 创建一个DESKeySpec对象
	    DESKeySpec desKey;
	    try {
	        SecureRandom sr = new SecureRandom();
	        desKey = new DESKeySpec(key.getBytes());
	        // 创建一个密钥工厂
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        // 将DESKeySpec对象转换成SecretKey对象
	        SecretKey securekey = keyFactory.generateSecret(desKey);
	        Cipher cipher = Cipher.getInstance("DES");
	        // 用密匙初始化Cipher对象
	        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
	        return new String(cipher.doFinal(src));
	    }catch(Exception e){
	    	e.printStackTrace();
	    	// On failure the prefix-stripped Base64 text is returned, not the original input.
	    	return targetStr;
	    }
	}
}
