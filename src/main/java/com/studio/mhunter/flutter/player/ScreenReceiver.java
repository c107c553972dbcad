/*
 * Records screen on/off broadcasts in a static flag and, on screen-off, starts PlayerService with
 * the SHOW_LOCKED_SCREEN_MESSAGE action.
 */
package com.studio.mhunter.flutter.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Static and shared: true after screen-off, false after screen-on; any other action leaves it
     * unchanged.
     */
    public static boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, PlayerService.class);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            Log.i("Screen Status","SCREEN TURNED OFF on BroadcastReceiver!");
            // Only screen-off starts the service; screen-on just clears the flag.
            service.setAction("SHOW_LOCKED_SCREEN_MESSAGE");
            context.startService(service);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            Log.i("Screen Status","SCREEN TURNED ON on BroadcastReceiver!");
        }
    }
}
