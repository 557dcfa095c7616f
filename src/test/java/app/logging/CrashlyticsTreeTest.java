/*
 * Checks that when the debug flag is on before the Application starts, a CrashlyticsTree is
 * planted in Timber and a logged error reaches the FirebaseCrashlytics log tag. Class-level setup
 * and teardown wrap the single test so that the flag, the Timber forest and the EventBus
 * registration do not carry over into later test classes.
 */
package app.logging;

import static org.junit.Assert.assertTrue;

import com.tortenix.parent.TorteNixApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.resources.DebugFlags;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsTreeTest {

    // runs before Robolectric creates the Application
    @BeforeClass
    public static void debugBuild() {
        DebugFlags.enabled = true;
    }

    @AfterClass
    public static void releaseBuild() {
        // Robolectric keeps static state within one JVM, so the flag is switched off, every
        // planted tree is removed and the Application is taken off the default EventBus before
        // other classes run.
        DebugFlags.enabled = false;
        Timber.uprootAll();
        EventBus.getDefault().unregister(TorteNixApplication.instance);
    }

    @Test
    public void debugBuildStartsWithCrashlyticsTreePlanted() {
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof CrashlyticsTree));
        // a logged failure goes to Crashlytics as a non-fatal
        Timber.e(new IllegalStateException("checked"), "crash reporting on");
        // The logged record's throwable wraps the exception passed to Timber, so its cause is what
        // gets matched.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.throwable != null && log.throwable.getCause() instanceof IllegalStateException));
    }
}
