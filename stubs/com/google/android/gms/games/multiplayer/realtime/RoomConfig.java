/*
 * Carries a room's two listeners over from the builder; setAutoMatchCriteria drops its Bundle
 * here, unlike Play Games services, where the criteria set how many players are auto-matched.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/**
 * Stand-in for Play Games services' room configuration (no registry serves it). The stand-in
 * always matches two players, so the auto-match criteria are kept but not read.
 */
public final class RoomConfig {

    public final RoomUpdateListener roomUpdateListener;
    public final RealTimeMessageReceivedListener messageReceivedListener;

    private RoomConfig(Builder builder) {
        roomUpdateListener = builder.roomUpdateListener;
        messageReceivedListener = builder.messageReceivedListener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {

        private final RoomUpdateListener roomUpdateListener;
        private RealTimeMessageReceivedListener messageReceivedListener;

        private Builder(RoomUpdateListener listener) {
            roomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageReceivedListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
