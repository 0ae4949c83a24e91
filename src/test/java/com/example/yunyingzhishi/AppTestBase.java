package com.example.yunyingzhishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import server.StandInServer;

/** Starts the stand-in server of stubs/ on fresh data for each test, with HttpUtil pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, "stubs/server/data.json");
        System.setProperty("yunying.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("yunying.server");
        System.clearProperty("alipay.user_id");
    }

    /** Points HttpUtil at a port where nothing answers. */
    protected void noNetwork() {
        server.stop(0);
    }

    /** Opens xuanerji from the manifest's launcher entry. */
    protected static xuanerji launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.yunyingzhishi");
        assertEquals(xuanerji.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(xuanerji.class, launcher).setup().get();
    }

    /** Points HttpUtil at a server of the test's own, answering the replies given in turn. */
    protected static MockWebServer ownServer(MockResponse... replies) {
        MockWebServer own = new MockWebServer();
        for (MockResponse reply : replies) {
            own.enqueue(reply);
        }
        System.setProperty("yunying.server", own.url("").toString().replaceAll("/$", ""));
        return own;
    }

    protected static void login(String shouji) {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginyunyingzhishi", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("loginShouji", shouji).commit();
    }

    /** Runs the main looper until the condition holds, while OkHttp answers on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The status text that MultipleStatusView shows in place of its content, or null. */
    protected static String status(MultipleStatusView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
