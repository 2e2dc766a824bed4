/*
 * Turns the announce reply text into plain Java values: the check interval, a string map of
 * settings, the popup as a nested list, and each image's params list by name. CheckThread parses
 * each freshly fetched reply with it. AnnounceView parses the stored copy again to find the
 * banner's params.
 */
package net.dalrezo.android.game.announce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The server's announce reply, a JSON object:
 * <pre>
 * {"interval": "3600",                      seconds to the next check (a day when absent)
 *  "settings": {"key": "value", ...},
 *  "popup": ["popup", "mask", "id", "expiry", "title", "message", [["label", "url"], ...]],
 *  "images": {"banner": ["image", "path/on/server.png", "banner", "1a"], ...}}
 * </pre>
 * Arrays become lists of strings and lists, as ListUtil reads them; an image's params 2 and 3 are
 * its name and hex revision.
 */
public class AnnounceBundle {

	public double interval;

	public HashMap settings = new HashMap();

	public List popup;

	/** Image name to its params list. */
	public HashMap images = new HashMap();

	public static AnnounceBundle parse(String json) throws JSONException {
		JSONObject reply = new JSONObject(json);
		AnnounceBundle bundle = new AnnounceBundle();
		// A missing interval becomes 86400, so the next check falls a day after the last one.
		bundle.interval = reply.optDouble("interval", 86400.0);
		JSONObject settings = reply.optJSONObject("settings");
		// An absent settings object yields an empty iterator, which leaves the map empty instead
		// of failing.
		for (Iterator i = settings != null ? settings.keys() : new ArrayList().iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			bundle.settings.put(key, settings.getString(key));
		}
		JSONArray popup = reply.optJSONArray("popup");
		if (popup != null) {
			bundle.popup = toList(popup);
		}
		JSONObject images = reply.optJSONObject("images");
		// Absent images work the same way: the map stays empty.
		for (Iterator i = images != null ? images.keys() : new ArrayList().iterator(); i.hasNext(); ) {
			String name = (String) i.next();
			bundle.images.put(name, toList(images.getJSONArray(name)));
		}
		return bundle;
	}

	/**
	 * Nested arrays recurse, and every other item is stored as its String.valueOf text, so a
	 * number 7 becomes "7" and a nested object becomes its JSON text.
	 */
	private static ArrayList toList(JSONArray array) throws JSONException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.length(); ++i) {
			Object item = array.get(i);
			list.add(item instanceof JSONArray ? toList((JSONArray) item) : String.valueOf(item));
		}
		return list;
	}
}
