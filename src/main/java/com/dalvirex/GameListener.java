/*
 * Clears every frame to one fixed colour and draws nothing else, while holding the services
 * callback handed in at construction.
 */
package com.dalvirex;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * The game's core is not part of this project: this keeps the callback the game reaches Android
 * through and draws a plain screen.
 */
public class GameListener extends ApplicationAdapter {

	final GameServicesCallback services;

	public GameListener(GameServicesCallback services) {
		this.services = services;
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0.1f, 0.4f, 0.2f, 1f);
		// Only the colour buffer is cleared, and it takes the colour set on the line before.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
}
