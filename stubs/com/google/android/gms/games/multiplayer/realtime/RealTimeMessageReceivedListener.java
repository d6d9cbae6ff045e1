package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Play Games services' message listener (no registry serves it).
 */
public interface RealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(RealTimeMessage message);
}
