/*
 * Models one car on the track. Setup uploads a textured quad to GL buffer objects once. The draw
 * methods place it either from the physics body or from its own stored position. checkCollision is
 * the per-step entry point: it reads game.zVehiclePhysics and turns the track colour under the car
 * into a checkpoint state machine. It times laps with System.currentTimeMillis and keeps best,
 * ghost and checkpoint times as matching long and string pairs. Lap results feed the renderer's
 * replay buffers and game.scores.setHash, while Games achievement and event calls run only when
 * mSigned is set. zeroCounters returns the state machine to PRE_START before a new race.
 */
package fi.beldaza.demo;

import android.graphics.Color;
import android.opengl.GLES11;

import com.google.android.gms.games.Games;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class ZCar {
	private FloatBuffer vertexBuffer; // buffer holding the vertices
	/**
	 * Each group of three values is one x,y,z corner, giving a 16 by 9.4 rectangle centred on the
	 * origin. Setup scales these values in place, so every further call multiplies them again.
	 */
	public float vertices[] = { // 4 vertices of the square.
			-8.0f, 4.7f, 0.0f, -8.0f, -4.7f, 0.0f, 8.0f, -4.7f, 0.0f, 8.0f,
			4.7f, 0.0f };
	private FloatBuffer mTextureBuffer;
	/**
	 * Holds one u,v pair per vertex in the same order as vertices, so (0,0) maps to the corner at
	 * (-8, 4.7).
	 */
	private static float textureCoordinates[] = { 0.0f, 0.0f, 0.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 0.0f };
	// opengl es index buffer
	private ShortBuffer indexBuffer;
	private static short indices[] = { 0, 1, 2, 0, 2, 3 }; // for rectangle
															// composed from 2
															// triangles
	public short tiresqueal = 0;
	public short slide = 0;
	/**
	 * A crash only counts while throttle is nonzero. The crash branch sets it to 1, and ending a
	 * gamemode 0 run sets it to 0.
	 */
	public float throttle = 0; // 0 - 1
	public float brake = 0;
	public float Suunta = 0;
	public float angle = 90f; // radians
	public float x_loc = 0, y_loc = 0; // mPosition X & Y -> render coords
	public short ongrass = 0;
	/**
	 * StartTime is the clock reading at the start of the current lap. mStartTotalTime holds the
	 * race start reading until a race ends, when it is overwritten with the elapsed total.
	 */
	public long mLapTime, Time = 0, StartTime = 0, mStartTotalTime = 0,
			mCurrentBestTime = 0;
	/**
	 * These static strings, like checkPointTime and ghLaptimeString, are shared by every ZCar
	 * instance.
	 */
	private static String mCurrentBestLaptimeString = "";
	private String mAllTimebestString;
	private static String checkPointTime = "";
	public short mLaps = 0;
	public long ghLaptime = 0;
	private long mTorqueTimer = 0;
	public String nickname = "", position = "", hash = "";
	boolean mScoreSubmittable;
	public long mTotalTime;
	public boolean mSigned = false;
	private int vboID;
	private int eleID;
	private int texID;
	/**
	 * Set to 1 after a crash and cleared only on grass or on colour 83,61,45, so repeated contact
	 * with the obstacle colour does not count again until then.
	 */
	private int memforcrash = 0;
	/**
	 * Records the last position and angle seen on colour 153,161,155, grass or 83,61,45; a crash
	 * moves the car back to memX and memY.
	 */
	private float memX = 0, memY = 0, memA = 0;
	public int mScoreSubmitted = 0;
	private int mCrashCount = 0;
	/**
	 * Counts checkCollision calls made on grass rather than milliseconds; at exactly 500 a
	 * gamemode 0 run ends.
	 */
	private long mGrassTimer = 0;
	private int mCurbHits = 0;
	public int mSpeed = 0;
	/**
	 * Latches the speed achievement so this instance unlocks it at most once.
	 */
	private boolean mThreeFifty = false;
	/**
	 * A lap needs the line colour seen in CHECKPOINT_THREE, which scores the lap and sets
	 * FINISH_LINE, and then seen again in FINISH_LINE, which counts the lap and sets
	 * CHECKPOINT_ONE, so the step happens over consecutive calls on the line.
	 */
	int mCheckPoint = 0;
	private static final int PRE_START = 0;
	private static final int FINISH_LINE = 1;
	private static final int CHECKPOINT_ONE = 2;
	private static final int CHECKPOINT_TWO = 3;
	private static final int CHECKPOINT_THREE = 4;
	Z game;
	int viewWidth, viewHeight;
	private boolean cbCalculated = false;
	byte mState;
	
	/**
	 * When 1, draw pops the matrix and rotates by the physics angle; any other value places the
	 * car at x_loc,y_loc relative to the physics position.
	 */
	int maincar;
	
	static String ghLaptimeString = "";
	
	/**
	 * Setup runs at once and issues GL calls, so construction needs a current GL context.
	 */
	public ZCar(Z g) {

		game = g;
		Setup(1f);
	}

	
	/**
	 * Scales the vertices by multip, then fills three GL buffers: vertices, indices and texture
	 * coordinates, in the order glGenBuffers returned their names.
	 */
	public void Setup(float multip) {
		for (int i = 0; i<vertices.length; i++) {
			vertices[i] *= multip;
		}
		// Uses 4 bytes per float. The buffer is direct and in native order because GL reads it
		// outside the Java heap.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		int buffers[] = {3,4,5};
		GLES11.glGenBuffers(3, buffers, 0);

		vboID = buffers[0];

		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboID);
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertices.length * 4,
				vertexBuffer, GLES11.GL_STATIC_DRAW);
		
		// short is 2 bytes, therefore we multiply the index buffer with 2
		ByteBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2);
		indexBuffer.order(ByteOrder.nativeOrder());
		this.indexBuffer = indexBuffer.asShortBuffer();
		this.indexBuffer.put(indices);
		// flip sets the limit to the count written and the position to 0, so glBufferData reads
		// from the start; position(0) above does the same for the vertices.
		this.indexBuffer.flip();
		GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, eleID = buffers[1]);
		GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2,
				this.indexBuffer, GLES11.GL_STATIC_DRAW);

		ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asFloatBuffer();
		mTextureBuffer.put(textureCoordinates);
		mTextureBuffer.flip();
		// GL_ARRAY_BUFFER is left bound to texID when Setup returns.
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texID = buffers[2]);
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, textureCoordinates.length * 4,
				mTextureBuffer, GLES11.GL_STATIC_DRAW);

	}

	public void draw(GL10 gl, int texture) {


		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		{
			if (maincar == 1) {
				gl.glPopMatrix();
				gl.glTranslatef(0f, 0f, game.mZoom);
				// Converts the physics angle from radians to degrees and adds 90; for example, an
				// m_angle of 0 rotates the quad 90 degrees about z.
				gl.glRotatef((game.zVehiclePhysics.m_angle / (float) Math.PI) * 180f + 90f, 0f, 0f, 1f);
			} else {
				gl.glLoadIdentity();
				// The offset is the stored location minus the scaled physics position; for
				// example, x_loc 100, X 40 and physmultip 2 give a translation of 20.
				gl.glTranslatef(x_loc - game.zVehiclePhysics.m_position.X * game.renderer.physmultip, y_loc
						- game.zVehiclePhysics.m_position.Y * game.renderer.physmultip, game.mZoom);
				gl.glRotatef((angle / (float) Math.PI) * 180f + 90f, 0f, 0f, 1f);
			}

			/////////////////////////////////////////////////
			// Specify the vertex and index arrays

			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboID);
			GLES11.glVertexPointer(3, GLES11.GL_FLOAT, vertices.length, 0);
			GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texID);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, textureCoordinates.length, 0);
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, eleID);

			// Draw the quad as two indexed triangles.
			GLES11.glDrawElements(GLES11.GL_TRIANGLES, indices.length,
					GLES11.GL_UNSIGNED_SHORT, 0);


		}

	}

	//TODO Cleanup
	public void drawIdle(GL10 gl, int texture) {
		// Unlike draw, this method uses x_loc,y_loc with no physics offset and enables alpha
		// blending, which stays enabled after it returns.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		{
			gl.glLoadIdentity();

			gl.glTranslatef(x_loc, y_loc, game.mZoom);
			gl.glRotatef((angle / (float) Math.PI) * 180f + 90f, 0f, 0f, 1f);

			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_BLEND);

			/////////////////////////////////////////////////
			// Specify the vertex and index arrays

			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboID);
			GLES11.glVertexPointer(3, GLES11.GL_FLOAT, vertices.length, 0);
			GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, texID);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, textureCoordinates.length, 0);
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, eleID);

			// Draw the quad as two indexed triangles.
			GLES11.glDrawElements(GLES11.GL_TRIANGLES, indices.length,
					GLES11.GL_UNSIGNED_SHORT, 0);


		}
	}

	public String getCurrentBestLapTimeString() {
		return mCurrentBestLaptimeString;
	}

	public long getCBTimeLong() {
		return mCurrentBestTime;
	}

	/**
	 * Formats mStartTotalTime as m:ss:mmm with minutes wrapping at 60; for example, 83456 gives
	 * "1:23:456". The result is only a duration after a race has ended.
	 */
	public String getTotalTime() {
		long time = mStartTotalTime;
		long minutes = (time / (1000 * 60)) % 60;
		long seconds = (time / 1000) % 60;
		long millis = time % 1000;
		return String.format(Locale.ROOT, "%1d:%02d:%03d", minutes, seconds, millis);
	}

	/**
	 * Parses "m:s:ms" and sums the parts; for example, "1:23:456" gives 60000 + 23000 + 456 =
	 * 83456. Null leaves the time at 0 and keeps the old string. Fewer than three parts or
	 * non-numeric parts throw.
	 */
	public void setBestTime(String time) {
		mCurrentBestTime = 0;
		if (time != null) {
			mCurrentBestLaptimeString = time;
			String[] parts = time.split("\\:");
			mCurrentBestTime += Integer.parseInt(parts[0]) * 1000 * 60;
			mCurrentBestTime += Integer.parseInt(parts[1]) * 1000;
			mCurrentBestTime += Integer.parseInt(parts[2]) ;
		}
	}
	public String getBestTimeInDb() {
		return game.scores.getPBTime();
	}
	/**
	 * Fields are not padded; for example, 65007 ms gives "1:5:7".
	 */
	public char[] getOngoingLapTime(){
		long time = System.currentTimeMillis() - StartTime;
		long ms  = (time / (1000 )) % 60;
		long minutes  = (time / (1000 * 60)) % 60;
		long millis = time % 1000;
		return((minutes+":"+ms+":"+millis).toCharArray());
	}
	public String getCheckpointTime() {
		return checkPointTime;
	}
	/**
	 * Formats a duration the same way as getTotalTime; 0 gives "0:00:000".
	 */
	public void setCheckpointTime(long time) {
		long ms = (time / 1000) % 60;
		long minutes = (time / (1000 * 60)) % 60 ;
		long millis = time % 1000;
		checkPointTime = String.format(Locale.ROOT, "%1d:%02d:%03d", minutes, ms, millis);
	}
	public String getGhostTime() {
		return ghLaptimeString;
	}
	/**
	 * Unlike setBestTime, this method assigns instead of resetting and then adding; null leaves
	 * both fields unchanged.
	 */
	public void setGhostTime(String time) {
		if(time != null){
			ghLaptimeString = time;
			String[] parts = time.split("\\:");
			ghLaptime = Integer.parseInt(parts[0]) * 1000 * 60;
			ghLaptime += Integer.parseInt(parts[1]) * 1000;
			ghLaptime += Integer.parseInt(parts[2]);
		}
	}
	/**
	 * Keeps ghLaptime and its display string in step; setBestTimeLong does the same for the best
	 * lap.
	 */
	public void setGhostTimeLong(long time) {
		ghLaptime = time;
		long ms = (time / 1000) % 60;
		long minutes = (time / (1000 * 60)) % 60 ;
		long millis = time % 1000;
		ghLaptimeString = String.format(Locale.ROOT, "%1d:%02d:%03d", minutes, ms, millis);
	}
	public void setBestTimeLong(long time) {
		mCurrentBestTime = time;
		long ms = (time / 1000) % 60;
		long minutes = (time / (1000 * 60)) % 60 ;
		long millis = time % 1000;
		mCurrentBestLaptimeString = String.format(Locale.ROOT, "%1d:%02d:%03d", minutes, ms, millis);
	}
	public long getOngoingLapTimeMs(){
		return System.currentTimeMillis() - StartTime;
	}
	/**
	 * col is the track colour under the car, and angl is added to the heading on a crash. ongrass,
	 * Luisto and brake are cleared first, so surface effects last only while their colour
	 * persists.
	 */
	public void checkCollision(int col, float angl) {
		ongrass = 0;
		game.zVehiclePhysics.Luisto = 0;
		
		this.brake = 0;
		// Speed is the velocity length times 10, rounded; for example, 35.04 gives 350, which is
		// enough for the speed achievement.
		mSpeed = Math.round(game.zVehiclePhysics.m_velocity.Length() * 10);
		checkRealTimeAchievements();
		if (game.gamemode == 0) {
			// The first call arms the timer. A call more than 1000 ms later raises torque and
			// lowers physupdate, then disarms it, so the next call re-arms the timer.
			if (mTorqueTimer == 0) {
				mTorqueTimer = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - mTorqueTimer > 1000) {
					ZVehiclePhysics.torque += 1;
					game.renderer.physupdate -= 3;
					mTorqueTimer = 0;
				}
			}
		}

		if (Color.red(col) == 153
				&& Color.green(col) == 161
				&& Color.blue(col) == 155) {

			memX = game.zVehiclePhysics.m_position.X;
			memY = game.zVehiclePhysics.m_position.Y;
			memA = game.zVehiclePhysics.m_angle;
			return;
		} else if (Color.red(col) == 190 && Color.green(col) == 115
				&& Color.blue(col) == 38) {
			// The first crossing after zeroCounters starts both clocks, rewinds the replay buffers
			// and sets mLaps to 1.
			if(mCheckPoint == PRE_START){
				game.checkpointtime = 0L;
				
				game.renderer.racepositionbuffer.rewind();
				game.renderer.highscorebuffer.rewind();
				ZRenderer.frameCount = 0;
				
				mStartTotalTime = StartTime = System.currentTimeMillis();

				mLaps++;
				mCheckPoint = CHECKPOINT_ONE;
				setCheckpointTime(0);
				
				game.renderer.replaycurrentmillis = 0;
				
			} else if(mCheckPoint == FINISH_LINE){
				
				game.renderer.racepositionbuffer.rewind();
				game.renderer.highscorebuffer.rewind();
				ZRenderer.frameCount = 0;

				StartTime = System.currentTimeMillis();
				
				mLaps++;
				mCheckPoint = CHECKPOINT_ONE;
				
				game.renderer.replaycurrentmillis = 0;
				
			} else if(mCheckPoint ==  CHECKPOINT_THREE){
				// finish line crossed, lap completed
				setCheckpointTime(mLapTime = System.currentTimeMillis() - StartTime);
				checkFinishLineAchievements();
				submitEvent("CgkI1Ovh7pMIEAIQKg");
				switch (game.gamemode) {
				case 1:
					// A best time of 0 means none is set yet, so the first completed lap always
					// becomes the best.
					if ((mLapTime < mCurrentBestTime && mLaps > 0) || mCurrentBestTime == 0) {
						setBestTimeLong(mLapTime);
						mScoreSubmittable = true;
						game.scores.setHash();
						cbCalculated = false;
						setBestTimeLong(mLapTime);

						StartTime = System.currentTimeMillis();
						submitEvent("CgkI1Ovh7pMIEAIQLg");
						// A lap that beats the ghost replaces it, stores the replay buffer and
						// resets mScoreSubmitted.
						if((mLapTime < ghLaptime) && mLaps > 0) {
							// beated a fastest lap
							setGhostTimeLong(mLapTime);
							mCurrentBestTime = mLapTime;
							mScoreSubmitted = 0;
							cbCalculated = false;
							game.renderer.storeBuffer();
							game.renderer.ghost = 1;

							submitEvent("CgkI1Ovh7pMIEAIQEQ");
							// victory point
							mScoreSubmittable = true;
							checkFreeRideWinAchievements();
							game.scores.setHash();
							game.handleUIRequest(game.getString(R.string.toast_beated_ghost),
									0);
						}

					} 
					break;
				case 2:
					// endurance
					if(mLaps == 5) {
						mStartTotalTime = System.currentTimeMillis() - mStartTotalTime;
						mScoreSubmittable = true;
						checkEnduranceWinAchievements();
						game.scores.setHash();
						game.handleUIRequest(game.getString(R.string.info_endurance), 4);
						submitEvent("CgkI1Ovh7pMIEAIQKQ");
					}
					break;
				case 3:
					// one on one
					submitEvent("CgkI1Ovh7pMIEAIQEA");
					if(mLaps == 3) {
						mStartTotalTime = System.currentTimeMillis() - mStartTotalTime;
						mScoreSubmittable = true;
						// victory!
						checkOneononeWinAchievements();
						game.scores.setHash();
						game.handleUIRequest(game.getString(R.string.info_one_on_one), 4);
					}
					break;	
				default:
					break;
				}
				// In any mode, having no ghost makes this lap the ghost and stores its replay.
				if (ghLaptime == 0 && mLaps > 0) {
					// there is no ghost so we save this laptime for staters
					mCurrentBestTime = mLapTime;
					cbCalculated = false;
					setGhostTimeLong(mLapTime);
					mScoreSubmitted = 0;
					game.renderer.storeBuffer();
					game.renderer.ghost = 1;
					StartTime = System.currentTimeMillis();
				}
				StartTime = System.currentTimeMillis();

				// The next step on the line goes through the FINISH_LINE branch, which counts the
				// lap and moves to CHECKPOINT_ONE.
				mCheckPoint = FINISH_LINE;
				
				game.renderer.racepositionbuffer.rewind();
				game.renderer.highscorebuffer.rewind();
				ZRenderer.frameCount = 0;
				
			} 
		} else if (Color.red(col) == 237 && Color.green(col) == 219
				&& Color.blue(col) == 0) {
			// checkpoint one
			if(mCheckPoint == CHECKPOINT_ONE){
				mCheckPoint = CHECKPOINT_TWO;
				game.checkpointtime = System.currentTimeMillis() - StartTime;
				setCheckpointTime(game.checkpointtime);
			}
		} else if (Color.red(col) == 8 && Color.green(col) == 249
				&& Color.blue(col) == 249) {
			// checkpoint two
			if(mCheckPoint == CHECKPOINT_TWO){
				mCheckPoint = CHECKPOINT_THREE;
				game.checkpointtime = System.currentTimeMillis() - StartTime;
				setCheckpointTime(game.checkpointtime);
			}
		} else if (Color.red(col) == 28 && Color.green(col) == 115
				&& Color.blue(col) == 174) {
			// crash obstacle
			if(memforcrash == 0 && throttle != 0) {
				mCrashCount++;
				Z.worker.setCrash();
				
				game.zVehiclePhysics.ResetForces();
				game.zVehiclePhysics.m_position.X = memX; 
				game.zVehiclePhysics.m_position.Y = memY;
				throttle = 1;
				this.memforcrash = 1;
				game.zVehiclePhysics.m_angle = game.zVehiclePhysics.m_angle + angl;	
				
				if(game.gamemode == 0) {
					throttle = 0;
					game.renderer.storeBuffer();
					mScoreSubmittable = true;
					// The guard keeps mLaps from going below zero here.
					if(mLaps > 0) {
						mLaps--;
					}
					
					mStartTotalTime = System.currentTimeMillis() - mStartTotalTime;
					// The total replaces the best only when it is longer, so gamemode 0 keeps its
					// longest run.
					if(mStartTotalTime > mCurrentBestTime) {
						setBestTimeLong(mStartTotalTime);
					}
					game.scores.setHash();
					game.handleUIRequest("CRASHED", 4);
					
				}
				
			}
			return;
		} else if (Color.red(col) == 216 && Color.green(col) == 61
				&& Color.blue(col) == 58) {
			// a red curb
				mCurbHits++;
				Z.worker.vibrate(10);
			return;
		} else if (Color.red(col) < 6 && Color.green(col) < 6
				&& Color.blue(col) < 6) {
			// a curb
			
				mCurbHits++;
				Z.worker.vibrate(5);
			
			return;
		} else if (Color.red(col) == 58 && Color.green(col) == 181
				&& Color.blue(col) == 74) {
			// grass

			game.zVehiclePhysics.Luisto = 1;
			ongrass = 1;
			mGrassTimer++;

			memX = game.zVehiclePhysics.m_position.X;
			memY = game.zVehiclePhysics.m_position.Y;
			memA = game.zVehiclePhysics.m_angle;
			memforcrash = 0;
			return;
		} else if (Color.red(col) == 83 && Color.green(col) == 61
				&& Color.blue(col) == 45) {

			// Colour 83,61,45 brakes at 0.4 in most modes; gamemode 0 sets Luisto instead and
			// clears brake.
			this.brake = .4f;
			if(game.gamemode == 0) {
				game.zVehiclePhysics.Luisto = 1;
				brake = 0;
			}
			ongrass = 1;
			memX = game.zVehiclePhysics.m_position.X;
			memY = game.zVehiclePhysics.m_position.Y;
			memA = game.zVehiclePhysics.m_angle;

			memforcrash = 0;
		}				
	}
		/**
		 * Resets the per-race counters. Best and ghost times are kept.
		 */
		public void zeroCounters(){
			mCrashCount = 0;
			mCurbHits = 0;
			mGrassTimer = 0;
			mSpeed = 0;
			// Back to PRE_START, so the next start line crossing begins a new race. mThreeFifty and
			// memforcrash keep their values.
			mCheckPoint = PRE_START;
			mTotalTime = 0;
			mLaps = 0;	

		}

		public long getStartTotalTime() {
			return mStartTotalTime;
		}

		/**
		 * Every threshold uses ==, so each fires only on the call where its counter equals the
		 * value exactly.
		 */
		private void checkRealTimeAchievements() {
			if (mSigned) {		
				if (mCrashCount == 50)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQFA");
				if (mCurbHits == 1000)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQFQ");
			}
			// Ending the run on grass holds whether signed in or not.
			if (mGrassTimer == 500 && game.gamemode == 0) {
				if(game.gamemode == 0) {
					throttle = 0;
					game.renderer.storeBuffer();
					mScoreSubmittable = true;
					// Unlike the crash branch, this decrement has no zero check.
					mLaps--;
					mStartTotalTime = System.currentTimeMillis() - mStartTotalTime;
					if(mStartTotalTime > mCurrentBestTime) {
						setBestTimeLong(mStartTotalTime);
					}
					game.scores.setHash();
					game.handleUIRequest("NO LAWNMOVING IN SURVIVAL MODE :)", 4);
				}
			}
			if (mSigned) {
				if (mGrassTimer == 5000)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQFg");
				if (mSpeed > 349 && !mThreeFifty) {
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQFw");
					mThreeFifty = true;
				}
			}
		}


		/**
		 * Increments the event by 1 when signed in; otherwise it does nothing.
		 */
		public void submitEvent(String event) {
			if (mSigned)
				Games.Events.increment(game.mHelper.getApiClient(), event,
						1);
		}



		private void checkSurvivalEndAchievements() {
		}

		private void checkEnduranceWinAchievements() {
			if (mSigned) {
				Games.Achievements.unlock(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQCw");
			}
		}

		private void checkFreeRideWinAchievements() {
			if (mSigned) {
				Games.Achievements.unlock(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQBQ");
				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQDA", 1);
				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQDQ", 1);
				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQDg", 1);
			}
		}

		private void checkOneononeWinAchievements() {
			// Requires multiplayer as well as sign-in.
			if (game.mMultiplayer && mSigned) {
				Games.Achievements.unlock(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQBg");

				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQDA", 1);
				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQDQ", 1);
				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQDg", 1);
				Games.Achievements.increment(game.mHelper.getApiClient(),
						"CgkI1Ovh7pMIEAIQEg", 1);
			}

		}

		/**
		 * Compares against mLaps as counted before this completion.
		 */
		private void checkFinishLineAchievements() {
			if (mSigned) {
				if (mLaps == 10)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQAg");
				if (mLaps == 100)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQAw");
				if (mLaps == 500)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQBA");
				if (mLaps == 10 && game.gamemode == 0)
					Games.Achievements.unlock(game.mHelper.getApiClient(),
							"CgkI1Ovh7pMIEAIQDw");
			}
		}

		public void SetViewPort(int vw, int vh) {
			viewWidth = vw;
			viewHeight = vh;
		}

		/**
		 * Clears the replay buffers and sets the ghost time to zero, so the next completed lap
		 * becomes the ghost through the no-ghost branch.
		 */
		public void resetghost() {
			game.renderer.racepositionbuffer.clear();
			game.renderer.highscorebuffer.clear();
			game.renderer.ghostSize = 0;
			setGhostTime("0:00:000");
		}


		public String getAlltimeBest() {
			// Returns null until setAlltimeBest has been called.
			return mAllTimebestString;
		}

		public void setAlltimeBest(long time) {
			long ms = (time / 1000) % 60;
			long minutes = (time / (1000 * 60)) % 60 ;
			long millis = time % 1000;
			mAllTimebestString = String.format(Locale.ROOT, "%1d:%02d:%03d", minutes, ms, millis);
			
			
		}


		public void setPlayerId(String playerId) {	
		}

}
