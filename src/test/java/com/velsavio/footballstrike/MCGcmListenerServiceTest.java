/*
 * Hands push messages to MCGcmListenerService as GCM would, one intent per message whose velsavio
 * extra holds the JSON. It checks the notifications posted and the match-request statics on
 * FootballStrikeActivity. The helpers build that JSON, with user_dict as a nested JSON string, and
 * read notifications back by the fixed ids of NotificationGroups, so a second message of a group
 * shows up as a replacement.
 */
package com.velsavio.footballstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velsavio.Notifications.NotificationGroups;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages delivered to MCGcmListenerService. */
@RunWith(RobolectricTestRunner.class)
public class MCGcmListenerServiceTest {

    /** GCM's delivery of one message whose "velsavio" extra is the given text. */
    static void deliver(String velsavio)
    {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("velsavio", velsavio);
        // The tests read results as soon as this returns, so the service handles the message
        // during startCommand.
        Robolectric.buildService(MCGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    static String message(String title, String text, String userDict) throws Exception
    {
        // user_dict goes in as a string, so it is escaped inside the outer JSON rather than nested
        // as an object.
        return new JSONObject().put("title", title).put("message", text).put("user_dict", userDict).toString();
    }

    static ShadowNotificationManager notifications()
    {
        // The application's manager, which is where the service posts.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String title(int id)
    {
        return notifications().getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void giftMessageIsNotifiedInItsGroup() throws Exception
    {
        // A non-empty campaign_id alone is enough to file the message under gifts_rewards.
        deliver(message("Gift", "A new ball", "{\"campaign_id\":\"c42\"}"));

        Notification shown = notifications().getNotification(NotificationGroups.GetId("gifts_rewards"));
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new ball", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("gifts_rewards", shown.getGroup());
        // Channel and group share the name, as MCNotificationFactory makes the channel from the
        // group.
        assertEquals("gifts_rewards", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FootballStrikeActivity.class.getName(), opens.getComponent().getClassName());
        // The campaign_id becomes the message_id the launched activity receives.
        assertEquals("c42", opens.getStringExtra("message_id"));
    }

    @Test
    public void aNewMessageReplacesOnlyTheOneOfItsGroup() throws Exception
    {
        deliver(message("Friend 1", "online", "{\"type\":\"other\"}"));
        deliver(message("Gift", "coins", "{\"campaign_id\":\"c1\"}"));
        // An empty campaign_id is not a gift, so this replaces Friend 1 under id 1, leaving two
        // notifications.
        deliver(message("Friend 2", "online", "{\"campaign_id\":\"\"}"));

        assertEquals(2, notifications().size());
        assertEquals("Friend 2", title(NotificationGroups.GetId("friends_updates")));
        assertEquals("Gift", title(NotificationGroups.GetId("gifts_rewards")));
    }

    @Test
    public void matchMessagesStoreTheOpponent() throws Exception
    {
        // tier arrives as the string "3" and is stored as the int 3.
        deliver(message("Match", "Play?", "{\"type\":\"request_match\",\"match_request_data\":"
                + "{\"opponent\":\"u7\",\"opponent_name\":\"Ann\",\"tier\":\"3\"}}"));
        assertEquals("u7", FootballStrikeActivity.matchRequestOpponentId);
        assertEquals("Ann", FootballStrikeActivity.matchRequestOpponentName);
        assertEquals(3, FootballStrikeActivity.matchRequestTier);

        // A player_came_online message still stores user_id as the opponent and resets name and
        // tier to "" and -1.
        deliver(message("Online", "Bob is here", "{\"type\":\"player_came_online\",\"user_id\":\"u8\"}"));
        assertEquals("u8", FootballStrikeActivity.matchRequestOpponentId);
        assertEquals("", FootballStrikeActivity.matchRequestOpponentName);
        assertEquals(-1, FootballStrikeActivity.matchRequestTier);

        // A tier that is not a number gives -1, while the opponent is still stored.
        deliver(message("Match", "Play?", "{\"type\":\"request_match\",\"match_request_data\":"
                + "{\"opponent\":\"u9\",\"opponent_name\":\"Cy\",\"tier\":\"top\"}}"));
        assertEquals("u9", FootballStrikeActivity.matchRequestOpponentId);
        assertEquals(-1, FootballStrikeActivity.matchRequestTier);
    }

    @Test
    public void malformedJsonShowsAndStoresNothing() throws Exception
    {
        FootballStrikeActivity.setMatchRequestOpponentId("kept");
        // Truncated JSON: no notification is posted and the stored opponent is not overwritten.
        deliver("{\"title\": \"Match\", \"user_dict\": ");

        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals("kept", FootballStrikeActivity.matchRequestOpponentId);
    }
}
