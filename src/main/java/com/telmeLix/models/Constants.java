/*
 * Keeps the app's settings in one lazily made instance and in static fields beside it. getInstance
 * stores the new instance before SettingsParser.loadSettings runs, so a getInstance call made
 * during loading returns that same object instead of starting a second load. The toolbar lists,
 * colour strings and parseSuccess are static, so they belong to no instance and outlive it. reload
 * drops the instance, empties the lists and clears parseSuccess, then loads again. Every other
 * method reads or sets one member of the instance.
 */
package com.telmeLix.models;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.telmeLix.parsers.SettingsParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's settings, loaded once from assets/telmeLixSettings.xml by SettingsParser. The icon
 * lists hold (drawable id, click id) pairs for the editor's toolbars.
 */
public class Constants {

	/**
	 * Null until the first getInstance, and again for a moment inside reload.
	 */
	private static Constants instance;

	/**
	 * These lists are static, so a new instance does not empty them; reload clears each one so
	 * entries from an earlier load do not stay beside the new ones.
	 */
	public static ArrayList<Pair<Integer, Integer>> formatResIDs = new ArrayList<Pair<Integer, Integer>>();
	public static ArrayList<Pair<Integer, Integer>> mainResIDs = new ArrayList<Pair<Integer, Integer>>();
	public static ArrayList<Pair<Integer, Integer>> drawResIDs = new ArrayList<Pair<Integer, Integer>>();
	public static ArrayList<Pair<Integer, Integer>> photoResIDs = new ArrayList<Pair<Integer, Integer>>();
	public static ArrayList<Pair<Integer, Integer>> stickersResIDs = new ArrayList<Pair<Integer, Integer>>();

	/** Set when the settings file was read to its end. */
	public static boolean parseSuccess = false;

	// colours, hex without '#'
	public static String fontSelectionSelectedBackgroundColor;
	public static String fontSelectionSelectedColor;
	public static String fontSelectionNotSelectedColor;
	public static String defaultBackgroundColor;
	public static String defaultDrawingColor;
	public static String defaultFontColor;
	public static String defaultFontStrokeColor;
	public static String pipLivePreviewEffectsBgd;

	/**
	 * Instance fields start at zero on each new instance, so after reload they count again from
	 * zero.
	 */
	public int formatCount = 0;
	public int mainCount = 0;
	public int photoCount = 0;

	/**
	 * A HashMap, so getValue returns null for a key never put, and putValue with a key already
	 * present replaces its value.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	private ArrayList<Font> fonts = new ArrayList<Font>();
	private ArrayList<String> colors = new ArrayList<String>();
	private ArrayList<String> aspects = new ArrayList<String>();

	/**
	 * All flags start false on a new instance and stay false until a setter turns them on.
	 */
	private boolean background, frame, photo, stickers, text, draw, singlePhoto, flip, duplicate;
	private boolean freeEdit, blender, mirror, pip, faceSwap, splash, collage, backgroundEraser;
	private int lockedFrames, lockedFramesResizable, lockedPatterns, lockedStickers, dialyUnlock;
	private String selectedFontColor;

	private Constants() {
	}

	/**
	 * Not synchronized, so the one-instance rule holds only when calls come from a single thread.
	 */
	public static Constants getInstance(Context context) {
		if (instance == null) {
			instance = new Constants();
			// Any exception from loading is only logged. The partly filled instance is still kept
			// and returned, and later calls do not retry the load; only reload does.
			try {
				new SettingsParser(context).loadSettings();
			} catch (Exception e) {
				Log.e("Constants", "settings not loaded", e);
			}
		}
		return instance;
	}

	/** Drops the loaded settings and reads the file again, so changes made by a screen are undone. */
	public static void reload(Context context) {
		// The instance and parseSuccess are cleared and the lists emptied before getInstance, so
		// the new load starts from empty state.
		instance = null;
		parseSuccess = false;
		formatResIDs.clear();
		mainResIDs.clear();
		drawResIDs.clear();
		photoResIDs.clear();
		stickersResIDs.clear();
		getInstance(context);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void putValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Returns the list held by the instance, so a caller's changes to it show in every later call
	 * until reload.
	 */
	public ArrayList<Font> getFonts() {
		return fonts;
	}

	public ArrayList<String> getColors() {
		return colors;
	}

	public ArrayList<String> getAspects() {
		return aspects;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public boolean isFrame() {
		return frame;
	}

	public void setFrame(boolean frame) {
		this.frame = frame;
	}

	public boolean isPhoto() {
		return photo;
	}

	public void setPhoto(boolean photo) {
		this.photo = photo;
	}

	public boolean isStickers() {
		return stickers;
	}

	public void setStickers(boolean stickers) {
		this.stickers = stickers;
	}

	public boolean isText() {
		return text;
	}

	public void setText(boolean text) {
		this.text = text;
	}

	public boolean isDraw() {
		return draw;
	}

	public void setDraw(boolean draw) {
		this.draw = draw;
	}

	public boolean isSinglePhoto() {
		return singlePhoto;
	}

	public void setSinglePhoto(boolean singlePhoto) {
		this.singlePhoto = singlePhoto;
	}

	public boolean isFlip() {
		return flip;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

	public boolean isFreeEdit() {
		return freeEdit;
	}

	public void setFreeEdit(boolean freeEdit) {
		this.freeEdit = freeEdit;
	}

	public boolean isBlender() {
		return blender;
	}

	public void setBlender(boolean blender) {
		this.blender = blender;
	}

	public boolean isMirror() {
		return mirror;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public boolean isPip() {
		return pip;
	}

	public void setPip(boolean pip) {
		this.pip = pip;
	}

	public boolean isFaceSwap() {
		return faceSwap;
	}

	public void setFaceSwap(boolean faceSwap) {
		this.faceSwap = faceSwap;
	}

	public boolean isSplash() {
		return splash;
	}

	public void setSplash(boolean splash) {
		this.splash = splash;
	}

	public boolean isCollage() {
		return collage;
	}

	public void setCollage(boolean collage) {
		this.collage = collage;
	}

	public boolean isBackgroundEraser() {
		return backgroundEraser;
	}

	public void setBackgroundEraser(boolean backgroundEraser) {
		this.backgroundEraser = backgroundEraser;
	}

	public void setLockedFrames(int lockedFrames) {
		this.lockedFrames = lockedFrames;
	}

	public void setLockedFramesResizable(int lockedFramesResizable) {
		this.lockedFramesResizable = lockedFramesResizable;
	}

	public void setLockedPatterns(int lockedPatterns) {
		this.lockedPatterns = lockedPatterns;
	}

	public void setLockedStickers(int lockedStickers) {
		this.lockedStickers = lockedStickers;
	}

	public void setDialyUnlock(int dialyUnlock) {
		this.dialyUnlock = dialyUnlock;
	}

	public void setSelectedFontColor(String selectedFontColor) {
		this.selectedFontColor = selectedFontColor;
	}
}
