/*
 * Static entry points that forward Android lifecycle events and game requests to the single
 * GooglePlayServicesManager, so callers never hold the manager themselves. onCreate only stores
 * the activity, and CreateGoogleApiClient passes that stored activity to the manager's client
 * builder, so onCreate must run first. Each other method is a direct one-line forward with no
 * checks of its own.
 */
package com.velsavio.googleplayservices;

import android.app.Activity;

public class GooglePlayBindings {

    // Variables

    private static Activity activity;

    // Android Lifecycle Notifications

    public static void onCreate(Activity _activity)
    {
        // Kept static so that later calls, which receive no activity, can still supply it when the
        // client is built.
        activity = _activity;
    }

    public static void onStart()
    {
        // The manager reconnects here only when its own onStop handling disconnected the client.
        GooglePlayServicesManager.GetInstance().onStart();
    }

    public static void onStop()
    {
        GooglePlayServicesManager.GetInstance().onStop();
    }

    public static void onActivityResult(int requestCode, int resultCode)
    {
        // Only the two codes are forwarded; any result Intent data is not passed on.
        GooglePlayServicesManager.GetInstance().OnActivityResult(requestCode, resultCode);
    }

    // Bindings - Developer API

    public static void SetLogsEnabled(boolean enabled)
    {
        GooglePlayServicesManager.GetInstance().SetLogsEnabled(enabled);
    }

    // Bindings - Public API

    private static void CreateGoogleApiClient(String gameObjectName, boolean enableGooglePlayGames, boolean enableSavedGames)
    {
        // The manager ignores this call once a client already exists, so the first call's name and
        // flags stay in effect.
        GooglePlayServicesManager.GetInstance().CreateGoogleApiClient(activity,
                                                                      gameObjectName,
                                                                      enableGooglePlayGames,
                                                                      enableSavedGames);
    }

    public static boolean IsConnected()
    {
        return GooglePlayServicesManager.GetInstance().IsConnected();
    }

    public static void Connect()
    {
        GooglePlayServicesManager.GetInstance().ConnectToGoogleApi();
    }

    public static void Disconnect()
    {
        GooglePlayServicesManager.GetInstance().DisconnectFromGoogleApi();
    }

    public static void ShowAchievementsUI()
    {
        GooglePlayServicesManager.GetInstance().ShowAchievementsUI();
    }

    public static void RevealAchievement(String achievementId)
    {
        GooglePlayServicesManager.GetInstance().RevealAchievement(achievementId);
    }

    public static void UnlockAchievement(String achievementId)
    {
        GooglePlayServicesManager.GetInstance().UnlockAchievement(achievementId);
    }

    public static void ProgressAchievement(String achievementId, int numSteps)
    {
        GooglePlayServicesManager.GetInstance().ProgressAchievement(achievementId, numSteps);
    }

    public static void SaveSnapshotData(String filename, byte[] data)
    {
        // Returns at once; the result reaches Unity later as a "1" or "0" message.
        GooglePlayServicesManager.GetInstance().SaveSnapshotData_AsyncTask(filename, data);
    }

    public static void LoadSnapshotData(String filename)
    {
        // Returns at once; the data or a failure arrives later as a Unity message.
        GooglePlayServicesManager.GetInstance().LoadSnapshotData(filename);
    }

    public static void ShowLeaderboardsUI()
    {
        GooglePlayServicesManager.GetInstance().ShowLeaderboardsUI();
    }

    public static void ReportScore(String leaderboardId, long score)
    {
        GooglePlayServicesManager.GetInstance().ReportScore(leaderboardId, score);
    }

}
