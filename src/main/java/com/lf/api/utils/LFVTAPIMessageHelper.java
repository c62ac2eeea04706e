/*
 * Maps the numeric error codes the API client reports to user-facing messages. The codes fall into
 * ranges: 0 for fatal internal errors, 127 for unknown errors, 200 to 214 for account and login
 * errors and 501 to 515 for workout errors. A static initializer fills one shared map with a
 * message for every declared code, and getErrorMessage looks a code up in it.
 */
package com.lf.api.utils;

import java.util.HashMap;
import java.util.Map;

public class LFVTAPIMessageHelper {

	/**
	 * Constants are plain ints, so a code received from the server can be compared with them
	 * directly or passed to getErrorMessage.
	 */
	static public final int ERR_UNKNOWN_ERROR = 127;
	
	/* Internal Errors*/
	static public final int ERR_FATAL_ERROR = 0;
	
	/*Oauth part Error Codes*/
	static public final int ERR_USER_NOT_FOUND = 200;
	static public final int ERR_USER_INCORRECT_CREDENTIALS = 201;
	static public final int ERR_USER_CANNOT_LOGIN = 202;
	static public final int ERR_EMAIL_ALREADY_EXISTS = 203;
	static public final int ERR_NICKNAME_ALREADY_EXISTS = 204;
	static public final int ERR_USER_CANNOT_BE_CREATED = 205;
	static public final int ERR_MISSING_PARAMETERS = 206;
	static public final int ERR_USER_CANNOT_BE_UPDATED = 207;
	static public final int ERR_PHOTO_CANNOT_BE_RETRIEVED = 208;
	static public final int ERR_PHOTO_CANNOT_BE_SAVED = 209;
	static public final int ERR_USER_CANNOT_BE_LOGGED_OUT = 210;
	static public final int ERR_LOCATION_DOES_NOT_EXIST = 211;
	static public final int ERR_LINK_ACCOUNT_MISSING_PARAMETERS = 212;
	static public final int ERR_LINK_ACCOUNT_TYPE_NOT_FOUND = 213;
	static public final int ERR_LINK_ACCOUNT_WITH_SAME_ID_FOUND = 214;
	
	
	/*Workout Error Codes*/
	static public final int ERR_WEIGHT_CONVERSION = 501;
	static public final int ERR_NAME_REQUIRED = 502;
	static public final int ERR_DATE_ERROR = 503;
	static public final int ERR_UNIT_NOT_RECOGNIZED = 504;
	static public final int ERR_UNIT_REQUIRED = 505;
	static public final int ERR_STRENGTH_REQUIRED = 506;
	static public final int ERR_MAX_STRENGTH_SET = 507;
	static public final int ERR_CALORIES_REQUIRED = 508;
	static public final int ERR_DISTANCE_REQUIRED = 509;
	static public final int ERR_TIME_REQUIRED = 510;
	static public final int ERR_DISTANCE_CONVERSION = 511;
	
	/**
	 * Facebook posting failure, kept in the workout range with the validation codes around it.
	 */
	static public final int ERR_FB_POSTING = 512;
	
	static public final int ERR_STRENGTH_ERR_SET_NUM = 513;
	static public final int ERR_GPS_NEGATIVE = 514;
	
	static public final int ERR_RESULT_XML_REQUIRED = 515;
	
	
	
	/**
	 * Public, static and mutable: every instance reads the same map, and any code that puts into
	 * it changes the messages all callers see.
	 */
	static public Map<Integer, String> errorMsgs = new HashMap<Integer, String>() ;
	
