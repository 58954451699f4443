/*
 * Checks MainActivity's start-up, its splash handling and how it passes the lifecycle on to the
 * engine. It drives the launched activity and reads the game URL and state that the engine
 * recorded.
 */
package com.galnelio.landofcubes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.Collections;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends JobsTestBase {

    @Test
    public void startInitialisesTheEngineShowsTheSplashAndClearsOldPackages() throws Exception {
        // An APK left in pkg/ from before must be deleted when the activity starts.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg/old.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        // A second launch after the file exists; the assertions then read
        // EgretNativeAndroid.current for its engine.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("http://landofcubes/index.html", EgretNativeAndroid.current.gameUrl);
        assertEquals("running", EgretNativeAndroid.current.state);
        assertEquals(View.VISIBLE, second.image.getVisibility());
        assertFalse(old.exists());
    }

    @Test
    public void startGameShowsAndStartEndHidesTheSplash() {
        // StartEnd hides the splash and StartGame shows it again, both sent through the JS bridge.
        send("StartEnd");
        assertEquals(View.GONE, activity.image.getVisibility());
        send("StartGame");
        assertEquals(View.VISIBLE, activity.image.getVisibility());
    }

    @Test
    public void pauseAndResumeReachTheEngineAndBackExitsTheGame() {
        controller.pause();
        assertEquals("paused", EgretNativeAndroid.current.state);
        controller.resume();
        assertEquals("running", EgretNativeAndroid.current.state);
        // Only resume sends a message; pausing tells JS nothing.
        assertEquals(Collections.singletonList("APP_RESUME"), toJs);

        // A Back key press reaches the engine and ends the game.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exited", EgretNativeAndroid.current.state);
    }
}
