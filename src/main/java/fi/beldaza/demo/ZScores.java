package fi.beldaza.demo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Personal bests, kept on the device for each track and game mode.
 */
public class ZScores {

	private final Z z;
	private final SharedPreferences prefs;

	public ZScores(Z z) {
		this.z = z;
		prefs = z.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	private String key() {
		return "best_" + z.track + "_" + z.gamemode;
	}

	/**
	 * The saved best of the current track and mode as "m:ss:mmm", or null when there is none.
	 */
	public String getPBTime() {
		return prefs.getString(key(), null);
	}

	/**
	 * Saves the car's current best as the best of this track and mode, and hashes track, mode and
	 * that time into the car's hash. An empty best (no time set yet) is not saved.
	 */
	public void setHash() {
		String time = z.racercar.getCurrentBestLapTimeString();
		if (!time.isEmpty()) {
			prefs.edit().putString(key(), time).apply();
		}
		z.racercar.hash = Integer.toHexString((z.track + ":" + z.gamemode + ":" + time).hashCode());
	}
}
