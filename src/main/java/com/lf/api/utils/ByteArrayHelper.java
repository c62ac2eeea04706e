package com.lf.api.utils;

import android.util.Base64;

import com.lf.api.controller.usb.LogWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ByteArrayHelper {

    public static int[] putString(String text, int offset){ 
    	char[] chars = text.toCharArray();
    	
    	CharBuffer charStream = CharBuffer.allocate(text.length() + 1);
    	charStream.put(chars);
    	charStream.put('\u0000');
    	
    	
    	Charset utf8 = Charset.forName("UTF-8");
    	if(utf8.canEncode())  LogWriter.getInstance(null).addToLog("Can encode");
		else LogWriter.getInstance(null).addToLog("Can NOT encode");
    	
    	charStream.rewind();
    	ByteBuffer encodedChars = utf8.encode(charStream);
        
    	encodedChars.rewind();
    	int[] payload = new int[encodedChars.remaining()+offset];
        for (int count = offset; count < payload.length; count++)
            payload[count] = encodedChars.get();
        
        return payload;
    }
public static FileOutputStream openOutputFile(File file) throws FileNotFoundException
	  {
	   	File directory = file.getParentFile();
		if(!directory.exists()) {
			directory.mkdirs();
		}
		return new FileOutputStream(file);
	    
	  }


    public static byte[] intArrayToByteArray(int[] src){
        byte[] dest = new byte[src.length];
        for (int count = 0; count < src.length; count++)
        {
            if(src[count] > 256)
            {
                throw new RuntimeException("Value outside of support byte range.");
            }
            if(src[count] > 127) 
            {
                dest[count] = (byte) (src[count] - 256);
            }
            else
            {
                dest[count] = (byte) src[count];
            }
            
        }
        
        byte[] newDest = new byte[dest.length-1];
        
        for(int i=0; i<dest.length-1; i++)
        {
        	newDest[i] = dest[i];
        }
        
        
        String fileName = new String(newDest, Charset.forName("UTF-8"));
        fileName.replace('\u0000', ' ');
        
        return dest;
    }
    
    public static String encodeBase64String(String s){
    	try{
    		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
    	}catch (UnsupportedEncodingException e) {
			return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
		}
    }
    
    public static String decodeBase64String(String s){
    	try{
    		return new String(Base64.decode(s.getBytes("UTF-8"),Base64.DEFAULT));
    	}catch (UnsupportedEncodingException e) {
			return new String(Base64.decode(s.getBytes(),Base64.DEFAULT));
		}
    }
    
    public static String arrayToReadableString(int length, byte[] b)
    {
    	String result = "";
    	String bs = "";
    	for(int i=0; i<length; i++)
    	{
    		bs = Integer.toHexString(b[i] & 0xFF).toUpperCase();
    		if((b[i]>=0) && (b[i]<16)){
    			bs = "0" + bs;
    			
    		}
    		
    		result += bs + " ";
    		
    	}
    	
    	return result;
    }
}
