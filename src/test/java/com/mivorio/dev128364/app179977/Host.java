package com.mivorio.dev128364.app179977;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Android's part that Robolectric leaves to the caller: run started services, serve files on 127.0.0.1. */
public final class Host {

	private Host() {
	}

	/** Runs every service started so far (and those they start), then delivers pending broadcasts. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (ownBindings.remove(intent))
				continue; // Robolectric records a bindService intent as started
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: resolveService(app, intent);
			if (name == null)
				continue;
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
			Service running = IntentService.class.isAssignableFrom(cls) ? null : running(app, intent);
			if (running != null)
				running.onStartCommand(intent, 0, 1);
			else
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			idle();
		}
		idle();
	}

	private static final Set<Intent> ownBindings = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	/**
	 * The one instance Android keeps of a service: binding hands over the instance the screens are bound to (or a
	 * new one, kept bound as a started service stays); null when the service does not hand out a LocalBinder.
	 */
	private static Service running(Application app, Intent intent) {
		final Service[] found = new Service[1];
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (binder instanceof LocalBinder)
					found[0] = (Service) ((LocalBinder<?>) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent binding = new Intent(intent);
		ownBindings.add(binding);
		app.bindService(binding, connection, Context.BIND_AUTO_CREATE);
		idle();
		if (found[0] == null)
			app.unbindService(connection);
		return found[0];
	}

	private static String resolveService(Application app, Intent intent) {
		android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) until the condition holds, idling the main looper between checks. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			idle();
		}
	}

	/** A server on 127.0.0.1 (port 0) answering each path with the given bytes; stop it after the test. */
	public static HttpServer serve(final String path, final String contentType, final byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().add("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
