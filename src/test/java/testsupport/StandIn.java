package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Talks to the platform server stand-in's test endpoints and waits for answers on the main looper. */
public final class StandIn {
	private StandIn() {
	}

	/** GET https://sdk-api.example/_standin/{pathAndQuery}, e.g. "reset", "sms?mobile=13800000000". */
	public static String call(String pathAndQuery) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("https://sdk-api.example/_standin/" + pathAndQuery).openConnection();
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server: " + pathAndQuery, e);
		}
	}

	/** Runs the main looper until the condition holds (server answers arrive from a worker thread). */
	public static void until(BooleanSupplier condition) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.nanoTime() > end) throw new AssertionError("condition not reached in 15 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the tasks already given to this executor (e.g. a store's background writes) have run. */
	public static void drain(ExecutorService executor) {
		try {
			if (executor != null) executor.submit(() -> { }).get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
