/*
 * Runs one race session as an Android activity. onCreate reads track and mode from the launching
 * Intent, builds the physics, both cars, the track, the scores, the Play Games helper and the GL
 * view, and starts the sound worker. Other threads reach the UI through handleUIRequest, whose
 * codes move status between loading, free look, countdown and race ended, while touches steer and
 * start the next race. A track or mode change from the menu starts a fresh Z and finishes this one
 * rather than resetting state in place. A quick match fills the room fields, switches to mode 3
 * and adds a chat field.
 */
package fi.beldaza.demo;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;

/**
 * The game's Activity: owns the physics, the cars, the track, the renderer and its view, the
 * sound worker, the scores and the Play Games helpers, and turns touches into driving.
 */
public class Z extends Activity implements GameHelper.GameHelperListener, RoomUpdateListener {

	/**
	 * Menu item ids 0 to 3 are indexes into this array, and the same index becomes the track extra
	 * passed to a restarted Z.
	 */
	static final String[] TRACKS = {"Ahvenisto", "Kemora", "Oval", "Yuganda"};
	/**
	 * Mode numbers are indexes into this array; onRoomConnected forces mode 3, the last entry.
	 */
	static final String[] MODES = {"Survival", "Freeride", "Endurance", "One on one"};
	/**
	 * Mode items take ids MENU_MODE plus the mode index, 10 to 13, so they sit between the track
	 * ids 0 to 3 and the single items from 20 up; onOptionsItemSelected relies on these ranges not
	 * overlapping.
	 */
	static final int MENU_MODE = 10, MENU_RESET_GHOST = 20, MENU_GHOST = 21, MENU_SIGN_IN = 22,
			MENU_SIGN_OUT = 23, MENU_QUICK_MATCH = 24;

	/**
	 * Static so code without a Z reference can reach the current sound worker; onDestroy compares
	 * it with mSound to tell whether a newer Z has already replaced it.
	 */
	static ZWorkerThread worker;
	/**
	 * Skid marks: 0 none, 1 one pixel, 2 two by two pixels.
	 */
	static int slideMode = 1;
	static int slideModeGhost = 1;

	/**
	 * 1 countdown, 2 racing, 3 race ended, 4 free look, 5 loading.
	 */
	int status = 5;
	/**
	 * Index into TRACKS from the Intent's track extra, default 0; ZScores also builds its
	 * saved-best key from it.
	 */
	int track;
	/**
	 * Index into MODES from the Intent's mode extra, default 1, and set to 3 when a multiplayer
	 * room connects.
	 */
	int gamemode;
	float mZoom, mZoomIdle, mZoomIdleStart;
	/**
	 * Free-look camera offset, moved by drags while status is 3 or 4.
	 */
	float glposX, glposY;
	boolean ghostOn = true;
	long checkpointtime;
	boolean mCyrilic;

	/**
	 * Set once a room connects; from then on startRace starts the sending thread and a tap after a
	 * race also sends a play message.
	 */
	boolean mMultiplayer;
	ArrayList<Participant> mParticipants;
	String mMyId;
	String mRoomId;
	PlayNetwork network;
	/**
	 * Only ever set to true, so the sending thread starts at most once per Z however many races
	 * follow.
	 */
	private boolean mSending;
	/**
	 * Holds at most five chat lines; the lock lets getFifo be called from a thread other than the
	 * one adding lines.
	 */
	private final ArrayList<String> mChat = new ArrayList<>();

	ZCar racercar, racercar2;
	ZTrack racertrack;
	/**
	 * One physics model drives the player's car and a separate one drives the ghost.
	 */
	ZVehiclePhysics zVehiclePhysics, zVehiclePhysicsGhost;
	ZRenderer renderer;
	GLSurfaceView glSurfaceView;
	ZScores scores;
	GameHelper mHelper;

	private ZWorkerThread mSound;
	private FrameLayout mLayout;
	private float mTouchX, mTouchY;
	private boolean mDragged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		track = getIntent().getIntExtra("track", 0);
		gamemode = getIntent().getIntExtra("mode", 1);

