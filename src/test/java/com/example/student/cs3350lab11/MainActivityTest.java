/*
 * Robolectric tests that start MainActivity through its package's launcher intent and check the
 * action bar title, the Name button's text and toast, the swipe-to-home gesture and the download
 * status text. Each check builds a fresh activity, then clicks by visible text, reads a TextView
 * by id or replays a touch down and move pair. The download helper sets the "server.url" system
 * property only while the activity is built. It then idles the main looper until the status text
 * changes or time runs out.
 */
package com.example.student.cs3350lab11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Asserting the launcher target makes every test fail if the launcher stops resolving to
     * MainActivity; setup() runs the lifecycle so views exist before use.
     */
    private MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.student.cs3350lab11");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Matching is a case-insensitive substring search, so the first matching view is clicked; no
     * match throws IndexOutOfBoundsException.
     */
    private void click(MainActivity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // On the right of the 320 x 470 display no view takes the touch.
    private Intent swipe(float fromY, float toY) {
        MainActivity activity = start();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, toY, 0));
        // Null means the gesture started nothing, which the negative swipe test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String download(String url, long millis) throws Exception {
        System.setProperty("server.url", url);
        MainActivity activity = start();
        // Clearing right after start keeps later starts in the same test from seeing this URL.
        System.clearProperty("server.url");
        click(activity, "Download");
        assertEquals("Contacting server..", text(activity, R.id.serverText));
        // Polls every 20 ms, running posted main-thread work each time, and may return the waiting
        // text if the deadline passes first.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end
                && text(activity, R.id.serverText).equals("Contacting server.."); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(activity, R.id.serverText);
    }

    @Test
    public void startsFromTheLauncherWithItsActionBar() {
        assertEquals("CS3350 Lab 11", start().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void nameButtonShowsNameAndToast() {
        MainActivity activity = start();
        click(activity, "Name");
        assertEquals("Alex Morgan", text(activity, R.id.myNameText));
        assertEquals("Alex Morgan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeDownMoreThanHalfTheScreenGoesHome() {
        // 60 to 460 moves 400 pixels, over half of 470 (235); 100 to 300 moves only 200.
        Intent home = swipe(60, 460);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void shortOrUpwardSwipeStartsNothing() {
        assertNull(swipe(100, 300));
        assertNull(swipe(460, 60));
    }

    @Test
    public void downloadShowsTheFileOrTheFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first line\nsecond line\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sometext.txt";
        String shown = download(url, 5000);
        // Each line is followed by a space, then a blank line, a timestamp and the quoted source
        // URL.
        assertTrue(shown, Pattern.matches(
                "first line second line \n\nUpdated at .+\nRetrieved from: " + Pattern.quote(url), shown));
        server.stop(0);
        // The stopped server refuses the same URL, so this download must report failure.
        assertTrue(download(url, 5000).startsWith("Download failed: "));
    }
}
