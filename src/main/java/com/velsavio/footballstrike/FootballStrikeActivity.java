/*
 * Unity's player activity with Google Play sign-in tied to its lifecycle: each callback first runs
 * Unity's own handling, then forwards to the static GooglePlayBindings. The match-request fields
 * are plain statics that the push service overwrites and the game reads.
 */
package com.velsavio.footballstrike;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.velsavio.googleplayservices.GooglePlayBindings;

/**
 * The game's activity: hands its lifecycle to GooglePlayBindings and holds the last match request
 * that MCGcmListenerService received, for the game to read.
 */
public class FootballStrikeActivity extends UnityPlayerActivity {

    // Match Request, written by MCGcmListenerService

    public static String matchRequestOpponentId = "";
    public static String matchRequestOpponentName = "";
    /**
     * -1 means no tier; the tests show it after a non-match message and after a tier that is not a
     * number.
     */
    public static int matchRequestTier = -1;

    public static void setMatchRequestOpponentId(String opponentId)
    {
        matchRequestOpponentId = opponentId;
    }

    public static void setMatchRequestOpponentName(String opponentName)
    {
        matchRequestOpponentName = opponentName;
    }

    public static void setMatchRequestTier(int tier)
    {
        matchRequestTier = tier;
    }

    // Android Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GooglePlayBindings.onCreate(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GooglePlayBindings.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GooglePlayBindings.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two codes are forwarded; the result intent is dropped here.
        GooglePlayBindings.onActivityResult(requestCode, resultCode);
    }
}
