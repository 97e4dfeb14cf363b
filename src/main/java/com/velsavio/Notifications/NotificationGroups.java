/*
 * Gives id 2 to "gifts_rewards" and id 1 to every other group name; a null name throws.
 */
package com.velsavio.Notifications;

/**
 * One fixed notification id for each group, so a new notification replaces the one already shown
 * for its group.
 */
public class NotificationGroups {

    public static int GetId(String group)
    {
        return group.equals("gifts_rewards") ? 2 : 1;
    }
}
