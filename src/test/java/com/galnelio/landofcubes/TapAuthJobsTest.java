/*
 * Checks TapTap sign-in through the game's messages. The reply to the game is either a token
 * TAPTAP|objectId|nickname|sessionToken built from the current user, or SIGNOUT, or ANTIADDICTION.
 * The system properties taptap.name, taptap.nickname and taptap.limited set up each case.
 */
package com.galnelio.landofcubes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.account.TDSUser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TapAuthJobsTest extends JobsTestBase {

    /**
     * Rebuilds the expected token from the signed-in user; it throws if nobody is signed in.
     */
    private String token() {
        TDSUser user = TDSUser.currentUser();
        return "TAPTAP|" + user.getObjectId() + "|" + user.getString("nickname") + "|" + user.getSessionToken();
    }

    @Test
    public void tapTapSignsInAndAntiAddictionLetsThePlayerIn() {
        System.setProperty("taptap.name", "Alice");
        send("TapTap");
        // The object id and the session token are word characters, and the nickname comes from the
        // profile name.
        assertTrue(token().matches("TAPTAP\\|\\w+\\|Alice\\|\\w+"));
        assertEquals(Collections.singletonList(token()), toJs);
        // Anti-addiction let the player in, so the game was entered for this user's id.
        assertEquals(TDSUser.currentUser().getObjectId(), AntiAddictionUIKit.playing);
    }

    @Test
    public void tapTapForALimitedPlayerSignsOutAndAnswersAntiAddiction() {
        System.setProperty("taptap.limited", "true");
        send("TapTap");
        // A limited player gets only ANTIADDICTION and ends up signed out.
        assertEquals(Collections.singletonList("ANTIADDICTION"), toJs);
        assertNull(TDSUser.currentUser());
    }

    @Test
    public void tapTapWithoutAnAccountAnswersSignout() {
        // An empty name means there is no TapTap account, so sign-in fails and the failure path
        // answers SIGNOUT.
        System.setProperty("taptap.name", "");
        send("TapTap");
        assertEquals(Collections.singletonList("SIGNOUT"), toJs);
    }

    @Test
    public void signStatusAnswersTheSignedInUserOrSignoutAndSignoutSignsOut() {
        send("SignStatus|11");
        send("SignStatus|");
        // While signed out, the two SignStatus messages produce one SIGNOUT between them.
        assertEquals(Collections.singletonList("SIGNOUT"), toJs);

        send("TapTap");
        toJs.clear();
        send("SignStatus|11");
        // While signed in, one SignStatus|11 gives the token twice.
        assertEquals(Arrays.asList(token(), token()), toJs);

        toJs.clear();
        send("Signout|11");
        send("SignStatus|11");
        assertEquals(Collections.singletonList("SIGNOUT"), toJs);
    }

    @Test
    public void startEndRenewsTheNicknameFromTheTapTapProfile() {
        System.setProperty("taptap.name", "Alicia");
        // The saved nickname differs from the profile name, and sign-in reports the saved one.
        System.setProperty("taptap.nickname", "Alice");
        send("TapTap");
        assertTrue(toJs.get(toJs.size() - 1).contains("|Alice|"));
        send("StartEnd");
        send("SignStatus|11");
        // After StartEnd the status reports the profile name, so StartEnd copied it into the
        // nickname.
        assertTrue(toJs.get(toJs.size() - 1).contains("|Alicia|"));
    }
}
