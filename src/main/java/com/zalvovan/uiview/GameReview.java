package com.zalvovan.uiview;

/** The game review page of the maker's UI views. */
public class GameReview {
    public static final int GAME_REVIEW = 7001;
}
