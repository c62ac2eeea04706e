/*
 * Handles the OAuth token side of the client: it refreshes an access token over HTTP and parses
 * tokens out of redirect URLs. refreshAccessToken posts the stored refresh token, client secret
 * and client id to the refresh endpoint without following redirects, then hands the redirect
 * target to parseUrlToAcessToken, which builds the new AccessToken around the old RequestToken.
 * parseUrlToRequestToken does the same for an authorization code.
 */
package com.lf.api.utils;

import android.util.Log;

import com.lf.api.VTManager;
import com.lf.api.exceptions.GeneralException;
import com.lf.api.internalconstant.C;
import com.lf.api.models.AccessToken;
import com.lf.api.models.RequestToken;

import java.io.IOException;
import java.lang.reflect.MalformedParameterizedTypeException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class TokenUtils {

	
	private static final String TAG = "TokenUtils";
	// read at each call, so that it follows License.setEnvironmentToLive
	private static String OAUTH_REFRESH() { return C.BASEURL + "refreshaccess"; }
	
	
	
	public static AccessToken refreshAccessToken(AccessToken accessToken) throws IOException,GeneralException{
		AccessToken newAccessToken = null;
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpParams params = new BasicHttpParams();
		// With redirects off, the 3xx response itself is returned, so its Location header stays
		// readable.
		params.setParameter("http.protocol.handle-redirects", false);
		
		String refreshUrl = OAUTH_REFRESH() + "?grant_type=refresh_token&refresh_token="+ accessToken.getRefreshToken() +"&redirect_uri="+ VTManager.REDIRECT_OAUTH_URL+"&client_secret="+ accessToken.getClientSecret()+"&client_id="+accessToken.getClientID();
		
		Log.e(TAG, "submitrefreshTo:" + OAUTH_REFRESH());
		
		HttpPost httpPost = new HttpPost(refreshUrl);
		httpPost.setParams(params);
		HttpResponse response = null;
		// Every failure of execute is only logged, leaving response null, so all of them reach the
		// caller as the single IOException below.
		try{
			Log.e("TokenUtilsf", "before execute");
			response = httpClient.execute(httpPost);
			Log.e("TokenUtilsf", "after response");
		}catch(ClientProtocolException e){
			Log.e(TAG,"protocolE"+e.toString());
		}catch(IOException e){
			Log.e(TAG,"io:"+e.toString());
		}catch(Exception _e){
			Log.e(TAG,"execption:"+_e.toString());
		}
		if(response==null){
			Log.e("TokenUtilsff", "no connectivity");
			throw new IOException("no Internet connectivity");
		}
		// redirects are not followed, the new token comes back in the Location header
		Header location = response.getFirstHeader("Location");
		
		if (location == null) {
		  throw new GeneralException("redirect not found in headers");
		}
		String urlresponse = location.getValue();
		// The redirect URL carries the token parameters; the old token's RequestToken is attached
		// to the new one unchanged.
		newAccessToken = TokenUtils.parseUrlToAcessToken(urlresponse,accessToken.getRequestToken());
		
		Log.i(TAG, newAccessToken.toString());
		return newAccessToken;
	}
	
	
	public static RequestToken parseUrlToRequestToken(RequestToken request,String url){
		Map<String, String> map = StringHelper.parseParamsToMap(url);

		RequestToken requestToken = request.clone();

		Date now = new Date();
		// The code is treated as valid for 25 minutes from now; Date.setMinutes rolls over past
		// the hour, so 10:50 becomes 11:15.
		now.setMinutes(now.getMinutes()+25);

		requestToken.setRequestTokenExpiry(now);

		requestToken.setRequestTokenCode(map.get("code"));

		return requestToken;

	}
	
	public static AccessToken parseUrlToAcessToken(String url,RequestToken requestToken)throws MalformedParameterizedTypeException{
		try{
			Map<String, String> map = StringHelper.parseParamsToMap(url);

			AccessToken accessToken = new AccessToken();
			String tempTokenString =  map.get("access_token");
			// A missing access_token or refresh_token makes URLDecoder.decode throw, and a missing
			// or non-numeric expires_in fails parseInt; each of these lands in the catch.
			tempTokenString = URLDecoder.decode(tempTokenString);

			accessToken.setAccessToken(tempTokenString);
			accessToken.setRequestToken(requestToken);

			String tempRefreshToken =  map.get("refresh_token");
			tempRefreshToken = URLDecoder.decode(tempRefreshToken);

			accessToken.setRefreshToken(tempRefreshToken);

			int expirySeconds = Integer.parseInt(map.get("expires_in"));

			// expire one day earlier than the server says
			Date now = new Date();          
			// For an expires_in of 172800 the expiry becomes now plus 86400 seconds, one day
			// ahead; any expires_in below 86400 yields an expiry already in the past.
			now.setSeconds(now.getSeconds()+expirySeconds-(60*60*24));

			accessToken.setAccessTokenExpiry(now);

			return accessToken;
		}catch(Exception e){
			// Every parsing failure is reported as this one unchecked exception, with no message
			// or cause.
			throw new MalformedParameterizedTypeException();
		}

	}	
	
	
}
