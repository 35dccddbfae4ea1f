// Stand-in for the upload ends of the older share services (Tumblr's e-mail/password API, me2day, Cyworld):
// accounts, log-in, and the pictures posted to them, stored by the server.
package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Request;

/**
 * Paths under the base URL. One account per service: {@link #EMAIL}/{@link #PASSWORD} (Tumblr, and the me2day
 * user id is {@link #ME2DAY_USER}). Posts are listed with the others at GET /share/posts ({@link ShareEndpoints}).
 * <ul>
 * <li>Tumblr: /tumblr/api/authenticate (email, password) answers XML or 403; /tumblr/api/write (email, password,
 * type=photo, caption, tags, data file) stores the post and answers 201 with its id.</li>
 * <li>me2day: /me2day/api/get_auth_url answers {"url": login page}; the login form posts to /me2day/login, which
 * redirects to the app's callback with result, user_id and user_key, or shows the form again with a message;
 * /me2day/api/create_post (user_id, user_key, post_body, tags, attachment file) stores the post.</li>
 * <li>Cyworld: OAuth 1.0a at /cyworld/oauth/request_token, /cyworld/oauth/authorize (form),
 * /cyworld/oauth/access_token; then the folder list, the photo upload (answers its URL) and the photo item,
 * each checking the access token in the signed Authorization header.</li>
 * </ul>
 */
public class OldShareEndpoints implements LocalServer.Endpoints {
	public static final String EMAIL = "tester@example.com";
	public static final String PASSWORD = "secret";
	public static final String ME2DAY_USER = "tester";
	public static final String ME2DAY_CALLBACK = "http://app.example/callback/me2day";

	private final Map<String, String> me2dayKeys = new LinkedHashMap<String, String>();
	private final ShareEndpoints.OAuthSteps cyOAuth = new ShareEndpoints.OAuthSteps();
	private final Map<String, String> cyPhotos = new LinkedHashMap<String, String>();

	@Override
	public void register(LocalServer server) {
		server.handle("/tumblr/api/authenticate", this::tumblrAuthenticate);
		server.handle("/tumblr/api/write", this::tumblrWrite);
		server.handle("/me2day/api/get_auth_url", req -> Reply.json(200, Map.of("url", req.server.baseUrl() + "/me2day/login")));
		server.handle("/me2day/login", this::me2dayLogin);
		server.handle("/me2day/api/create_post", this::me2dayPost);
		cyOAuth.register(server, "/cyworld");
		server.handle("/cyworld/OApi/RestApi/CY/200110/xml_RetrieveFolderList/v1", this::cyFolders);
		server.handle("/cyworld/OApi/CyPhotoRestApi/V1", this::cyUpload);
		server.handle("/cyworld/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1", this::cyRegister);
	}

	private static Map<String, Object> store(Request req, String service, String text, byte[] image) throws IOException {
		return req.server.store().addPost(service, text, req.param("tags", ""), image);
	}

	private static boolean tumblrAccount(Request req) {
		return EMAIL.equals(req.param("email", "")) && PASSWORD.equals(req.param("password", ""));
	}

