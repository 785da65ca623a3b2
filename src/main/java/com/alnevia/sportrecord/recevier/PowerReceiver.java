package com.alnevia.sportrecord.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnevia.sportrecord.activity.SportActivity;

/**
 * Holds SportActivity's wake lock while the screen is off, so that the track goes on being recorded.
 */
public class PowerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SportActivity.wakeLock == null) {
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (!SportActivity.wakeLock.isHeld()) {
				SportActivity.wakeLock.acquire();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			if (SportActivity.wakeLock.isHeld()) {
				SportActivity.wakeLock.release();
			}
		}
	}
}
