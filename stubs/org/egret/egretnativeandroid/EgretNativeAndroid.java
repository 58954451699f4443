/*
 * Stand-in for the Egret Native engine (a game engine and renderer, not served by any registry).
 * It renders nothing: it keeps its config and the external interfaces that the app registers, shows an
 * empty view as the game's surface, tracks its state, and hands each message to JS to whoever plays the
 * game's part (the start, a test) through {@link #game}; that side calls the app with {@link #callFromJS}.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    /** Whoever plays the game's part: gets (interface name, message) for each message to JS. */
    public static BiConsumer<String, String> game;
    /** The engine that was made last, the one the game's part talks to. */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    /** "created", "running", "paused" or "exited". */
    public String state = "created";
    public String gameUrl;

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    /**
     * Always true in this stub, whatever the device supports, unlike the engine, which checks its
     * OpenGL ES version.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public boolean initialize(String url) {
        gameUrl = url;
        state = "running";
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(activity);
        }
        return rootFrameLayout;
    }

    public void callExternalInterface(String name, String message) {
        if (game != null) {
            game.accept(name, message);
        }
    }

    /** The game's JS calling the app's interface registered under name. */
    public void callFromJS(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }
}
