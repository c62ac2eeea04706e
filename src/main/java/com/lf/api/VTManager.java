package com.lf.api;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lf.api.constants.Unit;
import com.lf.api.events.AuthorizationEvent;
import com.lf.api.exceptions.GeneralException;
import com.lf.api.exceptions.InvalidCredentialException;
import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.exceptions.InvalidUsageException;
import com.lf.api.internalconstant.C;
import com.lf.api.models.AccessToken;
import com.lf.api.models.Progress;
import com.lf.api.models.RequestToken;
import com.lf.api.models.User;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.utils.ByteArrayHelper;
import com.lf.api.utils.EventDispatcher;
import com.lf.api.utils.HttpHelper;
import com.lf.api.utils.TokenUtils;
import com.lf.api.utils.WorkoutHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VTManager acts as a central clearing house for all the communication between the app and the service Providers.
 * </p>
 * Place all kinds of calls like User Login /GetWorkout call / Posting Workout to the Service Provider through this class
 * 
 *
 */
public class VTManager extends EventDispatcher{
	
	/*URLs for the OAuth and API endpoints*/
	private String OAUTH_REQUEST_ACCESS (){return C.BASEURL+"web/requestaccess";}
	private String OAUTH_VALIDATE() {return C.BASEURL+"web/api2/account";}
	private String OAUTH_AUTHORIZE() {	return C.BASEURL+"web/authorize";}
	private String API_PROGRESS() {return C.BASEURL+"web/api2/progress";}
	private String API_MANUAL_CARDIO() {return C.BASEURL+"web/api2/workout_result/manual_cardio";}
	private String API_MANUAL_STRENGTH() {return C.BASEURL+"web/api2/workout_result/manual_strength";}
	private String API_RESULT_LIFEFITNESS() {return C.BASEURL+"web/api2/workout_result/lifefitness";}
	private String API_WORKOUT_PRESETS() { return C.BASEURL+"web/api2/workout_preset/get_workouts";}
	
	private static String TAG = "VTManager";
	
	private static VTManager _instance=null;
	
	/* Most recently Acccess Token Used by the VTManager
	 * Used for All Http Requests
	 * */
	private static AccessToken  lastAccessToken=null;
	
	/* Most recently Request Token Used by the VTManager
	 * Used for Authentication (Login)
	 * */
	private static RequestToken lastRequestToken=null;
	/* 
	 * Holds the user Object most recently used by VTManager
	 * 
	 * */
	private User lastUser;

	/*
	 * OAuth Redirect url Default is The ports Default blank Page
	 * Changing this property is STRONGLY discouraged
	 * */
	public static String REDIRECT_OAUTH_URL = "https://oauth.example/blank.html";
	

	
	/*
	 * Unit of VTManager, passed to Unit when sending data
	 * */
	private Integer unit=0;
	
