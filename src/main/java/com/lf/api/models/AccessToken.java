/*
 * A serializable holder for an access token, its refresh token, expiry and last-check dates, and
 * the request token it was obtained with. The client ID and secret are read through that request
 * token. isAccessTokenValid accepts only a non-empty token whose expiry is still ahead. clone
 * builds a new instance with a cloned request token, while the copy shares the original's Date
 * objects.
 */
package com.lf.api.models;

import java.io.Serializable;
import java.util.Date;

public class AccessToken implements Serializable {

	private static final long serialVersionUID = -7625515667833876936L;
	public static final String TAG = "AccessToken";


	private String accessToken;
	private String refreshToken;
	private Date accessTokenExpiry;
	private Date accessTokenLastCheck;
	private RequestToken requestToken;

	@Override
	public String toString() {
		// Calls toString on both the expiry and the request token, so neither may be null when
		// this runs.
		return new StringBuilder()
				.append("accessToken:").append(accessToken).append("\n")
				.append("refreshToken:").append(refreshToken).append("\n")
				.append("expiry:").append(accessTokenExpiry.toString()).append("\n")
				.append("requestToken[")
				.append(requestToken.toString()).append("]")
				.toString();
	}
	
	@Override
	public AccessToken clone() {
		AccessToken copy=new AccessToken();

		copy.setAccessToken(accessToken);
		copy.setAccessTokenLastCheck(accessTokenLastCheck);
		copy.setAccessTokenExpiry(accessTokenExpiry);
		// Needs a non-null request token. Only the request token is cloned; both Dates are the
		// same objects in the original and the copy.
		copy.setRequestToken(requestToken.clone());
		copy.setRefreshToken(refreshToken);
		
		return copy;
		
	}


	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Returns null instead of failing when no request token is attached, and getClientSecret does
	 * the same.
	 */
	public String getClientID() {
		if (requestToken == null)
			return null;
		return requestToken.getClientID();
	}

	public String getClientSecret() {
		if (requestToken == null)
			return null;
		return requestToken.getClientSecret();
	}
	
	
	
	public boolean isAccessTokenValid() {
		// A missing expiry or a null or empty token is invalid before any time check. The
		// comparison is strict: with an expiry one second ahead the result is true, and with an
		// expiry equal to the current millisecond it is false.
		if (getAccessTokenExpiry()==null || accessToken==null || accessToken.length()==0) return false;
		Date today = new Date();
		if (today.getTime() < getAccessTokenExpiry().getTime()) {
			return true;
		}
		return false;
	}
	

	public Date getAccessTokenLastCheck() {
		return accessTokenLastCheck;
	}

	public void setAccessTokenLastCheck(Date accessTokenLastCheck) {
		this.accessTokenLastCheck = accessTokenLastCheck;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public Date getAccessTokenExpiry() {
		return accessTokenExpiry;
	}

	public void setAccessTokenExpiry(Date accessTokenExpiry) {
		this.accessTokenExpiry = accessTokenExpiry;
	}

	
	

}
