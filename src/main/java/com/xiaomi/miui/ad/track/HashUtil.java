/*
 * Produces a lowercase hex MD5 of a string: md5 digests the message's platform-default bytes and
 * toHex writes two hex digits per byte, high nibble first, giving 32 characters. If MD5 is
 * unavailable the error is logged and an empty string is returned.
 */
package com.xiaomi.miui.ad.track;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {	
	 
	private static String toHex(byte[] byteArray) {  
	    if (byteArray == null) {  
	      throw new IllegalArgumentException("byte array must not be null");  
	    }
	    StringBuffer sBuffer = new StringBuffer(byteArray.length * 2);  
	    for (int i = 0; i < byteArray.length; i++) {  
		    // Masking before the shift avoids sign extension; byte 0xAB (-85) gives 0xA0 >> 4 =
		    // 10, written as 'a', then 0x0B as 'b'.
		    sBuffer.append(Character.forDigit((byteArray[i] & 0xf0) >> 4,16));  
		    sBuffer.append(Character.forDigit(byteArray[i] & 0x0f, 16));  
	    }  
	    return sBuffer.toString();  
	}
	
	public static String md5(String message){
      	String sign = "";
    	try{
    		MessageDigest digest = MessageDigest.getInstance("MD5");
    		byte[] result = digest.digest(message.getBytes());
    		if(result != null)
    			sign = toHex(result);

    	}catch(NoSuchAlgorithmException e){
    		Log.e("Ad SDK", "No such Algorithm.");
    	}
    	return sign;
	}
	
}
