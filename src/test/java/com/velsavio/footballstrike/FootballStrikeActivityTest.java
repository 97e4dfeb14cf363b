/*
 * Drives GooglePlayBindings as Unity would inside a launched FootballStrikeActivity and checks the
 * connection state and the answers sent to Unity, read back in order as log lines tagged Unity.
 * Each test clears the manager's static singleton and client, then launches with AsyncTasks queued
 * rather than run, so the test chooses when background work happens by calling runTasks. Every
 * test starts with createClient, whose game object prefixes each answer; a trailing 1 or 0 marks
 * success or failure.
 */
package com.velsavio.footballstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.velsavio.googleplayservices.GooglePlayBindings;
import com.velsavio.googleplayservices.GooglePlayServicesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Unity's calls to GooglePlayBindings with FootballStrikeActivity launched. */
@RunWith(RobolectricTestRunner.class)
public class FootballStrikeActivityTest {

    /**
     * AsyncTasks started by the code under test, held in start order until runTasks.
     */
    private final List<Runnable> background = new ArrayList<>();
    private ActivityController<FootballStrikeActivity> controller;
    private FootballStrikeActivity activity;

    @Before
    public void launch() throws Exception
    {
        // The manager and its client are static, and the sandbox keeps them from test to test.
        for (String name : new String[] {"instance", "googleApiClient"}) {
            Field field = GooglePlayServicesManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Without this reset a later createClient would be ignored, since
            // firstCreateChoosesApisAndNameForGood shows only the first one counts.
            field.set(null, null);
        }
        // Queue instead of run, so a test can look at the state between an action and its
        // background work.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // setup() runs create, start and resume, so the bindings get onCreate and onStart before
        // any client is built.
        controller = Robolectric.buildActivity(FootballStrikeActivity.class).setup();
        activity = controller.get();
    }

    /** Unity's JNI call of the private CreateGoogleApiClient. */
    static void createClient(String gameObject, boolean games, boolean savedGames) throws Exception
    {
        Method create = GooglePlayBindings.class.getDeclaredMethod("CreateGoogleApiClient", String.class, boolean.class, boolean.class);
        create.setAccessible(true);
        // The target is null because the method is static.
        create.invoke(null, gameObject, games, savedGames);
    }

