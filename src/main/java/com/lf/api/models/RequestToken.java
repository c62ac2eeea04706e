/*
 * A serializable holder for a client ID and secret plus an optional request token code and its
 * expiry. isValid requires a code and an expiry that is still ahead. toString includes the code
 * and expiry only when the token is valid. clone makes a new instance with the same four values,
 * sharing the expiry Date.
 */
package com.lf.api.models;

import java.io.Serializable;
import java.util.Date;

public class RequestToken implements Serializable {

	private String clientID;
	private String clientSecret;
	private String requestTokenCode;
	private Date requestTokenExpiry;

	@Override
	public String toString() {
		// Checking validity first keeps toString from being called on a null expiry. An expired
		// token prints like one with no code.
		if (isValid()) {
			return new StringBuilder()
					.append("clientid:").append(clientID).append("\n")
					.append("clientSecret").append(clientSecret).append("\n")
					.append("clienturl:").append("\n")
					.append("token:").append(requestTokenCode).append("\n")
					.append("expiry").append(requestTokenExpiry.toString())
					.toString();
		}
			return new StringBuilder()
					.append("clientid:").append(clientID).append("\n")
					.append("clientSecret").append(clientSecret).append("\n")
					.append("clienturl:").append("\n")
					.toString();
		

	}
	
	@Override
	public RequestToken clone() {
		// The expiry Date is the same object in both instances, so changing it through one changes
		// the other.
		RequestToken copy=new RequestToken(this.clientID,this.clientSecret);
		copy.setRequestTokenCode(requestTokenCode);
		copy.setRequestTokenExpiry(requestTokenExpiry);
		return copy;
	}

	/**
	 * The only constructor, so every instance starts with a client ID and secret as given
	 * (possibly null), and the code and expiry start as null.
	 */
	public RequestToken(String clientid, String clientSecret) {
		setClientID(clientid);
		setClientSecret(clientSecret);
	}

	

	public boolean isValid() {

		// The comparison is strict: with an expiry at 1000 ms and the clock also at 1000 ms, the
		// result is false.
		return getRequestTokenCode() != null && requestTokenExpiry != null
				&& new Date().getTime() < this.requestTokenExpiry.getTime();
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientId) {
		this.clientID = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getRequestTokenCode() {
		return requestTokenCode;
	}

	public void setRequestTokenCode(String requestTokenCode) {
		this.requestTokenCode = requestTokenCode;
	}

	public Date getRequestTokenExpiry() {
		return requestTokenExpiry;
	}

	public void setRequestTokenExpiry(Date requestTokenExpiry) {
		this.requestTokenExpiry = requestTokenExpiry;
	}



}
