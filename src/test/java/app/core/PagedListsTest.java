/*
 * Robolectric tests that fill the server with more than one page of calls or messages. Each loads
 * the first page and then the next through ParentDataRepository, and checks order, page sizes and
 * canLoadMore. awaitNetwork follows each load so the pages hold the reply before they are read.
 */
package app.core;

import static com.tortenix.parent.AppTestSupport.awaitNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.calls.PhoneCall;
import com.tortenix.parent.data.model.text_threads.TextThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

/** ParentDataRepository's paged lists (page from 1, 50 a page) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PagedListsTest {

    /**
     * Fixed base time in ms. Item i is stamped i minutes later, so a higher i is newer.
     */
    private static final long START = 1_700_000_000_000L;

    private BackendStandIn server;
    private ParentDataRepository repository;
    private long deviceId;

    @Before
    public void registeredDeviceWithFenteVel() {
        server = AppTestSupport.startServer();
        AppTestSupport.paidParentLoggedIn(server, "kim@example.com", "secret1");
        AppTestSupport.addChildWithDevice("Sam", true);
        repository = ParentDataRepository.getInstance();
        repository.loadChildren();
        awaitNetwork();
        // The selected device comes from loadChildren, which must have finished first, hence the
        // awaitNetwork before it.
        deviceId = server.registerDevice(repository.getSelectedDevice().getValue().registrationCode, "android", true);
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void phoneCallsComeNewestFirstFiftyAPage() {
        // Sixty calls a minute apart. Numbers end in 10 + i, so each call's index can be read from
        // its number.
        for (int i = 0; i < 60; i++) {
            server.addCall(deviceId, 0, null, "+1555010" + (10 + i), false, new Date(START + i * 60_000L), "1:00");
        }
        ParentDataRepository.PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pages = repository.getPhoneCallPages();
        repository.loadPhoneCalls(false, true);
        awaitNetwork();
        ArrayList<PhoneCall> calls = ParentDynamicObject.findPhoneCalls(pages.getValue());
        assertEquals(50, calls.size());
        // Newest first: call 59, whose number ends in 69, heads the first page of 50, which runs
        // from call 59 down to call 10.
        assertEquals("+155501069", calls.get(0).getPhoneNumber());
        assertTrue(pages.canLoadMore());

        // The next page brings the remaining 10, appended after the first 50. The oldest call (i =
        // 0, ending 10) lands last at index 59, and nothing is left to load.
        repository.loadPhoneCallsPage(false, false, false);
        awaitNetwork();
        calls = ParentDynamicObject.findPhoneCalls(pages.getValue());
        assertEquals(60, calls.size());
        assertEquals("+155501010", calls.get(59).getPhoneNumber());
        assertFalse(pages.canLoadMore());
    }

    @Test
    public void threadMessagesComeNewestFiftyFirst() {
        // One thread with one contact. Its 55 messages are a minute apart, and the boolean flag
        // alternates with the index.
        String thread = server.addTextThread(deviceId, Collections.singletonList(0L), Collections.singletonList("Alex"));
        for (int i = 0; i < 55; i++) {
            server.addTextMessage(deviceId, thread, "message " + i, i % 2 == 0, "Alex", 0, new Date(START + i * 60_000L));
        }
        repository.loadTextThreadsForKey(thread, true);
        awaitNetwork();
        ParentDataRepository.PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pages = repository.getTextThreadPages(thread);
        // The first load gives one thread entry holding the newest 50 messages, with message 54
        // first.
        TextThread first = ParentDynamicObject.findTextThreads(pages.getValue()).get(0);
        assertEquals(50, first.getTexts().size());
        assertEquals("message 54", first.getTexts().get(0).getBody());
        assertTrue(pages.canLoadMore());

        repository.loadTextThreadsForKey(thread, false);
        awaitNetwork();
        // Loading more adds a second thread entry with the remaining five messages; its last is
        // message 0, the oldest.
        ArrayList<TextThread> both = ParentDynamicObject.findTextThreads(pages.getValue());
        assertEquals(5, both.get(1).getTexts().size());
        assertEquals("message 0", both.get(1).getTexts().get(4).getBody());
        assertFalse(pages.canLoadMore());
    }
}