    /** Runs the AsyncTasks in the order they were started, then what they post to the main thread. */
    private void runTasks()
    {
        while (!background.isEmpty()) {
            // remove(0) keeps start order, and a task started by another task is appended and run
            // in the same loop.
            background.remove(0).run();
        }
        // Then the main looper runs what the tasks posted, which is where save answers reach
        // Unity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> unity()
    {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchedActivityShowsUiAndHandsBackItsResult() throws Exception
    {
        createClient("Game", true, false);
        // No Connect: the screen opens even while disconnected.
        GooglePlayBindings.ShowAchievementsUI();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GooglePlayServicesManager.REQUEST_ACHIEVEMENTS, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // The trailing space is the empty message; a cancelled screen is reported as dismissed.
        assertEquals(List.of("Game OnGooglePlayAchievementsUiDismissed "), unity());
    }

    @Test
    public void firstCreateChoosesApisAndNameForGood() throws Exception
    {
        createClient("Game", true, true);
        // Ignored: answers still go to Game and the save below still succeeds, so saved games
        // stayed on from the first call.
        createClient("Other", false, false);
        GooglePlayBindings.Connect();
        GooglePlayBindings.UnlockAchievement("ach");
        GooglePlayBindings.SaveSnapshotData("create", new byte[] {1});
        // Only the save waits for its task; the login and unlock answers were sent during the
        // calls themselves.
        runTasks();

        assertEquals(List.of("Game OnGooglePlayLoginResult 1", "Game OnGooglePlayUnlockAchievementDone ach|1",
                "Game OnGooglePlaySnapshotSaveResult 1"), unity());
    }

    @Test
    public void connectAndDisconnect() throws Exception
    {
        createClient("Game", true, false);
        assertFalse(GooglePlayBindings.IsConnected());
        GooglePlayBindings.Connect();
        assertTrue(GooglePlayBindings.IsConnected());
        // Disconnect sends nothing to Unity.
        GooglePlayBindings.Disconnect();
        assertFalse(GooglePlayBindings.IsConnected());
        assertEquals(List.of("Game OnGooglePlayLoginResult 1"), unity());
    }

    @Test
    public void signInFailuresAndTheirResolution() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayServicesManager manager = GooglePlayServicesManager.GetInstance();
        // A result with a pending intent has a resolution; new ConnectionResult(null) has none.
        ConnectionResult resolvable = new ConnectionResult(PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));

        // No resolution, so the failure is reported at once as login result 0.
        manager.onConnectionFailed(new ConnectionResult(null));
        assertEquals(List.of("Game OnGooglePlayLoginResult 0"), unity());

        manager.onConnectionFailed(resolvable);
        // With a resolution nothing is reported yet; the manager starts it under
        // REQUEST_RESOLVE_ERROR.
        assertEquals(GooglePlayServicesManager.REQUEST_RESOLVE_ERROR, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Cancelled: reported as 0, the second answer, and the client stays disconnected.
        activity.onActivityResult(GooglePlayServicesManager.REQUEST_RESOLVE_ERROR, Activity.RESULT_CANCELED, null);
        assertEquals("Game OnGooglePlayLoginResult 0", unity().get(1));
        assertFalse(GooglePlayBindings.IsConnected());

        manager.onConnectionFailed(resolvable);
        // RESULT_OK makes the manager connect again, which reports 1.
        activity.onActivityResult(GooglePlayServicesManager.REQUEST_RESOLVE_ERROR, Activity.RESULT_OK, null);
        assertEquals("Game OnGooglePlayLoginResult 1", unity().get(2));
        assertTrue(GooglePlayBindings.IsConnected());

        // Result code 10001 disconnects, here under request code 0 rather than a code the manager
        // started.
        activity.onActivityResult(0, 10001, null);
        assertFalse(GooglePlayBindings.IsConnected());

        // A resolution that cannot be started gives way to a new connect, and a later failure is
        // reported again.
        shadowOf(activity).setThrowIntentSenderException(true);
        manager.onConnectionFailed(resolvable);
        assertTrue(GooglePlayBindings.IsConnected());
        manager.onConnectionFailed(new ConnectionResult(null));
        assertEquals("Game OnGooglePlayLoginResult 0", unity().get(4));
    }

    @Test
    public void stopDisconnectsAfterItsTaskAndStartReconnects() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayBindings.Connect();

        // Stop leaves the client connected at first, because the disconnect waits in a queued
        // task.
        controller.pause().stop();
        assertTrue(GooglePlayBindings.IsConnected());
        runTasks();
        assertFalse(GooglePlayBindings.IsConnected());

        // Start connects again a client that was connected before the stop.
        controller.restart().resume();
        assertTrue(GooglePlayBindings.IsConnected());
    }

    @Test
    public void stopKeepsTheClientForAQuickStartAndASaveAndNeverConnectsOne() throws Exception
    {
        createClient("Game", true, true);

        // Never connected: onStop leaves it, and onStart does not connect it.
        controller.pause().stop();
        controller.restart().resume();
        assertFalse(GooglePlayBindings.IsConnected());

        GooglePlayBindings.Connect();
        controller.pause().stop();
        controller.restart().resume();
        // The stop's task ran after the start, yet the client stays connected, so a start in
        // between keeps it.
        runTasks();
        assertTrue(GooglePlayBindings.IsConnected());

        GooglePlayBindings.SaveSnapshotData("stop", new byte[] {1});
        controller.pause().stop();
        // The save was queued before the stop's task, so it answers 1 before the disconnect
        // happens.
        runTasks();
        assertFalse(GooglePlayBindings.IsConnected());
        // One login result only: the quick restart did not sign in again.
        assertEquals(List.of("Game OnGooglePlayLoginResult 1", "Game OnGooglePlaySnapshotSaveResult 1"), unity());
    }

    @Test
    public void achievementUpdatesAnswerWithTheirId() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayBindings.Connect();
        GooglePlayBindings.RevealAchievement("ach_a");
        GooglePlayBindings.UnlockAchievement("ach_b");
        GooglePlayBindings.ProgressAchievement("ach_c", 3);

