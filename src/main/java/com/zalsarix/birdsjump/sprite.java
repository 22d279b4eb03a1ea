/*
 * A plain public holder for a game object's position, velocity, type, visibility and timer.
 */
package com.zalsarix.birdsjump;

public class sprite {

	public float position_x,position_y,posInWorld_x,posInWorld_y,vel_x,vel_y;
	public int typ; // dependent on application
	public boolean visible; // in screen
	public float timer;
	
	public sprite() {
		position_x=0.0f; position_y=0.0f; vel_x=0.0f; vel_y=0.0f; visible=false; timer=0.0f; 
	}	
	
}
