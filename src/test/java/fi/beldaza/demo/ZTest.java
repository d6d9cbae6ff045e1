/*
 * Starts Z from intents and checks that the track and mode extras are applied, with 0 and 1 as the
 * defaults. It also checks that the menu restarts Z with a new track or mode and turns the ghost
 * off. Finally it checks that RawResourceReader returns a raw resource's content as text.
 */
package fi.beldaza.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZTest {

    @Test
    public void startsOnTheChosenTrackAndModeAndLoadsItIntoFreeLook() {
        Z z = Play.start(new Intent().putExtra("track", 3).putExtra("mode", 2));
        assertEquals(4, z.status);
        assertEquals(3, z.track);
        assertEquals(2, z.gamemode);
        // The expected start position and idle zoom are the values that loading track 3 gives.
        assertEquals("yuganda's start", 5f, z.zVehiclePhysics.m_position.X, 0);
        assertEquals(-2990f, z.mZoomIdle, 0);

        z = Play.start(new Intent());
        assertEquals(0, z.track);
        assertEquals(1, z.gamemode);
    }

    @Test
    public void theMenuRestartsZWithTheChosenTrackOrMode() {
        Z z = Play.start(new Intent().putExtra("track", 1).putExtra("mode", 0));
        // Item id 2 picks track 2; the started intent keeps mode 0 and the current activity
        // finishes.
        shadowOf(z).clickMenuItem(2);
        Intent next = shadowOf(z).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("track", -1));
        assertEquals(0, next.getIntExtra("mode", -1));
        assertTrue(z.isFinishing());

        z = Play.start(new Intent().putExtra("track", 1).putExtra("mode", 0));
        // Mode items are offset by MENU_MODE, so this picks mode 3 and keeps track 1.
        shadowOf(z).clickMenuItem(Z.MENU_MODE + 3);
        next = shadowOf(z).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("track", -1));
        assertEquals(3, next.getIntExtra("mode", -1));

        shadowOf(z).clickMenuItem(Z.MENU_GHOST);
        assertEquals(false, z.ghostOn);
    }

    @Test
    public void readsARawResourceAsText() {
        String text = RawResourceReader.readTextFileFromRawResource(RuntimeEnvironment.getApplication(), R.raw.gear);
        // The resource is a WAV file, read as text from its "RIFF" header onward, and the returned
        // text ends with a newline.
        assertTrue(text.startsWith("RIFF"));
        assertTrue(text.endsWith("\n"));
    }
}
