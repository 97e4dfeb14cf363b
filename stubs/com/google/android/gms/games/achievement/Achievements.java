// Stand-in for Play Games' achievements: an update succeeds only while the client is connected
// with the Games API.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Achievements {

    public interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }

    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id)
    {
        return update(client, id);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
    {
        return update(client, id);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps)
    {
        // numSteps is ignored; Google Play services sets the achievement's steps to it.
        return update(client, id);
    }

    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, final String id)
    {
        // Success here depends only on the connection, not on whether the achievement id exists.
        final Status status = new Status(client.hasConnectedApi(Games.API));
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public String getAchievementId()
            {
                return id;
            }

            @Override
            public Status getStatus()
            {
                return status;
            }
        });
    }
}
