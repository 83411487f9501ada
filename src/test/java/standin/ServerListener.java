package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the platform server stand-in once per test JVM, before any application is created. */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		Server.ensureStarted();
	}
}
