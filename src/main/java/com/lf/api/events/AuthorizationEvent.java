/*
 * Represents one step of an authorization flow that listeners receive, identified by an event type
 * string and optionally carrying the request and access tokens involved. The public strings name
 * the possible steps. The three-argument constructor attaches both tokens at once, while the
 * one-argument form leaves them null until the setters are called.
 */
package com.lf.api.events;

import com.lf.api.models.AccessToken;
import com.lf.api.models.RequestToken;

public class AuthorizationEvent extends Event{
	
	public static String AUTHORIZATION_LOGIN_SUCCESS="login_success";
	public static String AUTHORIZATION_ACCEPTED="authorization_accepted";
	public static String AUTHORIZATION_NOT_ACCEPTED_BY_USER="authorization_not_accepted";
	public static String AUTHORIZATION_COMPLETED="complete";
	public static String AUTHORIZATION_INIT="init";
	private RequestToken requestToken;
	private AccessToken accessToken;
	
	public AuthorizationEvent(String eString) {
		super(eString);
	}

	public AuthorizationEvent(String pType,RequestToken requestToken,AccessToken accessToken) {
		super(pType);
		setRequestToken(requestToken);
		setAccessToken(accessToken);
	}
	
	
	@Override
	public String toString() {
		// Appends the event type after the base class's text, separated by a colon.
		return super.toString()+":"+this.getEventType();
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

}
