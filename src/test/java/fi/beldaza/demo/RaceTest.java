/*
 * Drives the Z activity through its real car, physics and renderer by handing colours from the
 * collision map straight to the car's collision check, with no steering. Each test starts Z from
 * an intent that holds a track and a mode, optionally taps through the countdown, and then asserts
 * on lap counts, surface effects, lap times, the ghost, status and the renderer's message.
 * Wall-clock sleeps set lap times, and Play.frame advances the renderer one frame at a time.
 * Status 4 is expected after loading, 2 while racing and 3 once a race has ended.
 */
package fi.beldaza.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The race through Z and its real classes: the collision map's colours drive the laps.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {

    /**
     * Each colour is one surface reading passed to checkCollision; the tests below treat LINE as
     * the lap line, ONE and TWO as checkpoints and CRASH as the end of a survival race.
     */
    static final int TARMAC = Color.rgb(153, 161, 155), LINE = Color.rgb(190, 115, 38), ONE = Color.rgb(237, 219, 0),
            TWO = Color.rgb(8, 249, 249), CRASH = Color.rgb(28, 115, 174), GRASS = Color.rgb(58, 181, 74),
            GRAVEL = Color.rgb(83, 61, 45), RED_CURB = Color.rgb(216, 61, 58);

    /**
     * Z falls back to track 0 and mode 1 when an extra is missing, as ZTest checks.
     */
    static Z load(int track, int mode) {
        return Play.start(new Intent().putExtra("track", track).putExtra("mode", mode));
    }

    /**
     * Taps to race and draws frames until the countdown is over.
     */
    static Z race(Z z) {
        Play.tap(z);
        // The 400-frame cap makes a countdown that never ends fail on the assert below rather than
        // hang the test.
        for (int i = 0; i < 400 && z.status != 2; i++) {
            Play.frame(z);
        }
        assertEquals(2, z.status);
        return z;
    }

    static void drive(Z z, int... colours) {
        for (int colour : colours) {
            // The 0.4f is what a GRAVEL reading leaves in car.brake.
            z.racercar.checkCollision(colour, 0.4f);
        }
    }

    /**
     * Drives a lap of about ms milliseconds from the line: both checkpoints, then the line, which
     * ends this lap and starts the next.
     */
    static void lap(Z z, long ms) throws InterruptedException {
        Thread.sleep(ms);
        // The second LINE stands for a later frame still on the line; surfacesAndTheLapOrder shows
        // that such a repeat adds no lap.
        drive(z, ONE, TWO, LINE, LINE);
    }

    static String message(Z z) throws Exception {
        // The renderer keeps its on-screen text in a private field, so it is read by reflection.
        Field text = ZRenderer.class.getDeclaredField("mPrintText");
        text.setAccessible(true);
        return (String) text.get(z.renderer);
    }

    @Test
    public void surfacesAndTheLapOrder() throws Exception {
        // The countdown is never run, yet collisions still count laps.
        Z z = load(1, 1);
        ZCar car = z.racercar;
        // Only the first LINE counts, setting mLaps to 1; the checkpoints before it are forgotten.
        drive(z, TWO, ONE, LINE);
        assertEquals("checkpoints before the first line count nothing", 1, car.mLaps);
        drive(z, TWO, LINE);
        assertEquals("a lap that skips checkpoint one is no lap", 1, car.mLaps);
        // Of these five readings only one completes a lap, so mLaps moves from 1 to 2.
        drive(z, ONE, LINE, TWO, LINE, LINE);
        assertEquals(2, car.mLaps);

        drive(z, GRASS);
        assertEquals(1, car.ongrass);
        assertEquals(1, z.zVehiclePhysics.Luisto);
        drive(z, GRAVEL);
        // GRAVEL copies the collision call's 0.4f into brake, and TARMAC clears both the grass
        // flag and the brake.
        assertEquals(0.4f, car.brake, 0);
        drive(z, TARMAC);
        assertEquals(0, car.ongrass);
        assertEquals(0, car.brake, 0);
        drive(z, RED_CURB);
        // The red curb is only seen through the Robolectric shadow of the system vibrator.
        assertTrue(shadowOf((Vibrator) z.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void freerideKeepsTheBestLapAsAGhostThatReplaysAndCanBeBeaten() throws Exception {
        Z z = race(load(0, 1));
        drive(z, LINE);
        // These frames run while the first timed lap is under way.
        for (int i = 0; i < 10; i++) {
            Play.frame(z);
        }
        lap(z, 400);
        long best = z.racercar.getCBTimeLong();
        // Lap time comes from the wall clock, so a 400 ms sleep gives a best of at least 400.
        assertTrue(best >= 400);
        assertEquals(z.racercar.getCurrentBestLapTimeString(), z.racercar.getGhostTime());
        assertTrue("the lap's positions are stored", z.renderer.ghostSize >= 20);

        // The ghost car's x is zeroed so that one frame of replay must move it.
        z.racercar2.x_loc = 0;
        Play.frame(z);
        assertNotEquals("the ghost replays the stored lap", 0, z.racercar2.x_loc, 0);
        Thread.sleep(300);
        Play.frame(z); // a frame after the whole stored lap: the replay starts over
        Play.frame(z);

        lap(z, 900);
        // A 900 ms lap is slower than the 400 ms best, so both the best and the ghost stay.
        assertEquals("a slower lap keeps the best", best, z.racercar.getCBTimeLong());
        lap(z, 100);
        // A 100 ms lap beats the best, becomes the ghost and raises the ghost-beaten toast.
        assertTrue(z.racercar.getCBTimeLong() < best);
        assertEquals(z.racercar.getCurrentBestLapTimeString(), z.racercar.getGhostTime());
        assertEquals(z.getString(R.string.toast_beated_ghost), ShadowToast.getTextOfLatestToast());

        z.racercar.resetghost();
        assertEquals(0, z.renderer.ghostSize);
        lap(z, 700);
        // Once reset, the next finished lap becomes the ghost even though it is slower than the
        // best; the 100 ms tolerance absorbs timing jitter.
        assertEquals("after a reset the next lap is the ghost", 700, z.racercar.ghLaptime, 100);
    }

    @Test
    public void survivalEndsOnACrashAndIsPlayedAgain() throws Exception {
        Z z = race(load(2, 0));
        drive(z, LINE);
        Thread.sleep(300);
        // A single CRASH reading ends the survival race 300 ms after the start.
        drive(z, CRASH);
        assertEquals(3, z.status);
        assertTrue(message(z).startsWith("CRASHED " + z.racercar.getTotalTime()));
        assertEquals(z.racercar.getTotalTime(), z.racercar.getCurrentBestLapTimeString());

        // Tapping from status 3 races again, with laps cleared and the car back at the renderer's
        // start x.
        race(z);
        assertEquals(0, z.racercar.mLaps);
        assertEquals(z.renderer.startx, z.zVehiclePhysics.m_position.X, 1);
    }

    @Test
    public void enduranceEndsAfterFiveLapsAndOneOnOneAfterThree() throws Exception {
        for (int[] modeLaps : new int[][]{{2, 5}, {3, 3}}) {
            // The countdown is skipped, so status stays 4 until the lap limit ends the race.
            Z z = load(3, modeLaps[0]);
            drive(z, LINE);
            // The loop and the first LINE bring mLaps to the limit; for endurance that is four
            // laps after lap 1, and the fifth lap() call then finishes lap 5.
            for (int i = 1; i < modeLaps[1]; i++) {
                lap(z, 0);
            }
            assertEquals(4, z.status);
            lap(z, 0);
            assertEquals(3, z.status);
            assertTrue(message(z).startsWith(z.getString(modeLaps[0] == 2 ? R.string.info_endurance : R.string.info_one_on_one)));
        }
    }

    @Test
    public void thePersonalBestIsShownAfterARestart() throws Exception {
        Z z = load(1, 1);
        drive(z, LINE);
        lap(z, 300);
        String best = z.racercar.getCurrentBestLapTimeString();

        // The best lap has to outlive the finished activity, because a new Z on the same track and
        // mode shows it both in the car and in the scores.
        z.finish();
        Z again = load(1, 1);
        assertEquals(z.racercar.getCBTimeLong(), again.racercar.getCBTimeLong());
        assertEquals(best, again.racercar.getCurrentBestLapTimeString());
        assertEquals(best, again.scores.getPBTime());
    }

    @Test
    public void touchesSteerBrakeStartAndPan() {
        Z z = load(0, 1);
        float half = z.glSurfaceView.getWidth() / 2f;
        Play.touch(z, MotionEvent.ACTION_DOWN, 10);
        Play.touch(z, MotionEvent.ACTION_MOVE, 110);
        Play.touch(z, MotionEvent.ACTION_UP, 110);
        // A 100 px drag in free look leaves glposX at 300, and the touches do not start the race.
        assertEquals("a drag pans the free look", 300, z.glposX, 0);
        assertEquals(4, z.status);

        race(z);
        // A touch left of the view's middle steers -1 and one right of it steers +1; a second
        // pointer holds the handbrake only while it is down.
        Play.touch(z, MotionEvent.ACTION_DOWN, half - 1);
        assertEquals(-1, z.racercar.Suunta, 0);
        Play.touch(z, MotionEvent.ACTION_MOVE, half + 1);
        assertEquals(1, z.racercar.Suunta, 0);
        Play.touch(z, MotionEvent.ACTION_POINTER_DOWN, half + 1);
        assertEquals(1, z.zVehiclePhysics.m_handbrake, 0);
        Play.touch(z, MotionEvent.ACTION_POINTER_UP, half + 1);
        assertEquals(0, z.zVehiclePhysics.m_handbrake, 0);
        Play.touch(z, MotionEvent.ACTION_UP, half + 1);
        assertEquals(0, z.racercar.Suunta, 0);
        assertEquals("a touch does not restart a race", 2, z.status);
    }

    @Test
    public void soundFollowsTheGearsAndStopsAndResumesWithZ() throws Exception {
        ActivityController<Z> controller = Play.launch(new Intent());
        Z z = controller.get();
        Field gear = ZWorkerThread.class.getDeclaredField("gear");
        gear.setAccessible(true);
        // The thread is given 150 ms per speed to read the new velocity; the six speeds are
        // expected to land in gears 1 to 6.
        float[] speeds = {5, 9, 12, 20, 25, 30};
        for (int i = 0; i < speeds.length; i++) {
            // tiresqueal is cleared before each step so that only that step's upshift can set it.
            z.racercar.tiresqueal = 0;
            z.zVehiclePhysics.m_velocity.X = speeds[i];
            Thread.sleep(150);
            assertEquals("speed " + speeds[i], i + 1, gear.getInt(Z.worker));
            assertEquals("an upshift squeals", i > 0 ? 1 : 0, z.racercar.tiresqueal);
        }
        z.racercar.ongrass = 1;
        Thread.sleep(100);
        assertTrue(shadowOf((Vibrator) z.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        ZWorkerThread sound = Z.worker;
        // Pausing ends the worker thread, and resuming starts a new one in Z.worker, so the old
        // thread is kept to join.
        controller.pause();
        sound.join(1000);
        assertFalse(sound.isAlive());
        controller.resume();
        assertTrue(Z.worker.isAlive());
        Z.worker.close();
        assertFalse("the sound loop has ended when its tracks are released", Z.worker.isAlive());
    }

    @Test
    public void aSurfaceRecreatedAfterARaceLoadsTheTrackAgain() {
        ActivityController<Z> controller = Play.launch(new Intent());
        Z z = race(controller.get());
        Play.frame(z); // skid marks at the start of the race
        Play.frame(z);
        // The pause and resume, followed by a fresh surface-created call on the GL thread, imitate
        // the GL context being rebuilt in the middle of a race.
        controller.pause().resume();
        Play.onGlThread(z, () -> z.renderer.onSurfaceCreated(Play.GL, null));
        // Up to 500 frames are given for the track to reload before free look is required again.
        for (int i = 0; i < 500 && z.status != 4; i++) {
            Play.frame(z);
        }
        assertEquals("the track loads again into free look", 4, z.status);
    }
}
