/*
 * Base for the job tests under Robolectric. Before each test it routes the engine's messages to JS
 * into toJs, decoded from Base64, and builds MainActivity through its full lifecycle. It then
 * clears toJs so only the test's own replies remain. Tests talk to the app with send and wait with
 * await. Statics outlive a single test, so afterwards the static maps, the TapTap sign-in and the
 * taptap system properties are reset.
 */
package com.galnelio.landofcubes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.tapsdk.bootstrap.account.TDSUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity as Android does and plays the game's part, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTestBase {

    /** What the app sent to the game's JS, decoded. */
    protected final List<String> toJs = new CopyOnWriteArrayList<>();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() {
        // Set before setup so that messages sent during launch are caught too.
        EgretNativeAndroid.game = (name, message) -> toJs.add(new String(Base64.decode(message, Base64.NO_WRAP)));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toJs.clear();
    }

    @After
    public void clearStatics() {
        // The static maps outlive the activity, so their entries would carry over into the next
        // test.
        MainActivity.taskMap.clear();
        MainActivity.itemInfoMap.clear();
        TDSUser.logOut();
        System.clearProperty("taptap.name");
        System.clearProperty("taptap.limited");
        System.clearProperty("taptap.nickname");
    }

    protected void send(String message) {
        EgretNativeAndroid.current.callFromJS("sendToNative", message);
        // Idling runs everything the message posted to the main looper before the caller checks
        // the results.
        shadowOf(getMainLooper()).idle();
    }

    protected String root() {
        // The engine config's preload path, the root under which the hotfix, pkg and game-cache
        // files are written.
        return EgretNativeAndroid.current.config.preloadPath;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            // On timeout the failure lists every message the game received.
            assertTrue("timed out; the game got " + toJs, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }
}
