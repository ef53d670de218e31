package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which no registry serves: a plain view that the layout
 * inflates and that keeps the colours and listener it is given. It fetches and shows no ads.
 */
public class AdView extends View
{
	int primaryTextColor;
	int secondaryTextColor;
	/**
	 * Never called here; the SDK's view reports ad fetches to its listener.
	 */
	SimpleAdListener adListener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPrimaryTextColor(int color)
	{
		primaryTextColor = color;
	}

	public void setSecondaryTextColor(int color)
	{
		secondaryTextColor = color;
	}

	public void setAdListener(SimpleAdListener listener)
	{
		adListener = listener;
	}
}
