package fi.beldaza.demo;

/**
 * Frame and lap timing in milliseconds.
 */
public class ZTimer {

	private long mLastTime = System.currentTimeMillis();
	private long mLapStart = mLastTime;

	/**
	 * Milliseconds since the previous call (or since Reset).
	 */
	public float GetETime() {
		long now = System.currentTimeMillis();
		float etime = now - mLastTime;
		mLastTime = now;
		return etime;
	}

	public void Reset() {
		mLastTime = System.currentTimeMillis();
	}

	public void ResetLaptime() {
		mLapStart = System.currentTimeMillis();
	}

	/**
	 * Milliseconds since ResetLaptime.
	 */
	public long GetLaptime() {
		return System.currentTimeMillis() - mLapStart;
	}
}
