/*
 * Covers adding a child with a device and polling that device's registration through
 * DeviceRegistrationCheck, including a check against another parent's device. A paid parent is
 * logged in, AppTestSupport creates the child and device, and ParentDataRepository loads them back
 * as the selected child and device. RegistrationAnswer records which listener callback each check
 * ended in.
 */
package app.remote.requests;

import static com.tortenix.parent.AppTestSupport.addChildWithDevice;
import static com.tortenix.parent.AppTestSupport.awaitNetwork;
import static com.tortenix.parent.AppTestSupport.paidParentLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ParentDataRepository;
import standin.BackendStandIn;

/** Children and devices requests against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChildAndDeviceRequestsTest {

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
    public void addedDeviceRegistersWithItsCode() {
        paidParentLoggedIn(server, "kim@example.com", "secret1");
        addChildWithDevice("Sam", false);
        ParentDataRepository repository = ParentDataRepository.getInstance();
        // loadChildren fills the selected child and device that the assertions read, including the
        // registration code the server issued.
        repository.loadChildren();
        awaitNetwork();
        Child child = repository.getSelectedChild().getValue();
        Device device = repository.getSelectedDevice().getValue();
        assertEquals("Sam", child.name);
        // AppTestSupport sends the birth date as GregorianCalendar(2015, 2, 4); months count from
        // zero, so index 2 is March and the UTC-formatted day reads 2015-03-04.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2015-03-04", day.format(child.birthDate));
        assertEquals("Sam's phone", device.name);

        RegistrationAnswer first = new RegistrationAnswer();
        new DeviceRegistrationCheck(child.id, device.id, first).checkRegistration();
        awaitNetwork();
        // Before the device is registered, the check answers through onNotRegistered, carrying the
        // same code that the repository holds.
        assertEquals(device.registrationCode, first.code);
        assertEquals("23 hours", first.remaining);

        // Registering the device's code on the server side turns the next check into onRegistered.
        server.registerDevice(device.registrationCode, "android", true);
        RegistrationAnswer second = new RegistrationAnswer();
        new DeviceRegistrationCheck(child.id, device.id, second).checkRegistration();
        awaitNetwork();
        assertTrue(second.registered);
    }

    @Test
    public void anotherParentsDeviceIsNotFound() {
        paidParentLoggedIn(server, "kim@example.com", "secret1");
        // kims holds {childId, deviceId} for the first parent's child; the second login replaces
        // the session.
        long[] kims = addChildWithDevice("Sam", false);
        paidParentLoggedIn(server, "lou@example.com", "secret2");

        RegistrationAnswer answer = new RegistrationAnswer();
        new DeviceRegistrationCheck(kims[0], kims[1], answer).checkRegistration();
        awaitNetwork();
        // The server answers as if the device did not exist, and onNotRegistered never runs, so no
        // code is handed over.
        assertEquals("Device not found", answer.error);
        assertNull(answer.code);
    }

    /**
     * Records which of the three callbacks fired; a field left at its default means that callback
     * never ran.
     */
    private static class RegistrationAnswer implements DeviceRegistrationCheck.RegistrationListener {
        boolean registered;
        String code, remaining, error;

        @Override
        public void onRegistered() {
            registered = true;
        }

        @Override
        public void onNotRegistered(String registrationCode, String remaining) {
            code = registrationCode;
            this.remaining = remaining;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }
}
