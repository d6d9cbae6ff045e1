package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' client (no registry serves it): one signed-in player,
 * whose id is also the name that the other players see.
 */
public class GoogleApiClient {

    public final String playerId;

    public GoogleApiClient(String playerId) {
        this.playerId = playerId;
    }
}
