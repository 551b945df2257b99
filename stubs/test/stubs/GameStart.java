/*
 * The start: stands in for the host launcher (Android) and for the game's Lua scripts, under
 * Robolectric. It starts the server stand-in, installs the app with stubs/app.cer as its signing
 * certificate, delivers BOOT_COMPLETED, launches obterix and creates the services that the app
 * starts; then it hands each line of standard input ("fun" or "fun {json}") to
 * Platform.callPlatformFunction and prints the return value and each new toast, notification and
 * started activity. stubs/start runs it through JUnit; mvn test does not pick it up.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.Toast;

import com.sg.obterix.Platform;
import com.sg.obterix.obterix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private static final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
	private static int toasts;
	private static int startId;

	/** Starts the server stand-in and signs the installed app with stubs/app.cer. */
	public static void install() throws Exception {
		GameServer.start();
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		byte[] cert = Files.readAllBytes(Paths.get("stubs/app.cer"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
	}

	public static void boot() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
	}

	public static ActivityController<obterix> launch() {
		return Robolectric.buildActivity(obterix.class).create().start().resume();
	}

	/** Creates each service that the app asked to start, once, and delivers it each start. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Runs the action, then the main looper until the threads started meanwhile end (10 s at most). */
	public static <T> T settle(Callable<T> action) throws Exception {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		T result = action.call();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
			started.removeAll(before);
			started.removeIf(t -> t.isDaemon() || "fish".equals(t.getName()));
			if (started.isEmpty()) break;
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
		return result;
	}

	public static String call(String fun, String json) throws Exception {
		return settle(() -> Platform.callPlatformFunction(fun, json));
	}

	@Test
	public void run() throws Exception {
		install();
		boot();
		ActivityController<obterix> game = launch();
		startServices();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty()) continue;
			int space = line.indexOf(' ');
			String fun = space < 0 ? line : line.substring(0, space);
			System.out.println("return: " + call(fun, space < 0 ? "{}" : line.substring(space + 1)));
			startServices();
			report();
		}
		game.pause().stop().destroy();
		for (ServiceController<? extends Service> service : services.values()) service.destroy();
	}

	/** Prints each toast, notification and started activity that is new since the last report. */
	private static void report() {
		Application app = RuntimeEnvironment.getApplication();
		List<Toast> all = shadowOf(app).getShownToasts();
		for (; toasts < all.size(); toasts++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(all.get(toasts)), "text"));
		}
		for (ServiceController<? extends Service> service : services.values()) {
			NotificationManager manager = (NotificationManager) service.get().getSystemService(Service.NOTIFICATION_SERVICE);
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if (shown.add(n)) {
					System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
				}
			}
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity: " + started.getAction() + " " + started.getData());
		}
	}
}
