/**
 * The replacement backend's in-memory data (part of the small working replacement in
 * BackendServer): named tables of JSON records, each with an int "id", plus the served images by
 * path. It starts from stubs/backend/seed.json, read from the classpath (backend/seed.json) or
 * from that file path. Tables that the seed does not hold start empty.
 */
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	private static final String SEED = "backend/seed.json";

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();

	static Store fromSeed() {
		try {
			Store store = new Store();
			JSONObject seed = new JSONObject(new String(BackendServer.readAll(open(SEED)), StandardCharsets.UTF_8));
			for (Iterator<String> names = seed.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					if (name.equals("images")) {
						String path = rows.getString(i);
						store.images.put(path, BackendServer.readAll(open("backend" + path)));
					} else {
						store.table(name).add(rows.getJSONObject(i));
					}
				}
			}
			return store;
		} catch (Exception e) {
			throw new IllegalStateException("backend seed could not be read", e);
		}
	}

	private static InputStream open(String name) throws Exception {
		InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
		return in != null ? in : new FileInputStream(new File("stubs", name));
	}

	/** The table of that name, made empty on first use. */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The record with that id, or null. */
	public JSONObject find(String table, int id) {
		for (JSONObject row : table(table)) {
			if (row.optInt("id") == id) {
				return row;
			}
		}
		return null;
	}

	/** The first record whose field equals the value (ignoring case), or null. */
	public JSONObject findBy(String table, String field, String value) {
		for (JSONObject row : table(table)) {
			if (row.optString(field).equalsIgnoreCase(value)) {
				return row;
			}
		}
		return null;
	}

	/** Gives the record the next free id, adds it and returns it. */
	public JSONObject insert(String table, JSONObject row) throws Exception {
		int id = 0;
		for (JSONObject r : table(table)) {
			id = Math.max(id, r.optInt("id"));
		}
		row.put("id", id + 1);
		table(table).add(row);
		return row;
	}

	/** Great-circle (haversine) distance in km. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
