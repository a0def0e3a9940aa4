/*
 * Stand-in for the leaderboards of Google Play Games (play-services-games), which no registry here
 * serves. It keeps each player's best submitted score of each board on the device, and gives the
 * intent that opens a board: SHOW_LEADERBOARD with the board's id and that best score.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    private final SharedPreferences scores;
    private final String player;

    public LeaderboardsClient(Context context, GoogleSignInAccount account) {
        scores = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
        player = account.getId();
    }

    /**
     * A score counts only when it beats the player's best on that board.
     */
    public void submitScore(String leaderboardId, long score) {
        if (score > scores.getLong(key(leaderboardId), Long.MIN_VALUE)) {
            scores.edit().putLong(key(leaderboardId), score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboard_id", leaderboardId)
                .putExtra("best_score", scores.getLong(key(leaderboardId), 0)));
    }

    private String key(String leaderboardId) {
        return player + "/" + leaderboardId;
    }
}
