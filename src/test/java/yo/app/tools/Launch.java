package yo.app.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts an activity under Robolectric (outside mvn test) and saves a PNG of its screen: see {@link Screen}. */
public final class Launch {
    public static void main(String[] args) {
        // Runs Screen through JUnit so Robolectric's runner sets up the Android environment it
        // needs.
        Result r = new JUnitCore().run(Screen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println("run=" + r.getRunCount() + " failed=" + r.getFailureCount());
        // Exit code 0 only when every test passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
