/*
 * Builds the OAuth Authorization header string used at sign-in: consumer key, a fresh random
 * nonce, a timestamp in seconds and the Base64 of the consumer secret as the signature. Both
 * overloads build the same layout; the no-argument one uses fixed key and secret strings.
 */
package com.lf.api.utils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashSet;

public class LFOauthHelper {

	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Every nonce generated is added here and never removed.
	 */
	private static HashSet<Long> sKnownNonces = new HashSet<Long>();
	private static final String LOGKEY = "login"; 
	
	public static long generateNonce() {
		
		long nonce = RANDOM.nextLong(); 
		sKnownNonces.add(nonce);
		return nonce;		
	}
	
	
	public static String createSignInHeaderString(){
		
		String headerString = "OAuth ";
	
		// timestamp in seconds
		String temp = String.valueOf(Calendar.getInstance().getTimeInMillis());
		// Keeps the first ten digits of the millisecond count, which equals whole seconds while
		// that count has thirteen digits: 1234567890123 becomes 1234567890.
		temp = temp.substring(0,10);
		headerString +=  "oauth_consumer_key=\"" + "YOUR_CONSUMER_KEY"+"\"";
		
		headerString += ",oauth_nonce=\"" +generateNonce()+"\"";
		headerString += ",oauth_timestamp=\"" + temp +"\"";		

		headerString += ",oauth_signature=\"" +ByteArrayHelper.encodeBase64String("YOUR_CONSUMER_SECRET");

		headerString = headerString.trim();
		headerString += "\"";
		
		return headerString;		
	}

	public static String createSignInHeaderString(String consumerkey,String consumersecret){
	
	String headerString = "OAuth ";

	// timestamp in seconds
	String temp = String.valueOf(Calendar.getInstance().getTimeInMillis());
	temp = temp.substring(0,10);
	headerString +=  "oauth_consumer_key=\"" + consumerkey+"\"";
	
	headerString += ",oauth_nonce=\"" +generateNonce()+"\"";
	headerString += ",oauth_timestamp=\"" + temp +"\"";		
	
	headerString += ",oauth_signature=\"" +ByteArrayHelper.encodeBase64String(consumersecret);
	headerString = headerString.trim();
	headerString += "\"";
	
	return headerString;		
}
	
	
}
