/*
 * Stand-in for the InMobi SDK's native ad listener, which no registry serves.
 */
package com.inmobi.monetization;

public interface IMNativeListener {
	void onNativeRequestSucceeded(IMNative nativeAd);

	void onNativeRequestFailed(IMErrorCode errorCode);
}
