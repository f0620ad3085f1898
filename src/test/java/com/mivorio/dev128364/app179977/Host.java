package com.mivorio.dev128364.app179977;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/** Android's part that Robolectric leaves to the caller: run started services, serve files on 127.0.0.1. */
public final class Host {

	/**
	 * Static helpers only; never instantiated.
	 */
	private Host() {
	}

	/** Runs every service started so far (and those they start), then delivers pending broadcasts. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Each intent is taken off the queue once, and the queue is read again after every run, so
		// starts made by a service's onCreate or onStartCommand are picked up in the same call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: resolveService(app, intent);
			// An implicit intent that no service resolves gives a null name and is dropped, not
			// retried.
			if (name == null || deliverToBound(intent))
				continue;
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
			// A fresh instance gets startId 1; repeated starts to a bound instance count on from 2
			// in deliverToBound.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			idle();
		}
		// Runs even when the queue was empty, so pending broadcasts are always delivered.
		idle();
	}

	/**
	 * Android hands a start to the running instance of a bound service; and Robolectric lists each
	 * bindService intent among the started ones, which starts nothing. True when handled here.
	 */
	private static boolean deliverToBound(Intent intent) throws Exception {
		// Reads private Robolectric fields by name; if they are renamed, field throws
		// NoSuchFieldException.
		Object bound = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
		Object record = bound == null ? null : ((java.util.Map<?, ?>) field(bound, "records")).get(intent.getComponent());
		Service service = record == null ? null : (Service) field(record, "service");
		if (service == null)
			return false;
		// The very same Intent object as a binding key is the bindService call itself, so it is
		// consumed without calling onStartCommand.
		for (Object key : ((java.util.Map<?, ?>) field(record, "binders")).keySet())
			if (((Intent.FilterComparison) key).getIntent() == intent)
				return true;
		// Static, so the count keeps growing across tests loaded by the same class loader.
		service.onStartCommand(intent, 0, ++startId);
		idle();
		return true;
	}

	private static int startId = 1;

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, not its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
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
		// A 10 s wall-clock limit. A condition that already holds returns at once, without idling.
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
			// For an empty body this passes length 0, which HttpServer treats as chunked, not as
			// an empty response.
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
