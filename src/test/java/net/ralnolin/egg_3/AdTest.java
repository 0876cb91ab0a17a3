/*
 * Robolectric tests of the exit ad that SpamDialog2 shows on back and of the gesture bonus that
 * watching it gives. Each test starts the game anew through GameTestBase and runs the main looper
 * until the ad's info or picture has loaded. It then presses back and checks whether the ad view
 * is attached and whether the activity is finishing. Private fields of the dialog are read by
 * reflection to wait for loads that have no callback here.
 */
package net.ralnolin.egg_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

/** The exit ad, loaded from the ad server's stand-in (stubs/AdServer.java), and its bonus. */
public class AdTest extends GameTestBase
{
    private boolean adLoaded() throws InterruptedException
    {
        // The ad counts as loaded once the dialog holds its picture.
        return waitFor(() -> ReflectionHelpers.getField(mActivity.mSpamDialog, "adDrawable") != null);
    }

    private boolean adShown()
    {
        // The dialog is on screen while it is attached to a parent.
        return mActivity.mSpamDialog.getParent() != null;
    }

    @Test
    public void everyThirdBackShowsTheAdWhoseCloseButtonComesAfter2s() throws InterruptedException
    {
        startGame();
        assertTrue(adLoaded());
        mActivity.onBackPressed();
        assertTrue(adShown());
        assertFalse(mActivity.isFinishing());
        View close = mActivity.mSpamDialog.getChildAt(1);
        // At 1990 ms the close button is still hidden; 10 ms later, at 2000 ms, it appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(adShown());
        // Closing the ad also finishes the activity.
        assertTrue(mActivity.isFinishing());

        // The next two backs find the info loaded but show no ad, and the third shows it again, so
        // the ad comes on every third back.
        for (int i = 0; i < 2; i++)
        {
            startGame();
            // the ad's info is loaded, but not its picture, which is not to be shown
            assertTrue(waitFor(() -> !mActivity.mSpamDialog.getPref().isEmpty()));
            mActivity.onBackPressed();
            assertFalse(adShown());
            assertTrue(mActivity.isFinishing());
        }
        startGame();
        assertTrue(adLoaded());
        mActivity.onBackPressed();
        assertTrue(adShown());
    }

    @Test
    public void tappingTheAdOpensItsUrlAndItIsNeverShownAgain() throws InterruptedException
    {
        startGame();
        assertTrue(adLoaded());
        mActivity.onBackPressed();
        mActivity.mSpamDialog.getChildAt(0).performClick();
        // Tapping the picture starts a view intent for the ad's address.
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/", opened.getDataString());
        assertTrue(mActivity.isFinishing());

        // three backs later, when it would be shown again
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putInt("ad_egg_1_counter", 3).commit();
        startGame();
        assertTrue(adLoaded());
        mActivity.onBackPressed();
        assertFalse(adShown());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void withoutTheAdServerBackFinishes() throws InterruptedException
    {
        String port = System.getProperty("http.proxyPort");
        // With the proxy port at 1 the ad server can't be reached, so the test waits for the info
        // task to finish rather than for a load.
        System.setProperty("http.proxyPort", "1");
        try
        {
            startGame();
            assertTrue(waitFor(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(
                    mActivity.mSpamDialog, "getAdInfoAsyncTask").getStatus()
                    == AsyncTask.Status.FINISHED));
        }
        finally
        {
            // Restored in finally so later tests reach the server again.
            System.setProperty("http.proxyPort", port);
        }
        // With no info, back simply finishes.
        assertNull(ReflectionHelpers.getField(mActivity.mSpamDialog, "adInfo"));
        mActivity.onBackPressed();
        assertFalse(adShown());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anAdInfoThatIsPlainJsonIsRead() throws Exception
    {
        // Port 0 lets the system pick a free port, which the proxy setting then points to.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A minimal body with no url field.
            byte[] body = "{\"active\": true, \"pref\": \"ad_egg_2\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try
        {
            startGame();
            assertTrue(waitFor(() -> "ad_egg_2".equals(mActivity.mSpamDialog.getPref())));
        }
        finally
        {
            System.setProperty("http.proxyPort", port);
            server.stop(0);
        }
    }

    @Test
    public void afterTheAdWasWatchedEachGestureCountsTwo() throws InterruptedException
    {
        startGame();
        assertTrue(adLoaded());
        mActivity.onBackPressed();
        // Waiting 2000 ms makes the close button usable, and clicking it records the watch time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        mActivity.mSpamDialog.getChildAt(1).performClick();
        startGame();
        Egg daredevil = play(2);
        tap();
        // Starting from 10000, one tap after the ad counts two: 10000 - 2 = 9998.
        assertEquals(9998, daredevil.getNumber());
    }

    @Test
    public void aTamperedWatchTimeCountsAsNever()
    {
        // A watch time whose hash doesn't match is ignored, so the tap counts one: 9999.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("WATCH_AD_TIME", System.currentTimeMillis())
                .putString("WATCH_AD_TIME_HASH", "forged").commit();
        startGame();
        Egg daredevil = play(2);
        tap();
        assertEquals(9999, daredevil.getNumber());
    }
}
