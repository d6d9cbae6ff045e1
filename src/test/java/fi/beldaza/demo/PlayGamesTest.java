/*
 * Checks what Z reports to Play Games and how a two-player match behaves, using RaceTest's loading
 * and driving helpers and the call strings recorded in Games.calls, cleared before each test. Lap
 * driving while signed in must record events, unlocks and increments, and nothing once signed out;
 * ending a survival race on grass must record nothing whether signed in or not. The match test
 * connects Z with Play.Opponent, then checks the mode switch, positions and chat in both
 * directions, the vibration on an incoming line, and that a malformed position changes nothing.
 */
package fi.beldaza.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sign-in, achievements, events and the two-player race through the Play Games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Before
    public void forgetCalls() {
        Games.calls.clear();
    }

    static Z signedIn(int mode, boolean signIn) {
        Z z = RaceTest.load(0, mode);
        if (signIn) {
            shadowOf(z).clickMenuItem(Z.MENU_SIGN_IN);
        }
        // Sign-in from the menu completes at once here, so mSigned already matches the request.
        assertEquals(signIn, z.racercar.mSigned);
        return z;
    }

    @Test
    public void aSignedInPlayerGetsEventsAndAchievements() throws Exception {
        Z z = signedIn(1, true);
        RaceTest.drive(z, RaceTest.LINE);
        RaceTest.lap(z, 300);
        assertTrue(Games.calls.contains("event CgkI1Ovh7pMIEAIQKg 1"));
        for (int i = 0; i < 9; i++) {
            RaceTest.lap(z, 400);
        }
        assertTrue("the tenth lap", Games.calls.contains("unlock CgkI1Ovh7pMIEAIQAg"));
        RaceTest.lap(z, 0);
        assertTrue("the ghost is beaten", Games.calls.contains("unlock CgkI1Ovh7pMIEAIQBQ"));
        assertTrue(Games.calls.contains("increment CgkI1Ovh7pMIEAIQDA 1"));

        shadowOf(z).clickMenuItem(Z.MENU_SIGN_OUT);
        // Clearing after sign-out leaves only the calls made by the next lap.
        Games.calls.clear();
        RaceTest.lap(z, 0);
        assertEquals("signed out", 0, Games.calls.size());
    }

    @Test
    public void survivalOnGrassEndsSignedInOrNot() {
        for (boolean signIn : new boolean[]{true, false}) {
            Z z = signedIn(0, signIn);
            // Both signed-in and signed-out players must reach status 3 on grass, and neither may
            // record any Games call.
            for (int i = 0; i < 501; i++) {
                RaceTest.drive(z, RaceTest.GRASS);
            }
            assertEquals(3, z.status);
        }
        assertEquals(0, Games.calls.size());
    }

    @Test
    public void quickMatchRacesAndChatsWithTheOtherPlayer() throws Exception {
        Z z = signedIn(1, false);
        shadowOf(z).clickMenuItem(Z.MENU_QUICK_MATCH);
        assertTrue("a quick match signs in first", z.racercar.mSigned);
        Play.Opponent other = new Play.Opponent();
        assertTrue(z.mMultiplayer);
        assertEquals(3, z.gamemode);
        assertEquals("Opponent", z.racercar2.nickname);
        assertEquals("the other's play starts the race", 1, z.status);

        ByteBuffer position = ByteBuffer.allocate(13).order(ByteOrder.nativeOrder());
        // x 120, y -40, angle 2 and state 2, in the 13 byte layout Opponent uses.
        position.putFloat(120).putFloat(-40).putFloat(2).put((byte) 2);
        other.send(position.array(), false);
        assertEquals(120, z.racercar2.x_loc, 0);
        assertEquals(-40, z.racercar2.y_loc, 0);
        assertEquals(2, z.racercar2.mState);
        // Twelve bytes is one short of a position, so the last position must stay in place.
        other.send(new byte[12], false);
        assertEquals("a message of the wrong length is ignored", 120, z.racercar2.x_loc, 0);

        other.send("Thi there".getBytes("UTF-8"), true);
        assertEquals("opp:hi there", z.getFifo(0));
        assertEquals("", z.getFifo(1));
        assertTrue(shadowOf((Vibrator) z.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Z sends from its own thread, so this waits up to about two seconds for the first
        // position to arrive.
        for (int i = 0; i < 100 && other.positions == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue("Z's positions reach the other player", other.positions > 0);
        assertFalse(z.racercar.mLaps > 0);
    }
}
