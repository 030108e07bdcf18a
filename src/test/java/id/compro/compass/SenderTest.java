/*
 * Drives Sender, the app's request task, against the StubServer and checks what its delegate
 * receives: a successful reply's body, a refusal's body, and null when no server answers. Each
 * test builds a Sender with a URL, a field count and parallel name and value arrays. The post
 * helper then runs it and waits on the main looper for processFinish.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SenderTest {

    @Test
    public void postsToTheStandInAndHandsBackItsReply() throws Exception {
        StubServer.start();
        String[] reply = post(new Sender(RuntimeEnvironment.getApplication(), "https://api.vendor.example/v1/generate-token", 2,
                new String[]{"email", "password"}, new String[]{"api.account@mail.example", "password"}, null));
        assertNotNull(new JSONObject(reply[0]).getString("token"));
    }

    @Test
    public void aRefusalStillHandsBackTheBody() throws Exception {
        StubServer.start();
        String[] reply = post(new Sender(RuntimeEnvironment.getApplication(), "https://api.vendor.example/v1/login", 3,
                new String[]{"username", "password", "token"}, new String[]{"budi", "budi123", "stale"}, null));
        assertEquals("Invalid token", new JSONObject(reply[0]).getString("message"));
    }

    @Test
    public void noAnswerGivesNullToTheMarkedForm() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the request fails; the extra
        // trailing argument selects the form expected to hand back null.
        String[] reply = post(new Sender(RuntimeEnvironment.getApplication(), "https://127.0.0.1:1/v1/StoreRegister", 1,
                new String[]{"username"}, new String[]{"budi"}, null, "mark"));
        assertNull(reply[0]);
    }

    /** Runs the sender as the app does and waits for processFinish on the main looper. */
    private static String[] post(Sender sender) throws InterruptedException {
        // Starts as "unset" so that a delivered null can be told apart from no delivery at all.
        final String[] reply = {"unset"};
        final boolean[] done = {false};
        sender.delegate = output -> {
            reply[0] = output;
            done[0] = true;
        };
        sender.execute();
        StandIn.waitUntil("the reply", () -> done[0]);
        return reply;
    }
}
