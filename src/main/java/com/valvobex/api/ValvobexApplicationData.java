package com.valvobex.api;

/**
 * The app's settings as the server keeps them for its app id.
 */
public class ValvobexApplicationData {
	public boolean kiipEnabled;
	public KiipData kiipData;
	public boolean autoPostJoined;

	public static class KiipData {
		public boolean like;
	}
}
