/*
 * Plays a whole session for a set time as a JUnit test and prints what a player would see. The GL
 * thread is driven by hand: launch builds the activity and hands the renderer its surface events,
 * then each frame draws on the GL thread and idles the main looper so posted UI work runs. The
 * loop in play turns the steer string into touch events, prints status, toasts, messages, chat and
 * the recorded Games calls as they change, and relaunches through the menu three seconds after a
 * solo race ends. Opponent plays the second client of a quick match.
 */
package fi.beldaza.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the game the way a phone would, under Robolectric: builds Z, plays the GL thread's part
 * with a GL10 stand-in, taps to race, steers by the steer string (L, R or S for each half second,
 * repeated) and prints the game's state once a second. A race that ends is played again after
 * the track is chosen again from the menu. Options: -Dtrack=0..3 -Dmode=0..3 -Dseconds=S
 * -Dsteer=LSRS... -Dsignin=true -Dmatch=true (a quick match against a scripted second client).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    /**
     * The GL driver's stand-in: every call does nothing and returns its type's default.
     */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                // boolean results are false, void and reference results are null, and other
                // primitives are 0, which fits int results such as glGetError.
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == void.class || !type.isPrimitive() ? null : 0;
            });

    /**
     * Runs r on the GL thread and waits for it; what it throws is thrown here.
     */
    static void onGlThread(Z z, Runnable r) {
        // The latch and one-slot array carry completion and any throwable back from the GL thread,
        // so a failure there fails the test instead of being lost.
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        z.glSurfaceView.queueEvent(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            // Ten seconds bounds a hung GL thread.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("GL thread stalled");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError("on the GL thread", failure[0]);
        }
    }

    /**
     * Draws one frame about 16 ms after the previous one, then runs what the UI thread was sent.
     */
    static void frame(Z z) {
        try {
            // The game's clock runs on real time, so the sleep lets about one 60 Hz frame pass
            // between draws.
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        onGlThread(z, () -> z.renderer.onDrawFrame(GL));
        // Idling the main looper runs what handleUIRequest posted during the frame, such as status
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds Z from an Intent and draws frames until the track has loaded into free look.
     */
    static Z start(Intent intent) {
        return launch(intent).get();
    }

    static ActivityController<Z> launch(Intent intent) {
        // setup takes the activity through create, start and resume; the surface callbacks then
        // run on the GL thread, at 1280 by 752, as GLSurfaceView would call them.
        ActivityController<Z> controller = Robolectric.buildActivity(Z.class, intent).setup();
        Z z = controller.get();
        onGlThread(z, () -> {
            z.renderer.onSurfaceCreated(GL, null);
            z.renderer.onSurfaceChanged(GL, 1280, 752);
        });
        // Status 4 is free look after the track loads; the cap of 500 frames, at least 8 seconds,
        // stops a stuck load from looping forever and returns the Z in whatever state it reached.
        for (int i = 0; i < 500 && z.status != 4; i++) {
            frame(z);
        }
        return controller;
    }

    static void touch(Z z, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Only x matters for steering, so y is fixed at 100; the last argument is the meta state.
        z.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    static void tap(Z z) {
        // x = 10 is on the left half, but steer only acts while racing, so in free look this tap
        // just starts the race.
        touch(z, MotionEvent.ACTION_DOWN, 10);
        touch(z, MotionEvent.ACTION_UP, 10);
    }

    @Test
    public void play() throws Exception {
        // Defaults are track 0, mode 1 (Freeride), 20 seconds and straight steering.
        int track = Integer.getInteger("track", 0);
        int mode = Integer.getInteger("mode", 1);
        long seconds = Integer.getInteger("seconds", 20);
        String steer = System.getProperty("steer", "S").toUpperCase(Locale.ROOT);
        boolean match = Boolean.getBoolean("match");
        // The renderer's private message field is read by reflection so each new on-screen message
        // can be printed.
        Field message = ZRenderer.class.getDeclaredField("mPrintText");
        message.setAccessible(true);
        // The steer string follows the game's own clock, which skips a stall of over 200 ms.
        Field etime = ZRenderer.class.getDeclaredField("etime");
        etime.setAccessible(true);

        ActivityController<Z> controller = launch(new Intent().putExtra("track", track).putExtra("mode", mode));
        Z z = controller.get();
        System.out.println("loaded " + Z.TRACKS[track] + ", " + Z.MODES[mode] + ", status " + z.status + ", best " + z.racercar.getCurrentBestLapTimeString());
        if (Boolean.getBoolean("signin")) {
            shadowOf(z).clickMenuItem(Z.MENU_SIGN_IN);
        }
        Opponent opponent = null;
        if (match) {
            shadowOf(z).clickMenuItem(Z.MENU_QUICK_MATCH);
            opponent = new Opponent();
        } else {
            tap(z);
        }

        long end = System.currentTimeMillis() + seconds * 1000;
        long nextPrint = 0, endedAt = 0;
        float raceTime = 0;
        // What the game has been sent: S for no finger down, L or R for one finger on that half.
        char finger = 'S';
        String lastToast = null, lastMessage = null, lastChat = " |  |  |  | ";
        int calls = 0;
        while (System.currentTimeMillis() < end) {
            frame(z);
            long now = System.currentTimeMillis();
            if (z.status == 2) {
                raceTime += etime.getFloat(z.renderer);
                // raceTime counts only time spent racing, and each character lasts 500 ms of it;
                // with "LSRS", raceTime 1200 gives index 2, so 'R', and the pattern wraps every
                // 2000.
                char want = steer.charAt((int) (raceTime / 500 % steer.length()));
                float x = z.glSurfaceView.getWidth() * (want == 'L' ? 0.25f : 0.75f);
                if (want != finger) {
                    // Going to S lifts the finger, leaving S puts one down, and L to R moves the
                    // same finger across, as one player's finger would.
                    touch(z, want == 'S' ? MotionEvent.ACTION_UP : finger == 'S' ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
                    finger = want;
                }
            } else if (finger != 'S') {
                // onTouchEvent has no case for ACTION_CANCEL, so the wheel is also straightened
                // directly.
                touch(z, MotionEvent.ACTION_CANCEL, 0);
                z.racercar.Suunta = 0;
                finger = 'S';
            }
            if (z.status != 2) {
                // Resetting here makes each race start from the first steer character.
                raceTime = 0;
            }
            if (opponent != null) {
                opponent.drive(z, now);
            }
            if (now >= nextPrint) {
                nextPrint = now + 1000;
                ZCar car = z.racercar;
                System.out.printf(Locale.ROOT, "status %d  spd %d  laps %d  checkpoint %d %s  lap %s  best %s  ghost %s  at %.0f,%.0f%n",
                        z.status, car.mSpeed, car.mLaps, car.mCheckPoint, car.getCheckpointTime(), z.status == 2 ? ZRenderer.laptime : "-",
                        car.getCurrentBestLapTimeString(), car.getGhostTime(), z.zVehiclePhysics.m_position.X, z.zVehiclePhysics.m_position.Y);
                if (match) {
                    System.out.printf(Locale.ROOT, "  other car at %.0f,%.0f  %s: %d position messages from Z%n",
                            z.racercar2.x_loc, z.racercar2.y_loc, z.racercar2.nickname, opponent.positions);
                }
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
                lastToast = toast;
            }
            Object shown = message.get(z.renderer);
            if (shown != null && !shown.equals(lastMessage)) {
                System.out.println("message: " + shown);
                lastMessage = (String) shown;
            }
            String chat = z.getFifo(0) + " | " + z.getFifo(1) + " | " + z.getFifo(2) + " | " + z.getFifo(3) + " | " + z.getFifo(4);
            if (!chat.equals(lastChat)) {
                System.out.println("chat: " + chat);
                lastChat = chat;
            }
            // calls counts the entries already printed, so only the Games calls added since the
            // last frame appear.
            while (calls < Games.calls.size()) {
                System.out.println("log Games: " + Games.calls.get(calls++));
            }
            // Matches are never relaunched; solo races wait three seconds on the end screen first.
            if (z.status == 3 && !match) {
                if (endedAt == 0) {
                    endedAt = now;
                } else if (now - endedAt > 3000) {
                    // Play again: choose the same track from the menu, which starts a new Z.
                    shadowOf(z).clickMenuItem(z.track);
                    // The old Z is taken down before the next one launches, so its onDestroy still
                    // finds worker equal to its own mSound and closes its sound.
                    controller.pause().stop().destroy();
                    // The started Intent is the one restart built, carrying the same track and
                    // mode.
                    controller = launch(shadowOf(z).getNextStartedActivity());
                    z = controller.get();
                    System.out.println("restarted " + Z.TRACKS[z.track] + ", status " + z.status + ", best " + z.racercar.getCurrentBestLapTimeString());
                    tap(z);
                    endedAt = 0;
                }
            }
        }
    }

    /**
     * The other player of a quick match: presses play, then sends a position every 100 ms round a
     * circle and one chat line, answered from Z's chat field, and counts Z's positions.
     */
    static class Opponent implements RoomUpdateListener, RealTimeMessageReceivedListener {
        /**
         * This client name becomes the other player's display name in Z, as PlayGamesTest checks.
         */
        final GoogleApiClient client = new GoogleApiClient("Opponent");
        String roomId, zId;
        volatile int positions;
        long lastSent;
        int sent;

        Opponent() {
            // Z's room connects once this second create runs: PlayGamesTest sees multiplayer on
            // right after building an Opponent.
            Games.RealTimeMultiplayer.create(client, RoomConfig.builder(this).setMessageReceivedListener(this).build());
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            roomId = room.getRoomId();
            // Participant 0 is taken to be Z.
            zId = room.getParticipants().get(0).getParticipantId();
            // A reliable 'S' acts as this side pressing play; PlayGamesTest shows Z's status at 1
            // afterwards.
            send(new byte[]{'S'}, true);
        }

        void send(byte[] data, boolean reliable) {
            if (reliable) {
                Games.RealTimeMultiplayer.sendReliableMessage(client, null, data, roomId, zId);
            } else {
                Games.RealTimeMultiplayer.sendUnreliableMessage(client, data, roomId, zId);
            }
        }

        void drive(Z z, long now) {
            if (now - lastSent < 100) {
                return;
            }
            lastSent = now;
            sent++;
            // Round the track's centre, in track pixels, clockwise.
            float angle = -sent * 0.05f;
            // Thirteen bytes: three native-order floats for x, y and angle, then one state byte;
            // PlayGamesTest shows a 12 byte message is ignored.
            ByteBuffer position = ByteBuffer.allocate(13).order(ByteOrder.nativeOrder());
            position.putFloat(400 * (float) Math.cos(angle)).putFloat(400 * (float) Math.sin(angle)).putFloat(angle).put((byte) 0);
            send(position.array(), false);
            if (sent == 30) {
                // A leading T marks a chat line; Z shows the rest with an "opp:" prefix.
                send("Thello from the other car".getBytes(), true);
            }
            if (sent == 40) {
                // Child 1 of the game's layout is the chat field added when the room connected;
                // sending from it runs Z's own send and echo path.
                EditText field = (EditText) ((android.view.ViewGroup) z.glSurfaceView.getParent()).getChildAt(1);
                field.setText("hello back");
                field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
            }
        }

        @Override
        public void onRealTimeMessageReceived(RealTimeMessage message) {
            // Reliable messages are printed as text, while unreliable ones are Z's positions and
            // are only counted.
            if (message.isReliable()) {
                System.out.println("Opponent received: " + new String(message.getMessageData()));
            } else {
                positions++;
            }
        }
    }
}
