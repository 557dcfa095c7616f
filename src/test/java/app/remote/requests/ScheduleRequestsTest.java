/*
 * Takes one device through the schedule flow. Before registration, the fetched schedule is the
 * not-activated info screen. After registration, a schedule covering the current hour disables the
 * apps, and a parent override enables them again. Each step fires a request, waits with
 * awaitNetwork and reads the ParentDynamicObject body captured by its Outcome.
 */
package app.remote.requests;

import static com.tortenix.parent.AppTestSupport.awaitNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.AppTestSupport.Outcome;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.superpowers.AppsScheduleMaster;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ParentDataRepository;
import standin.BackendStandIn;

/** Schedule and override requests against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRequestsTest {

    private BackendStandIn server;

    @Before
    public void startServer() {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void scheduleAroundNowDisablesAppsUntilTheParentEnablesThem() {
        AppTestSupport.paidParentLoggedIn(server, "kim@example.com", "secret1");
        // Index 1 of the returned pair is the device id.
        long deviceId = AppTestSupport.addChildWithDevice("Sam", false)[1];

        Outcome<ParentDynamicObject> unregistered = new Outcome<>();
        new ScheduleFetcher(deviceId, unregistered).fetch();
        awaitNetwork();
        InfoScreen info = ParentDynamicObject.findFenteVelInfoScreen(unregistered.body);
        // The device has no registration yet, so the info screen's format is the not-activated
        // one.
        assertEquals("not_activated", info.getFormat());

        ParentDataRepository repository = ParentDataRepository.getInstance();
        // The registration code is read from the repository's selected device, so the children are
        // loaded first.
        repository.loadChildren();
        awaitNetwork();
        server.registerDevice(repository.getSelectedDevice().getValue().registrationCode, "android", true);

        // The child's timezone is UTC; the window runs from an hour ago to an hour ahead, every day.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        Outcome<ParentDynamicObject> created = new Outcome<>();
        boolean[] everyDay = {true, true, true, true, true, true, true};
        // Start and end hours wrap with modulo 24. At hour 14 UTC the window runs from 13:00 to
        // 15:59. At hour 0 it starts at 23:00 and ends at 1:59, crossing midnight.
        new ScheduleCreator(deviceId, "School", everyDay, (hour + 23) % 24, 0, (hour + 1) % 24, 59, created).submit();
        awaitNetwork();
        assertTrue(created.error, created.succeeded);

        Outcome<ParentDynamicObject> fetched = new Outcome<>();
        new ScheduleFetcher(deviceId, fetched).fetch();
        awaitNetwork();
        AppsScheduleMaster master = ParentDynamicObject.findAppsScheduleMaster(fetched.body);
        // Now falls inside a window that repeats on all seven days, so the master reports the apps
        // as disabled until the schedule named School ends.
        assertTrue(master.isCurrentlyDisabled());
        assertEquals("disabled", master.getStatusText());
        assertEquals("Until School ends", master.getUntilNextScheduleText());
        assertEquals("School", ParentDynamicObject.findAppsSchedule(fetched.body).get(0).getName());

        // SuperpowersFragment sends "enabled" while the apps are disabled.
        Outcome<ParentDynamicObject> overridden = new Outcome<>();
        // The second argument is the current disabled state, which is true at this point.
        new ScheduleOverrider(deviceId, master.isCurrentlyDisabled(), 15, overridden).submit();
        awaitNetwork();
        AppsScheduleMaster after = ParentDynamicObject.findAppsScheduleMaster(overridden.body);
        // The override's own response already carries the updated master, so no further fetch is
        // needed.
        assertFalse(after.isCurrentlyDisabled());
        assertEquals("enabled", after.getStatusText());
    }
}
