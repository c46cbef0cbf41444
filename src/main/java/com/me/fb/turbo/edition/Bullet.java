/*
 * Holds a projectile's position and velocity, copied component-wise from the constructor arguments
 * so the caller's vectors stay independent.
 */
package com.me.fb.turbo.edition;

import com.badlogic.gdx.math.Vector2;

public class Bullet {
	public Vector2 position = new Vector2();
	public Vector2 velocity = new Vector2();
	public boolean hasLeftField = false;

	public Bullet(Vector2 position, Vector2 velocity) {
		this.position.x = position.x;
		this.position.y = position.y;
		this.velocity.x = velocity.x;
		this.velocity.y = velocity.y;
	}

	public void update(float deltaTime) {
		// Moves one whole velocity step per call; deltaTime does not scale it.
		position.add(velocity);
	}
}
