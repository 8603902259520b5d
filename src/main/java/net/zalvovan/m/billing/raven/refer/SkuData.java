/*
 * Holds the four fields of a catalogue query and serializes them as one JSON object under their
 * own names.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalogue query: the store, the game and the kind of products.
 */
public class SkuData {
	private final String storeCd;
	private final String gameCode;
	private final String kindType;
	private final String source;

	public SkuData(String storeCd, String gameCode, String kindType, String source) {
		this.storeCd = storeCd;
		this.gameCode = gameCode;
		this.kindType = kindType;
		this.source = source;
	}

	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			// A null field is dropped from the object, since putting null removes the key; the
			// method returns null only if a put fails.
			json.put("storeCd", storeCd);
			json.put("gameCode", gameCode);
			json.put("kindType", kindType);
			json.put("source", source);
		} catch (JSONException e) {
			return null;
		}
		return json.toString();
	}
}
