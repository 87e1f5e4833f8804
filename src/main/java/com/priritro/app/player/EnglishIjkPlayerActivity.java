package com.priritro.app.player;

/**
 * The English apps' player of line one (EnglishPlayerActivity is their line two): the line-one
 * player as it is.
 */
public class EnglishIjkPlayerActivity extends IjkPlayerActivity {
}
