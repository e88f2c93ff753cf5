package com.google.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad SDK's banner view (the SDK is served by no registry here): a plain
 * RelativeLayout that the game shows, hides and moves. It loads no ads and opens no connection.
 */
public class AdView extends RelativeLayout implements Ad {
	public AdView(Context context) {
		super(context);
	}
}
