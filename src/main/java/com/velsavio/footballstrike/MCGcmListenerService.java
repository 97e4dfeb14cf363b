/*
 * Handles each incoming GCM message by reading the JSON held under the "velsavio" bundle key, then
 * posting a notification and recording match details. onMessageReceived drives the flow: it
 * derives an id and a group from the nested user_dict string, builds the notification through
 * MCNotificationFactory with an id looked up per group, and finally passes user_dict to
 * SetMatchInformation, which writes static fields on FootballStrikeActivity. The notification is
 * posted before the match data is stored, so a failure in the match step still leaves the
 * notification shown. Any exception in the whole sequence is logged and swallowed.
 */
package com.velsavio.footballstrike;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velsavio.Notifications.MCNotificationFactory;
import com.velsavio.Notifications.NotificationGroups;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "velsavio" JSON of a GCM message into a notification and, for match messages, stores
 * opponent and tier on FootballStrikeActivity.
 */
public class MCGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Log.i("###", "### GCM - onMessageReceived");
            JSONObject velsavio_msg = new JSONObject(data.getString("velsavio"));
            // user_dict is itself a JSON string nested inside the message, so each helper below
            // parses it again; a missing user_dict, message or title key throws JSONException here
            // and lands in the catch with no notification posted.
            String campaignid = ParseMessageId(velsavio_msg.getString("user_dict"));
            String message = velsavio_msg.getString("message");
            String title = velsavio_msg.getString("title");
            String group = ChooseGroupFromJson(velsavio_msg.getString("user_dict"));
            SetDataNotification(group, campaignid, message, title);
            SetMatchInformation(velsavio_msg.getString("user_dict"));
        } catch (Exception e) {
            Log.i("###", "### GCM - onMessageReceived ERROR");
            e.printStackTrace();
        }
    }

    /**
     * Returns campaign_id when present and non-empty, otherwise type, otherwise an empty string;
     * for example {"type":"request_match"} yields "request_match". Null or unparsable input also
     * yields an empty string.
     */
    private String ParseMessageId(String userdict) {
        if (userdict != null) {
            try {
                JSONObject jObj = new JSONObject(userdict);
                if (jObj.length() == 0) {
                    return "";
                }
                if (!jObj.isNull("campaign_id") && !jObj.getString("campaign_id").isEmpty()) {
                    return jObj.getString("campaign_id");
                }
                if (!jObj.isNull("type")) {
                    return jObj.getString("type");
                }
                return "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Applies the same campaign_id test as ParseMessageId, so a non-empty campaign_id selects
     * "gifts_rewards" and everything else, including empty or unparsable user_dict, selects
     * "friends_updates".
     */
    private String ChooseGroupFromJson(String userdict) {
        String group = "friends_updates";
        if (userdict != null) {
            try {
                JSONObject jObj = new JSONObject(userdict);
                if (jObj.length() == 0) {
                    return "friends_updates";
                }
                if (!jObj.isNull("campaign_id") && !jObj.getString("campaign_id").isEmpty()) {
                    group = "gifts_rewards";
                }
                return group;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "friends_updates";
    }

    private void SetDataNotification(String group, String message_id, String message, String title) {
        // notify replaces any shown notification with the same id, so whether messages in one
        // group stack or replace each other depends on what GetId returns for that group.
        int notification_id = NotificationGroups.GetId(group);
        Notification remoteNotification = MCNotificationFactory.CreateNotification(this, group, message_id, notification_id, title, message);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notification_id, remoteNotification);
    }

    /**
     * Stores opponent id, name and tier on FootballStrikeActivity only when ParseJSON returns
     * properties with a tier; both handled message types always put a tier, so any request_match
     * or player_came_online message overwrites the earlier values.
     */
    private void SetMatchInformation(String user_dict) {
        HashMap<String, String> properties = ParseJSON(user_dict);
        if (properties != null) {
            int tier = -1;
            String opponent = "";
            if (properties.get("opponent") != null) {
                opponent = properties.get("opponent");
            }
            String opponentName = "";
            if (properties.get("opponent_name") != null) {
                opponentName = properties.get("opponent_name");
            }
            if (properties.get("tier") != null) {
                try {
                    // If parsing throws, the setter on the next line is skipped and the catch sets
                    // -1; for a player_came_online message the stored "-1" parses to -1 anyway.
                    tier = Integer.parseInt(properties.get("tier"));
                    FootballStrikeActivity.setMatchRequestTier(Integer.parseInt(properties.get("tier")));
                } catch (Exception e) {
                    // an unparsable tier falls back to -1
                    tier = -1;
                }
                // These run after the try, so opponent and name are stored even when the tier
                // could not be parsed.
                FootballStrikeActivity.setMatchRequestOpponentId(opponent);
                FootballStrikeActivity.setMatchRequestOpponentName(opponentName);
                FootballStrikeActivity.setMatchRequestTier(tier);
            }
        }
    }

    /**
     * Maps user_dict to opponent, opponent_name and tier strings for the two match-related types
     * and returns null for any other type.
     */
    private HashMap<String, String> ParseJSON(String response) {
        if (response != null) {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.length() == 0) {
                    return null;
                }
                // A missing type key, or a missing field in match_request_data for request_match,
                // throws JSONException and gives null, so no match data is stored.
                if (jObj.getString("type").equals("request_match")) {
                    JSONObject match_request_data = jObj.getJSONObject("match_request_data");
                    String opponent = match_request_data.getString("opponent");
                    String opponent_name = match_request_data.getString("opponent_name");
                    String tier = match_request_data.getString("tier");
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("opponent", opponent);
                    properties.put("opponent_name", opponent_name);
                    properties.put("tier", tier);
                    return properties;
                }
                // This type carries only user_id; an empty name and a tier of "-1" fill the other
                // keys so SetMatchInformation still stores them.
                if (jObj.getString("type").equals("player_came_online")) {
                    String opponent = jObj.getString("user_id");
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("opponent", opponent);
                    properties.put("opponent_name", "");
                    properties.put("tier", "-1");
                    return properties;
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Only a null input reaches this log line; empty or malformed JSON returns null above
        // without it.
        Log.e("ServiceHandler", "No data received from HTTP request");
        return null;
    }
}
