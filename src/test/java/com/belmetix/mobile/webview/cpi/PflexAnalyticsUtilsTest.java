/*
 * Runs PflexAnalyticsUtils against a local BelmetixServer whose URL reaches the code through the
 * belmetix.url system property. It then checks the requests the server records: the referrer and
 * install beacons from trackInstall, and the install URL that getStatsUrl builds for each source
 * type. Each recorded entry is a request path followed by a space and its headers.
 */
package com.belmetix.mobile.webview.cpi;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BelmetixServer;

@RunWith(RobolectricTestRunner.class)
public class PflexAnalyticsUtilsTest {
	private static final String APP = "com.caltenix.ledscroller_pstore_ad";

	private BelmetixServer server;
	private final PflexAnalyticsUtils utils = new PflexAnalyticsUtils();

	@Before
	public void setUp() throws Exception {
		server = new BelmetixServer(0, System.out);
		// The property is set after the server starts, since only then is its URL known; tearDown
		// clears it so later tests do not reach a stopped server.
		System.setProperty("belmetix.url", server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty("belmetix.url");
		server.stop();
	}

	private static String referrer(String utmSource) throws Exception {
		// The referrer carries the URL-encoded utm_source value, here JSON, next to
		// utm_medium=cpi.
		return "utm_source=" + URLEncoder.encode(utmSource, "UTF-8") + "&utm_medium=cpi";
	}

	/** The requests the server got, once there are n of them, after a pause for any more. */
	private List<String> received(int n) throws InterruptedException {
		// Waits up to 250 × 20 ms = 5 s for n requests, then 200 ms more, so an extra request
		// would still be counted and fail the exact size checks.
		for (int i = 0; i < 250 && server.received.size() < n; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		return new ArrayList<>(server.received);
	}

	/** The path's segments after /event/ins/, decoded. */
	private static String[] insSegments(String path) throws Exception {
		// Segment 0 is the event JSON, 1 is the displayed offers array and 2 is the oids object.
		final String[] parts = path.substring("/event/ins/".length()).split("/");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = URLDecoder.decode(parts[i], "UTF-8");
		}
		return parts;
	}

	@Test
	public void aBelmetixInstallSendsTheReferrerAndTheInstallBeacon() throws Exception {
		final String ref = referrer("{\"ref\":\"belmetix\",\"srcid\":\"s1\",\"srctype\":\"web\",\"pid\":\"p1\",\"oid\":\"o1\"}");
		utils.trackInstall(ref, RuntimeEnvironment.getApplication());

		final List<String> got = received(2);
		assertEquals(2, got.size());
		// The two beacons are sent apart, so either may arrive first; each is picked by its path
		// prefix.
		final String referrerBeacon = got.get(0).startsWith("/event/referrer/") ? got.get(0) : got.get(1);
		final String installBeacon = got.get(0).startsWith("/event/ins/") ? got.get(0) : got.get(1);
		assertTrue(referrerBeacon.startsWith("/event/referrer/" + URLEncoder.encode(ref, "UTF-8") + " "));
		for (String line : got) {
			assertTrue(line, line.contains("X-pflex-referer: android-app://" + APP));
			assertTrue(line, line.contains("X-pflex-agent: " + APP + "/"));
			assertTrue(line, line.contains("User-agent: "));
		}
		// Cutting at the first space keeps only the path.
		final String[] ins = insSegments(installBeacon.substring(0, installBeacon.indexOf(' ')));
		final JSONObject event = new JSONObject(ins[0]);
		assertEquals("ins", event.getString("etype"));
		assertEquals("web", event.getString("srctype"));
		assertEquals(APP, event.getString("appid"));
		assertEquals("install", event.getString("eparent"));
		assertEquals("p1", event.getString("pid"));
		// With no displayedoffers given, the source id s1 fills the displayed offers array.
		assertEquals("s1", new JSONArray(ins[1]).getJSONObject(0).getString("oid"));
		assertEquals("[\"o1\"]", new JSONObject(ins[2]).getJSONArray("oids").toString());
	}

	@Test
	public void otherReferrersSendOnlyTheReferrerBeacon() throws Exception {
		utils.trackInstall(referrer("{\"ref\":\"othernet\",\"srcid\":\"s1\"}"), RuntimeEnvironment.getApplication());
		// Three calls give two beacons and the size check is exact, so one of these three sends
		// nothing, and none sends an install beacon.
		utils.trackInstall("utm_medium=cpi", RuntimeEnvironment.getApplication());
		utils.trackInstall("", RuntimeEnvironment.getApplication());
		final List<String> got = received(2);
		assertEquals(2, got.size());
		for (String line : got) {
			assertTrue(line, line.startsWith("/event/referrer/"));
		}
	}

	@Test
	public void aUtmSourceThatIsNotJsonThrowsAfterTheReferrerBeacon() throws Exception {
		// Both a utm_source that is not JSON and JSON without ref throw, yet each call's referrer
		// beacon has already gone out, giving two requests.
		assertThrows(JSONException.class,
				() -> utils.trackInstall(referrer("not json"), RuntimeEnvironment.getApplication()));
		assertThrows(JSONException.class,
				() -> utils.trackInstall(referrer("{\"srcid\":\"s1\"}"), RuntimeEnvironment.getApplication()));
		assertEquals(2, received(2).size());
	}

	@Test
	public void theInstallUrlFollowsTheSourceType() throws Exception {
		final JSONObject json = new JSONObject("{\"ref\":\"belmetix\",\"srcid\":\"s1\",\"srctype\":\"AppyMail\","
				+ "\"pid\":\"p1\",\"oid\":\"o1\",\"ssid\":\"x9\",\"displayedoffers\":[{\"oid\":\"d1\"}]}");
		String url = utils.getStatsUrl(json, RuntimeEnvironment.getApplication());
		assertTrue(url.startsWith(server.url() + "/event/ins/"));
		String[] ins = insSegments(url.substring(server.url().length()));
		JSONObject event = new JSONObject(ins[0]);
		// appymail: pid, displayed offers and oid are left out, the source id stands for them
		assertFalse(event.has("pid"));
		assertEquals("x9", event.getString("ssid"));
		assertEquals("[{\"oid\":\"s1\"}]", ins[1]);
		assertEquals("{\"oids\":[\"s1\"]}", ins[2]);

		// Back to web without ssid: pid, the given displayed offer d1 and oid o1 return, and ssid
		// is gone from the event.
		json.put("srctype", "web");
		json.remove("ssid");
		ins = insSegments(utils.getStatsUrl(json, RuntimeEnvironment.getApplication()).substring(server.url().length()));
		event = new JSONObject(ins[0]);
		assertEquals("p1", event.getString("pid"));
		assertFalse(event.has("ssid"));
		assertEquals("[{\"oid\":\"d1\"}]", ins[1]);
		assertEquals("{\"oids\":[\"o1\"]}", ins[2]);
	}
}
