// Stand-in for the log-in and upload ends of the share accounts (Twitter, Tumblr, Flickr over OAuth 1.0a;
// Facebook's Graph log-in page and photo upload): tokens it hands out and the pictures posted, stored by the server.
package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Request;

/**
 * Paths under the base URL; the account is {@link OldShareEndpoints#EMAIL}/{@link OldShareEndpoints#PASSWORD}.
 * Every post that a share service here stored is listed at GET /share/posts as JSON (service, text, tags, image, bytes).
 * <ul>
 * <li>OAuth 1.0a, for each of /twitter, /tumblr and /flickr/services: /oauth/request_token (signed),
 * /oauth/authorize (GET: form; POST email, password: redirect to the callback with oauth_token and oauth_verifier),
 * /oauth/access_token (signed, with the verifier).</li>
 * <li>Twitter: /twitter/1.1/statuses/update_with_media.json (status, media[] file). Tumblr: /tumblr/v2/user/info,
 * /tumblr/v2/blog/{name}/post (type=photo, data file). Flickr: /flickr/services/upload/ (title, photo file).
 * Each checks the access token in the signed Authorization header.</li>
 * <li>Facebook: /facebook/oauth/authorize (GET: form; POST: redirect to redirect_uri#access_token=..), /facebook/me,
 * /facebook/me/albums, POST /facebook/{album or me}/photos (message, one file); access_token in the query.</li>
 * </ul>
 */
public class ShareEndpoints implements LocalServer.Endpoints {
	public static final String BLOG = "tester";

	private final OAuthSteps oauthSteps = new OAuthSteps();

	@Override
	public void register(LocalServer server) {
		server.handle("/share/posts", req -> Reply.json(200, req.server.store().posts()));
		for (String base : new String[] { "/twitter", "/tumblr", "/flickr/services" }) {
			oauthSteps.register(server, base);
		}
		server.handle("/twitter/1.1/statuses/update_with_media.json", req -> upload(req, "twitter", "status", "media[]"));
		server.handle("/tumblr/v2/user/info", this::tumblrUser);
		server.handle("/tumblr/v2/blog/", req -> upload(req, "tumblr", "caption", "data"));
		server.handle("/flickr/services/upload/", req -> upload(req, "flickr", "title", "photo"));
		server.handle("/facebook/oauth/authorize", this::facebookAuthorize);
		server.handle("/facebook/me", req -> facebook(req, Map.of("id", "1", "name", "Tester", "verified", true)));
		server.handle("/facebook/me/albums", req -> facebook(req, Map.of("data", List.of(Map.of("id", "77", "name", "Magic Hour Photos")))));
		server.handle("/facebook/", this::facebookPhoto);
	}

	private static Map<String, Object> store(Request req, String service, String text, byte[] image) throws IOException {
		return req.server.store().addPost(service, text, req.param("tags", ""), image);
	}

