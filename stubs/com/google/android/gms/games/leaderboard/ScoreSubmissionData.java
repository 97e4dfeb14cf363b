// Stand-in for Play Games' ScoreSubmissionData: which leaderboard a score went to.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {

    /**
     * Keeps no player id or score results, unlike Google Play services.
     */
    private final String leaderboardId;

    ScoreSubmissionData(String leaderboardId)
    {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardId()
    {
        return leaderboardId;
    }
}
