/*
 * Sends install-tracking beacons built from an install referrer string. trackInstallWithEnv first
 * fires a beacon that logs the raw referrer, then URL-decodes the referrer, splits it into query
 * parameters and reads utm_source as JSON. If its "ref" is "belmetix", getStatsUrlWithEnv builds
 * an "/event/ins/" URL from that JSON, getHeaders collects request headers and fireCpiStatsUrl
 * sends the GET asynchronously. getEnvUrl supplies the base URL for each environment, and the
 * small wrappers turn encoding and JSON lookup failures into logged or null results.
 */
package com.belmetix.mobile.webview.cpi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.belmetix.mobile.webview.utilities.VersionBaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PflexAnalyticsUtils {
	
	/**
	 * Tells the Belmetix SDK to transmit CPI event tracking information to the Belmetix servers.
	 * Calling this CPI function fires a beacon GET request to the production Belmetix servers.
	 * The beacon contains information about the app and the offers taken from the referrer.
	 * <br> This method may throw a JSONException. Therefore all calls to
	 * PflexAnalyticsUtils.trackInstall() should be enclosed in a try/catch block with appropiate 
	 * exception handling to ignore the beacon in the event of a JSONException.
	 * 
	 * @param  referrerString  The url string from an Intent which specifies the referrer information
	 * @param  context         The context in which the app is running. (e.g. Activity, etc)
	 * @throws JSONException
	 */	
	public void trackInstall(String referrerString, Context context) throws JSONException  {
		// Delegates with the production environment, so it logs and fires exactly as
		// trackInstallWithEnv does.
		trackInstallWithEnv(referrerString, context, PflexCPIManager.PflxEnvironment.ProductionEnvironment);
	}
	
	/**
	 * Tells the Belmetix SDK to transmit CPI event tracking information to the Belmetix servers.
	 * Calling this CPI function fires a beacon GET request to the Belmetix servers of the given
	 * environment. The beacon contains information about the app and the offers taken from the referrer.
	 * <br> This method may throw a JSONException. Therefore all calls to
	 * PflexAnalyticsUtils.trackInstallWithEnv() should be enclosed in a try/catch block with appropiate 
	 * exception handling to ignore the beacon in the event of a JSONException.
	 * 
	 * @param  referrerString  The url string from an Intent which specifies the referrer information
	 * @param  context         The context in which the app is running. (e.g. Activity, etc)
	 * @param  pflxEnvironment The development environment to which the event tracking information should be sent.
	 * @throws JSONException
	 */
	public void trackInstallWithEnv(String referrerString, Context context, PflexCPIManager.PflxEnvironment pflxEnvironment) throws JSONException {
		// The raw referrer is logged before any parsing, so this beacon is sent even when parsing
		// later throws or the source is not a match.
		logReferrerString(referrerString, context, pflxEnvironment);
		Map<String,String> urlMap;
		String urlString;
			
		// The whole referrer is decoded before it is split on '&' and '=', so escaped separators
		// in the raw string act as real separators afterwards.
		String decodedString = this.urlDecode(referrerString);
		urlMap = this.parseURLParameters(decodedString);
		urlString = urlMap.get("utm_source");

	    // If no utm string exists, do nothing
		if (urlString != null && !"".equals(urlString)) {
			// A utm_source value that is not JSON text throws JSONException here, and that
			// exception reaches the caller.
			JSONObject urlJson = new JSONObject(urlString);
			// A missing "ref" key makes get throw JSONException to the caller, not return null.
			String refValue = (String) urlJson.get("ref");

			// If this is not a belmetix utm string, do nothing
			if ("belmetix".equalsIgnoreCase(refValue)) {
				String statsUrl = this.getStatsUrlWithEnv(urlJson, context, pflxEnvironment);
				Map<String, String> headers = getHeaders(context);
				this.fireCpiStatsUrl(statsUrl, headers);
			}
		}
		else {
			Log.i("Belmetix SDK", "utm_source string is empty");
		}	
	}
	
	/**
	 * Fires an "/event/referrer/<encoded referrer>" beacon against the environment's base URL, and
	 * does nothing for a null or empty referrer.
	 */
	private void logReferrerString(String referrerString, Context context, PflexCPIManager.PflxEnvironment pflxEnvironment) {
		// If empty referrer string just return.
		if(referrerString == null || "".equals(referrerString))
			return;
		// Get Stats url
		String statsUrl = getEnvUrl(pflxEnvironment);
		// Add rest of the api
		// Hitting event referrer will log the referrer string
		statsUrl += "/event/referrer/" + urlEncode(referrerString);
		
		// Fire the url
		Map<String, String> headers = getHeaders(context);
		this.fireCpiStatsUrl(statsUrl, headers);
	}
	
	/**
	 * Takes JSONObject parsed from referring url, and returns an url string for GET beacon
	 * @param   urlJson  JSONObject that is parsed from utm_source string
	 * @return  url string for GET beacon
	 * @throws  JSONException
	 */
	public String getStatsUrl(JSONObject urlJson, Context context) throws JSONException 
	{
		// Same as getStatsUrlWithEnv with the production base URL.
		return getStatsUrlWithEnv(urlJson, context, PflexCPIManager.PflxEnvironment.ProductionEnvironment);
	}
	
	/**
	 * Takes JSONObject parsed from referring url, and returns an url string for GET beacon
	 * @param   urlJson  JSONObject that is parsed from utm_source string
	 * @return  url string for GET beacon
	 * @throws  JSONException
	 */
	public String getStatsUrlWithEnv(JSONObject urlJson, Context context, PflexCPIManager.PflxEnvironment pflxEnvironment) 
			throws JSONException 
	{
		// Missing srcid, srctype or ssid come back as null from getJsonString rather than
		// throwing.
		String statsUrl = getEnvUrl(pflxEnvironment);
		String srcId = getJsonString(urlJson, "srcid");
		String srctype = getJsonString(urlJson, "srctype");
		String ssid = getJsonString(urlJson, "ssid");

		// Define event json map
		JSONObject eventJson = new JSONObject();
		eventJson.put("etype", "ins");
		eventJson.put("srctype", srctype);
		eventJson.put("appid", context.getPackageName());
		eventJson.put("eparent", "install");
		if (ssid != null)
			eventJson.put("ssid", ssid);
		
		// For srctype "appymail" (any case), pid, displayedoffers and oid from the input are
		// ignored and only srcid feeds the offer lists.
		if (!"appymail".equalsIgnoreCase(srctype))	{			
			String pid = getJsonString(urlJson, "pid");
			if (pid != null)
				eventJson.put("pid", pid);
		}

		// Define displayedoffers json object
		JSONArray displayedJsonArray = new JSONArray();
		JSONObject id1 = new JSONObject();
		id1.put("oid", srcId);
		displayedJsonArray.put(id1);
		if (!"appymail".equalsIgnoreCase(srctype) && getJsonValue(urlJson, "displayedoffers") != null) {
			displayedJsonArray = (JSONArray) getJsonValue(urlJson, "displayedoffers");
		}

		// Define selectedoffers json object
		JSONArray selectedJsonArray = new JSONArray();
		// Default selected list holds srcid alone, and an "oid" in the input replaces it with that
		// value instead of adding to it.
		selectedJsonArray.put(srcId);
		// handle a "oid" parameter if present
		if (!"appymail".equalsIgnoreCase(srctype) && getJsonString(urlJson, "oid") != null)
		{			
			selectedJsonArray = new JSONArray();
			selectedJsonArray.put(getJsonString(urlJson,"oid"));
		}
		JSONObject selectedJson = new JSONObject();
		selectedJson.put("oids", selectedJsonArray);

		// Each JSON part is URL-encoded on its own, so the '/' separators between the three
		// segments stay literal, giving base + "/event/ins/" + event + "/" + displayed + "/" +
		// {"oids":[...]}.
		statsUrl += "/event/ins/" + 
				urlEncode(eventJson.toString()) + "/" + 
				urlEncode(displayedJsonArray.toString()) + "/" + 
				urlEncode(selectedJson.toString());
		return statsUrl;
	}
	
	/**
	 * Splits "a=1&b" into {a=1, b=null}. A key that repeats keeps its last value, and an empty
	 * token maps "" to null.
	 */
	private Map<String, String> parseURLParameters(String s) {
		Map<String, String> contentMap = new HashMap<String, String>();
		String[] queryTokens = s.split("&");
		for(String qt : queryTokens) {
			String[] keyVal = qt.split("=");
			if(keyVal.length > 1) {
				contentMap.put(keyVal[0], keyVal[1]);
			}
			else if(keyVal.length == 1) {
				contentMap.put(keyVal[0], null);
			}
		}
		return contentMap;
	}
	
	/**
	 * Builds a new manager on every call and reads its stats URL after setting the environment, so
	 * no environment state is kept between calls.
	 */
	public String getEnvUrl(PflexCPIManager.PflxEnvironment env)
	{
		PflexCPIManager pflxCPIManager = new PflexCPIManager();
		pflxCPIManager.setEnvironment(env);
		return pflxCPIManager.getCPIStatsUrl();
	}
	
	/**
	 * Produces three headers: the app URI and agent from VersionBaseHelper, and the WebView's
	 * default user agent string as User-Agent.
	 */
	public Map<String, String> getHeaders(Context context)	{
		Map<String, String> headers = new HashMap<String, String>();
		VersionBaseHelper vh = VersionBaseHelper.getInstance(context);
		headers.put("X-Pflex-Referer", vh.getAppUri(context));
		headers.put("X-Pflex-Agent", vh.getUserAgent(context));

		// A WebView is created to read the default user agent string.
		WebView wv =new WebView(context);
		String uaStr = wv.getSettings().getUserAgentString();
		headers.put("User-Agent", uaStr);
		return headers;
	}
	
	/**
	 * Sends the request on an HttpAsyncTask with the URL, the flag true and the headers. If the
	 * executor refuses the task, the beacon is silently lost and nothing is retried.
	 */
	public void fireCpiStatsUrl(String statsUrl, Map<String, String> headers) {
		try {
			new HttpAsyncTask(null).execute(statsUrl, true, headers);	
		} catch (RejectedExecutionException e) {
			// just drop the beacon on the floor
		}
	}
	
	// Wrapper method for URLEncoder.encode(String, String) that returns the input if encoding fails.
	public String urlEncode(String url) {
		// A null input is returned unchanged as null.
		String encodedUrl = url; 
		if(url != null) {
			try {
				encodedUrl = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Belmetix SDK", "UTF-8 encoding not supported on device");
			}
		}
		return encodedUrl;
	}
	
	// Wrapper method for URLDecoder.decode(String, String) that returns the input if decoding fails.
	protected String urlDecode(String url) {
		String decodedUrl = url;
		if(url != null) {
			try {
				decodedUrl = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Belmetix SDK", "UTF-8 encoding not supported on device");
			}
		}
		return decodedUrl;
	}
	
	// Wrapper method for JSONObject.get(String) to return null in the event of a JSONException
	protected Object getJsonValue(JSONObject urlJson, String key) {
		// Returns null when the key is absent, because get throws JSONException in that case,
		// which is logged here.
		Object urlValue = null;
		try {
			urlValue = urlJson.get(key);
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Not able to found key in json object. Key : " + key);
		}
		return urlValue;
	}

	// Wrapper method for JSONObject.optString(String, String) to return null if the key is missing
	protected String getJsonString(JSONObject urlJson, String key) {
		// optString with a null fallback makes a missing key return null, which the callers use as
		// their "not present" test.
		return urlJson.optString(key, null);
	}

}