	static{
		/*Oauth part Error Messages*/
		errorMsgs.put(ERR_USER_NOT_FOUND, "User not found.");
		errorMsgs.put(ERR_USER_INCORRECT_CREDENTIALS, "Incorrect credentials.");
		errorMsgs.put(ERR_USER_CANNOT_LOGIN, "User cannot login.");
		errorMsgs.put(ERR_EMAIL_ALREADY_EXISTS, "User with supplied email already exists.");
		errorMsgs.put(ERR_NICKNAME_ALREADY_EXISTS, "User with supplied nickname already exists.");
		errorMsgs.put(ERR_USER_CANNOT_BE_CREATED, "User cannot be created.");
		// This message and the one for 212 end in "parameter/s: " so the caller can append the
		// names of the missing parameters.
		errorMsgs.put(ERR_MISSING_PARAMETERS, "User cannot be created. Missing parameter/s: ");
		errorMsgs.put(ERR_USER_CANNOT_BE_UPDATED, "User cannot be updated.");
		errorMsgs.put(ERR_PHOTO_CANNOT_BE_RETRIEVED, "User photo cannot be retrieved.");
		errorMsgs.put(ERR_PHOTO_CANNOT_BE_SAVED, "User photo cannot be saved.");
		errorMsgs.put(ERR_USER_CANNOT_BE_LOGGED_OUT, "User cannot be logged out. ");
		errorMsgs.put(ERR_LOCATION_DOES_NOT_EXIST, "Location specified does not exist.");
		errorMsgs.put(ERR_LINK_ACCOUNT_MISSING_PARAMETERS, "Account cannot be linked. Missing parameter/s: ");
		errorMsgs.put(ERR_LINK_ACCOUNT_TYPE_NOT_FOUND, "Account cannot be linked. Type not found");
		errorMsgs.put(ERR_LINK_ACCOUNT_WITH_SAME_ID_FOUND, "Account cannot be linked. Same externalAccountId exists.");
		
		errorMsgs.put(ERR_UNKNOWN_ERROR, "Unknown Error, Please try after some time.");
		
		/*Workout part Error Messages*/
		errorMsgs.put(ERR_WEIGHT_CONVERSION, "Weight conversion error.");
		errorMsgs.put(ERR_NAME_REQUIRED, "Need workout name parameter.");
		errorMsgs.put(ERR_DATE_ERROR, "Date is null or wrong format.");
		errorMsgs.put(ERR_UNIT_NOT_RECOGNIZED, "Unit should be I or M.");
		errorMsgs.put(ERR_UNIT_REQUIRED, "Need preferred unit parameter.");
		errorMsgs.put(ERR_STRENGTH_REQUIRED, "Need atleast 1 Strength Sets.");
		// The text states the limit of five strength sets; the limit itself is not checked
		// anywhere in this class.
		errorMsgs.put(ERR_MAX_STRENGTH_SET, "Reach maximum Strength Sets (max. 5).");
		errorMsgs.put(ERR_CALORIES_REQUIRED, "Need Calories parameter.");
		errorMsgs.put(ERR_DISTANCE_REQUIRED, "Need Distance parameter.");
		errorMsgs.put(ERR_TIME_REQUIRED, "Need Time parameter.");
		errorMsgs.put(ERR_DISTANCE_CONVERSION, "Distance conversion error.");
		
		errorMsgs.put(ERR_FB_POSTING, "Error in posting the workout to Facebook.");
		
		
		
		errorMsgs.put(ERR_STRENGTH_ERR_SET_NUM, "The set numbers provided are not sequential.");
		errorMsgs.put(ERR_GPS_NEGATIVE, "Total distance or total time must be greater than zero.");

		errorMsgs.put(ERR_RESULT_XML_REQUIRED, "Result XML required.");
		
		
		// Code 0 is registered as well, so getErrorMessage(0) returns the fatal message rather
		// than null.
		errorMsgs.put(ERR_FATAL_ERROR, "Fatal Error, Please try after some time.");
		
		
	}
	
	/**
	 * The constructor does nothing; all state is static, so every instance behaves the same.
	 */
	public LFVTAPIMessageHelper() {
		
	}	
	
	/**
	 * Autoboxes the code and returns the stored text, or null for a code that was never put in the
	 * map, such as 300.
	 */
	public String getErrorMessage(int errorCode){
		return errorMsgs.get(errorCode);
	}
	
	
	
}
