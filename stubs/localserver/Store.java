// Stand-in for the app's own server: the server's store (filters, images, notices, app version).
package localserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * What the server holds. Filters are JSON objects in the keys the app parses; keys starting with "_"
 * stay on the server. Images are files in a fresh folder, served under /images/.
 */
public class Store {
	public static final String ID = "Id";
	public static final String TITLE = "Title";
	public static final String SIGNATURE = "Signature";
	public static final String DOWNLOADS = "DownloadCount";
	public static final String DATE = "RegDate";
	public static final String ORIGIN_URL = "OriginImageURL";
	public static final String FILTER_URL = "FilterImageURL";
	public static final String FEATURED = "_featured";

	private final LocalServer server;
	private final File imageDir;
	private final List<Map<String, Object>> filters = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> popups = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	private Map<String, Object> notice;
	private String appVersion = "0";
	private int updateForce = 2;
	// the app counts server ids of 1000 and above as market filters
	private int nextId = 1001;

	@SuppressWarnings("unchecked")
	Store(LocalServer server, File data) throws IOException {
		this.server = server;
		imageDir = Files.createTempDirectory("localserver").toFile();
		imageDir.deleteOnExit();
		if (!data.isFile()) {
			return;
		}
		Map<String, Object> seed = LocalServer.JSON.readValue(data, Map.class);
		Map<String, Object> app = (Map<String, Object>) seed.get("app");
		if (app != null) {
			setAppVersion(String.valueOf(app.get("version")), ((Number) app.get("is_update_force")).intValue());
		}
		notice = (Map<String, Object>) seed.get("notice");
		for (Map<String, Object> f : (List<Map<String, Object>>) seed.get("filters")) {
			int id = ((Number) f.get(ID)).intValue();
			nextId = Math.max(nextId, id + 1);
			f.put(ORIGIN_URL, putImage(id + "_ori.jpg", solidJpeg((String) f.remove("_before"))));
			f.put(FILTER_URL, putImage(id + "_filter.jpg", solidJpeg((String) f.remove("_after"))));
			filters.add(f);
		}
		for (Map<String, Object> p : (List<Map<String, Object>>) seed.get("popups")) {
			String url = putImage("popup_" + p.get("uid") + ".jpg", solidJpeg((String) p.remove("_image")));
			Map<String, Object> images = new LinkedHashMap<String, Object>();
			for (String language : new String[] { "kr", "en", "jp" }) {
				images.put(language, url);
			}
			p.put("images", images);
			popups.add(p);
		}
	}

	public synchronized void setAppVersion(String version, int isUpdateForce) {
		appVersion = version;
		updateForce = isUpdateForce;
	}

	public synchronized String appVersion() {
		return appVersion;
	}

	public synchronized int updateForce() {
		return updateForce;
	}

	public synchronized Map<String, Object> notice() {
		return notice;
	}

	public synchronized List<Map<String, Object>> popups() {
		return new ArrayList<Map<String, Object>>(popups);
	}

	/** A copy of every filter, in stored order. */
	public synchronized List<Map<String, Object>> filters() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : filters) {
			list.add(new LinkedHashMap<String, Object>(f));
		}
		return list;
	}

	public synchronized Map<String, Object> filter(int id) {
		for (Map<String, Object> f : filters) {
			if (((Number) f.get(ID)).intValue() == id) {
				return f;
			}
		}
		return null;
	}

	/** Adds a filter under a new id and today's date; returns the stored copy. */
	public synchronized Map<String, Object> addFilter(Map<String, Object> f) {
		int id = nextId++;
		f.put(ID, id);
		f.put(DOWNLOADS, 0);
		f.put(DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		filters.add(f);
		return new LinkedHashMap<String, Object>(f);
	}

	public synchronized int nextId() {
		return nextId;
	}

	/** Keeps a picture that one of the share services received, with its text and tags. */
	public synchronized Map<String, Object> addPost(String service, String text, String tags, byte[] image) throws IOException {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("id", posts.size() + 1);
		post.put("service", service);
		post.put("text", text);
		post.put("tags", tags);
		post.put("image", putImage(service + "_" + (posts.size() + 1) + ".jpg", image));
		post.put("bytes", image.length);
		posts.add(post);
		return post;
	}

	public synchronized List<Map<String, Object>> posts() {
		return new ArrayList<Map<String, Object>>(posts);
	}

	/** Stores an image file; returns its URL. */
	public String putImage(String name, byte[] data) throws IOException {
		Files.write(new File(imageDir, name).toPath(), data);
		return server.baseUrl() + "/images/" + name;
	}

	/** The stored image, or null. */
	public byte[] image(String name) throws IOException {
		File f = new File(imageDir, name);
		return f.isFile() && f.getParentFile().equals(imageDir) ? Files.readAllBytes(f.toPath()) : null;
	}

	private static byte[] solidJpeg(String colour) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(colour));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
