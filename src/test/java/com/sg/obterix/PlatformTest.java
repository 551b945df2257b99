/*
 * Robolectric tests of Platform, which the game's Lua side calls by name through
 * callPlatformFunction, run against the local GameServer. GameStart.call and settle run each call
 * and then the main looper until the threads it started have ended. Results those threads produce,
 * such as LUA_JSON from a login callback or a toast, can therefore be asserted right after. The
 * tests cover login through the user center and through channel sessions, the server list, the MD5
 * key header, jobs answered locally and the per-device account list.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;
import stubs.GameStart;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	@Before
	public void launch() throws Exception {
		GameStart.install();
		GameStart.launch();
	}

	@Test
	public void loginSendsLuaTheUserCenterAccount() throws Exception {
		// Cleared first so that the parse below reads only what this login sent.
		obterix.LUA_JSON = null;
		GameStart.call("login", "{}");
		JSONObject lua = new JSONObject(obterix.LUA_JSON);
		// Asks the user center directly with the fromid the login is expected to use and the same
		// hw. For a known fromid GameServer returns the stored userId and sign, so both must match
		// what Lua received.
		JSONObject server = new JSONObject(Platform.getHttpString(Platform.USER_CENTER_SERVER_ADDR
				+ "user/getLoginInfo?fromid=demo_user&hw=" + Platform.getHardAddr()));
		assertEquals("logincallback", lua.getString("fun"));
		assertEquals(server.getString("userId"), lua.getString("userId"));
		assertEquals(server.getString("sign"), lua.getString("sign"));
		assertEquals("90123", lua.getString("channel"));
		assertEquals(server.getString("userId"), Platform.USER_CENTER_ID);

		// Removing the Wi-Fi service makes the next login run without it. Lua must still receive
		// the userId that Platform now holds.
		Shadow.<ShadowContextImpl>extract(Platform.context.getBaseContext()).removeSystemService(Context.WIFI_SERVICE);
		obterix.LUA_JSON = null;
		GameStart.settle(() -> {
			Platform.getLoginInfo("sdk 8", "s 8", "Li Wu");
			return null;
		});
		assertEquals(Platform.USER_CENTER_ID, new JSONObject(obterix.LUA_JSON).getString("userId"));

		failLogin(() -> GameStart.call("login", "{}"));
	}

	/** Runs a login while the user center can't be reached; the player is told that it failed. */
	private static void failLogin(Callable<?> login) throws Exception {
		String address = Platform.USER_CENTER_SERVER_ADDR;
		// Points the user center at a port where nothing is expected to listen, so its requests
		// fail.
		Platform.USER_CENTER_SERVER_ADDR = "http://127.0.0.1:1/";
		try {
			GameStart.settle(login);
		} finally {
			// Restored in finally because the address is static and later tests reuse it.
			Platform.USER_CENTER_SERVER_ADDR = address;
		}
		assertEquals("无效登录，请重试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelSessionLogsInAndAnEmptyFromIdIsRefused() throws Exception {
		GameStart.settle(() -> {
			Platform.getLoginInfo(new JSONObject().put("fromid", "sdk_7").put("fromSessionId", "s7").put("fromNickName", "Li"));
			return null;
		});
		assertEquals(Platform.USER_CENTER_ID, new JSONObject(obterix.LUA_JSON).getString("userId"));
		assertEquals("sdk_7", Platform.fromId);

		obterix.LUA_JSON = null;
		GameStart.settle(() -> {
			// Spaces and an ampersand in the values must be encoded, because GameServer splits
			// parameters on & and URL-decodes each one.
			Platform.getLoginInfo(new JSONObject().put("fromid", "sdk 9").put("fromSessionId", "s 9").put("fromNickName", "Li & Wu"));
			return null;
		});
		assertEquals(Platform.USER_CENTER_ID, new JSONObject(obterix.LUA_JSON).getString("userId"));

		failLogin(() -> {
			Platform.getLoginInfo(new JSONObject().put("fromid", "sdk_7").put("fromSessionId", "s7").put("fromNickName", "Li"));
			return null;
		});
		// Resets the toast record so that the next assertion can pass only on a toast from the
		// empty-fromid login.
		ShadowToast.reset();

		GameStart.settle(() -> {
			// An empty fromid must end with the failure toast; GameServer also answers such a
			// request with status 400.
			Platform.getLoginInfo(new JSONObject().put("fromid", "").put("fromSessionId", "s").put("fromNickName", "n"));
			return null;
		});
		assertEquals("无效登录，请重试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverListAfterLogin() throws Exception {
		GameStart.call("login", "{}");
		JSONArray list = new JSONArray(GameStart.call("getServerList", "{}"));
		// GameServer names its servers channel-id, so the first entry shows that channel 90123 and
		// a valid userId and sign were sent.
		assertEquals("90123-1", list.getJSONObject(0).getString("name"));
	}

	@Test
	public void requestsCarryTheMd5OfTheSigningPublicKey() throws Exception {
		byte[] key = CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("stubs/app.cer")).getPublicKey().getEncoded();
		// The expected p header: the encoded public key is turned into a String with the platform
		// charset and re-encoded as UTF-8, then hashed with MD5. The digest is written as 32 hex
		// digits, keeping leading zeros.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(new String(key).getBytes(StandardCharsets.UTF_8));
		String expected = String.format("%032x", new BigInteger(1, md5));

		GameStart.call("getPlatformUsers", "{}");
		assertEquals(expected, GameServer.lastKey);
		// Cleared so that the next check proves the POST itself carried the header.
		GameServer.lastKey = null;
		Platform.getHttpPostString(Platform.USER_CENTER_SERVER_ADDR + "user/getHwUsers", Map.of("hw", "x"));
		assertEquals(expected, GameServer.lastKey);
		assertTrue(Platform.isNetworkOk());
	}

	@Test
	public void localJobsOfTheDispatch() throws Exception {
		JSONObject version = new JSONObject(GameStart.call("getVersionInfo", "{}"));
		assertEquals("90123", version.getString("channel"));
		assertEquals("1.3", version.getString("clientVersion"));
		assertEquals("Ver:1.3", version.getString("VersionString"));
		assertEquals("{\"page\":\"\"}", GameStart.call("getLoadingPage", "{}"));

		GameStart.call("turnToUrl", "{\"url\":\"http://example.com/news\"}");
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());

		// The toast joins hero_id, money, amount, server_id and hero_name with colons, giving
		// 7:6:60:2:Li.
		String order = "{\"hero_id\":\"7\",\"money\":\"6\",\"amount\":\"60\",\"server_id\":\"2\",\"hero_name\":\"Li\"}";
		GameStart.call("goPay", order);
		assertTrue(ShadowToast.showedToast("支付调用....."));
		assertEquals("7:6:60:2:Li", ShadowToast.getTextOfLatestToast());
		GameStart.call("goMMPay", order.replace("\"7\"", "\"8\""));
		assertTrue(ShadowToast.showedToast("mm支付调用....."));
		assertEquals("8:6:60:2:Li", ShadowToast.getTextOfLatestToast());
		GameStart.call("shareToSNS", "{}");
		assertEquals("Open Soon.", ShadowToast.getTextOfLatestToast());
		assertEquals("{}", GameStart.call("exitGame", "{}"));
	}

	@Test
	public void accountListJobsActOnTheAccountsOfThisDevice() throws Exception {
		GameStart.call("login", "{}");
		GameStart.settle(() -> {
			// Logs a second account in on the same device, so getPlatformUsers lists both
			// accounts.
			Platform.getLoginInfo("second", "s2", "");
			return null;
		});
		JSONArray users = new JSONArray(GameStart.call("getPlatformUsers", "{}"));
		String secondId = null;
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("elexId").equals("second")) secondId = users.getJSONObject(i).getString("userId");
		}

		assertEquals("{\"status\":\"ok\"}", GameStart.call("changeLoginUser", "{\"elexId\":\"second\"}"));
		assertEquals(secondId, Platform.USER_CENTER_ID);
		assertEquals("{\"status\":\"fail\"}", GameStart.call("changeLoginUser", "{\"elexId\":\"nobody\"}"));

		obterix.LUA_JSON = null;
		GameStart.call("callbackForLogin", "{\"elexId\":\"second\"}");
		JSONObject lua = new JSONObject(obterix.LUA_JSON);
		assertEquals("logincallback", lua.getString("fun"));
		assertEquals(secondId, lua.getString("userId"));

		GameStart.settle(() -> {
			Platform.showMyAccountList(users.toString());
			return null;
		});
		assertEquals(users.length(), new JSONObject(obterix.LUA_JSON).getJSONArray("data").length());

		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Sends System.err to a buffer; both Lua messages, showMyAccountList and logincallback,
		// are expected to be written there.
		System.setErr(new PrintStream(engine, true, "UTF-8"));
		try {
			GameStart.settle(() -> {
				Platform.showMyAccountList(users.toString());
				Platform.postLoginInfoToLua("1", "s", 0, "");
				return null;
			});
		} finally {
			// Restored in finally so that a failure cannot leave System.err redirected for later
			// tests.
			System.setErr(err);
		}
		assertTrue(engine.toString("UTF-8").contains("\"fun\":\"showMyAccountList\""));
		assertTrue(engine.toString("UTF-8").contains("\"fun\":\"logincallback\""));

		// Unbinding removes the account from this device. A second unbind finds nothing,
		// GameServer answers 404, and the call returns fail.
		assertEquals("{\"status\":\"ok\"}", GameStart.call("debind337User", "{\"elexId\":\"second\"}"));
		assertFalse(GameStart.call("getPlatformUsers", "{}").contains("\"second\""));
		assertEquals("{\"status\":\"fail\"}", GameStart.call("debind337User", "{\"elexId\":\"second\"}"));
	}
}
