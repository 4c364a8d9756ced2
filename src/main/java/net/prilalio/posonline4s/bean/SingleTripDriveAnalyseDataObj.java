/*
 * Holds the parsed result of one trip's driving analysis: a string result code and reason, the
 * object id, overall grade fields, and typed lists of measurements and grade strings. It has no
 * parsing or checks of its own. Every field is public and is also reachable through a getter and
 * setter, so code can use either route to the same state.
 */
package net.prilalio.posonline4s.bean;

import java.util.ArrayList;

public class SingleTripDriveAnalyseDataObj {
	/**
	 * Kept as a String, so callers compare it as text, and an unset code reads as empty rather
	 * than zero.
	 */
	public String resultcode="";
	public String reason="";
	public String objectid="";
	
	public String Main_Grade="";
	public String Ranking="";
	public String StarLevel="";
	public String Comment="";
	
	/**
	 * Every list starts empty and non-null; nothing here ties their lengths together, so check
	 * each size before indexing across lists.
	 */
	public ArrayList<Double> AvgOil=new ArrayList<Double>();
	public ArrayList<Double> AvgSpeed=new ArrayList<Double>();
	public ArrayList<Integer> OverSpeed=new ArrayList<Integer>();
	public ArrayList<Integer> Accelerate=new ArrayList<Integer>();
	public ArrayList<Integer> Decelerate=new ArrayList<Integer>();
	public ArrayList<Integer> StopAccOn=new ArrayList<Integer>();
	
	public ArrayList<String> Envi_Grade=new ArrayList<String>();
	public ArrayList<String> Safe_Grade=new ArrayList<String>();
	public ArrayList<String> Econ_Grade=new ArrayList<String>();
	
	/**
	 * Leaves every field at its declared default.
	 */
	public SingleTripDriveAnalyseDataObj() {
		
	}
	public String getResultcode() {
		return resultcode;
	}
	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
	
	public String getMain_Grade() {
		return Main_Grade;
	}
	public void setMain_Grade(String main_Grade) {
		Main_Grade = main_Grade;
	}
	public String getRanking() {
		return Ranking;
	}
	public void setRanking(String ranking) {
		Ranking = ranking;
	}
	public String getStarLevel() {
		return StarLevel;
	}
	public void setStarLevel(String starLevel) {
		StarLevel = starLevel;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	/**
	 * Returns the live list, not a copy, so adding to it changes this object.
	 */
	public ArrayList<Double> getAvgOil() {
		return AvgOil;
	}
	/**
	 * Stores the caller's reference, so passing null makes later getter calls return null.
	 */
	public void setAvgOil(ArrayList<Double> avgOil) {
		AvgOil = avgOil;
	}
	public ArrayList<Double> getAvgSpeed() {
		return AvgSpeed;
	}
	public void setAvgSpeed(ArrayList<Double> avgSpeed) {
		AvgSpeed = avgSpeed;
	}
	public ArrayList<Integer> getOverSpeed() {
		return OverSpeed;
	}
	public void setOverSpeed(ArrayList<Integer> overSpeed) {
		OverSpeed = overSpeed;
	}
	public ArrayList<Integer> getAccelerate() {
		return Accelerate;
	}
	public void setAccelerate(ArrayList<Integer> accelerate) {
		Accelerate = accelerate;
	}
	public ArrayList<Integer> getDecelerate() {
		return Decelerate;
	}
	public void setDecelerate(ArrayList<Integer> decelerate) {
		Decelerate = decelerate;
	}
	public ArrayList<Integer> getStopAccOn() {
		return StopAccOn;
	}
	public void setStopAccOn(ArrayList<Integer> stopAccOn) {
		StopAccOn = stopAccOn;
	}
	public ArrayList<String> getEnvi_Grade() {
		return Envi_Grade;
	}
	public void setEnvi_Grade(ArrayList<String> envi_Grade) {
		Envi_Grade = envi_Grade;
	}
	public ArrayList<String> getSafe_Grade() {
		return Safe_Grade;
	}
	public void setSafe_Grade(ArrayList<String> safe_Grade) {
		Safe_Grade = safe_Grade;
	}
	public ArrayList<String> getEcon_Grade() {
		return Econ_Grade;
	}
	public void setEcon_Grade(ArrayList<String> econ_Grade) {
		Econ_Grade = econ_Grade;
	}
	
}
