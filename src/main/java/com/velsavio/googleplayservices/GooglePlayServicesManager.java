/*
 * Singleton that owns one GoogleApiClient, drives its connection through the activity lifecycle,
 * sign-in resolution and activity results, and reports outcomes to a Unity game object through
 * UnitySendMessage using fixed callback method names. CreateGoogleApiClient must run first: until
 * it builds the client, connecting, disconnecting and showing UIs do nothing, and IsConnected
 * reports false. onStop defers its disconnect to a background task that waits for any running
 * snapshot save, and onStart reconnects only when that deferred disconnect happened. Achievement
 * and score updates answer through result callbacks, saves block on a background thread, and loads
 * use a result callback.
 */
package com.velsavio.googleplayservices;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

public class GooglePlayServicesManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    // Variables

    private boolean LOGS_ARE_ENABLED = false;

    /**
     * Created lazily by GetInstance; the private constructor makes every caller share this one
     * object.
     */
    private static GooglePlayServicesManager instance = null;
    private Activity activity = null;

    /**
     * Set only by the first successful CreateGoogleApiClient; every Unity message in this class
     * targets this object name.
     */
    private static String unityGameobjectName;

    public static boolean apiClientWasCreated = false;

    /**
     * Built at most once, so later CreateGoogleApiClient calls leave the activity, object name and
     * snapshot flag from the first call unchanged.
     */
    private static GoogleApiClient googleApiClient = null;

    /**
     * When false, save and load report failure to Unity at once without touching the client.
     */
    private boolean snapshotsApiIsEnabled = false;
    /**
     * Set on the calling thread and cleared on the save task's background thread, while onStop's
     * task reads it on another background thread.
     */
    private boolean saveIsInProgress = false;

    /**
     * Set when onStop's deferred task really disconnects and cleared by ConnectToGoogleApi, so a
     * stop that found the client already disconnected leaves it unchanged.
     */
    private boolean wasDisconnectedOnStop = false;

    /**
     * Set by onStart and cleared by onStop, which lets the deferred disconnect tell whether the
     * activity came back while it was waiting.
     */
    private boolean onStartWasCalled = false;

    private boolean autoSignInFlowIsInProgress = false;

    /**
     * Blocks a second resolution activity while one is showing; cleared in OnActivityResult_SignIn,
     * or at once when the resolution activity cannot be started.
     */
    private boolean isResolvingConnectionFailure = false;

    // Static Variables For Unity Callbacks

    private static final String UNITY_CALLBACK_LOGIN_RESULT = "OnGooglePlayLoginResult";
    /**
     * Each name is a method on the Unity object: the login result carries "1" or "0", achievement
     * and score results carry "id|1" or "id|0", and a successful load carries the saved data as
     * text.
     */
    private static final String UNITY_CALLBACK_LOGOUT_RESULT = "OnGooglePlayLogoutResult";
    private static final String UNITY_CALLBACK_ACHIEVEMENTS_UI_DISMISSED = "OnGooglePlayAchievementsUiDismissed";
    private static final String UNITY_CALLBACK_LEADERBOARDS_UI_DISMISSED = "OnGooglePlayLeaderboardsUiDismissed";
    private static final String UNITY_CALLBACK_SNAPSHOT_LOAD_SUCCESS = "OnGooglePlaySnapshotLoadedSuccessfully";
    private static final String UNITY_CALLBACK_SNAPSHOT_SAVE_RESULT = "OnGooglePlaySnapshotSaveResult";
    private static final String UNITY_CALLBACK_SNAPSHOT_LOAD_FAIL = "OnGooglePlaySnapshotLoadFailed";
    private static final String UNITY_CALLBACK_REVEAL_ACHIEVEMENT = "OnGooglePlayRevealAchievementDone";
    private static final String UNITY_CALLBACK_UNLOCK_ACHIEVEMENT = "OnGooglePlayUnlockAchievementDone";
    private static final String UNITY_CALLBACK_SETSTEPS_ACHIEVEMENT = "OnGooglePlaySetstepsAchievementDone";
    private static final String UNITY_CALLBACK_SCORE_LEADERBOARD = "OnGooglePlayReportScoreLeaderboardDone";

    // Static Variables - Play Games Game Services Activity Result Codes

    public static final int REQUEST_ACHIEVEMENTS = 9002;
    /**
     * Request codes tell the activity results apart in OnActivityResult; 9001 marks the sign-in
     * resolution activity.
     */
    public static final int REQUEST_LEADERBOARD = 9003;

    // Static Variables - Specific To Sign In With Activity Result

    public static final int REQUEST_RESOLVE_ERROR = 9001;

    // Initialization

    private GooglePlayServicesManager()
    {

    }

    public static GooglePlayServicesManager GetInstance()
    {
        if(instance == null)
        {
            instance = new GooglePlayServicesManager();
        }
        return instance;
    }

    /**
     * Returns null until CreateGoogleApiClient has stored an activity.
     */
    public Context GetContext() {
        return activity;
    }

    public void CreateGoogleApiClient(@NonNull Activity activity, String gameObjectName, boolean enableGooglePlayGames, boolean enableSavedGames) {
        ConsoleLog("CreateGoogleApiClient - enableGooglePlayGames: " + enableGooglePlayGames + " - enableSavedGames: " + enableSavedGames);
        if (googleApiClient == null) {
            this.activity = activity;
            this.unityGameobjectName = gameObjectName;
            this.snapshotsApiIsEnabled = enableSavedGames;
            ConsoleLog("CreateGoogleApiClient - instantiate");

            // Create the Google Api Client with access to Games
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(activity).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this);

            // Add Google Play Games Services Api and scope
            if (enableGooglePlayGames) {
                // Without this, the Games calls below have no Games API on the client.
                apiClientBuilder.addApi(Games.API).
                        addScope(Games.SCOPE_GAMES);
            }

            // Add Google Drive Api and scope
            if (this.snapshotsApiIsEnabled) {
                // The app-folder Drive scope is what the snapshot calls need, so it is added only
                // when saved games are enabled.
                apiClientBuilder.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER);
            }
            googleApiClient = apiClientBuilder.build();

            this.apiClientWasCreated = true;
        }
    }

    // Activity Method Callbacks

    public void onStart() {
        ConsoleLog("on Start");

        this.onStartWasCalled = true;

        // Reconnect the client if it was disconnected by onStop()
        if(ShouldReconnectApiClientAtStart())
        {
            ConsoleLog("on Start - reconnecting googleApiClient disconnected by onStop");
            this.ConnectToGoogleApi();
        }
    }

    /**
     * A client the game disconnected itself through Disconnect leaves the flag false, so it stays
     * disconnected when the activity starts again.
     */
    boolean ShouldReconnectApiClientAtStart()
    {
        return googleApiClient != null && !googleApiClient.isConnected() && this.wasDisconnectedOnStop;
    }

    public void onStop() {

        // Built on every call but executed only when the client is still connected.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                ConsoleLog("onStop - Async task - doInBackground - disconnecting Google API Client - waiting for save progress.");
                // Spins on a background thread, so the main thread is not held while a save
                // finishes.
                while (saveIsInProgress == true) {
                }
                ConsoleLog("onStop - Async task - doInBackground - disconnecting Google API Client - finished waiting.");
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread after the wait; if onStart ran in the meantime, for
                // example a stop during a two-second save followed by a start one second later,
                // the client stays connected.
                if(!onStartWasCalled) {
                    ConsoleLog("onStop - Async task - onPostExecute - Disconnecting Google API Client");
                    DisconnectFromGoogleApi();
                    wasDisconnectedOnStop = true;
                }
            }
        };

        // Cleared before the task starts, so only an onStart after this point cancels the
        // disconnect.
        this.onStartWasCalled = false;

        // When the client is already disconnected, no task runs and wasDisconnectedOnStop keeps
        // its old value.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // disconnect api if we are still connected.
            ConsoleLog("on Stop - Triggering Async Task for disconnecting Google API Client");
            task.execute();
        }
    }

    // Sign In Flow - ConnectionCallbacks Interface

    @Override
    public void onConnected(Bundle connectionHint) {
        ConsoleLog("onConnected");
        UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_LOGIN_RESULT, "1");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection has been interrupted; try to connect again.
        ConsoleLog("onConnectionSuspended - cause: " + cause);
        // ConnectToGoogleApi does nothing while the client still reports that it is connecting.
        this.ConnectToGoogleApi();
    }

    // Sign In Flow - OnConnectionFailed Interface

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        ConsoleLog("onConnectionFailed");

        // A failure that arrives while the resolution activity is showing is only logged; its
        // result comes back through OnActivityResult_SignIn.
        if(isResolvingConnectionFailure == true)
        {
            ConsoleLog("onConnectionFailed - Already resolving connection failure");
        }
        else if (connectionResult.hasResolution()) {
            try {
                // Set before launching, so a failure callback during the launch is already
                // blocked.
                isResolvingConnectionFailure = true;

                ConsoleLog("onConnectionFailed - startResolutionForResult");

                // Launches the resolution activity; its result is expected to come back through OnActivityResult(requestCode, resultCode).
                connectionResult.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);

            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                ConsoleLog("onConnectionFailed - connecting");
                // Clearing the flag lets the next failure try a resolution again.
                isResolvingConnectionFailure = false;

                this.ConnectToGoogleApi();
            }
        } else {
            // The failure cannot be resolved; report the failed login to Unity.
            UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_LOGIN_RESULT, "0");

        }
    }

    public void SetLogsEnabled(boolean enabled) {
        this.LOGS_ARE_ENABLED = enabled;
    }

    /**
     * The checks are independent, so one result can trigger several actions; for example, the
     * achievements UI returning 10001 sends the dismissed message and then disconnects.
     */
    public void OnActivityResult(final int requestCode, final int resultCode)
    {
        if(requestCode == REQUEST_ACHIEVEMENTS)
            UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_ACHIEVEMENTS_UI_DISMISSED, "");

        if(requestCode == REQUEST_LEADERBOARD)
            UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_LEADERBOARDS_UI_DISMISSED, "");

        // 10001: the games activity reports that a reconnect is required
        if(resultCode == 10001)
            OnActivityResult_ReconnectRequired();

        // The Google Play Games social signin has finished
        if(requestCode == REQUEST_RESOLVE_ERROR)
            OnActivityResult_SignIn(resultCode == Activity.RESULT_OK);
    }

    /**
     * This disconnect leaves wasDisconnectedOnStop unchanged, so onStart does not reconnect on its
     * own and the game must call Connect.
     */
    void OnActivityResult_ReconnectRequired()
    {
        this.autoSignInFlowIsInProgress = false;
        this.DisconnectFromGoogleApi();
    }

    void OnActivityResult_SignIn(boolean responseCodeOk)
    {
        // Failure is reported only for a resolution this manager launched; a cancelled result that
        // arrives with the flag already false sends nothing.
        if(isResolvingConnectionFailure == true && responseCodeOk == false)
        {
            UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_LOGIN_RESULT, "0");
        }

        isResolvingConnectionFailure = false;

        // After a successful sign-in, the reconnect ends in onConnected, which sends "1" to Unity.
        if(responseCodeOk)
        {
            this.ConnectToGoogleApi();
        }
    }

    // Controlled Api Client Connection

    public boolean IsConnected()
    {
        boolean connected = false;
        if(googleApiClient != null)
        {
            connected = googleApiClient.isConnected();
        }
        return connected;
    }

    public void ConnectToGoogleApi()
    {
        ConsoleLog("ConnectToGoogleApi");
        // Only connect when the client exists and is neither connected nor already connecting
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            ConsoleLog("ConnectToGoogleApi - Connecting...");
            // Clearing this means a later onStart reconnects only if onStop's deferred task
            // disconnects again.
            this.wasDisconnectedOnStop = false;
            googleApiClient.connect();
        }
    }

    public void DisconnectFromGoogleApi()
    {
        ConsoleLog("DisconnectFromGoogleApi");
        // Only disconnect when the client exists and is connected
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    // Public API methods

    // - Achievements

    public void ShowAchievementsUI() {
        // With no activity yet, nothing opens and no dismissed message will follow.
        if (this.activity != null) {
            this.activity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), REQUEST_ACHIEVEMENTS);
        }
    }

    public void RevealAchievement(String achievementId)
    {
        // The result comes back on the callback created below and reaches Unity as "id|1" or
        // "id|0".
        Games.Achievements.revealImmediate(googleApiClient, achievementId).
                setResultCallback(createAchievementResultCallback(UNITY_CALLBACK_REVEAL_ACHIEVEMENT));
    }

    public void UnlockAchievement(String achievementId)
    {
        Games.Achievements.unlockImmediate(googleApiClient, achievementId).
                setResultCallback(createAchievementResultCallback(UNITY_CALLBACK_UNLOCK_ACHIEVEMENT));
    }

    public void ProgressAchievement(String achievementId, int numSteps)
    {
        // The achievement's completed steps are set to numSteps rather than having numSteps added
        // to them.
        Games.Achievements.setStepsImmediate(googleApiClient, achievementId, numSteps).
                setResultCallback(createAchievementResultCallback(UNITY_CALLBACK_SETSTEPS_ACHIEVEMENT));
    }

    // - Leaderboards

    public void ShowLeaderboardsUI()
    {
        if (this.activity != null) {
            // Its dismissal comes back through OnActivityResult with REQUEST_LEADERBOARD.
            this.activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient), REQUEST_LEADERBOARD);
        }
    }

    public void ReportScore(String leaderboardId, long score)
    {
        // The callback reads the leaderboard id from the returned score data, not from the
        // argument.
        Games.Leaderboards.submitScoreImmediate(googleApiClient, leaderboardId, score).
                setResultCallback(createLeaderboardReportScoreCallback(UNITY_CALLBACK_SCORE_LEADERBOARD));
    }

    // - Callbacks

    private ResultCallback<Achievements.UpdateAchievementResult> createAchievementResultCallback(final String unityCallback)
    {
        // One factory serves reveal, unlock and set-steps; only the Unity method name passed in
        // tells the three results apart.
        return new ResultCallback<Achievements.UpdateAchievementResult>()
        {
            @Override
            public void onResult(@NonNull Achievements.UpdateAchievementResult stateResult)
            {
                String id = stateResult.getAchievementId();
                String s = stateResult.getStatus().isSuccess() ? "1" : "0";

                if (!stateResult.getStatus().isSuccess()) {
                    ConsoleLog("Error while updating Achievement."
                            + " - Id: " + id
                            + " - Error: " + stateResult.getStatus()
                            + " - calling back to Unity: " + unityCallback);
                }

                // For example, a failed update of achievement "abc" sends "abc|0".
                String messageParam = id + "|" + s;
                UnityPlayer.UnitySendMessage(unityGameobjectName, unityCallback, messageParam);
            }
        };
    }

    private ResultCallback<Leaderboards.SubmitScoreResult> createLeaderboardReportScoreCallback(final String unityCallback)
    {
        return new ResultCallback<Leaderboards.SubmitScoreResult>()
        {
            @Override
            public void onResult(@NonNull Leaderboards.SubmitScoreResult stateResult)
            {
                String id = stateResult.getScoreData().getLeaderboardId();
                String s = stateResult.getStatus().isSuccess() ? "1" : "0";

                if (!stateResult.getStatus().isSuccess()) {
                    ConsoleLog("Error while updating Leaderboard."
                            + " - Id: " + id
                            + " - Error: " + stateResult.getStatus()
                            + " - calling back to Unity: " + unityCallback);
                }

                // For example, a successful score on board "lb1" sends "lb1|1".
                String messageParam = id + "|" + s;
                UnityPlayer.UnitySendMessage(unityGameobjectName, unityCallback, messageParam);
            }
        };
    }

    // Saved Games Api

    public void SaveSnapshotData_AsyncTask(final String filename, final byte[] dataToSave)
    {
        ConsoleLog("SaveSnapshotData_AsyncTask");

        // Google Play SavedGames feature is only available if drive api and scope are added when building the api client.
        if (!this.snapshotsApiIsEnabled) {
            ConsoleLog("SaveSnapshotData_AsyncTask - snapshots API is not enabled");

            // In this case saveIsInProgress stays false, so a pending onStop is not delayed.
            UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_SNAPSHOT_SAVE_RESULT, "0");
        }
        else
        {
            // onStop's deferred disconnect waits until doInBackground clears this flag.
            saveIsInProgress = true;

            // doInBackground blocks on await for both the open and the commit, which is why it
            // runs off the main thread.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    ConsoleLog("SaveSnapshotData_AsyncTask - doInBackground - opening snapshot: " + filename);
                    // The snapshot is created if it does not exist yet.
                    Snapshots.OpenSnapshotResult open = Games.Snapshots.open(googleApiClient, filename, true).await();
                    // The && skips the write when opening fails, so a failed open gives false with
                    // no commit attempted.
                    boolean saved = open.getStatus().isSuccess()
                            && writeSnapshot(open.getSnapshot(), dataToSave).await().getStatus().isSuccess();
                    // Cleared whether or not the save succeeded, before the result is posted to
                    // Unity.
                    saveIsInProgress = false;
                    return saved;
                }

                @Override
                protected void onPostExecute(Boolean saved) {
                    ConsoleLog("SaveSnapshotData_AsyncTask - onPostExecute - saved: " + saved);
                    // onPostExecute runs on the main thread after the flag is already cleared.
                    UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_SNAPSHOT_SAVE_RESULT, saved ? "1" : "0");
                }
            };
            task.execute();
        }
    }

    /**
     * The snapshot must be open and not yet committed, since commitAndClose ends its use; the
     * caller decides whether to await the returned result or attach a callback.
     */
    public PendingResult<Snapshots.CommitSnapshotResult> writeSnapshot(Snapshot snapshot, byte[] dataToSave)
    {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(dataToSave);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build(); // No custom metadata is associated with this saved game

        // Commit the operation.
        ConsoleLog("Commit And Close");
        return Games.Snapshots.commitAndClose(googleApiClient, snapshot, metadataChange);
    }

    public void LoadSnapshotData(String filename)
    {
        ConsoleLog("LoadSnapshotData");

        // Google Play SavedGames feature is only available if drive api and scope are added when building the api client.
        if(!this.snapshotsApiIsEnabled)
        {
            ConsoleLog("LoadSnapshotData - snapshots API is not enabled");

            UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_SNAPSHOT_LOAD_FAIL, "");
        }
        else
        {
            // A snapshot never saved is not created here, so it fails to open.
            Games.Snapshots.open(googleApiClient, filename, false).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>()
            {
                @Override
                public void onResult(@NonNull Snapshots.OpenSnapshotResult openResult)
                {
                    if (openResult.getStatus().isSuccess()) {
                        // The bytes are decoded as UTF-8, so bytes that are not valid UTF-8 reach
                        // Unity as replacement characters.
                        byte[] data = openResult.getSnapshot().getSnapshotContents().readFully();
                        UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_SNAPSHOT_LOAD_SUCCESS, new String(data, StandardCharsets.UTF_8));
                    } else {
                        ConsoleLog("LoadSnapshotData - could not open snapshot: " + filename);
                        // Unity gets the same empty failure message here as when snapshots are
                        // disabled, so the two cases cannot be told apart.
                        UnityPlayer.UnitySendMessage(unityGameobjectName, UNITY_CALLBACK_SNAPSHOT_LOAD_FAIL, "");
                    }
                }
            });
        }
    }

    // Developer API

    void ConsoleLog(String logStr)
    {
        // Off by default until SetLogsEnabled(true) is called; every log message uses one fixed
        // tag.
        if(this.LOGS_ARE_ENABLED)
        {
            Log.i("### xxx ###", "### Google Play Services Manager - " + logStr);
        }
    }

}
