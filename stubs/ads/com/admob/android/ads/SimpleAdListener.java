package com.admob.android.ads;

/**
 * Stand-in for the ad SDK's listener base class: the callbacks that the activity's listener
 * passes on, each doing nothing, as no ads are fetched.
 */
public class SimpleAdListener
{
	public void onFailedToReceiveAd(AdView adView) {}

	public void onFailedToReceiveRefreshedAd(AdView adView) {}

	public void onReceiveAd(AdView adView) {}

	public void onReceiveRefreshedAd(AdView adView) {}
}
