package net.ralnolin.ourspam;

/**
 * The ad's description, read by Gson from the JSON that the ad server sends.
 */
public class AdInfo {

	private boolean active;
	private String pref;
	private String url;

	public boolean isActive() {
		return active;
	}

	public String getPref() {
		return pref;
	}

	public String getUrl() {
		return url;
	}
}
