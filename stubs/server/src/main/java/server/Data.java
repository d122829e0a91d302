/*
 * Stands in for the service-centre server's catalogue and picture store: reads the plain data file
 * catalogue.json, draws each picture that it names as a plain PNG (one solid shape), keeps the
 * pictures the app uploads (Base64 in the order forms) in memory and serves both by URL.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class Data {

	static JSONObject sCatalogue;
	private static final Map<String, byte[]> sImages = new HashMap<>();
	private static final Map<String, byte[]> sUploads = new HashMap<>();
	private static int sNextUpload = 1;

	static void load() throws Exception {
		try (InputStream in = Data.class.getResourceAsStream("/catalogue.json")) {
			sCatalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject images = sCatalogue.getJSONObject("images");
		for (String name : images.keySet()) {
			JSONArray spec = images.getJSONArray(name);
			sImages.put(name, png(Integer.parseInt(spec.getString(0), 16), spec.getInt(1), spec.getInt(2)));
		}
		Main.route("img", req -> picture(sImages.get(req.mSub)));
		Main.route("upload", req -> picture(sUploads.get(req.mSub)));
	}

	static JSONArray list(String key) {
		return sCatalogue.getJSONArray(key);
	}

	/** The entries of a catalogue list as objects. */
	static List<JSONObject> objects(String key) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray array = list(key);
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	/** The entry of a catalogue list whose field equals value, or null. */
	static JSONObject find(String key, String field, String value) {
		for (JSONObject o : objects(key)) {
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static String imageUrl(String name) {
		return Main.sBase + "img/" + name;
	}

	/**
	 * Stores the pictures of a form ("JPG,<base64>" each; "JPG," alone when the app could not read the
	 * picture) and returns their paths under the base, e.g. "upload/3.png".
	 */
	static List<String> savePictures(JSONArray icons) {
		List<String> paths = new ArrayList<>();
		if (icons == null) {
			return paths;
		}
		for (int i = 0; i < icons.length(); i++) {
			String text = icons.optString(i);
			String base64 = text.substring(text.indexOf(',') + 1).replaceAll("\\s", "");
			if (base64.isEmpty()) {
				continue;
			}
			byte[] bytes;
			try {
				bytes = Base64.getDecoder().decode(base64);
			} catch (IllegalArgumentException e) {
				continue;
			}
			String name = (sNextUpload++) + (isJpeg(bytes) ? ".jpg" : ".png");
			sUploads.put(name, bytes);
			paths.add("upload/" + name);
		}
		return paths;
	}

	private static boolean isJpeg(byte[] bytes) {
		return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
	}

	private static Object picture(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return new Main.Body(isJpeg(bytes) ? "image/jpeg" : "image/png", bytes);
	}

	/** A plain picture: one rounded block of the colour on a light ground. */
	private static byte[] png(int rgb, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF5F5F5));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(rgb));
		int pad = Math.min(width, height) / 10;
		g.fillRoundRect(pad, pad, width - 2 * pad, height - 2 * pad, pad * 2, pad * 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