	private Reply tumblrAuthenticate(Request req) {
		if (!tumblrAccount(req)) {
			return Reply.text(403, "Invalid credentials.");
		}
		return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tumblr version=\"1.0\"><user email=\""
				+ EMAIL + "\"/><tumblelog name=\"tester\" title=\"Tester\"/></tumblr>").getBytes(StandardCharsets.UTF_8));
	}

	private Reply tumblrWrite(Request req) throws IOException {
		if (!tumblrAccount(req)) {
			return Reply.text(403, "Invalid credentials.");
		}
		byte[] data = req.files.get("data");
		if (!"photo".equals(req.param("type", "")) || data == null || data.length == 0) {
			return Reply.text(400, "Requires a photo.");
		}
		return Reply.text(201, String.valueOf(store(req, "tumblr", req.param("caption", ""), data).get("id")));
	}

	private static String html(String body) {
		return "<html><body>" + body + "</body></html>";
	}

	private static String me2dayForm(String message) {
		return html((message == null ? "" : "<p id=\"message\">" + message + "</p>")
				+ "<form method=\"post\" action=\"/me2day/login\"><input name=\"user_id\"/><input name=\"password\" type=\"password\"/>"
				+ "<input type=\"submit\" value=\"Log in\"/></form>");
	}

	private Reply me2dayLogin(Request req) {
		if (!"POST".equals(req.method)) {
			return new Reply(200, "text/html; charset=utf-8", me2dayForm(null).getBytes(StandardCharsets.UTF_8));
		}
		String user = req.param("user_id", "");
		if (user.isEmpty() || req.param("password", "").isEmpty()) {
			return new Reply(200, "text/html; charset=utf-8", me2dayForm("Enter the id and the password.").getBytes(StandardCharsets.UTF_8));
		}
		if (!ME2DAY_USER.equals(user) || !PASSWORD.equals(req.param("password", ""))) {
			return new Reply(200, "text/html; charset=utf-8", me2dayForm("Wrong id or password.").getBytes(StandardCharsets.UTF_8));
		}
		String key = UUID.randomUUID().toString();
		synchronized (this) {
			me2dayKeys.put(key, user);
		}
		return Reply.redirect(ME2DAY_CALLBACK + "?result=true&user_id=" + user + "&user_key=" + key);
	}

	private Reply me2dayPost(Request req) throws IOException {
		String user;
		synchronized (this) {
			user = me2dayKeys.get(req.param("user_key", ""));
		}
		if (user == null || !user.equals(req.param("user_id", ""))) {
			return Reply.json(401, Map.of("error", "not logged in"));
		}
		byte[] data = req.files.get("attachment");
		if (data == null || data.length == 0 || req.param("post_body", "").trim().isEmpty()) {
			return Reply.json(400, Map.of("error", "needs a text and a picture"));
		}
		return Reply.json(200, store(req, "me2day", req.param("post_body", ""), data));
	}

	private boolean cyAuthorized(Request req) {
		// This uses its own OAuthSteps, so only tokens handed out under /cyworld pass. The
		// signature in the header is never verified, unlike an OAuth 1.0a provider, which rejects
		// a request whose signature does not match.
		return cyOAuth.authorized(req);
	}

	private static Reply xml(String body) {
		return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + body + "</result>").getBytes(StandardCharsets.UTF_8));
	}

	private Reply cyFolders(Request req) {
		if (!cyAuthorized(req)) {
			return Reply.text(400, "bad oauth key");
		}
		return xml("<folder><folderNo>1</folderNo><folderName>Everyday</folderName><openType>open</openType></folder>"
				+ "<folder><folderNo>2</folderNo><folderName>Travel</folderName><openType>friends</openType></folder>");
	}

	private Reply cyUpload(Request req) throws IOException {
		if (!cyAuthorized(req)) {
			return Reply.text(400, "bad oauth key");
		}
		byte[] data = req.files.get("file");
		if (data == null || data.length == 0) {
			return Reply.text(500, "no file");
		}
		String name = "cyworld_upload_" + UUID.randomUUID() + ".jpg";
		String url = req.server.store().putImage(name, data);
		synchronized (this) {
			cyPhotos.put(url, name);
		}
		return xml("<photoUrl>" + url + "</photoUrl>");
	}

	private Reply cyRegister(Request req) throws IOException {
		if (!cyAuthorized(req)) {
			return Reply.text(400, "bad oauth key");
		}
		String name;
		synchronized (this) {
			name = cyPhotos.get(req.param("photoUrls", ""));
		}
		if (name == null || req.param("folderNo", "").isEmpty()) {
			return Reply.text(500, "unknown photo");
		}
		Map<String, Object> post = store(req, "cyworld", req.param("title", ""), req.server.store().image(name));
		post.put("folderNo", req.param("folderNo", ""));
		return xml("<itemNo>" + post.get("id") + "</itemNo>");
	}
}
