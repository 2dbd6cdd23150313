/*
 * Plain holder for one sound effect: a file name shared by its WAV asset and its image, a title,
 * details, a category code, a sound id and a duration, each with a getter and setter. The TYPE_
 * constants are the category codes, and playEffect compares an effect's category with TYPE_SINGLE
 * to decide whether it plays once or loops.
 */
package com.lanbedex.activities;

public class SoundEffect {
	public static int TYPE_LOCATION=1;
	public static int TYPE_NOISE=2;
	public static int TYPE_FUN=3;
	public static int TYPE_ATMOSPHERE=4;
	public static int TYPE_SINGLE=5;
	
	protected String _fileName="";
	protected String _title="";
	protected String _details="";
	/**
	 * 0 matches none of the TYPE_ codes, so an effect built with the empty constructor loops in
	 * playEffect.
	 */
	protected int _category=0;
	protected int _soundID=0;
	protected int _duration=0;

	public SoundEffect() {
		
	}
	public SoundEffect(String filename, String title, String details, int category) {
		this._fileName=filename;
		this._title=title;
		this._details=details;
		this._category=category;
	}
	//////// getters
	
	
	
	public String getFilename() {
		return _fileName;
	}
	public String getTitle() {
		return _title;
	}
	public String getDetails() {
		return _details;
	}
	public int getCategory() {
		return _category;
	}
	public int getSoundID() {
		return _soundID;
	}
	public int getDuration() {
		return _duration;
	}
	///////// setters
	public void setFilename(String filename) {
		this._fileName = filename;
	}
	public void setTitle(String _title) {
		this._title = _title;
	}
	public void setDetails(String _details) {
		this._details = _details;
	}
	public void setCategory(int _category) {
		this._category = _category;
	}
	public void setSoundID(int _soundID) {
		this._soundID = _soundID;
	}
	public void setDuration(int _duration) {
		this._duration = _duration;
	}


}
