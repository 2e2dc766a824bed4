/*
 * Builds a cache key from a parameter list: the name at index 2, a dot, then the index-3 hex
 * revision padded to eight digits, so "1a" gives name.0000001a.
 */
package net.dalrezo.android.game.announce;

import java.util.List;

public class AnnounceKey {
	public String name;
	public long revision;
	public String key;

	public AnnounceKey(List params) {
		name = ListUtil.getString(params, 2);
		String rp = ListUtil.getString(params, 3);
		revision = Long.parseLong(rp, 16);
		key = name + "." + String.format("%08x", revision);
	}

}
