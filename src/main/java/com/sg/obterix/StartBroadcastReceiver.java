/*
 * Starts TService with an ACTION_RUN intent each time a broadcast reaches this receiver, then logs
 * that it did.
 */
package com.sg.obterix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartBroadcastReceiver extends BroadcastReceiver
{
	  @Override
	  public void onReceive(Context c, Intent intent) 
	  {
		  Intent i = new Intent(Intent.ACTION_RUN);
		  i.setClass(c,TService.class);
		  c.startService(i);
		  Log.i("receiver","start tservice");
	  }
}
