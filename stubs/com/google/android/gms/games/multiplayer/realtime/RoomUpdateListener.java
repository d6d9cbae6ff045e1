package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Play Games services' room listener (no registry serves it).
 */
public interface RoomUpdateListener {

    void onRoomConnected(int statusCode, Room room);
}
