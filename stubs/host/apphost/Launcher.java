/*
 * Host stand-in (stubs/host, test source): starts the program as its users' device would. Run with
 *   mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the server replacement, lets Robolectric create PhotoApplication from the manifest,
 * launches the LAUNCHER activity, runs the main looper and follows every activity the app starts,
 * printing each screen's activity name and writing its PNG under target/screens/. It stops once the
 * app has stayed on one screen for 10 s (-Dhost.seconds=N runs the device N seconds instead).
 * Not a test: surefire's default includes leave it out of `mvn test`.
 */
package apphost;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().screenshotsTo(new File("target/screens"));
        host.launch();
        long seconds = Long.getLong("host.seconds", 0);
        if (seconds > 0) {
            host.advance(seconds * 1000);
        } else {
            Activity shown = null;
            long still = 0;
            for (long t = 0; t < 120_000 && still < 10_000; t += 100, still += 100) {
                host.advance(100);
                if (host.currentActivity() != shown) {
                    shown = host.currentActivity();
                    still = 0;
                }
            }
        }
        System.out.println("[host] the app shows " + host.currentActivity().getClass().getName());
    }
}
