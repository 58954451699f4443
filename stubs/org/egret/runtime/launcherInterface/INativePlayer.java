/*
 * Stand-in for the Egret Native engine's player interface (not served by any registry): only the
 * callback type of the engine's external interfaces, which the project's code implements.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
