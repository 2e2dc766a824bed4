/*
 * Wraps the "settings" SharedPreferences with an in-memory map that mirrors the stored values plus
 * any unsaved edits, so getters see changes before they are committed. reload() reopens the file
 * and builds a fresh editor and map. The put methods write to both the map and the editor, and
 * save() commits the editor. load() or reload() must run before any put, remove or save, since
 * editor is null until then.
 */
package net.dalrezo.android.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings over SharedPreferences, every value kept as a string. Reads see the edits
 * made since load(); save() writes them.
 */
public class AppSettings {

	private final AppHost host;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	/**
	 * Holds whatever types the file returns; the getters treat anything but a String as absent.
	 */
	private final Map values = new HashMap();

	public AppSettings(AppHost host) {
		this.host = host;
	}

	/**
	 * Opens the settings, runs the host's migration and then its defaults, and saves them.
	 */
	public void load() {
		reload();
		// Migration runs before the defaults so setDefaultString sees the migrated keys and does
		// not overwrite them.
		host.migrateSettings();
		host.setDefaultSettings();
		save();
	}

	public void reload() {
		prefs = host.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		editor = prefs.edit();
		values.clear();
		values.putAll(prefs.getAll());
	}

	public String getString(String key, String defaultValue) {
		Object value = values.get(key);
		// A value stored as another type, such as an Integer, gives defaultValue.
		return value instanceof String ? (String) value : defaultValue;
	}

	/** A missing or non-numeric value gives defaultValue. */
	public int getInt(String key, int defaultValue) {
		try {
			// A missing key passes null, which parseInt rejects with NumberFormatException, so it
			// also lands on defaultValue.
			return Integer.parseInt(getString(key, null));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public double getDouble(String key, double defaultValue) {
		String value = getString(key, null);
		try {
			return value != null ? Double.parseDouble(value) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, null);
		// Any text other than "true" in any letter case reads as false; for example "yes" gives
		// false.
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	public void putString(String key, String value) {
		values.put(key, value);
		// The map and the editor are written together so reads match what save() will commit.
		editor.putString(key, value);
	}

	public void saveString(String key, String value) {
		putString(key, value);
		save();
	}

	public void remove(String key) {
		values.remove(key);
		editor.remove(key);
	}

	/** Sets the value only when the key is absent. */
	public void setDefaultString(String key, String value) {
		if (!values.containsKey(key)) {
			putString(key, value);
		}
	}

	public void setDefaultBoolean(String key, boolean value) {
		setDefaultString(key, Boolean.toString(value));
	}

	/** Edits made here are read after the next save() and load(). */
	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public void save() {
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
}
