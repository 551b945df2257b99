/*
 * Robolectric tests of the game activity and TService, driven through the GameStart helpers
 * against the in-memory GameServer. service() stops the real timer, so check() runs the timer task
 * by hand at the tick where it looks for notes. The note test stores a Lua note through
 * setNotifyInfo. It then reads both the posted notifications and the title the service keeps in
 * the SP preferences. The push test reads what GameServer returns for channel 90123.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.GameServer;
import stubs.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Before
	public void install() throws Exception {
		GameStart.install();
		// PUSH is static and outlives each test, so it is emptied to stop one test's push message
		// from showing up in another.
		GameServer.PUSH.clear();
	}

	@Test
	public void launchLoadsTheGameStartsTheServiceAndKeepsTheChannel() {
		obterix game = GameStart.launch().get();
		assertEquals(TService.class.getName(),
				shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("90123", game.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("channel", null));
	}

	@Test
	public void bootStartsTheService() {
		// Only the BOOT_COMPLETED broadcast and an idle main looper happen here, so the service
		// start must follow from that broadcast alone.
		GameStart.boot();
		assertEquals(TService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void luaNoteShowsWhenDueWaitsWhenEarlyAndDropsWhenOverAnHourLate() throws Exception {
		GameStart.launch();
		TService service = service();
		SharedPreferences sp = service.getSharedPreferences("SP", Context.MODE_PRIVATE);
		// 600 s ahead is not yet due: nothing is shown, and the title stays stored for a later
		// tick.
		setNote(600);
		check(service);
		assertTrue(notes(service).isEmpty());
		assertEquals("Boss", sp.getString("lua_info_title", ""));

		// 120 s ahead counts as due: the note is shown, and its stored title is cleared.
		setNote(120);
		check(service);
		assertEquals("Boss", shadowOf(notes(service).get(0)).getContentTitle());
		assertEquals("The dragon wakes", shadowOf(notes(service).get(0)).getContentText());
		assertEquals("", sp.getString("lua_info_title", ""));

		// Clears earlier notifications so that the next assertion sees only what this check posts.
		manager(service).cancelAll();
		// -3700 s is just over an hour in the past, so the note is cleared without being shown.
		setNote(-3700);
		check(service);
		assertTrue(notes(service).isEmpty());
		assertEquals("", sp.getString("lua_info_title", ""));
	}

	@Test
	public void pushShowsOnceForEachNewTitle() throws Exception {
		GameStart.launch();
		TService service = service();
		GameServer.PUSH.put("90123", new JSONObject().put("title", "Event").put("content", "Double gold"));
		check(service);
		assertEquals("Event", shadowOf(notes(service).get(0)).getContentTitle());
		assertEquals("Double gold", shadowOf(notes(service).get(0)).getContentText());

		manager(service).cancelAll();
		// The title is the same as before, so this check posts nothing new.
		check(service);
		assertTrue(notes(service).isEmpty());

		GameServer.PUSH.put("90123", new JSONObject().put("title", "Event 2").put("content", "Triple gold"));
		check(service);
		assertEquals("Event 2", shadowOf(notes(service).get(0)).getContentTitle());
	}

	private static void setNote(long seconds) throws Exception {
		GameStart.call("setNotifyInfo", new JSONObject().put("lua_info_title", "Boss")
				.put("lua_info_content", "The dragon wakes").put("lua_info_time", seconds).toString());
	}

	/** A created TService whose timer is stopped, so that the test runs its ticks. */
	private static TService service() {
		TService service = Robolectric.buildService(TService.class).create().get();
		service.timer.cancel();
		return service;
	}

	/** Runs the service's timer task at its 600th tick, when it checks for notes. */
	private static void check(TService service) {
		ReflectionHelpers.setField(service, "intCounter", 599);
		((TimerTask) ReflectionHelpers.getField(service, "task")).run();
	}

	private static NotificationManager manager(TService service) {
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notes(TService service) {
		return shadowOf(manager(service)).getAllNotifications();
	}
}
