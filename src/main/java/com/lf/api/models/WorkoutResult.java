/*
 * Holds the results of one workout: summary figures, user profile limits, equipment details and a
 * list of strength sets. Values come either through setters or from an equipment result XML passed
 * to setEquipmentResultxml. That method keeps the raw text and parses the workout-summary,
 * user-profile and device-info elements into fields, replacing the Equipment object.
 * getStrengthWorkoutInJsonArray turns the strength sets into a numbered JSON array, and
 * getWorkoutdateFormattedYYYYMMDDHHMMSS formats the workout date as text with a colon in the zone
 * offset.
 */
package com.lf.api.models;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WorkoutResult {
	
	/**
	 * Workout type codes for the type field, which only the int constructor sets.
	 */
	public static final int WOKROUTTYPE_CARDIO = 0;
	public static final int WORKOUTTYPE_STRENGTH = 1;
	public static final int WORKOUTTYPE_LIFEFITNESS = 2;
	
	public static final String MANUAL_WORKOUT_JSON_WORKOUT_NAME = "name";
	public static final String MANUAL_WORKOUT_JSON_DATE_PERFORMED = "datePerformed";
	public static final String MANUAL_WORKOUT_JSON_FACEBOOK_SHARING = "facebookSharing";
	public static final String MANUAL_WORKOUT_JSON_PREFERRED_UNIT = "preferredUnit";
	public static final String MANUAL_WORKOUT_JSON_CARDIO_TIME = "time";
	public static final String MANUAL_WORKOUT_JSON_CARDIO_DISTANCE = "distance";
	public static final String MANUAL_WORKOUT_JSON_CARDIO_CALORIES = "calories";
	
	/**
	 * Stays null until setWorkoutDate is called; until then the formatted getter returns an empty
	 * string.
	 */
	private Calendar _workoutDate;
	private String workoutname;
	private int workoutID;
	private double initialSpeed;
	private double pace;
	private int unit;
	private double incline;
	private double level;
	private double heartrate;
	private double distanceclimbed;
	private int goal;
	private int speed;
	private double distance;
	private int type;
	private double calories;
	private double _weightsLifted;
	/**
	 * Kept as the raw text of average-pace, not parsed to a number; null when that element is
	 * missing from the parsed XML.
	 */
	private String averagePace;
	
	
	/* advanced parameters */
	private double averageRpm;
	private double averageSpeed;
	private double averageLevel;
	private double height;
	private double elapsedTime;
	private double speedLimit;
	private double levelLimit;
	private Equipment equipment;
	
	
	/**
	 * Strength sets in insertion order; each set's position gives its set number in
	 * getStrengthWorkoutInJsonArray.
	 */
	private ArrayList<WorkoutStrengthSet> strengthReps;
	private String equipmentResult; 
	
	/**
	 * Both constructors create the set list, so the add, remove and JSON methods always have a
	 * list; this one leaves type at 0, WOKROUTTYPE_CARDIO.
	 */
	public WorkoutResult(){
		strengthReps = new ArrayList<WorkoutStrengthSet>();
	}
	
	public WorkoutResult(int ptype){
		type  = ptype;
		strengthReps = new ArrayList<WorkoutStrengthSet>();
	}
	
	public int getType() {
		return type;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	public double getCalories() {
		return calories;
	}
	
	public void setCalories(double calories) {
		this.calories = calories;
	}
	
	public double getWeightsLifted() {
		return _weightsLifted;
	}
	
	public void setWeightsLifted(double weightsLifted) {
		this._weightsLifted = weightsLifted;
	}
	
	public Calendar getWorkoutDate() {
		return _workoutDate;
	}
	
	/**
	 * The pattern gives 19 characters of date and time followed by a five-character offset such as
	 * +0530, 24 characters in all; splitting at 22 turns the ending +0530 into +05:30. The offset
	 * is that of the default time zone, not the Calendar's own zone.
	 */
	public String getWorkoutdateFormattedYYYYMMDDHHMMSS(){
		if(_workoutDate != null){
			SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String newDateStr = postFormater.format(_workoutDate.getTime());
			// turn the zone offset "+hhmm" into "+hh:mm"
			return newDateStr.substring(0, 22) + ":" + newDateStr.substring(22);
		} else {
			return "";
		}
		
	}
	
	public void setWorkoutDate(Calendar workoutDate) {
		this._workoutDate = workoutDate;
	}
	public String getWorkoutname() {
		return workoutname;
	}
	public void setWorkoutname(String workoutname) {
		this.workoutname = workoutname;
	}
	public int getWorkoutID() {
		return workoutID;
	}
	public void setWorkoutID(int workoutID) {
		this.workoutID = workoutID;
	}
	public double getInitialSpeed() {
		return initialSpeed;
	}
	public void setInitialSpeed(double initialSpeed) {
		this.initialSpeed = initialSpeed;
	}
	public double getPace() {
		return pace;
	}
	public void setPace(double pace) {
		this.pace = pace;
	}
	public int getUnit() {
		return unit;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public double getIncline() {
		return incline;
	}
	public void setIncline(double incline) {
		this.incline = incline;
	}
	public double getLevel() {
		return level;
	}
	public void setLevel(double level) {
		this.level = level;
	}
	public double getHeartrate() {
		return heartrate;
	}
	public void setHeartrate(double heartrate) {
		this.heartrate = heartrate;
	}
	public double getDistanceclimbed() {
		return distanceclimbed;
	}
	public void setDistanceclimbed(double distanceclimbed) {
		this.distanceclimbed = distanceclimbed;
	}
	public int getGoal() {
		return goal;
	}
	public void setGoal(int goal) {
		this.goal = goal;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public String getEquipmentResultxml(){
		return equipmentResult;
	}
	
	/**
	 * Stores resultxml as given, then parses it; getBytes encodes the text with the platform
	 * default charset before the parser reads it.
	 */
	public void setEquipmentResultxml(String resultxml){
		equipmentResult= resultxml;
		 // If the factory rejects either feature, entity reference expansion is turned off
		 // instead.
		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		 // keep external entities out of the parsed result
		 try {
			 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 } catch (ParserConfigurationException e) {
			 dbf.setExpandEntityReferences(false);
		 }
			try {

				DocumentBuilder db = dbf.newDocumentBuilder();
				byte[] bytes = resultxml.getBytes();
				InputStream is = new ByteArrayInputStream(bytes);
				Document doc = db.parse(is);
				
				// Only the first element with each section name is read, and getElementsByTagName
				// searches the whole document, so the section can be nested anywhere.
				Element workoutSummary = (Element)doc.getElementsByTagName("workout-summary").item(0);
				
				// Each field is updated only when its child element exists and has a first child;
				// otherwise it keeps its previous value. Only parser and IO errors are caught
				// below, so a missing section element or a non-numeric value throws out of this
				// method, with the fields read so far already set.
				String strCalories = getTextValue(workoutSummary, "calories");
				if(strCalories != null){
					calories = Double.parseDouble(strCalories);
				}
				
				String strDistance = getTextValue(workoutSummary, "distance");
				if(strDistance != null){
					distance = Double.parseDouble(strDistance);
				}
				
				String strDistanceClimbed = getTextValue(workoutSummary, "distance-climbed");
				if(strDistanceClimbed != null){
					distanceclimbed = Double.parseDouble(strDistanceClimbed);
				}
				
				String strAverageSpeed = getTextValue(workoutSummary, "average-speed");
				if(strAverageSpeed != null){
					averageSpeed = Double.parseDouble(strAverageSpeed);
				}
				
				String strAverageLevel = getTextValue(workoutSummary, "average-level");
				if(strAverageLevel != null){
					averageLevel = Double.parseDouble(strAverageLevel);
				}
				
				averagePace = getTextValue(workoutSummary, "average-pace");
				
				String strElapsedTime = getTextValue(workoutSummary, "elapsed-time");
				if(strElapsedTime != null){
					elapsedTime = Double.parseDouble(strElapsedTime);
				}
				
				
				// The units text is parsed as an int into unit, replacing any value set through
				// setUnit.
				Element userprofile = (Element)doc.getElementsByTagName("user-profile").item(0);
				String strUnits = getTextValue(userprofile, "units");
				if(strUnits != null){
					unit = Integer.parseInt(strUnits);
				}
				
				String strHeight = getTextValue(userprofile, "height");
				if(strHeight != null){
					height = Double.parseDouble(strHeight);
				}
				
				String strSpeedLimit = getTextValue(userprofile, "speed-limit");
				if(strSpeedLimit != null){
					speedLimit = Double.parseDouble(strSpeedLimit);
				}
				
				String strLevelLimit = getTextValue(userprofile, "level-limit");
				if(strLevelLimit != null){
					levelLimit = Double.parseDouble(strLevelLimit);
				}
				
				// A new Equipment replaces the old one before device-info is read, so any field
				// whose element is absent keeps the new object's starting value.
				equipment = new Equipment();
				Element device = (Element)doc.getElementsByTagName("device-info").item(0);
				equipment.buildVersion = getTextValue(device, "build-ver");
				String strDeviceType = getTextValue(device, "device-type");
				if(strDeviceType != null){
					equipment.deviceType = Integer.parseInt(strDeviceType);
				}
				
				String strManufactureId = getTextValue(device, "manufacture-id");
				if(strManufactureId != null){
					equipment.manufactureID = Integer.parseInt(strManufactureId);
				}
				equipment.softwareVersion = getTextValue(device, "software-ver");
				equipment.buildVersion = getTextValue(device, "build-ver");
				equipment.osVersion = getTextValue(device, "os-ver");
				equipment.mibVersion = getTextValue(device, "mib-ver");
				equipment.motorControllerVersion = getTextValue(device, "motor-controller-ver");
				

			} catch (ParserConfigurationException e) {
				Log.e("workoutResult", e.toString());
				e.printStackTrace();
			} catch (SAXException e) {
				Log.e("workoutResult", e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("workoutResult", e.toString());
				e.printStackTrace();
			}
		
	}
	
	/**
	 * These methods change strengthReps in place; removal by object uses equals, and removal by
	 * index throws for an index outside the list.
	 */
	public void addWorkoutStrengthSet(WorkoutStrengthSet sets){
		strengthReps.add(sets);
	}
	
	public void removeWorkoutStrengthSet(WorkoutStrengthSet sets){
		strengthReps.remove(sets);
	}
	
	public void removeWorkoutStrengthSetByIndex(int index){
		strengthReps.remove(index);
	}
	
	/**
	 * Builds one object per set, with setNumber as a string counting from 1 (the third set gives
	 * "3") and the reps and weight from the set's getters. A set whose put throws is skipped, but
	 * later sets still take their list position as their number, which leaves a gap.
	 */
	public JSONArray getStrengthWorkoutInJsonArray(){
		int len = strengthReps.size();
		JSONArray jsonArray = new JSONArray();
		for(int ctr = 0; ctr< len; ctr++){
			try{
				WorkoutStrengthSet workoutset = strengthReps.get(ctr);
				JSONObject rep = new JSONObject();
				rep.put("setNumber", ctr+1 + "");
				rep.put("repetitionsCount", workoutset.getReps());
				rep.put("resistanceWeight", workoutset.getWeight());
				jsonArray.put(rep);
			} catch(Exception _e){
				
			}
		}
		
		return jsonArray;
	}
	
	/**
	 * Returns the value of the first child node of the first descendant named tagName, or null
	 * when there is no such element or it has no child. Only that first child is read, so text
	 * split across several nodes is cut short, and an element as first child gives null.
	 */
	private String getTextValue(Element ele, String tagName) {
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0) {
			Element el = (Element)nl.item(0);
			if(el.getFirstChild() != null) {
				textVal = el.getFirstChild().getNodeValue();
			}
		}
 
		return textVal;
	}
	
	

	
	public double getAverageRpm() {
		return averageRpm;
	}

	public void setAverageRpm(double averageRpm) {
		this.averageRpm = averageRpm;
	}
	
	public double getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	
	public double getAverageLevel() {
		return averageLevel;
	}

	public void setAverageLevel(double averageLevel) {
		this.averageLevel = averageLevel;
	}
	
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}
	
	public double getSpeedLimit() {
		return speedLimit;
	}

	public void setSpeedLimit(double speedLimit) {
		this.speedLimit = speedLimit;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}
	public double getLevelLimit() {
		return levelLimit;
	}

	public void setLevelLimit(double levelLimit) {
		this.levelLimit = levelLimit;
	}
	
	public double getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(double elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getAveragePace() {
		return averagePace;
	}

	public void setAveragePace(String averagePace) {
		this.averagePace = averagePace;
	}

	
	
}
