package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Play Games services' real-time message (no registry serves it).
 */
public class RealTimeMessage {

    private final byte[] messageData;
    private final boolean reliable;

    public RealTimeMessage(byte[] messageData, boolean reliable) {
        this.messageData = messageData;
        this.reliable = reliable;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public boolean isReliable() {
        return reliable;
    }
}
