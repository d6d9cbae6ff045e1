package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Play Games services' room participant (no registry serves it).
 */
public class Participant {

    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final String playerId;

    public Participant(String participantId, String playerId) {
        this.participantId = participantId;
        this.playerId = playerId;
    }

    public String getParticipantId() {
        return participantId;
    }

    /**
     * The stand-in's participants have joined the room as soon as it connects.
     */
    public int getStatus() {
        return STATUS_JOINED;
    }

    public String getDisplayName() {
        return playerId;
    }
}
