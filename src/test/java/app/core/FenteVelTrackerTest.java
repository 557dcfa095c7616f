/*
 * Two unit tests. The first drives FenteVelTracker with device infos parsed from JSON and marks
 * devices done. The second checks that a ValueObserverAdapter gets one call per value of an
 * ObservableValue, starting with the value it already had.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Which devices and children still have Safer Text items to see, and who hears of a new value. */
public class FenteVelTrackerTest {

    /**
     * Builds the model through Jackson with object_type "device", as parsed data would be, so the
     * cast works only if that type maps to FenteVelDeviceInfo.
     */
    private static FenteVelDeviceInfo info(long childId, long deviceId) throws IOException {
        return (FenteVelDeviceInfo) new ObjectMapper().readValue(
                "{\"object_type\":\"device\",\"id\":" + deviceId + ",\"child_id\":" + childId + "}", ParentDynamicObject.class);
    }

    @Test
    public void aDeviceStaysPendingUntilItIsDoneWhateverElseIsDone() throws IOException {
        FenteVelTracker tracker = new FenteVelTracker();
        // Device 9 is marked done before any device is known, and this must not count for device 5
        // added later: 5 stays pending and is found as {child 1, device 5}.
        tracker.markDeviceDone(9);
        tracker.addDeviceInfo(info(1, 5));
        assertTrue(tracker.hasPendingDevices());
        assertArrayEquals(new long[]{1, 5}, tracker.findPendingDevice());

        tracker.addDeviceInfo(info(1, 6));
        tracker.addDeviceInfo(info(1, 7));
        assertFalse(tracker.isAllChildrenDone());
        // isAllChildrenDone turns true once device 7, the last one added for child 1, is marked
        // done, even though 5 and 6 were never marked.
        tracker.markDeviceDone(7);
        assertTrue(tracker.isAllChildrenDone());
    }

    @Test
    public void anAdapterHearsEachNewValueOnce() {
        List<String> heard = new ArrayList<>();
        ParentDataRepository.ObservableValue<String> name = new ParentDataRepository.ObservableValue<>();
        name.setValue("Ann");
        name.addObserver(new ParentDataRepository.ValueObserverAdapter<String>() {
            @Override
            public void onValueChanged(ParentDataRepository.ObservableValue<String> from) {
                heard.add(from.getValue());
            }
        });
        // The loading change adds nothing to the list. The adapter is called for "Ann", which it
        // gets when it is added, and then for "Ben".
        name.setLoading(true);
        name.setValue("Ben");
        assertEquals(List.of("Ann", "Ben"), heard);
    }
}
