// Stand-in for the app's own server: the filter market API, the version check, the notices and the
// stored images.
package localserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Request;

/**
 * All POST, relative to the base URL. A failure answers HTTP 400 with {"ErrorCode":n}: 8 duplicate
 * title, 9 duplicate signature, 1 anything else.
 */
public class MarketEndpoints implements LocalServer.Endpoints {

	@Override
	public void register(LocalServer server) {
		server.handle("/magicapi/getfilterlist", this::filterList);
		server.handle("/magicapi/getfiltersearch", this::filterSearch);
		server.handle("/magicapi/newfilter", this::newFilter);
		server.handle("/magicapi/marketdownloadlog", this::downloadLog);
		server.handle("/magicapi/auth", this::auth);
		server.handle("/popup", this::popup);
		server.handle("/images/", this::image);
	}

	private Reply filterList(Request req) throws IOException {
		Store store = req.server.store();
		List<Map<String, Object>> list = store.filters();
		String gubun = req.param("gubun", "");
		if ("featured".equals(gubun)) {
			for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
				if (!Boolean.TRUE.equals(it.next().get(Store.FEATURED))) {
					it.remove();
				}
			}
		} else if ("popular".equals(gubun)) {
			Collections.sort(list, Comparator.comparing((Map<String, Object> f) -> -num(f, Store.DOWNLOADS))
					.thenComparing(f -> num(f, Store.ID)));
		} else if ("new".equals(gubun)) {
			Collections.sort(list, Comparator.comparing((Map<String, Object> f) -> (String) f.get(Store.DATE))
					.thenComparing(f -> num(f, Store.ID)).reversed());
		} else {
			return error(1);
		}
		Map<String, Object> reply = page(req, list);
		if (store.notice() != null) {
			reply.put("NoticeList", store.notice());
		}
		return Reply.json(200, reply);
	}

	private Reply filterSearch(Request req) throws IOException {
		String s = req.param("s", "").toLowerCase(Locale.ROOT);
		List<Map<String, Object>> list = req.server.store().filters();
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			String title = String.valueOf(it.next().get(Store.TITLE)).toLowerCase(Locale.ROOT);
			if (s.isEmpty() || !title.contains(s)) {
				it.remove();
			}
		}
		return Reply.json(200, page(req, list));
	}

	private Reply newFilter(Request req) throws IOException {
		String title = req.param("title", "");
		String signature = req.param("signature", "");
		if (title.isEmpty() || !key(title).equals(req.param("key", "")) || !req.files.containsKey("ori_image")
				|| !req.files.containsKey("filter_image")) {
			return error(1);
		}
		Store store = req.server.store();
		synchronized (store) {
			for (Map<String, Object> f : store.filters()) {
				if (title.equals(f.get(Store.TITLE))) {
					return error(8);
				}
				if (signature.equals(f.get(Store.SIGNATURE))) {
					return error(9);
				}
			}
			int id = store.nextId();
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put(Store.TITLE, title);
			f.put("Description", req.param("description", ""));
			f.put(Store.SIGNATURE, signature);
			try {
				f.put("Filter", LocalServer.JSON.readValue(req.param("filter", "{}"), Map.class));
			} catch (IOException e) {
				f.put("Filter", req.param("filter", ""));
			}
			f.put(Store.ORIGIN_URL, store.putImage(id + "_ori.jpg", req.files.get("ori_image")));
			f.put(Store.FILTER_URL, store.putImage(id + "_filter.jpg", req.files.get("filter_image")));
			f.put("_ud", req.param("ud", ""));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("FilterInfo", visible(store.addFilter(f)));
			return Reply.json(200, reply);
		}
	}

	private Reply downloadLog(Request req) throws IOException {
		int id = req.intParam("market_id", -1);
		Store store = req.server.store();
		synchronized (store) {
			Map<String, Object> f = store.filter(id);
			if (f == null || !key(String.valueOf(id)).equals(req.param("key", ""))) {
				return error(1);
			}
			f.put(Store.DOWNLOADS, num(f, Store.DOWNLOADS) + 1);
		}
		return Reply.json(200, Collections.singletonMap("Result", "ok"));
	}

	private Reply auth(Request req) throws IOException {
		Store store = req.server.store();
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("version", store.appVersion());
		result.put("is_update_force", store.updateForce());
		return Reply.json(200, Collections.singletonMap("Result", result));
	}

	/** The newest notice popup (one object), or {} when there is none. */
	private Reply popup(Request req) throws IOException {
		List<Map<String, Object>> popups = req.server.store().popups();
		return Reply.json(200, popups.isEmpty() ? Collections.emptyMap() : popups.get(popups.size() - 1));
	}

	private Reply image(Request req) throws IOException {
		byte[] data = req.server.store().image(req.path.substring("/images/".length()));
		return data == null ? Reply.text(404, "no image") : new Reply(200, "image/jpeg", data);
	}

	/** count (default 10) filters after the one whose id is startid. */
	private static Map<String, Object> page(Request req, List<Map<String, Object>> list) {
		int count = req.intParam("count", 10);
		int startId = req.intParam("startid", 0);
		int from = 0;
		for (int i = 0; startId != 0 && i < list.size(); i++) {
			if (num(list.get(i), Store.ID) == startId) {
				from = i + 1;
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = from; i < list.size() && out.size() < count; i++) {
			out.add(visible(list.get(i)));
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("FilterList", out);
		return reply;
	}

	private static Map<String, Object> visible(Map<String, Object> f) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(f);
		v.keySet().removeIf(k -> k.startsWith("_"));
		return v;
	}

	private static int num(Map<String, Object> f, String key) {
		Object v = f.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	/** The key the app sends: upper-case MD5 hex of the salt and the value. */
	static String key(String value) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(("SALT_PLACEHOLDER_" + value).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d)).toUpperCase(Locale.ROOT);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply error(int code) throws IOException {
		return Reply.json(400, Collections.singletonMap("ErrorCode", code));
	}
}
