/*
 * Stand-in for the InMobi SDK's native ad, which no registry serves.
 * There is no ad network here: every request reports a no-fill failure.
 */
package com.inmobi.monetization;

public class IMNative {
	private final IMNativeListener listener;

	public IMNative(String appId, IMNativeListener listener) {
		this.listener = listener;
	}

	/**
	 * This fails synchronously, inside loadAd.
	 */
	public void loadAd() {
		if (listener != null)
			listener.onNativeRequestFailed(IMErrorCode.NO_FILL);
	}

	public String getContent() {
		return null;
	}
}
