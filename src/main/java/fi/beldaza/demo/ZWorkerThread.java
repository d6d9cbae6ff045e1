/*
 * Runs a polling thread that turns the car's state into sound and vibration. The constructor reads
 * five raw 16-bit mono resources into static-mode AudioTracks, starts the engine, gravel and
 * squeal loops at zero volume, and starts the thread. run then wakes about every 50 ms to set the
 * engine pitch from a six-gear speed table, the gravel and squeal volume, an upshift click and
 * crash playback. Other threads drive it through setCrash and the volatile crash and runThread
 * flags, and close stops the loop before releasing the tracks.
 */
package fi.beldaza.demo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Vibrator;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ZWorkerThread extends Thread implements

android.media.AudioTrack.OnPlaybackPositionUpdateListener {
	private Z c;
	private volatile boolean runThread;
	
	private Vibrator vibrator;

	/**
	 * Static, so every instance shares the same five tracks.
	 */
	private static AudioTrack audioTrackEngine;
	private static AudioTrack audioTrackCrash;
	private static AudioTrack audioTrackSqueal;
	private static AudioTrack audioTrackGravel;
	private static AudioTrack audioTrackGear;
	/**
	 * Squeal volume, kept between 0 and 1 by run.
	 */
	private float vol = 0.01f;
	/**
	 * Gear chosen on the previous poll, compared in run to detect an upshift.
	 */
	private int gear = 1;
	
	public final static int SOUND_SQUEAL = 1;
	public final static int SOUND_STARTUP=2;
	/**
	 * Cleared while setCrash rewinds the crash track, so run does not play it mid-reset.
	 */
	private volatile boolean crashSoundReady=true;
	/**
	 * Set to 1 by setCrash and back to 0 by run once the crash sound has started.
	 */
	public static volatile int crash=0;

	public ZWorkerThread(Z c) {
		runThread = true;

		this.c = c;

		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		
		
		try {
			// Tracks must exist before enableSound plays them and before the thread starts reading
			// them; a failed load is only printed and construction continues.
			mixSound();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		enableSound();

		start();
	}

	private static byte[] convertStreamToByteArray(InputStream is)
			throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];

		int i;

		// Stops when read returns 0 or -1 at end of stream; the caller closes the stream.
		while ((i = is.read(buff, 0, buff.length)) > 0) {
			baos.write(buff, 0, i);
		}

		return baos.toByteArray(); // be sure to close InputStream in calling
									// function
	}

	private void mixSound() throws IOException {

		InputStream is = c.getResources().openRawResource(R.raw.squeal6);
		byte[] byteArray = convertStreamToByteArray(is);
		audioTrackSqueal = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				byteArray.length, AudioTrack.MODE_STATIC);
		audioTrackSqueal.write(byteArray, 0, byteArray.length);
		// Loop points count frames, two bytes each for 16-bit mono, so a 44100-byte file loops
		// frames 44 to 22006 forever (count -1).
		audioTrackSqueal.setLoopPoints(44, (byteArray.length /2)-44, -1);
		audioTrackSqueal.setPlaybackRate(22050);
		audioTrackSqueal.setStereoVolume(0, 0);
		is.close();

		
		is = c.getResources().openRawResource(R.raw.gravel2);
		byteArray = convertStreamToByteArray(is);
		audioTrackGravel = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				byteArray.length, AudioTrack.MODE_STATIC);
		audioTrackGravel.write(byteArray, 0, byteArray.length);
		audioTrackGravel.setLoopPoints(44, (byteArray.length /2)-44, -1);
		audioTrackGravel.setPlaybackRate(22050);
		audioTrackGravel.setStereoVolume(0, 0);
		is.close();

		
		is = c.getResources().openRawResource(R.raw.engine8);
		byteArray = convertStreamToByteArray(is);
		audioTrackEngine = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				byteArray.length, AudioTrack.MODE_STATIC);
		audioTrackEngine.write(byteArray, 0, byteArray.length);
		// The engine loop ends at half the frame count: 40000 bytes give 20000 frames and an end
		// at 9998.
		audioTrackEngine.setLoopPoints(44, (byteArray.length /4)-2, -1);
		audioTrackEngine.setPlaybackRate(11050);
		audioTrackEngine.setStereoVolume(0, 0);
		is.close();
		
		
		is = c.getResources().openRawResource(R.raw.crash);
		byteArray = convertStreamToByteArray(is);
		audioTrackCrash = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				byteArray.length, AudioTrack.MODE_STATIC);
		audioTrackCrash.write(byteArray, 44, byteArray.length-44);
		audioTrackCrash.setPlaybackRate(35000);
		// Reaching frame 10 calls onMarkerReached, which sets crashSoundReady.
		audioTrackCrash.setNotificationMarkerPosition(10);
		audioTrackCrash.setPlaybackPositionUpdateListener(this);
		audioTrackCrash.setStereoVolume(1, 1);
		is.close();
		
		is = c.getResources().openRawResource(R.raw.gear);
		byteArray = convertStreamToByteArray(is);
		audioTrackGear = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				byteArray.length, AudioTrack.MODE_STATIC);
		// The gear click has no loop points and plays once per upshift.
		audioTrackGear.write(byteArray, 44, byteArray.length-44);
		is.close();


	}
	
	@Override
	public void run() {

		while(runThread) { 
	      try {
		// Speed is scaled by 10 and rounded: velocity 8 gives 80, gear 2, engine speed (int)(80 ×
		// 2.07) = 165 and a playback rate of 33000 Hz.
		int car_speed = Math.round(10 * c.zVehiclePhysics.m_velocity.Length());
		// gear of the previous round, used to detect an upshift
		int previousGear = gear;
		int car_gear_speed;

		if (car_speed < 77) {
			car_gear_speed = (int) (car_speed * 2.97);
			gear = 1;
		} else if (car_speed < 110) {
			car_gear_speed = (int) (car_speed * 2.07);
			gear = 2;
		} else if (car_speed < 159) {
			car_gear_speed = (int) (car_speed * 1.43);
			gear = 3;
		} else if (car_speed < 227) {
			car_gear_speed = (int) (car_speed * 1.0);
			gear = 4;
		} else if (car_speed < 271) {
			car_gear_speed = (int) (car_speed * 0.84);
			gear = 5;
		} else {
			car_gear_speed = (int) (car_speed * 0.70);
			gear = 6;
		}

		audioTrackEngine.setPlaybackRate(car_gear_speed * 200);

		// On grass the gravel loop plays at full volume and each poll adds a 20 ms vibration.
		if (c.racercar.ongrass == 1) {
			audioTrackGravel.setStereoVolume(1.0f, 1.0f);
			if (vibrator != null)
				vibrator.vibrate(20);

		} else
			audioTrackGravel.setStereoVolume(0, 0);

		// && binds before ||, so this is (slide above 2.8 and not on grass) or tiresqueal set;
		// volume rises 0.05 per poll below 0.5, and tiresqueal forces it to 1.
		if (Math.abs(c.zVehiclePhysics.slide) > 2.8
				&& c.racercar.ongrass == 0 || c.racercar.tiresqueal == 1) {

			if (vol < 0.5f) {

				vol += 0.05f;

				if (vol > 1 || c.racercar.tiresqueal == 1) {
					vol = 1;

				}

			}
			// Pitch rises 1000 Hz per unit of slide: slide 3 gives 25050 Hz.
			audioTrackSqueal.setPlaybackRate((int)(Math.abs(c.zVehiclePhysics.slide)*1000 + 22050));
			audioTrackSqueal.setStereoVolume(vol, vol);
		}
		if (Math.abs(c.zVehiclePhysics.slide) < 2.8
				|| c.racercar.Suunta == 0) {
			if (vol > 0) {
				// Fades 0.2 per poll and stops at 0.
				vol -= 0.2f;

				if (vol < 0) {
					vol = 0;
				}
			}
			
			// An upshift is only noticed on a poll where this branch runs; it rewinds and replays
			// the click at low volume, sets tiresqueal and resets vol to 0.01.
			if (previousGear < gear){
				try{
					audioTrackGear.stop();
					audioTrackGear.reloadStaticData();
					audioTrackGear.setPlaybackRate( 23428);
			
					audioTrackGear.setStereoVolume(0.02f,	0.02f);
					audioTrackGear.play();
					} catch (IllegalStateException e) {
						Log.d("ZCAR", "Would have crashed");
					}
				
				c.racercar.tiresqueal = 1;
				
				vol = 0.01f;
			}
			
			audioTrackSqueal.setStereoVolume(vol, vol);
		}
		
		if(crash==1 && crashSoundReady){
			// The crash plays faster at speed: car_speed 80 gives 52100 Hz.
			audioTrackCrash.setPlaybackRate(44100 + car_speed*100);
			audioTrackCrash.play();
			
			if (vibrator != null)
				vibrator.vibrate(40);
	
			crash=0;
		}
		
		// close interrupts this sleep; the loop then rechecks runThread.
		sleep(50);
	      } catch (InterruptedException e) {
	    	  // keep looping until runThread is cleared
	      }
		}
	}
	
	
	public void setCrash(){
		// At head position 0 a flag is enough; otherwise the track is stopped, rewound and
		// restored first so the next poll replays it from the start.
		if(audioTrackCrash.getPlaybackHeadPosition() == 0){
			crash = 1;
		} else {
			crashSoundReady = false;
			audioTrackCrash.stop();
			audioTrackCrash.reloadStaticData();
			audioTrackCrash.setPlaybackRate(35000);
			audioTrackCrash.setStereoVolume(1, 1);
			crash = 1;
			crashSoundReady = true;
		}
	}
	
	public void startEngineSound(){
        audioTrackEngine.setStereoVolume(1, 1);
        runThread = true;
        
	}
	
	public void stopEngineSound(){
        // Returns the engine to its idle rate and silences it without stopping the loop.
        audioTrackEngine.setPlaybackRate(11050);
        audioTrackEngine.setStereoVolume(0, 0);
    	
	}
	

	public void disableSound() {
		try {
			audioTrackEngine.pause();
			audioTrackGravel.pause();
			audioTrackSqueal.pause();
		} catch (IllegalStateException e) {
		}
		vibrator = null;
		// Clearing runThread lets run return after its current poll.
		runThread = false;
	}

	public void enableSound() {
		try {
			audioTrackEngine.play();
			audioTrackGravel.play();
			audioTrackSqueal.play();
		} catch (IllegalStateException e) {
		}
		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		runThread = true;
	}

	public void close() {
		Log.d("ZWORKER", "close()");
		
		// The loop ends before the tracks it plays are released.
		runThread = false;
		interrupt();
		try {
			// join waits until run has returned.
			join();
		} catch (InterruptedException e) {
		}
		audioTrackEngine.release();
		audioTrackGravel.release();
		audioTrackSqueal.release();
		audioTrackCrash.release();
		audioTrackGear.release();

		vibrator = null;

	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		// Called when the crash track passes frame 10.
		crashSoundReady = true;
		
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		
	}

	public void vibrate(int milliseconds) {
		if (vibrator != null)
		try{
			// A positive duration vibrates, zero or less cancels; a NullPointerException drops the
			// vibrator.
			if (milliseconds>0)
				vibrator.vibrate(milliseconds);
			else 
				vibrator.cancel();
		} catch (NullPointerException e){
			vibrator = null;
		}
	}

}
