/*
 * Robolectric tests of the statistics queue. Events go out oldest first and leave storage, and a
 * failing event is tried three times and then dropped. Nothing is sent or counted while the online
 * check fails, and bad URLs or templates make no event. queue is a separate storage object, used
 * only to read back the events the manager still holds.
 */
package app.statistics.queue;

import android.app.Application;
import android.os.Looper;

import ads.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import stub.server.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    private StubAdServer server;
    private Application app;
    private EventStorage queue;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        server = StubAdServer.start();
        app = RuntimeEnvironment.getApplication();
        // The manager is started before events are added, and the server is already running.
        StatisticsManager.init(app);
        queue = new EncryptedEventStorage(app, new SqliteEventStorage(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreSentOldestFirstAndLeaveTheQueue() throws Exception {
        StatisticsManager.getInstance().addEvents(
                StatisticsEvent.getEvent(server.baseUrl() + "/track/first"),
                StatisticsEvent.postEvent(server.baseUrl() + "/track/second?x=1"));
        TestSupport.await(() -> server.requests().size() == 2);
        // Order and method follow the events: the GET first, then the POST with its query string
        // kept.
        assertEquals(List.of("GET /track/first", "POST /track/second?x=1"), server.requests());
        // Events leave storage only after they are sent, so storage is polled until it is empty.
        TestSupport.await(() -> queue.getNext() == null);
    }

    @Test
    public void aFailingEventIsTriedThreeTimesThenDropped() throws Exception {
        StatisticsManager.getInstance().addEvents(StatisticsEvent.getEvent(server.baseUrl() + "/fail/x"));
        // Each pass waits for the send, for the attempt count to equal the pass number and for a
        // delayed task, then moves the clock three minutes.
        for (int attempt = 1; attempt <= 3; attempt++) {
            final int sent = attempt;
            TestSupport.await(() -> server.requests().size() == sent);
            TestSupport.await(() -> queue.getNext().getAttempts() == sent);
            awaitRetryScheduled();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        }
        TestSupport.await(() -> queue.getNext() == null);
        // After the third failure the event is gone and no fourth request was made.
        assertEquals(3, server.requests().size());

        // A direct send to a failing URL returns false and still reaches the server once.
        assertFalse(new HttpCommunicator().send(StatisticsEvent.getEvent(server.baseUrl() + "/fail/y"), "ua"));
        assertEquals(4, server.requests().size());
    }

    @Test
    public void nothingIsSentOrCountedWhileOffline() throws Exception {
        // Binding a free local port and then closing it points the online check at a port where
        // nothing listens.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String onlinePort = System.getProperty("ads.online.port");
        System.setProperty("ads.online.port", String.valueOf(closed.getLocalPort()));
        closed.close();

        StatisticsManager.getInstance().addEvents(StatisticsEvent.getEvent(server.baseUrl() + "/track/later"));
        awaitRetryScheduled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitRetryScheduled();
        // While offline, retries are scheduled but no request goes out and the attempt count stays
        // at 0.
        assertEquals(List.of(), server.requests());
        assertEquals(0, queue.getNext().getAttempts());

        // With the port restored, the next scheduled retry sends the event.
        System.setProperty("ads.online.port", onlinePort);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestSupport.await(() -> server.requests().contains("GET /track/later"));
    }

    /**
     * Duration.ZERO as the next task time means the main looper has nothing pending.
     */
    private static void awaitRetryScheduled() throws Exception {
        TestSupport.await(() -> !Duration.ZERO.equals(
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
    }

    @Test
    public void invalidUrlsAndTemplatesMakeNoEvent() {
        // Text that is not a URL makes no event.
        assertNull(StatisticsEvent.getEvent("not a url"));
        // A template without %event% makes no event; with it, every occurrence is replaced, as
        // shown by a and b both becoming 90.
        assertNull(StatisticsEvent.fromTemplate("http://ads.example/e", "90"));
        assertEquals("http://ads.example/e?a=90&b=90",
                StatisticsEvent.fromTemplate("http://ads.example/e?a=%event%&b=%event%", "90").getUrl());
    }
}
