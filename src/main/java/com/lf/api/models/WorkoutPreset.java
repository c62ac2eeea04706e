/*
 * Holds one workout preset read from a JSON object: its id, name, equipment, unit, time, level,
 * goal, the device types it supports, a file name and the preset XML text. The JSON constructor
 * fills the fields through initByJsonObject, which sets only the keys that are present.
 * isDeviceCompatible then checks a device id against the parsed device type list. A parse error is
 * logged and swallowed, so a preset can come back partly filled.
 */
package com.lf.api.models;

import com.lf.api.controller.usb.LogWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutPreset {
    
    private int _workoutId;
    private String _workoutName;
    private String _equipment;
    private int _unit;
    private double _time;
    private double _level;
    private int _goal;
    private int[] _deviceType;
    private String _fileName;
    private String _presetXMLString;
    
    /**
     * An exception from parsing ends the fill at the failing key, adds a line through the
     * LogWriter instance and prints the stack trace; the object is still built.
     */
    public WorkoutPreset(JSONObject jsonObject){
        try {
            initByJsonObject(jsonObject);
        } catch(Exception _e){
        	LogWriter.getInstance(null).addToLog("error json parse");
        	_e.printStackTrace();
        }
    }
    
    public WorkoutPreset(){
    	
    }
    
    /**
     * Keys are read in a fixed order, and each field is set only when its key exists; a value of
     * the wrong type throws JSONException, which skips all later keys.
     */
    private void initByJsonObject(JSONObject jsonObject) throws JSONException {
    	
    	if(jsonObject.has("workoutId"))
        setWorkoutId(jsonObject.getInt("workoutId"));
        
    	
    	if(jsonObject.has("workoutName"))
        setWorkoutName(jsonObject.getString("workoutName"));
        
        
    	if(jsonObject.has("equipment"))
        setEquipment(jsonObject.getString("equipment"));
        
    	// Unit is stored as 1 when the text is "I" and 0 for anything else.
    	if(jsonObject.has("unit"))
        setUnit(jsonObject.getString("unit").equals("I") ? 1 : 0);
        
    	if(jsonObject.has("time"))
        setTime(jsonObject.getDouble("time"));
        
    	
    	if(jsonObject.has("level"))
        setLevel(jsonObject.getDouble("level"));
        
    	
    	if(jsonObject.has("goal"))
        setGoal(jsonObject.getInt("goal"));
        
    	// The device list has its own catch, so a bad deviceType leaves _deviceType as it was
    	// (null for a new preset) while filename and presetFile are still read.
    	try {
	    	if(jsonObject.has("deviceType")){
	    	JSONArray deviceTypes = jsonObject.getJSONArray("deviceType");
	    	int len = deviceTypes != null ? deviceTypes.length() : 0;
	    	int deviceids[] = new int[len];
	    	// An entry that isn't an int throws before setDeviceType runs, so the partly filled
	    	// array is discarded.
	    	for(int ctr = 0; ctr < len; ctr++ ){
	    		deviceids[ctr] = deviceTypes.getInt(ctr);
	    	}
		     setDeviceType(deviceids);
	    	}
    	} catch(Exception _e){}
	     
    	if(jsonObject.has("filename"))
        setFileName(jsonObject.getString("filename"));
        
        
    	if(jsonObject.has("presetFile"))
        setPresetXMLString(jsonObject.getString("presetFile"));
        
        
    }
    
    public int getWorkoutID() {
        return _workoutId;
    }
    public void setWorkoutId(int _workoutId) {
        this._workoutId = _workoutId;
    }
    public String getWorkoutName() {
        return _workoutName;
    }
    public void setWorkoutName(String _workoutName) {
        this._workoutName = _workoutName;
    }
    public String getEquipment() {
        return _equipment;
    }
    public void setEquipment(String _equipment) {
        this._equipment = _equipment;
    }
    public int getUnit() {
        return _unit;
    }
    public void setUnit(int _unit) {
        this._unit = _unit;
    }
    public double getTime() {
        return _time;
    }
    public void setTime(double _time) {
        this._time = _time;
    }
    public double getLevel() {
        return _level;
    }
    public void setLevel(double _level) {
        this._level = _level;
    }
    public int getGoal() {
        return _goal;
    }
    public void setGoal(int _goal) {
        this._goal = _goal;
    }
    public int[] getDeviceType() {
        return _deviceType;
    }
    public void setDeviceType(int[] _deviceType) {
        this._deviceType = _deviceType;
    }
    
    public String getFileName() {
        return _fileName;
    }
    
    public void setFileName(String _filename){
        this._fileName = _filename;
    }
    
    public String getPresetXMLString(){
        return this._presetXMLString;
    }
    
    public void setPresetXMLString(String _presetXMLStr){
        this._presetXMLString = _presetXMLStr;
    }
    
    @Override
    public String toString() {
    
        return "_workoutId" + _workoutId + "\n" +
               "_workoutName" + _workoutName + "\n" + 
               "_equipment" + _equipment + "\n"+
               "_unit" + _unit + "\n" +
               "_time" + _time + "\n" +
               "_level" + _level + "\n" +
               "_level" + _goal + "\n" +
               "_fileName" + _fileName + "\n";
                       
    }
    
    /**
     * False when no device types were parsed or the list is empty; otherwise a linear scan returns
     * true on the first equal id, so {3, 7} checked with 7 gives true.
     */
    public boolean isDeviceCompatible(int deviceid){
    	
    	if(_deviceType == null || _deviceType.length == 0){
    		return false;
    	} 
    	
    	for(int ctr = 0; ctr < _deviceType.length; ctr++){
    		if(deviceid == _deviceType[ctr]){
    			return true;
    		}
    	}
    	
    	
    	return false;
    }
    
    
}
