/*
 * Stand-in for the TapTap SDK's profile of the signed-in TapTap account.
 */
package com.taptap.sdk;

public class Profile {

    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