	/** oauth_* values of the signed Authorization header (or of the form). */
	static Map<String, String> oauth(Request req) {
		Map<String, String> out = new LinkedHashMap<String, String>(req.params);
		String header = req.headers.get("authorization");
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					out.put(part.substring(0, eq).trim(), java.net.URLDecoder.decode(part.substring(eq + 1).trim().replace("\"", ""), StandardCharsets.UTF_8));
				}
			}
		}
		return out;
	}

	private static boolean account(Request req) {
		return "POST".equals(req.method) && OldShareEndpoints.EMAIL.equals(req.param("email", ""))
				&& OldShareEndpoints.PASSWORD.equals(req.param("password", ""));
	}

	private static Reply form(Request req, String action, String hidden) {
		String message = "POST".equals(req.method) ? "<p id=\"message\">Wrong e-mail or password.</p>" : "";
		return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + message + "<form method=\"post\" action=\"" + action + "\">"
				+ hidden + "<input name=\"email\"/><input name=\"password\" type=\"password\"/><input type=\"submit\"/></form></body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private boolean authorized(Request req) {
		return oauthSteps.authorized(req);
	}

	private Reply upload(Request req, String service, String textField, String fileField) throws IOException {
		if (!authorized(req)) {
			return Reply.json(401, Map.of("error", "not authorized"));
		}
		byte[] data = req.files.get(fileField);
		if (data == null || data.length == 0) {
			return Reply.json(400, Map.of("error", "needs a picture"));
		}
		Map<String, Object> post = store(req, service, req.param(textField, ""), data);
		if ("flickr".equals(service)) {
			return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp stat=\"ok\"><photoid>"
					+ post.get("id") + "</photoid></rsp>").getBytes(StandardCharsets.UTF_8));
		}
		return Reply.json(201, Map.of("id", post.get("id")));
	}

	private Reply tumblrUser(Request req) throws IOException {
		if (!authorized(req)) {
			return Reply.json(401, Map.of("error", "not authorized"));
		}
		return Reply.json(200, Map.of("response", Map.of("user", Map.of("name", BLOG, "blogs", List.of(Map.of("name", BLOG))))));
	}

	private Reply facebookAuthorize(Request req) {
		String redirect = req.param("redirect_uri", "");
		if (!account(req)) {
			return form(req, "/facebook/oauth/authorize", "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect + "\"/>");
		}
		String token = UUID.randomUUID().toString();
		synchronized (oauthSteps) {
			oauthSteps.accessTokens.add(token);
		}
		return Reply.redirect(redirect + "#access_token=" + token + "&expires_in=0");
	}

	private Reply facebook(Request req, Object value) throws IOException {
		synchronized (oauthSteps) {
			if (!oauthSteps.accessTokens.contains(req.param("access_token", ""))) {
				return Reply.json(400, Map.of("error", Map.of("type", "OAuthException", "message", "invalid token")));
			}
		}
		return Reply.json(200, value);
	}

	private Reply facebookPhoto(Request req) throws IOException {
		if (!req.path.endsWith("/photos") || !"POST".equals(req.method)) {
			return Reply.text(404, "no endpoint " + req.path);
		}
		synchronized (oauthSteps) {
			if (!oauthSteps.accessTokens.contains(req.param("access_token", ""))) {
				return Reply.json(400, Map.of("error", Map.of("type", "OAuthException", "message", "invalid token")));
			}
		}
		if (req.files.isEmpty()) {
			return Reply.json(400, Map.of("error", Map.of("message", "needs a picture")));
		}
		return Reply.json(200, Map.of("id", String.valueOf(store(req, "facebook", req.param("message", ""), req.files.values().iterator().next()).get("id"))));
	}

	/** The OAuth 1.0a steps under one base path, with the tokens they hand out. */
	static final class OAuthSteps {
		private final Map<String, String> requestTokens = new LinkedHashMap<String, String>();
		private final Map<String, String> verifiers = new LinkedHashMap<String, String>();
		private final List<String> accessTokens = new ArrayList<String>();

		void register(LocalServer server, String base) {
			server.handle(base + "/oauth/request_token", this::requestToken);
			server.handle(base + "/oauth/authorize", req -> authorize(req, base));
			server.handle(base + "/oauth/access_token", this::accessToken);
		}

		private synchronized Reply requestToken(Request req) {
			Map<String, String> o = oauth(req);
			// Only the presence of oauth_consumer_key and oauth_signature is checked. The
			// signature itself is not verified, unlike an OAuth 1.0a provider.
			if (o.get("oauth_consumer_key") == null || o.get("oauth_signature") == null) {
				return Reply.text(401, "unsigned");
			}
			String token = UUID.randomUUID().toString();
			requestTokens.put(token, o.getOrDefault("oauth_callback", ""));
			return Reply.text(200, "oauth_token=" + token + "&oauth_token_secret=" + token.hashCode() + "&oauth_callback_confirmed=true");
		}

		private Reply authorize(Request req, String base) {
			String token = req.param("oauth_token", "");
			String callback;
			synchronized (this) {
				callback = requestTokens.get(token);
			}
			if (callback == null) {
				return Reply.text(400, "unknown token");
			}
			if (!account(req)) {
				return form(req, base + "/oauth/authorize", "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>");
			}
			String verifier = UUID.randomUUID().toString();
			synchronized (this) {
				verifiers.put(token, verifier);
			}
			return Reply.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
		}

		private synchronized Reply accessToken(Request req) {
			Map<String, String> o = oauth(req);
			String verifier = verifiers.remove(o.getOrDefault("oauth_token", ""));
			if (verifier == null || !verifier.equals(o.get("oauth_verifier"))) {
				return Reply.text(401, "not authorized");
			}
			String token = UUID.randomUUID().toString();
			accessTokens.add(token);
			return Reply.text(200, "oauth_token=" + token + "&oauth_token_secret=" + token.hashCode());
		}

		synchronized boolean authorized(Request req) {
			// One instance serves /twitter, /tumblr and /flickr/services, and the Facebook tokens
			// go into the same list. So any token handed out here passes for every one of these
			// services, unlike the real services, which each accept only their own tokens and also
			// check the signature.
			return accessTokens.contains(oauth(req).get("oauth_token"));
		}
	}
}
