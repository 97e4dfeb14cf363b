/*
 * Runs the whole plug-in once under Robolectric and prints the results rather than asserting them.
 * Unity's calls go through GooglePlayBindings, the achievements screen's result comes back through
 * the activity, and one GCM intent reaches the listener service.
 */
package com.velsavio.footballstrike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velsavio.Notifications.NotificationGroups;
import com.velsavio.googleplayservices.GooglePlayBindings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

/**
 * The plug-in started as its hosts start it: Android launches the game's activity, Unity makes its
 * calls, GCM delivers one push message. Prints what reaches Unity and the notification shown.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception
    {
        // Android's background tasks run in turn on this thread; what they post waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setupActivity runs create, start and resume, so the bindings already have the activity
        // before Unity's first call.
        FootballStrikeActivity activity = Robolectric.setupActivity(FootballStrikeActivity.class);

        // Unity, over JNI
        Method create = GooglePlayBindings.class.getDeclaredMethod("CreateGoogleApiClient", String.class, boolean.class, boolean.class);
        create.setAccessible(true);
        // Answers go to the game object GooglePlayManager; with both flags true, the games and
        // saved-games APIs are both requested.
        create.invoke(null, "GooglePlayManager", true, true);
        GooglePlayBindings.Connect();
        GooglePlayBindings.ShowAchievementsUI();
        GooglePlayBindings.UnlockAchievement("ach_first_goal");
        GooglePlayBindings.ProgressAchievement("ach_hundred_goals", 12);
        GooglePlayBindings.ReportScore("board_goals", 12L);
        GooglePlayBindings.SaveSnapshotData("career", "{\"goals\":12}".getBytes("UTF-8"));
        // Lets the save's answer, posted to the main thread, reach Unity before the load is made.
        shadowOf(Looper.getMainLooper()).idle();
        GooglePlayBindings.LoadSnapshotData("career");

        // Android, when the achievements screen is closed
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);

        // GCM
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm")
                .putExtra("velsavio", "{\"title\":\"Daily gift\",\"message\":\"100 coins are waiting\",\"user_dict\":\"{\\\"type\\\":\\\"gift\\\",\\\"campaign_id\\\":\\\"daily_7\\\"}\"}");
        // user_dict is a JSON string inside the JSON, hence the doubled escapes; startCommand
        // hands the intent to the service as GCM would.
        Robolectric.buildService(MCGcmListenerService.class, push).create().startCommand(0, 1);

        System.out.println("To Unity (game object, method, message):");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each line reads game object, method and message, separated by spaces.
            System.out.println("  " + item.msg);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push carries a non-empty campaign_id, which files it under gifts_rewards, id 2.
        int id = NotificationGroups.GetId("gifts_rewards");
        Notification shown = shadowOf(manager).getNotification(id);
        System.out.println("Notification shown: id " + id + ", group " + shown.getGroup() + ", title \""
                + shown.extras.getString(Notification.EXTRA_TITLE) + "\", text \"" + shown.extras.getString(Notification.EXTRA_TEXT) + "\"");
    }
}
