/*
 * Drives operations against the local PortalServer without any screen. It checks that
 * HttpOperation.start() delivers a parsed reply to its listener on a worker thread, and that
 * HttpClient.sendRequest turns an error status into NetworkException.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.valroren.nouneduportal.model.NewsItem;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.network.NetworkException;
import com.valroren.nouneduportal.operations.GetNewsOperation;
import com.valroren.nouneduportal.operations.LoginOperation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Network calls through HttpOperation.start() and HttpClient. */
public class NetworkTest extends PortalTest {

    @Test
    public void startDeliversTheParsedReplyToTheListenerOffTheMainThread() {
        AtomicReference<ArrayList<NewsItem>> news = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The listener records its thread and the parsed list. The body is a sign-in request, and
        // its reply carries the news.
        GetNewsOperation operation = new GetNewsOperation(items -> {
            thread.set(Thread.currentThread());
            news.set(items);
        }, "request_type=verify_login&matric_no=" + MATRIC + "&stu_password=" + PASSWORD);
        operation.start();
        // waitUntil keeps idling the main looper while the worker runs, so the wait ends whichever
        // thread delivers.
        waitUntil(() -> news.get() != null);
        assertTrue(operation.isFinished());
        // Delivery must not come on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(2, news.get().size());
        assertEquals("Course registration is open", news.get().get(0).title);
    }

    @Test
    public void errorStatusFromThePortalThrowsNetworkException() throws Exception {
        try {
            // A null listener is enough because sendRequest only returns the body or throws. An
            // unknown request type gets status 400, which HttpClient puts into the message as
            // "HTTP 400 ...".
            HttpClient.sendRequest(new LoginOperation(null, "request_type=no_such_request"));
            fail("no NetworkException");
        } catch (NetworkException expected) {
            assertTrue(expected.getMessage().contains("400"));
        }
    }
}
