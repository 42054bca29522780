/*
 * Stand-in for the studio's sign-in service (not rebuilt): the user-center paths with logic.
 * Accounts come from stubs/server/usercenter/accounts.json; register adds one in memory, login hands out a
 * token, and user info is read and changed by token. A wrong password, an unknown token, a taken
 * account or an empty field answers a non-200 status.
 */
package host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterRoutes {

	static final String ROOT = "/Rest/UserCenterApiV1/";

	private static JSONObject accounts;
	private static final Map<String, String> tokens = new HashMap<String, String>();

	/** Reloads the accounts and routes the sign-in paths; StandInServer.start() calls it. */
	public static synchronized void register() throws Exception {
		accounts = new JSONObject(new String(Files.readAllBytes(new File(StandInServer.DIR, "usercenter/accounts.json").toPath()), StandardCharsets.UTF_8));
		tokens.clear();
		StandInServer.route(ROOT + "login", (method, p) -> login(p));
		StandInServer.route(ROOT + "register", (method, p) -> register(p));
		StandInServer.route(ROOT + "get_user_info", (method, p) -> userInfo(p));
		StandInServer.route(ROOT + "update_user_info", (method, p) -> updateUserInfo(p));
	}

	private static synchronized StandInServer.Answer login(Map<String, String> p) throws Exception {
		JSONObject account = accounts.optJSONObject(String.valueOf(p.get("account")));
		if (account == null || !account.getString("password").equals(p.get("password"))) {
			return error(401, "wrong account or password");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, p.get("account"));
		JSONObject data = info(account);
		data.put("auth_info", new JSONObject().put("auth_token", token));
		return ok(data);
	}

	private static synchronized StandInServer.Answer register(Map<String, String> p) throws Exception {
		String name = p.get("account");
		String password = p.get("password");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return error(400, "account and password are needed");
		}
		if (accounts.has(name)) {
			return error(409, "account taken");
		}
		accounts.put(name, new JSONObject().put("password", password).put("account_type", p.get("account_type"))
				.put("user_info", new JSONObject().put("nickname", name)).put("baby_info", new JSONArray())
				.put("credit_info", new JSONObject().put("points", 0)));
		return login(p);
	}

	private static synchronized StandInServer.Answer userInfo(Map<String, String> p) throws Exception {
		String name = tokens.get(p.get("auth_token"));
		return name == null ? error(401, "not signed in") : ok(info(accounts.getJSONObject(name)));
	}

	/** Takes user_info and baby_info as JSON text and changes the fields they hold. */
	private static synchronized StandInServer.Answer updateUserInfo(Map<String, String> p) throws Exception {
		String name = tokens.get(p.get("auth_token"));
		if (name == null) {
			return error(401, "not signed in");
		}
		JSONObject account = accounts.getJSONObject(name);
		if (p.containsKey("user_info")) {
			merge(new JSONObject(p.get("user_info")), account.getJSONObject("user_info"));
		}
		if (p.containsKey("baby_info")) {
			JSONArray babies = account.getJSONArray("baby_info");
			if (babies.length() == 0) {
				babies.put(new JSONObject());
			}
			merge(new JSONObject(p.get("baby_info")), babies.getJSONObject(0));
		}
		return ok(info(account));
	}

	private static void merge(JSONObject from, JSONObject into) throws Exception {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String key = it.next();
			into.put(key, from.get(key));
		}
	}

	private static JSONObject info(JSONObject account) throws Exception {
		return new JSONObject().put("user_info", account.getJSONObject("user_info"))
				.put("baby_info", account.getJSONArray("baby_info")).put("credit_info", account.getJSONObject("credit_info"));
	}

	private static StandInServer.Answer ok(JSONObject data) throws Exception {
		return new StandInServer.Answer(200, new JSONObject().put("status", 200).put("data", data).toString());
	}

	private static StandInServer.Answer error(int status, String message) throws Exception {
		return new StandInServer.Answer(status, new JSONObject().put("status", status).put("message", message).toString());
	}
}
