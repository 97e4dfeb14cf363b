// Stand-in for Play Games' leaderboards: a score is taken only while the client is connected with
// the Games API.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Leaderboards {

    public interface SubmitScoreResult extends Result {
        ScoreSubmissionData getScoreData();
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
    {
        // The score is dropped; only the leaderboard id reaches the result.
        final Status status = new Status(client.hasConnectedApi(Games.API));
        final ScoreSubmissionData data = new ScoreSubmissionData(leaderboardId);
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public ScoreSubmissionData getScoreData()
            {
                return data;
            }

            @Override
            public Status getStatus()
            {
                return status;
            }
        });
    }
}
