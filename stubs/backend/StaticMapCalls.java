/**
 * The replacement backend's static map images (part of the small working replacement in
 * BackendServer), in the shape of the Google Static Maps call the store page makes: a PNG of
 * "size" (WxH) around "center" at "zoom" in Web-Mercator pixels, with the store locations in view
 * as grey dots and each "markers" point as a red dot. There are no map tiles.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Request;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StaticMapCalls {

	static void register() {
		BackendServer.register("/maps/api/staticmap", StaticMapCalls::staticMap);
	}

	/** World pixel coordinates of a point at the zoom. */
	static double[] world(double lat, double lng, int zoom) {
		double size = 256.0 * (1 << zoom), rad = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return new double[] { (lng + 180) / 360 * size, (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * size };
	}

	static double[] point(String latLng) throws Fail {
		String[] at = latLng.replace("+", " ").trim().split("\\s*,\\s*");
		try {
			return new double[] { Double.parseDouble(at[0]), Double.parseDouble(at[1]) };
		} catch (RuntimeException e) {
			throw new Fail("Bad point: " + latLng);
		}
	}

	static Object staticMap(Request r) throws Exception {
		double[] center = point(r.require("center"));
		int zoom = Math.max(1, Math.min(21, r.getInt("zoom", 12)));
		String[] size = r.require("size").split("x");
		int w = Math.max(1, Math.min(1024, Integer.parseInt(size[0].trim())));
		int h = Math.max(1, Math.min(1024, Integer.parseInt(size[1].trim())));
		double[] c = world(center[0], center[1], zoom);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE8E4D8));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x9E9E9E));
		for (JSONObject location : BackendServer.store().table("locations")) {
			dot(g, world(location.optDouble("lat"), location.optDouble("lng"), zoom), c, w, h, 3);
		}
		g.setColor(new Color(0xD32F2F));
		if (r.get("markers").length() > 0) {
			// Only one bare lat,lng marker is read; Google Static Maps also takes marker styles,
			// addresses and several "|"-separated points, which fail here.
			double[] marker = point(r.get("markers"));
			dot(g, world(marker[0], marker[1], zoom), c, w, h, 6);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static void dot(Graphics2D g, double[] p, double[] c, int w, int h, int radius) {
		int x = (int) Math.round(p[0] - c[0] + w / 2.0), y = (int) Math.round(p[1] - c[1] + h / 2.0);
		g.fillOval(x - radius, y - radius, 2 * radius, 2 * radius);
	}
}