		zVehiclePhysics = new ZVehiclePhysics();
		zVehiclePhysicsGhost = new ZVehiclePhysics();
		racercar = new ZCar(this);
		racercar.maincar = 1;
		racercar2 = new ZCar(this);
		racertrack = new ZTrack(this);
		scores = new ZScores(this);
		// The car begins with the best time read from its own store, before any race runs.
		racercar.setBestTime(racercar.getBestTimeInDb());

		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		// Registers this activity as the listener, so onSignInSucceeded and onSignInFailed keep
		// racercar.mSigned in step.
		mHelper.setup(this);

		renderer = new ZRenderer(this);
		glSurfaceView = new GLSurfaceView(this);
		glSurfaceView.setRenderer(renderer);
		worker = mSound = new ZWorkerThread(this);

		// A FrameLayout rather than the GL view alone, so onRoomConnected can stack a chat field
		// over the game later.
		mLayout = new FrameLayout(this);
		mLayout.addView(glSurfaceView);
		setContentView(mLayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disabling sound ends the worker's loop, which onResume detects through isAlive.
		glSurfaceView.onPause();
		mSound.disableSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.onResume();
		// disableSound ends the worker's loop, and a thread runs only once: a new worker follows
		// the physics again.
		if (mSound.isAlive()) {
			mSound.enableSound();
		} else {
			worker = mSound = new ZWorkerThread(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A track or mode change creates the next Z before this one is destroyed: its sounds stay.
		if (worker == mSound) {
			mSound.close();
		}
		renderer.close();
	}

	/**
	 * Runs a request on the UI thread: 0 toast, 1 track loaded, 4 race ended with this message,
	 * 8 start a race, 9 a chat line.
	 */
	public void handleUIRequest(final String text, final int request) {
		// Callers may be on any thread, so the work is posted to the UI thread; an unknown request
		// code does nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (request) {
					case 0:
						Toast.makeText(Z.this, text, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// The track has loaded: go to free look, where a tap starts the race.
						status = 4;
						break;
					case 4:
						// The race has ended: the message is drawn with the car's total time
						// appended after a space.
						status = 3;
						renderer.drawText(5000, text + " " + racercar.getTotalTime());
						break;
					case 8:
						startRace();
						break;
					case 9:
						addChat(text);
						break;
				}
			}
		});
	}

	private void startRace() {
		// Counters and forces are cleared before the car is placed at the renderer's start
		// position and heading, so nothing carries over from the last race.
		racercar.zeroCounters();
		zVehiclePhysics.ResetForces();
		zVehiclePhysics.SetLocation(renderer.startx, renderer.starty, renderer.startangle);
		if (renderer.ghostSize >= 20) {
			renderer.initGhost();
		}
		// Status 1 is the countdown; racing itself is status 2, which this method does not set.
		status = 1;
		if (mMultiplayer && !mSending) {
			mSending = true;
			network.startSendingThread();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchX = x;
				mTouchY = y;
				// Each new touch starts as a tap and becomes a drag only after moving more than 10
				// pixels.
				mDragged = false;
				steer(x);
				break;
			case MotionEvent.ACTION_MOVE:
				steer(x);
				// Drags pan only after a race or in free look; the 10 pixel test sums x and y
				// movement, so 6 right and 5 down gives 11 and starts a drag, after which every
				// move pans.
				if ((status == 3 || status == 4) && (mDragged || Math.abs(x - mTouchX) + Math.abs(y - mTouchY) > 10)) {
					// About one track pixel under the finger at the idle zoom.
					glposX += (x - mTouchX) * 3;
					glposY -= (y - mTouchY) * 3;
					// The start point follows each step, so the next move adds only the new
					// distance.
					mTouchX = x;
					mTouchY = y;
					mDragged = true;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger pulls the handbrake while the first keeps steering.
				zVehiclePhysics.m_handbrake = 1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				zVehiclePhysics.m_handbrake = 0;
				break;
			case MotionEvent.ACTION_UP:
				racercar.Suunta = 0;
				zVehiclePhysics.m_handbrake = 0;
				// Only a touch that never became a drag starts the next race; in a match the other
				// player is told first.
				if ((status == 3 || status == 4) && !mDragged) {
					if (mMultiplayer) {
						network.sendPlay();
					}
					startRace();
				}
				break;
		}
		return true;
	}

	// While racing, a finger on the left half of the screen steers left, on the right half right.
	private void steer(float x) {
		if (status == 2) {
			// On a 1280 pixel wide view, x = 300 gives -1 and x = 900 gives 1; exactly 640 counts
			// as the right half.
			racercar.Suunta = x < glSurfaceView.getWidth() / 2 ? -1 : 1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < TRACKS.length; i++) {
			menu.add(0, i, 0, TRACKS[i]);
		}
		for (int i = 0; i < MODES.length; i++) {
			menu.add(0, MENU_MODE + i, 0, MODES[i]);
		}
		menu.add(0, MENU_RESET_GHOST, 0, "Reset ghost");
		menu.add(0, MENU_GHOST, 0, "Ghost on/off");
		menu.add(0, MENU_SIGN_IN, 0, "Sign in");
		menu.add(0, MENU_SIGN_OUT, 0, "Sign out");
		menu.add(0, MENU_QUICK_MATCH, 0, "Quick match");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Ids below 10 are tracks, and the new Z keeps the current mode.
		if (id < MENU_MODE) {
			restart(id, gamemode);
		} else if (id < MENU_MODE + MODES.length) {
			restart(track, id - MENU_MODE);
		} else if (id == MENU_RESET_GHOST) {
			racercar.resetghost();
		} else if (id == MENU_GHOST) {
			ghostOn = !ghostOn;
		} else if (id == MENU_SIGN_IN) {
			mHelper.beginUserInitiatedSignIn();
		} else if (id == MENU_SIGN_OUT) {
			mHelper.signOut();
			racercar.mSigned = false;
		} else if (id == MENU_QUICK_MATCH) {
			quickMatch();
		}
		return true;
	}

	private void restart(int newTrack, int newMode) {
		// Nothing of this Z carries over except what is stored, such as the saved bests.
		startActivity(new Intent(this, Z.class).putExtra("track", newTrack).putExtra("mode", newMode));
		finish();
	}

	private void quickMatch() {
		if (!mHelper.isSignedIn()) {
			mHelper.beginUserInitiatedSignIn();
		}
		network = new PlayNetwork(this);
		// Auto-match asks for exactly one other player with no exclusive role bits; room events
		// come back to this activity and messages go to the new PlayNetwork.
		Games.RealTimeMultiplayer.create(mHelper.getApiClient(), RoomConfig.builder(this)
				.setMessageReceivedListener(network)
				.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0))
				.build());
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		mRoomId = room.getRoomId();
		mParticipants = room.getParticipants();
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mHelper.getApiClient()));
		mMultiplayer = true;
		renderer.multiPlay = true;
		// Mode 3 is "One on one" in MODES.
		gamemode = 3;
		// With two participants this picks the one whose id is not ours; with more, the last such
		// one wins.
		for (Participant p : mParticipants) {
			if (!p.getParticipantId().equals(mMyId)) {
				racercar2.nickname = p.getDisplayName();
			}
		}

		// The chat field sits over the bottom of the game view; Send passes its text to the other
		// player, echoes it locally with a "me:" prefix and clears the field.
		EditText chatField = new EditText(this);
		chatField.setSingleLine();
		chatField.setImeOptions(EditorInfo.IME_ACTION_SEND);
		chatField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				String text = view.getText().toString();
				network.sendTalk(text);
				addChat("me:" + text);
				view.setText("");
				return true;
			}
		});
		mLayout.addView(chatField, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private void addChat(String line) {
		synchronized (mChat) {
			mChat.add(line);
			// Keeps the newest five: adding a sixth line drops the oldest, so index 0 is always
			// the oldest kept.
			if (mChat.size() > 5) {
				mChat.remove(0);
			}
		}
	}

	/**
	 * Line i of the last five chat lines, oldest first, or "" where there is none.
	 */
	public String getFifo(int i) {
		synchronized (mChat) {
			// Indexes past the last line give "" instead of throwing, so callers can always ask
			// for 0 to 4.
			return i < mChat.size() ? mChat.get(i) : "";
		}
	}

	@Override
	public void onSignInSucceeded() {
		racercar.mSigned = true;
	}

	@Override
	public void onSignInFailed() {
		racercar.mSigned = false;
	}
}