        // Each answer is the id, a bar, then 1 or 0; set-steps answers as
        // OnGooglePlaySetstepsAchievementDone.
        assertEquals(List.of("Game OnGooglePlayLoginResult 1", "Game OnGooglePlayRevealAchievementDone ach_a|1",
                "Game OnGooglePlayUnlockAchievementDone ach_b|1", "Game OnGooglePlaySetstepsAchievementDone ach_c|1"), unity());
    }

    @Test
    public void achievementUpdateWhileDisconnectedFails() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayBindings.UnlockAchievement("ach_a");
        // Answered at once with 0 and no login result, since Connect was never called.
        assertEquals(List.of("Game OnGooglePlayUnlockAchievementDone ach_a|0"), unity());
    }

    @Test
    public void leaderboardsUiAndScore() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayBindings.Connect();
        GooglePlayBindings.ShowLeaderboardsUI();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GooglePlayServicesManager.REQUEST_LEADERBOARD, started.requestCode);
        // Dismissing the leaderboards screen sends an empty message as well.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        GooglePlayBindings.ReportScore("board_a", 1200L);

        // The score answer carries the leaderboard id, not the score.
        assertEquals(List.of("Game OnGooglePlayLoginResult 1", "Game OnGooglePlayLeaderboardsUiDismissed ",
                "Game OnGooglePlayReportScoreLeaderboardDone board_a|1"), unity());
    }

    @Test
    public void savedGamesKeepEachNamesData() throws Exception
    {
        createClient("Game", true, true);
        GooglePlayBindings.Connect();
        GooglePlayBindings.SaveSnapshotData("slot_a", "goals: 3".getBytes("UTF-8"));
        GooglePlayBindings.SaveSnapshotData("slot_b", "goals: 7".getBytes("UTF-8"));
        // Both saves run before either load; each load answers at once with its own name's bytes
        // as UTF-8 text, in call order.
        runTasks();
        GooglePlayBindings.LoadSnapshotData("slot_b");
        GooglePlayBindings.LoadSnapshotData("slot_a");

        assertEquals(List.of("Game OnGooglePlayLoginResult 1", "Game OnGooglePlaySnapshotSaveResult 1",
                "Game OnGooglePlaySnapshotSaveResult 1", "Game OnGooglePlaySnapshotLoadedSuccessfully goals: 7",
                "Game OnGooglePlaySnapshotLoadedSuccessfully goals: 3"), unity());
    }

    @Test
    public void savedGamesFailures() throws Exception
    {
        createClient("Game", true, true);
        GooglePlayBindings.SaveSnapshotData("offline", new byte[] {1});
        // Saved before Connect, so it answers 0.
        runTasks();
        GooglePlayBindings.Connect();
        GooglePlayBindings.LoadSnapshotData("never_saved");
        // A name that was never saved fails to load, with an empty message.
        assertEquals(List.of("Game OnGooglePlaySnapshotSaveResult 0", "Game OnGooglePlayLoginResult 1",
                "Game OnGooglePlaySnapshotLoadFailed "), unity());
    }

    @Test
    public void savedGamesOffAnswerFailure() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayBindings.Connect();
        // Without the saved-games API the save answers 0 before any task runs, and the load fails
        // too.
        GooglePlayBindings.SaveSnapshotData("off", new byte[] {1});
        GooglePlayBindings.LoadSnapshotData("off");
        assertEquals(List.of("Game OnGooglePlayLoginResult 1", "Game OnGooglePlaySnapshotSaveResult 0",
                "Game OnGooglePlaySnapshotLoadFailed "), unity());
    }

    @Test
    public void logsOnlyWhenEnabled() throws Exception
    {
        createClient("Game", true, false);
        GooglePlayBindings.Disconnect();
        // Logging starts off, so nothing is written under this tag.
        assertTrue(ShadowLog.getLogsForTag("### xxx ###").isEmpty());

        GooglePlayBindings.SetLogsEnabled(true);
        GooglePlayBindings.Connect();
        // Log lines begin with the manager's name and then the step, here the connect.
        assertEquals("### Google Play Services Manager - ConnectToGoogleApi", ShadowLog.getLogsForTag("### xxx ###").get(0).msg);
    }
}
