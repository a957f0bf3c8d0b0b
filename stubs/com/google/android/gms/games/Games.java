// Stand-in for Play Games: leaderboards and achievements are kept in memory, where a test may
// read them; the intents only name what they would show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
  public static final Object API = "games";
  public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

  /**
   * signOut does nothing here, unlike Play Games; scores and unlocks stay in these static
   * collections instead of reaching the service.
   */
  public static void signOut(GoogleApiClient client) {
  }

  public static final class Leaderboards {
    public static final Map<String, Long> bestScores = new HashMap<>();

    public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan) {
      return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
      bestScores.merge(leaderboardId, score, Math::max);
    }
  }

  public static final class Achievements {
    public static final Set<String> unlocked = new HashSet<>();

    public static Intent getAchievementsIntent(GoogleApiClient client) {
      return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public static void unlock(GoogleApiClient client, String id) {
      unlocked.add(id);
    }
  }
}
