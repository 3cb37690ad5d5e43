/*
 * The game's two calls into its Android host: show an ad, submit a score.
 */
package com.dalvirex;

/**
 * What the game asks of Android: an ad between games, and a score for the leaderboard.
 */
public interface GameServicesCallback {

	public void showGameAd();

	public void submitScore(int score);
}
