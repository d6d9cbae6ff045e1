package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Stand-in for Play Games services' real-time room (no registry serves it).
 */
public class Room {

    private final String roomId;
    private final ArrayList<Participant> participants;

    public Room(String roomId, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    /**
     * The participant id of a player in this room, or null when the player is not in it.
     */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getDisplayName().equals(playerId)) {
                return p.getParticipantId();
            }
        }
        return null;
    }
}
