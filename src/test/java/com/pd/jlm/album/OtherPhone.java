package com.pd.jlm.album;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.HostServer;

/** Another user's phone: logs in to the server stand-in and sends it requests as the app's GETs do. */
final class OtherPhone {

	final String phone;
	private final String userId;
	private final String authorCode;

	OtherPhone(String phone) throws IOException {
		this.phone = phone;
		JsonObject login = new JsonObject();
		login.addProperty("nns_user", phone);
		login.addProperty("nns_pwd", "");
		JsonObject answer = get(45, login);
		userId = answer.get("user_id").getAsString();
		authorCode = answer.get("author_code").getAsString();
	}

	/** Asks the owner of another phone to join this user's family (method 5). */
	void invite(String invitee) throws IOException {
		JsonObject data = new JsonObject();
		data.addProperty("nns_user_id", userId);
		data.addProperty("nns_author_code", authorCode);
		data.addProperty("nns_phone", invitee);
		JsonObject answer = get(5, data);
		if (!"111".equals(answer.get("status").getAsString())) {
			throw new IOException("invite refused: " + answer);
		}
	}

	private static JsonObject get(int method, JsonObject data) throws IOException {
		data.addProperty("nns_method", method);
		URL url = new URL("http://127.0.0.1:" + HostServer.PORT + "/interface?method=" + method + "&data="
				+ URLEncoder.encode(data.toString(), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			c.disconnect();
		}
	}
}
