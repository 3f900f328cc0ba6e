package com.pd.jlm.album;

import com.google.gson.JsonObject;
import com.pd.jlm.AppHost;

import java.io.IOException;

/** Another user's phone: logs in to the server stand-in and sends it requests as the app's GETs do. */
final class OtherPhone {

	final String phone;
	private final String userId;
	private final String authorCode;

	OtherPhone(String phone) throws IOException {
		this.phone = phone;
		JsonObject login = new JsonObject();
		login.addProperty("nns_user", phone);
		// The password goes out empty.
		login.addProperty("nns_pwd", "");
		JsonObject answer = AppHost.serverCall(45, login);
		userId = answer.get("user_id").getAsString();
		authorCode = answer.get("author_code").getAsString();
	}

	/** Asks the owner of another phone to join this user's family (method 5). */
	void invite(String invitee) throws IOException {
		JsonObject data = new JsonObject();
		data.addProperty("nns_user_id", userId);
		data.addProperty("nns_author_code", authorCode);
		data.addProperty("nns_phone", invitee);
		JsonObject answer = AppHost.serverCall(5, data);
		// Any status other than "111" counts as a refusal, and the whole answer goes into the
		// exception message.
		if (!"111".equals(answer.get("status").getAsString())) {
			throw new IOException("invite refused: " + answer);
		}
	}
}
