/*
 * Stand-in for the Belmetix SDK's CPI manager: it gives the base URL of the chosen environment's
 * stats server. The address is a setting, the system property "belmetix.url" (default: the
 * Belmetix server stand-in on this machine, http://localhost:8089), never a real server.
 */
package com.belmetix.mobile.webview.cpi;

public class PflexCPIManager {

	public enum PflxEnvironment {
		ProductionEnvironment
	}

	/** There is one environment, so its base URL is the setting alone. */
	public void setEnvironment(PflxEnvironment environment) {
	}

	public String getCPIStatsUrl() {
		return System.getProperty("belmetix.url", "http://localhost:8089");
	}
}
