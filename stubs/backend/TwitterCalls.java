/**
 * Part of the small working replacement backend (BackendServer): the four Twitter calls that
 * twitter4j 3.0.5 makes (OAuth 1.0a request token and access token, users/show and
 * friendships/create), plus the sign-in page that authorizes a request token. twitter4j is pointed
 * here by the twitter4j.* system properties that BackendServer sets. Signatures are not checked;
 * each call's OAuth token must be one issued (table twitterTokens). Accounts and their latest
 * status are in table twitterUsers, follows in twitterFriendships. A refused call answers HTTP
 * 500, which twitter4j reports as a TwitterException.
 */
package backend;

import static backend.BackendServer.store;

import backend.BackendServer.Fail;
import backend.BackendServer.Request;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class TwitterCalls {
	private static final SecureRandom random = new SecureRandom();

	static void register() {
		BackendServer.register("/twitter/oauth/request_token", TwitterCalls::requestToken);
		BackendServer.register("/twitter/oauth/authenticate", TwitterCalls::authenticate);
		BackendServer.register("/twitter/oauth/access_token", TwitterCalls::accessToken);
		BackendServer.register("/twitter/1.1/users/show.json", TwitterCalls::showUser);
		BackendServer.register("/twitter/1.1/friendships/create.json", TwitterCalls::createFriendship);
	}

	static Object requestToken(Request r) throws Exception {
		JSONObject token = issue("request").put("callback", r.get("oauth_callback"));
		return "oauth_token=" + token.getString("token") + "&oauth_token_secret=" + token.getString("secret")
				+ "&oauth_callback_confirmed=true";
	}

	/** The account's sign-in: with screen_name and password it authorizes the request token and
	 * answers the callback URL that the browser is sent to. */
	static Object authenticate(Request r) throws Exception {
		JSONObject token = store().findBy("twitterTokens", "token", r.require("oauth_token"));
		if (token == null || !token.getString("type").equals("request")) {
			throw new Fail("This request token is invalid or has expired");
		}
		if (r.get("screen_name").length() == 0) {
			return "Sign in to Twitter to let DealChaat use your account: send screen_name and password"
					+ " with oauth_token=" + token.getString("token");
		}
		JSONObject user = store().findBy("twitterUsers", "screen_name", r.get("screen_name"));
		if (user == null || !user.getString("password").equals(r.get("password"))) {
			throw new Fail("Wrong screen name or password");
		}
		token.put("userId", user.getInt("id")).put("verifier", newSecret());
		return token.getString("callback") + "?oauth_token=" + token.getString("token") + "&oauth_verifier="
				+ token.getString("verifier");
	}

	static Object accessToken(Request r) throws Exception {
		JSONObject request = token(r, "request");
		if (!request.has("verifier") || !request.getString("verifier").equals(r.get("oauth_verifier"))) {
			throw new SecurityException("Invalid oauth_verifier");
		}
		store().table("twitterTokens").remove(request);
		JSONObject token = issue("access").put("userId", request.getInt("userId"));
		JSONObject user = store().find("twitterUsers", request.getInt("userId"));
		return "oauth_token=" + token.getString("token") + "&oauth_token_secret=" + token.getString("secret")
				+ "&user_id=" + user.getInt("id") + "&screen_name=" + user.getString("screen_name");
	}

	static Object showUser(Request r) throws Exception {
		token(r, "access");
		JSONObject user = r.get("user_id").length() > 0 ? store().find("twitterUsers", r.getInt("user_id", -1))
				: store().findBy("twitterUsers", "screen_name", r.get("screen_name"));
		return userJson(found(user)).toString();
	}

	static Object createFriendship(Request r) throws Exception {
		JSONObject access = token(r, "access");
		JSONObject friend = found(store().findBy("twitterUsers", "screen_name", r.require("screen_name")));
		int userId = access.getInt("userId");
		boolean following = false;
		for (JSONObject f : store().table("twitterFriendships")) {
			following |= f.getInt("userId") == userId && f.getInt("friendId") == friend.getInt("id");
		}
		if (!following) {
			store().insert("twitterFriendships", new JSONObject().put("userId", userId).put("friendId", friend.getInt("id")));
		}
		return userJson(friend).toString();
	}

	private static JSONObject found(JSONObject user) {
		if (user == null) {
			// Twitter answers an unknown user with HTTP 404; this stub throws instead.
			throw new IllegalArgumentException("Sorry, that page does not exist");
		}
		return user;
	}

	private static JSONObject userJson(JSONObject user) throws Exception {
		int followers = 0, friends = 0;
		for (JSONObject f : store().table("twitterFriendships")) {
			followers += f.getInt("friendId") == user.getInt("id") ? 1 : 0;
			friends += f.getInt("userId") == user.getInt("id") ? 1 : 0;
		}
		// Twitter's user object carries many more fields than these few.
		JSONObject json = new JSONObject().put("id", user.getInt("id")).put("id_str", String.valueOf(user.getInt("id")))
				.put("name", user.getString("name")).put("screen_name", user.getString("screen_name"))
				.put("followers_count", followers).put("friends_count", friends);
		if (user.has("statusText")) {
			json.put("status", new JSONObject().put("id", user.getLong("statusId")).put("text", user.getString("statusText")));
		}
		return json;
	}

	private static JSONObject issue(String type) throws Exception {
		return store().insert("twitterTokens", new JSONObject().put("type", type).put("token", newSecret())
				.put("secret", newSecret()));
	}

	/** The token of the call's OAuth header, of that type. */
	private static JSONObject token(Request r, String type) throws Exception {
		JSONObject token = store().findBy("twitterTokens", "token", oauthParams(r).get("oauth_token"));
		if (token == null || !token.getString("type").equals(type)) {
			throw new SecurityException("Invalid or expired token");
		}
		return token;
	}

	/** The fields of the Authorization: OAuth k="v", ... header. */
	private static Map<String, String> oauthParams(Request r) {
		Map<String, String> params = new TreeMap<String, String>();
		String header = r.authorization == null ? "" : r.authorization.replaceFirst("^OAuth\\s*", "");
		for (String part : header.split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(part.substring(0, eq).trim(), URLDecoder.decode(part.substring(eq + 1).trim()
						.replaceAll("^\"|\"$", ""), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String newSecret() {
		return new java.math.BigInteger(160, random).toString(36);
	}
}