	/**
	 * makeRequest method is to perform all tyoes of HTTPrequest
	 * 
	 * 
	 * @param requestType<b>type of request must always be defined for the parameters to be considered</b>
	 * @param API <b>String type of the API(URL) for which request has to be made</b>"
	 * @param payLoad RequestData <b>Data to be passed along with the request</b>
	 * @param token  @see AccessToken to be passed to server for authentication purposes
	 * @param additionalHeaderString specify if its required
	 * @return the response, or null if the request failed
	 *
	 */
	private static HttpResponse makeRequest(String requestType,String API,JSONObject payLoad,AccessToken token,String additionalHeaderString)
	{
		if(payLoad==null){
			payLoad = new JSONObject();
		}
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 8000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		
		if(requestType.equals("GET")){
			String getURL = API;
			
			// adding the AccessToken directly for a Get Request
			try {
				payLoad.accumulate("access_token", token.getAccessToken());
			} catch (JSONException e1) {
				//nothing happens
			}
			
			if(payLoad!=null){
				
				Iterator itr = payLoad.keys();
				Map<String, String> payLoadMap = new HashMap<String, String>();
				
				while(itr.hasNext()){
					try {
						String key = (String) itr.next();
						payLoadMap.put(key, payLoad.getString(key));
					} catch (JSONException e) {
						return null;
					}
				}
				
				int i=0;
				for (Map.Entry<String, String> param : payLoadMap.entrySet()) {
					if(i==0){
						getURL = getURL +"?";
					}else{

						getURL = getURL +"&";
					}
					try {
						getURL = getURL + param.getKey() + "="+URLEncoder.encode(param.getValue(), "UTF-8");
						i++;
					} catch (UnsupportedEncodingException e) {
						return null;
					}
				}

			}

			
			HttpGet httpGet = new HttpGet(getURL);

			if(additionalHeaderString!=null){
				httpGet.setHeader("ACCEPT", additionalHeaderString);
			}
			
			try {
				HttpResponse response = httpClient.execute(httpGet);
				return response;
				
			} catch (ClientProtocolException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		
		}else if(requestType.equals("POST")){
			HttpPost httpPost = new HttpPost(API+"?access_token="+URLEncoder.encode(token.getAccessToken()));
			
			if(payLoad!=null){
				
				httpPost.setHeader("ACCEPT", "application/json");
				
				try {
					StringEntity entity  = new StringEntity(payLoad.toString());
					entity.setContentType("application/json");
					httpPost.setEntity(entity);
				
					HttpResponse response = httpClient.execute(httpPost);
					
					return response;
					
				}catch (UnsupportedEncodingException e) {
					return null;
				} catch (ClientProtocolException e) {
					return null;
				} catch (IOException e) {
					return null;
				}
				
			}
		}
		return null;
		
	}
	
	

	/**
	 * internal method to return previous Access Token
	 * @return</br>@see AccessToken
	 */
	public AccessToken getAccessToken(){
		return lastAccessToken;
	}


	/**
	 * internal method to return previous Request Token
	 * 
	 * @return</br>@see RequestToken
	 */
	public  RequestToken getRequestToken(){
		return lastRequestToken;
	}

	
	
	/**
	 * Instance of VTManager
	 * @return</br>@see VTManager
	 */
	public static VTManager getInstance(){
		if(_instance==null)
			_instance = new VTManager();
		return _instance;
	}
	
	
	/**
	 * Login using a webview that you pass in. The VTManager installs its own WebViewClient on the webview to handle the OAuth flow </br>
	 * @see WebViewClient 
	 * 
	 * If you need to access tokens,</br>
	 * use the <code>getAccessToken()</code> and <code>getRequestToken()</code> methods of the VTManager </br>
	 * ex: <code>VTManager.getInstance().getAccessToken()</code> returns lastAccessToken</br>
	 * 
	 * @param context Context of the Requesting activity</br>
	 * @param webview WebView to be used for logging in
	 * @throws InvalidLicenseException
	 * @throws IOException
	 * @throws InvalidCredentialException 
	 */
	public void login(Context context,WebView webview) throws InvalidLicenseException, IOException, InvalidCredentialException{
		//default request token 
		RequestToken rt = new RequestToken("YOUR_CLIENT_ID","YOUR_CLIENT_SECRET");
		login(context,webview,rt);
	}
	
	private void login(Context context,WebView webview, final RequestToken rtoken) throws InvalidLicenseException, IOException, InvalidCredentialException{
		
		if(!License.getInstance().isLicenseValid()){
			throw new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home");
		}
		
		if(!HttpHelper.isOnline(context)){
			throw new IOException("Internet is not connected");
		}
		
		/*Adding a webview client that will intercept the ready-to-be-sent HTTPRequest 
		 * 
		 * If the request token is not valid yet, the authorization page is loaded,
		 * otherwise the access token is requested with the last request token
		 */
		webview.setWebViewClient(webViewClient);

		if(!rtoken.isValid()){
			boolean hasParamError = false;
			String paramsMissing="";
			
			if(rtoken.getClientID()==null){
				paramsMissing += "clientId";
				hasParamError=true;
			}
			if(rtoken.getClientSecret()==null){
				paramsMissing += "clientSecret";
				hasParamError=true;
			}
			
			if(hasParamError){
				throw new InvalidCredentialException("missing Parameters:"+paramsMissing);
			}else{

				String url = OAUTH_AUTHORIZE()+"?response_type=code&client_id="+URLEncoder.encode(rtoken.getClientID())+"&redirect_uri"+"="+URLEncoder.encode(REDIRECT_OAUTH_URL);
				webview.loadUrl(url);
			}
			
		}else{
			String authorizeUrl = OAUTH_REQUEST_ACCESS();
			webview.postUrl(authorizeUrl, accessRequestBody(lastRequestToken));
		}		
		this.dispatchEvent(new AuthorizationEvent(AuthorizationEvent.AUTHORIZATION_INIT, null,null));

		lastRequestToken = rtoken;
	}
	
	private static byte[] accessRequestBody(RequestToken token){
		String body = "grant_type=authorization_code&code="+URLEncoder.encode(token.getRequestTokenCode())+"&client_id="+URLEncoder.encode(token.getClientID())+"&client_secret="+URLEncoder.encode(token.getClientSecret())+"&redirect_uri="+URLEncoder.encode(REDIRECT_OAUTH_URL);
		return EncodingUtils.getBytes(body, "UTF-8");
	}
	
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if(url.indexOf("error=access_denied")>-1){
				dispatchEvent(new AuthorizationEvent(AuthorizationEvent.AUTHORIZATION_NOT_ACCEPTED_BY_USER,null, null));
				view.loadUrl(url);
			}

			if(url.indexOf("code=")>-1&&url.startsWith(REDIRECT_OAUTH_URL)&&url.indexOf("requestaccess")==-1&&url.indexOf("grant_type=")==-1){
				// there is data I need to parse to get the token. 
				// TokenUtils.parseUrlToRequestToken() returns RequestToken with info from the web location url 
				lastRequestToken = TokenUtils.parseUrlToRequestToken(lastRequestToken, url);
				// sending a copy of the recently parsed requestToken
				RequestToken requestTokenCopy = lastRequestToken.clone();
				
				dispatchEvent(new AuthorizationEvent(AuthorizationEvent.AUTHORIZATION_LOGIN_SUCCESS,requestTokenCopy, null));
				
				String authorizeUrl = OAUTH_REQUEST_ACCESS();
				view.postUrl(authorizeUrl, accessRequestBody(lastRequestToken));
			}
			else if(url.indexOf("access_token=")>-1&&url.indexOf("expires_in=")>-1&&url.indexOf("refresh_token=")>-1){
				/* got the access_token from the server, dispatching an event with access_token
				 * 
				 * */
				lastAccessToken = TokenUtils.parseUrlToAcessToken(url, lastRequestToken);
				AccessToken accesstokenClone = lastAccessToken.clone();
				dispatchEvent(new AuthorizationEvent(AuthorizationEvent.AUTHORIZATION_COMPLETED,null, accesstokenClone));
				view.loadUrl(url);
			}else{
				view.loadUrl(url);
			}

			return true;
		}
	};

	
	/**
	 * This method needs a valid Access token for it to work the way it is expected to.
	 * This methods checks if the supplied AccessToken's validity. If true, 
	 * then sets it as the lastAccessToken and then returns the lastAccessToken
	 * else an Attempt is made to see if a "refresh" can make the token valid, if refresh succeeds then
	 * lastAccessToken is set to this newly created token and returns this newly created AccessToken
	 * 
	 * 
	 * @param token
	 * @return
	 * @throws InvalidLicenseException
	 * @throws GeneralException
	 * @throws IOException
	 */
	public AccessToken login(AccessToken token) throws InvalidLicenseException, GeneralException, IOException{
		/* Checking the license validity before proceeding any further 
		 * 
		 * */
		if(!License.getInstance().isLicenseValid()){
			throw new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home");
		}
		
		if(token.isAccessTokenValid())
				lastAccessToken = token;
		else{
			lastAccessToken = TokenUtils.refreshAccessToken(token);
		}
		
		return lastAccessToken;
	}
	
	/**Gets default workouts</br></br>
	 * 
	 * @param context :: application context for calling resources
	 * @return
	 */

	public List<WorkoutPreset> getDefaultWorkouts(Context context) throws InvalidLicenseException{
		if(!License.getInstance().isLicenseValid()){
			throw new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home");
		}
		List<WorkoutPreset> workoutlist = new ArrayList<WorkoutPreset>();
		ArrayList<JSONObject> deviceWorkoutpreset =  WorkoutHelper.getInstance(context).getDefaultLibraryWorkouts(-1);
		int len = deviceWorkoutpreset.size();
		for(int ctr=0;ctr<len;ctr++){
			JSONObject workoutpreset = deviceWorkoutpreset.get(ctr);
			workoutlist.add(new WorkoutPreset(workoutpreset));
		}
		return workoutlist;
	}

	/**Gets the User Workout created by the user
	 * 
	 * Note This method requires a valid accessToken</br></br> Please use the <code>login(AccessToken)</code> or call <code>login(Context webview webViewClient)</code> before calling this method.</br>
	 * @throws GeneralException 
	 * @throws InvalidCredentialException 
	 * @throws IOException 
	 * @throws InvalidLicenseException 
	 */
	public List<WorkoutPreset> getUserWorkout() throws IOException, InvalidLicenseException, InvalidCredentialException, GeneralException{
		
		if(!License.getInstance().isLicenseValid()){
			throw new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home");
		}
		
		if(lastAccessToken==null){
			throw new InvalidCredentialException("The Access token is not set. please set the it through login(Accesstoken) or calling the login() to get another token");
		}
		
		List<WorkoutPreset> userpresets =  new ArrayList<WorkoutPreset>();
		
		JSONObject query=  new JSONObject();
		try {
			
			query.put("equipmentIds", "1,2,3,4,5,6,7,8,9,10,11,12,13,14");
			query.put("start", "0");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpResponse response = makeRequest("GET",API_WORKOUT_PRESETS(),query, lastAccessToken, "application/json");

		/* validation checkpoints to ensure it is safe to proceed from this point
		 * 
		 * if the response returned is null indicative of a non-working internet connection
		 * then throw an IOException</br>
		 * 
		 * if the status is 401 the token was rejected
		 * 
		 * otherwise the "workoutSegments" array of the response is parsed
		 */ 
		
		String respoString = "";
		
		if(response==null){

			throw new IOException("internet is not connected");
		}else if(response.getStatusLine().getStatusCode()==401){
		
			throw new InvalidCredentialException("token rejected");
		
		}else{

			respoString = EntityUtils.toString(response.getEntity());
		}
		
		if(respoString.equals("")||respoString.equals("null")){
			return userpresets;
		}else if(respoString.length()>0){
			try {
				JSONObject jo = new JSONObject(respoString);
				JSONArray workoutSegments = jo.getJSONArray("workoutSegments");
				
				ArrayList<JSONObject> list = WorkoutHelper.getInstance().parseJsonStringToWorkouts(workoutSegments.toString(), -1);
				int len  = list.size();
				for(int ctr=0;ctr<len;ctr++){
					userpresets.add(new WorkoutPreset(list.get(ctr)));
				}
				
			} catch (JSONException e) {
				throw new GeneralException("response malformed");
			}
			return userpresets;
		}else{
			return userpresets;
		}
	}
	
	/**
	 * Posts the workoutresult back to the service provider
	 * 
	 * Note this method requires a valid accessToken</br></br> Please use the <code>login(AccessToken)</code> or call <code>login(Context webview webViewClient)</code> before calling this method.</br>
	 * 
	 * @param pworkoutresult
	 * @throws InvalidLicenseException 
	 * @throws InvalidCredentialException 
	 * @throws InvalidUsageException 
	 * @throws IOException 
	 */
	
	public void postUserWorkout(WorkoutResult pworkoutresult) throws InvalidLicenseException, InvalidCredentialException, InvalidUsageException, IOException{
		
		if(!License.getInstance().isLicenseValid()){
			throw new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home");
		}
		if(lastAccessToken==null){
			throw new InvalidCredentialException("The Access token is not set. please set the it through login(Accesstoken) or calling the login() to get another token");
		}

		String url="";
		JSONObject workoutData =  new JSONObject();
		try {
			workoutData.put("facebookSharing",true);
			JSONObject fbsharemessage = new JSONObject();
			fbsharemessage.put("message","");
			workoutData.put("facebookShareDetail",fbsharemessage);
			// type 0: manual cardio, 1: manual strength, 2: equipment result
			if(pworkoutresult.getType()==WorkoutResult.WOKROUTTYPE_CARDIO){
				url = API_MANUAL_CARDIO();
				workoutData.put("name",pworkoutresult.getWorkoutname());
				workoutData.put("datePerformed", pworkoutresult.getWorkoutdateFormattedYYYYMMDDHHMMSS());
				workoutData.put("time", pworkoutresult.getElapsedTime());
				workoutData.put("distance",pworkoutresult.getDistance());
				workoutData.put("calories", pworkoutresult.getCalories());
				// the profile's unit, or this manager's where no profile was fetched
				workoutData.put("preferredUnit", lastUser != null ? lastUser.getPreferredUnitString() : new Unit(unit.intValue()).toString());
				workoutData.put("resultType","cardio");
				
			}else if(pworkoutresult.getType()==WorkoutResult.WORKOUTTYPE_STRENGTH){
				
				JSONArray reps = pworkoutresult.getStrengthWorkoutInJsonArray();
				if(reps.length()==0){
					throw new InvalidUsageException(InvalidUsageException.MSG_INVALID_STRENGTHWORKOUT_REPS);
				}else{
					url = API_MANUAL_STRENGTH();
					workoutData.put("strengthSets",reps);
					workoutData.put("name",pworkoutresult.getWorkoutname());
					workoutData.put("datePerformed", pworkoutresult.getWorkoutdateFormattedYYYYMMDDHHMMSS());
					workoutData.put("preferredUnit", new Unit(unit.intValue()).toString());
					workoutData.put("resultType","strength");
				}
			}else if(pworkoutresult.getType()==WorkoutResult.WORKOUTTYPE_LIFEFITNESS){
				workoutData.put("resultXML",ByteArrayHelper.encodeBase64String(pworkoutresult.getEquipmentResultxml()));
				url = API_RESULT_LIFEFITNESS();
			}
		} catch (JSONException e) {
			throw new InvalidUsageException(e.getMessage());
		}
		
		HttpResponse response=null;
		int statusCode=0;
		String responseString="";
		try {
			response = makeRequest("POST",url,workoutData, lastAccessToken, "application/json");
			if(response==null){
				throw new IOException("internet is not connected");
			}else{
				statusCode = response.getStatusLine().getStatusCode();
				responseString = EntityUtils.toString(response.getEntity());
				if(statusCode==500){
					throw new InvalidUsageException(responseString);
				}else if(statusCode==401){
					throw new InvalidCredentialException("token Rejected");
				}
			}
		} catch (IOException e) {
			throw e;
		}
		
	}
	
	/**
	 * Clears out the Singleton instance of the AccessToken and the UserProfile
	 */
	public void logout(){
		lastAccessToken = null;
		lastUser = null;
	}

	
	
	/**
	 * Note This method requires a valid accessToken</br></br> Please use the <code>login(AccessToken)</code> or call <code>login(Context webview webViewClient)</code> before calling this method.</br>
	 * @throws GeneralException 
	 * @throws IOException 
	 * @throws InvalidCredentialException 
	 * @throws InvalidLicenseException */
	
	public Progress getProgressSummary() throws InvalidLicenseException, InvalidCredentialException, IOException, GeneralException{
		if(!License.getInstance().isLicenseValid()){
			throw new InvalidLicenseException("Invalid developer license. Please contact https://support.example/web/guest/home");
		}
		if(lastAccessToken==null){
			throw new InvalidCredentialException("The Access token is not set. please set the it through login(Accesstoken) or calling the login() to get another token");
		}
		Progress progress = null;
		/*
		 * get the raw offset of the default timezone and format it
		 * as "GMT<hour>" or "GMT<hour>:<minute>"
		 */
		  TimeZone tz = TimeZone.getDefault();
		  int rawOffset =tz.getRawOffset(); 
		  int hour = rawOffset / (1000 * 60 * 60);
		  int minute = Math.abs(rawOffset / (1000 * 60)) % 60;
		  String gmtTime ="";
		  if(minute!=0){
		    gmtTime = "GMT"+hour+":"+minute;
		  }else{
		    gmtTime = "GMT"+hour;
		  }
		
		JSONObject data =  new JSONObject();
		try {
			
			
			data.put("timezone", gmtTime);
			data.put("unit", new Unit(unit.intValue()).toString());
		} catch (JSONException e) {}

		HttpResponse response = makeRequest("GET", API_PROGRESS(), data, lastAccessToken, "application/json");
		if(response!=null){
			if(response.getStatusLine().getStatusCode()==401){
				throw new InvalidCredentialException("token rejected");
			}else{
				String respoString = "";
				try{
					respoString = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
				} catch (IOException e) {
					throw e;
				}
				try {
					progress = new Progress(new JSONObject(respoString));
				} catch (JSONException e) {
					throw new GeneralException("");
				}
			}
		}else{
			throw new IOException("Internet is not connected");
		}
		
		return progress;
	}
	
	
	
	
	/**
	 * Combines two separated workout lists into a single workout list
	 * 
	 * @param presetListone
	 * @param presetListtwo
	 * @return
	 */
	public ArrayList<WorkoutPreset> combineArrayList(
			ArrayList<WorkoutPreset> presetListone,
			ArrayList<WorkoutPreset> presetListtwo) {
		ArrayList<WorkoutPreset> newlist =  new ArrayList<WorkoutPreset>();
		newlist.addAll(presetListone);
		newlist.addAll(presetListtwo);
		return newlist;
	}

	/**Returns the User Profile </br></br>
	 * 
	 * Note This method requires a valid accessToken</br></br> Please use the <code>login(AccessToken)</code> or call <code>login(Context webview webViewClient)</code> before calling this method.</br>
	 * 
	 * 
	 * @return</br>
	 * @see User
	 * @throws InvalidCredentialException
	 * @throws IOException
	 * @throws GeneralException
	 */
	public User getUserProfile() throws InvalidCredentialException, IOException, GeneralException{
		if(lastAccessToken==null){
			throw new InvalidCredentialException("The Access token is not set. please set the it through login(Accesstoken) or calling the login() to get another token");
		}
		String respString = "";
		HttpResponse response = makeRequest("GET", OAUTH_VALIDATE(), null, lastAccessToken, "application/json");
		if(response!=null){
			if(response.getStatusLine().getStatusCode()==401){
				throw new InvalidCredentialException("Token Rejected");
			}else{

				try{
					respString = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
				} catch (IOException e) {
					throw e;
				}
				User user =  new User();
				try {
					user.initByJSON(new JSONObject(respString));
				} catch (JSONException e) {
					throw new GeneralException("");
				}
				lastUser= user;
				return lastUser;

			}
		}else{
			throw new IOException("Internet is not Connected");
		}
		
	}
	
	
	/**
	 * Returns the lastknown unit of VTManager</br></br>
	 * 
	 * @see Unit
	 * @return
	 */
	public Integer getUnit() {
		return unit;
	}
	
	/**
	 * Sets the unit of VTManager</br></br>
	 ** 
	 * @see Unit
	 * @param unit
	 */
	public void setUnit(Integer unit) {
		this.unit = unit;
	}
	

	
}
