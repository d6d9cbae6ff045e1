package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play Games services (no registry serves them). Achievements and events are
 * only recorded: a log line under the tag "Games" and an entry in calls. The real-time
 * multiplayer is an in-process room service that pairs the first two clients that ask.
 */
public final class Games {

    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final EventsApi Events = new EventsApi();
    public static final RealTimeMultiplayerApi RealTimeMultiplayer = new RealTimeMultiplayerApi();

    /**
     * Every achievement and event call, oldest first.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Games() {
    }

    private static void record(String call) {
        calls.add(call);
        Log.i("Games", call);
    }

    public static final class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.playerId;
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            record("unlock " + id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            record("increment " + id + " " + numSteps);
        }
    }

    public static final class EventsApi {
        public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            record("event " + eventId + " " + incrementAmount);
        }
    }

    public static final class RealTimeMultiplayerApi {

        public interface ReliableMessageSentCallback {
        }

        private GoogleApiClient waitingClient;
        private RoomConfig waitingConfig;
        private int rooms;
        private final Map<String, RealTimeMessageReceivedListener> receivers = new ConcurrentHashMap<>();

        /**
         * The first client waits; the second one is put in a room with it, and both are told that
         * the room has connected.
         */
        public void create(GoogleApiClient client, RoomConfig config) {
            Room room;
            RoomConfig other;
            synchronized (this) {
                if (waitingConfig == null) {
                    waitingClient = client;
                    waitingConfig = config;
                    return;
                }
                String roomId = "room" + (++rooms);
                ArrayList<Participant> participants = new ArrayList<>();
                participants.add(join(roomId, waitingClient, waitingConfig));
                participants.add(join(roomId, client, config));
                room = new Room(roomId, participants);
                other = waitingConfig;
                waitingConfig = null;
                waitingClient = null;
            }
            other.roomUpdateListener.onRoomConnected(0, room);
            config.roomUpdateListener.onRoomConnected(0, room);
        }

        private Participant join(String roomId, GoogleApiClient client, RoomConfig config) {
            String participantId = roomId + "/" + client.playerId;
            receivers.put(participantId, config.messageReceivedListener);
            return new Participant(participantId, client.playerId);
        }

        public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
                                       String roomId, String recipientParticipantId) {
            return deliver(messageData, true, recipientParticipantId);
        }

        public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
                                         String recipientParticipantId) {
            return deliver(messageData, false, recipientParticipantId);
        }

        // Hands a copy of the bytes to the recipient's listener; 0 when delivered, 1 when the
        // recipient is not in any room.
        private int deliver(byte[] messageData, boolean reliable, String recipientParticipantId) {
            RealTimeMessageReceivedListener receiver = receivers.get(recipientParticipantId);
            if (receiver == null) {
                return 1;
            }
            receiver.onRealTimeMessageReceived(new RealTimeMessage(Arrays.copyOf(messageData, messageData.length), reliable));
            return 0;
        }
    }
}
