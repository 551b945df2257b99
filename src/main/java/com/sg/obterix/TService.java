/*
 * Runs a background service whose one-second timer, on every 600th tick, posts status-bar
 * notifications from two sources: a message left in the "SP" preferences by Lua code, then a
 * message fetched from a push server. The timer task is built with the instance and scheduled once
 * in onCreate; onDestroy cancels both the timer and notification id 1. Both sources end in
 * showNotification, which always reuses id 1, so a newer notification replaces the older one. The
 * "channel" preference that picks the server URL is written by the activity before it starts this
 * service.
 */
package com.sg.obterix;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TService extends Service {
	private static final String TAG = "TService";
	private NotificationManager notificationManager;
	/**
	 * Counts timer ticks; it is only changed on the timer thread.
	 */
	private int intCounter = 0;
	Timer timer;
	/**
	 * Runs on the "fish" timer thread; with a 1000 ms period the first check comes at tick 600,
	 * about ten minutes after start, and then about every ten minutes.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			intCounter++;
			// 每600次（约10分钟）检查一次
			if (intCounter % 600 == 0) {
				
				// 检测lua传过来的消息是否有要显示的
				Context ctx = TService.this;
				SharedPreferences sp = ctx.getSharedPreferences("SP", Context.MODE_PRIVATE);
				String info_title = sp.getString("lua_info_title", "");
				String info_content = sp.getString("lua_info_content", "");
				// Defaulting to the current time makes a message with no stored time count as age
				// 0, so it falls into the show branch.
				long info_time = sp.getLong("lua_info_time", System.currentTimeMillis() / 1000);
				
				// Goes on if either the title or the content is non-empty.
				if(!info_title.equalsIgnoreCase("") ||  !info_content.equalsIgnoreCase("")){
					// 超过一小时的消息直接丢弃
					if (System.currentTimeMillis() / 1000 - info_time > 60 * 60){
						// Messages older than 3600 s are dropped unshown; the time key is left in
						// place.
						Editor editor = sp.edit();
						editor.remove("lua_info_title");
						editor.remove("lua_info_content");
						editor.commit();	
					}else if( System.currentTimeMillis() / 1000 - info_time >= -3 * 60 ){
							// Ages from -180 through 3600 s are shown. For example, a time stamped
							// 120 s ahead gives age -120 and is shown, while one 300 s ahead gives
							// -300 and stays stored until a later check.
							Editor editor = sp.edit();
							editor.remove("lua_info_title");
							editor.remove("lua_info_content");
							editor.remove("lua_info_time");
							editor.commit();
							// The keys are committed as removed before showing, so each stored
							// message is posted once.
							showNotification(info_title, info_content);
					}				
				}					
				
				// 检测服务器推送的消息是否有要显示的
				String channel = sp.getString("channel", "90123");					
				// The channel defaults to "90123" when the activity has not stored one.
				String url = "http://passport.game.example/user1/getPushInfo?channel=" + channel;
				// Channels containing this marker are polled on the other host.
				if( channel.indexOf("elex") != -1){
					url = "http://ep1.game.example/user1/getPushInfo?channel=" + channel;
				}
				
				// This blocking request runs on the timer thread, not the UI thread; null means a
				// failure or a non-200 reply.
				String jsonStr = getHttpString(url);
				if (jsonStr != null) {
					try {
						JSONObject json = new JSONObject(jsonStr);
						// getString throws if a key is missing; the catch below then skips the
						// notification.
						String title = json.getString("title");
						String content = json.getString("content");
						
						if (title != null && 
							content != null &&
							!title.equalsIgnoreCase("") && 
							!content.equalsIgnoreCase("")	){
							
							String o_title = sp.getString("pushInfoTitle", "");
							// Only the title is compared, case-insensitively, so new content under
							// an unchanged title is not shown again.
							if (!o_title.equalsIgnoreCase(title)) {
								Editor editor = sp.edit();
								editor.putString("pushInfoTitle", title);
								editor.commit();
								Log.i("TService", "showNotification");
								showNotification(title, content);
							}								
						}							
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Returns true as soon as any running task's base activity belongs to this package.
	 */
	private boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		for (RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(
					task.baseActivity.getPackageName()))
				return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "============> TService.onCreate");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A TimerTask can be scheduled only once, so the guard keeps onCreate from scheduling the
		// same task twice.
		if (timer == null) {
			timer = new Timer("fish");
			timer.schedule(task, 1, 1000);// 1秒
		}
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "============> TService.onStart");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "============> TService.onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> TService.onUnbind");
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "============> TService.onRebind");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "============> TService.onDestroy");
		// Removes the notification that showNotification posts under id 1.
		notificationManager.cancel(1);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 显示通知
	 * 
	 * @param tickerText
	 * @param contentText
	 */
	private void showNotification(String tickerText, String contentText) {
		try {
			// Any failure here is swallowed, for example when the package has no launch intent, so
			// no notification is shown.
			Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			//自定义代码  构建pendingintent
			String packName = getPackageName();
			// Tapping the notification brings the app's launch activity forward with extra "FLG" =
			// 1.
			Intent intent = getPackageManager().getLaunchIntentForPackage(packName);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("FLG", 1);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			notification.setLatestEventInfo(this, tickerText, contentText, contentIntent);
			notificationManager.notify(1, notification);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Performs a GET with 5 s connect and read timeouts and returns the body only on HTTP 200; in
	 * every other case it returns null.
	 */
	public static String getHttpString(String urlStr) {
		String resContentStr = null;
		try {
			HttpGet reqGet = new HttpGet(urlStr);
			HttpParams httpPar = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpPar, 5 * 1000);
			HttpConnectionParams.setSoTimeout(httpPar, 5 * 1000);
			HttpClient client = new DefaultHttpClient(httpPar);

			HttpResponse resGet = client.execute(reqGet);

			if (resGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resContentStr = EntityUtils.toString(resGet.getEntity());
			} else {
				Log.e("Connection", "Connection HttpResponse err!");
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Connection", "Connection err", e);
			resContentStr = null;
		}
		return resContentStr;
	}
	
	/**
	 * Gives a bound client the service instance itself, though onBind returns null.
	 */
	public class LocalBinder extends Binder {
		public TService getService() {
			return TService.this;
		}
	}
}
