/*
 * Checks under Robolectric that a login session written through one UserSessionManager is seen by
 * fresh instances on the same Application, and that logoutUser erases it for later instances and
 * starts MainActivity as a new task.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    @Test
    public void keepsTheSessionAcrossInstancesAndClearsItOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        new UserSessionManager(app).createUserLoginSession("budi", "budi@mail.example", "1001", "", "completed",
                "no", "Professional", "Jakarta", "Budi Santoso", "yes");
        // A fresh instance is made here, so these checks pass only if the session outlives the
        // object that wrote it.
        UserSessionManager session = new UserSessionManager(app);
        assertTrue(session.isUserLoggedIn());
        assertEquals("budi", session.getUserDetails().get(UserSessionManager.KEY_NAME));
        // Of all the arguments, only the tenth is "yes", so this checks which stored key that
        // argument ends up under.
        assertEquals("yes", session.getUserDetails().get("is_compro_mall_registered"));

        session.logoutUser();
        assertFalse(new UserSessionManager(app).isUserLoggedIn());
        assertNull(new UserSessionManager(app).getUserDetails().get(UserSessionManager.KEY_NAME));
        // If logoutUser started no activity, this gives null and the next line throws instead of
        // failing an assertion.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
