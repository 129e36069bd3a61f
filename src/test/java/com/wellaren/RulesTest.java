/*
 * Checks small app rules that need no forum server: the Accept-Language for a locale without a
 * country, when BackgroundTask's status changes, ForumAccount's flag defaults, and SessionStore's
 * behaviour when not connected.
 */
package com.wellaren;

import static com.wellaren.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.manager.SessionStore;
import com.wellaren.util.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    @Config(qualifiers = "de")
    public void acceptLanguageWithoutCountryIsTheLanguage() {
        // With qualifier de and no region, the header value is only the language code.
        assertEquals("de", LocaleHelper.getAcceptLanguage(app()));
    }

    @Test
    public void taskFinishesOnlyOnceItsResultReachedTheMainThread() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        // A one-element array, so the anonymous class can store the result it receives.
        final Object[] delivered = new Object[1];
        BackgroundTask task = new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                ran.countDown();
                return "done";
            }

            @Override
            protected void onPostExecute(Object result) {
                delivered[0] = result;
            }
        };
        assertEquals(BackgroundTask.Status.PENDING, task.status);
        task.execute();
        // The latch proves doInBackground ran on the worker; the short sleep gives the worker time
        // to queue its post to the main looper.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        Thread.sleep(50);
        // The main looper has not been idled, so onPostExecute has not run and status is still
        // RUNNING.
        assertEquals(BackgroundTask.Status.RUNNING, task.status);
        assertNull(delivered[0]);
        // Idling runs the posted callback, which delivers the result and only then sets FINISHED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", delivered[0]);
        assertEquals(BackgroundTask.Status.FINISHED, task.status);
    }

    @Test
    public void accountFlagsAreOffUntilTheConfigSaysOne() {
        ForumAccount account = new ForumAccount(3, "http://localhost:1");
        // A fresh account has no config, and every flag reads false.
        assertFalse(account.canGuestSearch() || account.isMessageEnabled() || account.isConversationEnabled() || account.isPeopleHidden());
        account.config = new ForumAccount.Config();
        // Only "1" turns a flag on; peopleHidden set to "0" stays off.
        account.config.guestSearch = "1";
        account.config.peopleHidden = "0";
        assertTrue(account.canGuestSearch());
        assertFalse(account.isPeopleHidden());
    }

    @Test
    public void notConnectedMeansNoUserWithoutARequest() throws Exception {
        SessionStore store = app().sessionStore;
        ForumAccount account = store.getAccount(3);
        // A user is set first so the test can see loadUser clear it.
        account.user = new ForumAccount.User();
        // Connecting with nulls leaves the store disconnected; loadUser then clears the user
        // without asking any server, and none is running in this test.
        store.connect(null, null);
        assertFalse(store.isConnected());
        store.loadUser(3);
        assertNull(account.user);
    }
}
