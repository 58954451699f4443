/*
 * Runs MainActivity interactively under Robolectric. main runs this class through JUnitCore so the
 * Robolectric runner sets up Android, and play then reads commands from standard input. A daemon
 * thread queues each trimmed line and adds quit at the end of input. The main loop polls that
 * queue every 50 ms, idling the main looper and printing changes through report on each pass, so
 * background work goes on even with no input. Messages the app sends to the game are printed
 * Base64-decoded.
 */
package com.galnelio.landofcubes;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README.md): Robolectric plays Android and launches the real MainActivity, the Egret engine
 * being its stand-in; each line read is a message from the game to "sendToNative", but for the host's lines
 * Back, pause, resume, allow installs, wait N and quit. It prints what the app does, the main looper running
 * between lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Failures are printed as stack traces, and the exit code is 0 on success and 1 otherwise.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The last status line printed; it starts empty so the first report always prints.
     */
    private String shown = "";

    @Test
    public void play() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            // Both the end of input and a read error end the session.
            lines.add("quit");
        });
        // As a daemon, the reader thread lets the JVM exit while it still blocks on input.
        reader.setDaemon(true);
        reader.start();
        EgretNativeAndroid.game = (name, message) ->
                System.out.println("game <- " + name + ": " + new String(Base64.decode(message, Base64.NO_WRAP)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("MainActivity started; type a message from the game, or Back, pause, resume, allow installs, wait N, quit");
        long idleUntil = 0;
        while (true) {
            // The timeout keeps the loop turning: a null line just idles the looper and reports.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            shadowOf(getMainLooper()).idle();
            report(activity);
            if (line == null || line.isEmpty()) {
                continue;
            }
            // Host commands act on Android itself; any other line goes to the game bridge as a
            // sendToNative message.
            if (line.equals("quit")) {
                return;
            } else if (line.equals("Back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (line.equals("pause")) {
                controller.pause();
            } else if (line.equals("resume")) {
                controller.resume();
            } else if (line.equals("allow installs")) {
                // Grants install permission as if the user had allowed unknown sources for the
                // app.
                shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            } else if (line.startsWith("wait ")) {
                // wait N sleeps N seconds in 50 ms steps while still idling the looper, so
                // downloads can go on. A non-number after wait throws and fails the run.
                for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(line.substring(5)); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    shadowOf(getMainLooper()).idle();
                    report(activity);
                }
            } else {
                EgretNativeAndroid.current.callFromJS("sendToNative", line);
            }
            shadowOf(getMainLooper()).idle();
            report(activity);
        }
    }

    // what changed since the last look: activities started, toasts, the splash and the engine's state
    private void report(MainActivity activity) {
        Intent intent;
        // Drains the application's queue of started activities, so each one is printed once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + intent.getAction() + " " + intent.getData());
        }
        if (ShadowToast.shownToastCount() > 0 && ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // The reset keeps the same toast from being printed again on the next pass.
            ShadowToast.reset();
        }
        String now = "splash " + (activity.image != null && activity.image.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", engine " + EgretNativeAndroid.current.state;
        // The status line is printed only when the splash visibility or the engine state has
        // changed.
        if (!now.equals(shown)) {
            System.out.println(shown = now);
        }
    }
}
