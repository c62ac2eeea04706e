/*
 * Holds one user profile as plain fields with getters and setters, filled either one setter at a
 * time or in bulk by initByJSON from a profile JSON object. initByJSON turns the text codes in the
 * JSON into the int codes kept in the fields: "m" and "f" for gender, "M" and "I" for units, each
 * stored as 0 or 1. The same 0 and 1 values back both gender and units, so GENDER_MALE and
 * GENDER_FEMALE also serve as the imperial and metric codes. getPreferredUnitString and
 * getHeightinFeet derive values from the stored fields.
 */
package com.lf.api.models;

import android.util.Log;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class User {

	/**
	 * Int codes stored in _gender; initByJSON and getPreferredUnitString also use them as unit
	 * codes, 0 for imperial and 1 for metric.
	 */
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	
	/**
	 * Key names that initByJSON looks up in the profile JSON.
	 */
	public static final String JSON_NICKNAME = "nickName";
	public static final String JSON_USERID = "userId"; 
	public static final String JSON_EMAIL = "emailAddress"; 
	public static final String JSON_FIRSTNAME  = "firstName";
	public static final String JSON_LASTNAME  = "lastName";
	public static final String JSON_AGE = "age";
	public static final String JSON_GENDER = "gender";
	public static final String JSON_PREFERRED_UNIT = "preferredUnit";
	public static final String JSON_HEIGHT = "height";
	public static final String JSON_HEIGHT_UNIT = "heightUnit";
	public static final String JSON_WEIGHT = "weight";
	public static final String JSON_WEIGHT_UNIT = "weightUnit";
	/**
	 * Text unit codes in the JSON; initByJSON maps "M" to 1 and every other value to 0.
	 */
	public static final String JSON_UNIT_METRIC = "M";
	public static final String JSON_UNIT_IMPERIAL = "I";
	/**
	 * Text gender codes in the JSON; initByJSON compares only against "m", so any other value
	 * becomes GENDER_FEMALE.
	 */
	public static final String JSON_GENDER_MALE = "m";
	public static final String JSON_GENDER_FEMALE = "f";
	public static final String JSON_LOCATION_ID = "locationId";
	public static final String JSON_RECEIVE_MESSAGES = "receiveMessages";
	
	public static final String JSON_EMAIL_NOTIFICATION = "emailNotificationAgreement";
	public static final String JSON_PASSWORD = "password";
	public static final String JSON_PREFERRED_LANGUAGE = "preferredLanguageCode";
	
	public static final String JSON_SHARE_PROFILE = "shareProfile";
	public static final String JSON_SHARE_PROGRAM = "shareProgram";
	public static final String JSON_SHARE_PROGRESS = "shareProgress";
	public static final String JSON_TERMS_POLICY = "termsAndPolicyAgreement";
	public static final String JSON_FACEBOOK_SHARING = "hasFbSharing";
	
	/**
	 * Multi-line summary of the name, email, weight, unit and gender fields; id, password, age,
	 * height and the flags are left out.
	 */
	public String toString(){
		return "Nickname:" + _username +
				"\nemail:"+_email +
				"\nweight:"+_weight +
				"\nfirName:"+_firstname +
				"\nlastName:" + _lastname +
				"\nWeightUnit:" + _weightUnits +
				"\nheightUnits:"+ _heightUnits +
				"\nGender:"+ _gender;
	}
	
	private int _id;
	private String _username;
	private String _email;
	private String _password;
	private int _age;
	private int _locationId;
	private String _firstname;
	private String _lastname;
	private int _gender;
	private double _height;
	private int _heightUnits; //0 = imperia. 1 = metric
	private double _weight;
	private int _weightUnits;  //0 = imperia. 1 = metric
	private int _preferredUnit; //0 = imperial. 1 = metric
	/**
	 * Boxed flags start at false, so their getters return a value before any setter runs; a setter
	 * given null makes them return null.
	 */
	private Boolean _receivemessages = false;
	
	private Boolean _receiveEmailNotification = false;
	private Boolean _fbShareEnabled = false;
	
	/**
	 * Starts empty rather than null; initByJSON replaces it only when the JSON has
	 * preferredLanguageCode.
	 */
	private String _preferredlanguage = "";
	
	public User(){
		
	}
	
	public User(Element docxml){
		initByXml(docxml);
	}
	
	private Boolean _readPolicyTermsAgreement = false;

	public void initByXml(Element docxml){
	}
	
	public int getID() {
		return _id;
	}
	
	public void setID(int _id) {
		this._id = _id;
	}
	
	public String getUsername() {
		return _username;
	}
	
	public void setUsername(String _username) {
		this._username = _username;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public void setEmail(String _email) {
		this._email = _email;
	}
	
	public String getPassword() {
		return _password;
	}
	
	public void setPassword(String _password) {
		this._password = _password;
	}
	
	public int getAge() {
		return _age;
	}
	
	public void setAge(int _age) {
		this._age = _age;
	}
	
	public int getLocationID() {
		return _locationId;
	}
	
	public void setLocationID(int _locationID) {
		this._locationId = _locationID;
	}

	public String getFirstname() {
		return _firstname;
	}

	public void setFirstname(String _firstname) {
		this._firstname = _firstname;
	}

	public String getLastname() {
		return _lastname;
	}

	public void setLastname(String _lastname) {
		this._lastname = _lastname;
	}

	public int getGender() {
		return _gender;
	}

	public void setGender(int _gender) {
		this._gender = _gender;
	}
	
	public String getPreferredlanguage() {
		return _preferredlanguage;
	}

	public void setPreferredlanguage(String preferredLanguage) {
		this._preferredlanguage = preferredLanguage;
	}
	
	public int getPreferredUnit() {
		return _preferredUnit;
	}
	
	/**
	 * Maps the stored unit to its JSON text: 0 (the value of GENDER_MALE) gives "I" and any other
	 * value gives "M", which initByJSON reads back as 1.
	 */
	public String getPreferredUnitString(){
		return getPreferredUnit() == GENDER_MALE? JSON_UNIT_IMPERIAL : JSON_UNIT_METRIC;
	}

	public void setPreferredUnit(int _preferredUnit) {
		this._preferredUnit = _preferredUnit;
	}

	public Boolean getReceivemessages() {
		return _receivemessages;
	}

	public void setReceivemessages(Boolean _receivemessages) {
		this._receivemessages = _receivemessages;
	}

	public Boolean getReceiveEmailNotification() {
		return _receiveEmailNotification;
	}

	public void setReceiveEmailNotification(Boolean _receiveEmailNotification) {
		this._receiveEmailNotification = _receiveEmailNotification;
	}

	public Boolean getFbShareEnabled() {
		return _fbShareEnabled;
	}

	public void setFbShareEnabled(Boolean _fbShareEnabled) {
		this._fbShareEnabled = _fbShareEnabled;
	}

	public Boolean getReadPolicyTermsAgreement() {
		return _readPolicyTermsAgreement;
	}

	public void setReadPolicyTermsAgreement(Boolean _readPolicyTermsAgreement) {
		this._readPolicyTermsAgreement = _readPolicyTermsAgreement;
	}

	public int getWeightUnits() {
		return _weightUnits;
	}

	public void setWeightUnits(int _weightUnits) {
		this._weightUnits = _weightUnits;
	}

	public double getWeight() {
		return _weight;
	}

	public void setWeight(double _weight) {
		this._weight = _weight;
	}

	public double getHeight() {
		return _height;
	}

	public void setHeight(double _height) {
		this._height = _height;
	}

	public int getHeightUnits() {
		return _heightUnits;
	}

	public void setHeightUnits(int _heightUnits) {
		this._heightUnits = _heightUnits;
	}
	
	/**
	 * Treats _height as a count of inches and splits it into {feet, inches}. The cast applies
	 * before the division, so 70.5 gives (int)70.5 / 12 = 5 feet and (int)(70.5 - 60) = 10 inches,
	 * returning {5, 10}; any fraction is dropped.
	 */
	public int[] getHeightinFeet(){
		int feet = (int) _height / 12;
		int inches = (int)(_height - (feet * 12));
		int[] feetAndInches = {feet, inches};
		return feetAndInches;
	}

	/**
	 * Copies each key present in profile into its field through the setter and leaves fields whose
	 * key is absent unchanged, so it can update an already filled User.
	 */
	public void initByJSON(JSONObject profile) {
		// Logs the raw JSON at error level for any non-null profile.
		if(profile != null){
		Log.e("profileJson",  profile.toString());
		}
		
		// Any exception, such as a value of the wrong type or a null profile, stops parsing at
		// that key; fields set from earlier keys keep their new values and the caller sees no
		// error.
		try {
			
			
			if(profile.has(JSON_AGE))
			setAge(profile.getInt(JSON_AGE));

			if(profile.has(JSON_EMAIL))
			setEmail(profile.getString(JSON_EMAIL));
			
			// True only when the stored value equals the String "true"; any other stored value
			// sets false.
			if(profile.has(JSON_FACEBOOK_SHARING))
			setFbShareEnabled(profile.get(JSON_FACEBOOK_SHARING).equals("true"));
			
			if(profile.has(JSON_FIRSTNAME))
			setFirstname(profile.getString(JSON_FIRSTNAME));
			
			if(profile.has(JSON_GENDER))
			setGender(profile.get(JSON_GENDER).equals(JSON_GENDER_MALE) ? GENDER_MALE : GENDER_FEMALE);
			
			if(profile.has(JSON_HEIGHT))
			setHeight(profile.getDouble(JSON_HEIGHT));
			
			// Unit codes reuse the gender constants: "M" stores 1 (GENDER_FEMALE, metric per the
			// field comment) and any other value stores 0 (imperial). The preferred unit and
			// weight unit below follow the same rule.
			if(profile.has(JSON_HEIGHT_UNIT))
			setHeightUnits(profile.get(JSON_HEIGHT_UNIT).equals(JSON_UNIT_METRIC) ? User.GENDER_FEMALE : User.GENDER_MALE );
			
			if(profile.has(JSON_LASTNAME))
			setLastname(profile.getString(JSON_LASTNAME));
			
			if(profile.has(JSON_LOCATION_ID))
			setLocationID(profile.getInt(JSON_LOCATION_ID));
			
			if(profile.has(JSON_NICKNAME))
			setUsername(profile.getString(JSON_NICKNAME));
			
			if(profile.has(JSON_PREFERRED_LANGUAGE))
			setPreferredlanguage(profile.getString(JSON_PREFERRED_LANGUAGE));
			
			if(profile.has(JSON_PREFERRED_UNIT))
			setPreferredUnit(profile.get(JSON_PREFERRED_UNIT).equals(JSON_UNIT_METRIC)?GENDER_FEMALE: GENDER_MALE);
		
			if(profile.has(JSON_USERID))
			setID(profile.getInt(JSON_USERID));
			
			if(profile.has(JSON_WEIGHT))
			setWeight(profile.getDouble(JSON_WEIGHT));
			
			if(profile.has(JSON_WEIGHT_UNIT))
			setWeightUnits(profile.get(JSON_WEIGHT_UNIT).equals(JSON_UNIT_METRIC) ? GENDER_FEMALE : GENDER_MALE);
			
			
		
		} catch(Exception _e){
		}
	}

	
	
}
