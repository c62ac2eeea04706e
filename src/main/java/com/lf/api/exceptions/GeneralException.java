/*
 * An exception whose text comes either from an explicit message or, when only a code was given,
 * from a fixed description chosen by that code.
 */
package com.lf.api.exceptions;

public class GeneralException extends Exception {
	
	public static final int NO_INTERNET=0;
	
	private int code;
	private String message;
	
	
	public GeneralException(String message) {
		super(message);
		this.message = message;
	}
	
	public GeneralException(int code){
		setCode(code);
	}
	
	@Override
	public String toString() {
		if(message!=null) return message;
		
		// Reached only through the int constructor, which leaves message null. NO_INTERNET has its
		// own text, and any other code gets the generic one.
		switch(getCode()){
		case NO_INTERNET:
			return "not ".concat(" connected to the internet");
		default: return "general Error";
			
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
