/*
 * Calls VolleyRequests.postRequest directly and checks how replies are parsed into the requested
 * class and how server and network errors are reported. It also checks how the bbgsid session
 * cookie carries a login across later calls and a restart. The post helper idles the main looper
 * until its callback runs.
 */
package com.seldevan.base.server;

import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How replies, errors and the session cookie reach the app's callers. */
public class ServerRulesTest extends AppTestCase {
	/**
	 * The personal-info call needs a session, so without a login it fails with 501.
	 */
	private static final String PROFILE = "mod=member&ac=personal_info&cmdcode=40";

	/** Posts as the API classes do and waits for the callback: {result, error}. */
	private static <T> Object[] post(String ac, Class<T> clazz, String json) {
		// Three slots hold the result, the error, and a flag set when the callback runs; the flag
		// is needed because result and error may both be null.
		final Object[] out = new Object[3];
		VolleyRequests.postRequest(1, ac, clazz, new ServerCallbacks.Callback<T>() {
			@Override
			public void onResult(T result, XltError error) {
				out[0] = result;
				out[1] = error;
				out[2] = Boolean.TRUE;
			}
		}, json);
		waitUntil(() -> out[2] != null);
		return out;
	}

	@Test
	public void replyIsParsedIntoWhatTheCallerAsksFor() throws Exception {
		assertNull(login("13800000001", "123456"));
		String body = "{\"uid\":1001}";
		// The same reply is requested as a bean, an org.json JSONObject, a Gson JsonObject and a
		// plain Object, and each must carry uid 1001 or username 13800000001.
		RspOtherPersonal bean = (RspOtherPersonal) post(PROFILE, RspOtherPersonal.class, body)[0];
		assertEquals(1001, bean.uid);
		assertEquals("13800000001", bean.username);
		assertEquals("13800000001", ((JSONObject) post(PROFILE, JSONObject.class, body)[0]).getString("username"));
		assertEquals(1001, ((JsonObject) post(PROFILE, JsonObject.class, body)[0]).get("uid").getAsLong());
		assertTrue(post(PROFILE, Object.class, body)[0].toString().contains("\"uid\""));
	}

	@Test
	public void errorsCarryTheServersCodeAndOnlyNetworkFailuresRetry() {
		// No login here, so the profile call fails with the server's session error 501, which is
		// not retryable.
		XltError noSession = (XltError) post(PROFILE, JsonObject.class, "{}")[1];
		assertEquals(501, noSession.getCode());
		assertTrue(noSession.isSessionError());
		assertFalse(noSession.isRetryable());

		// A wrong SMS code for the password change yields code 104 with a non-empty message.
		XltError wrongCode = (XltError) post("mod=member&ac=changepass_yzcode&cmdcode=9", JsonObject.class,
				"{\"mobile\":\"13800000001\",\"yzcode\":\"1\",\"newpassword\":\"x12345\"}")[1];
		assertEquals(104, wrongCode.getCode());
		assertFalse(wrongCode.getMessage().isEmpty());

		final XltError[] unreachable = new XltError[1];
		// Nothing answers on loopback port 1, so the call fails at the network level; that is the
		// case reported as retryable.
		VolleyRequests.postRequest("http://127.0.0.1:1/bbq.php", JsonObject.class, new ServerCallbacks.Callback<JsonObject>() {
			@Override
			public void onResult(JsonObject result, XltError error) {
				unreachable[0] = error;
			}
		}, "{}");
		waitUntil(() -> unreachable[0] != null);
		assertTrue(unreachable[0].isRetryable());
	}

	@Test
	public void sessionCookieIsSentOnLaterCallsAndKeptAcrossARestart() throws Exception {
		assertNull(login("13800000001", "123456"));
		assertNotNull(CookieHttpStack.getCookies().get("bbgsid"));
		assertNull(post(PROFILE, JsonObject.class, "{}")[1]);

		// restartApp clears statics and reruns onCreate; the call still succeeds, so the cookie
		// was saved.
		restartApp();
		assertNull(post(PROFILE, JsonObject.class, "{}")[1]); // the saved cookie still holds the session

		// Clearing the cookies drops the session, and the same call fails with 501 again.
		CookieHttpStack.clearCookies();
		assertEquals(501, ((XltError) post(PROFILE, JsonObject.class, "{}")[1]).getCode());
	}
}
