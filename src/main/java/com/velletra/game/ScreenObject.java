package com.velletra.game;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of every screen that GameView shows. GameView moves a screen from CREATED through LOADING
 * (init runs on its own thread) to READY, and marks it TO_REMOVE before disposing it.
 */
public abstract class ScreenObject {
	public enum State {CREATED, LOADING, READY, TO_REMOVE}

	protected Resources resources;
	protected float width;
	protected float height;
	
	//Letto da GameView per scartare i touch su una schermata in rimozione
	public State screenState = State.CREATED;

	public ScreenObject(Resources resources, float width, float height) {
		this.resources = resources;
		this.width = width;
		this.height = height;
	}
	
	public State getState() {
		return this.screenState;
	}
	
	public void setState(State state) {
		this.screenState = state;
	}
	
	public boolean isReady() {
		return this.screenState == State.READY;
	}
	
	public abstract void init();
	
	public abstract void update(int elapsed);
	
	public abstract void draw(Canvas canvas);
	
	public abstract void dispose();
	
	public abstract void onBackPressed();
	
	public abstract void input();
	
	protected abstract void touchDown(int x, int y);
	
	protected abstract void touchUp(int x, int y);
	
	protected abstract void touchMove(int x, int y);
	
	/**
	 * Hands the touch on to touchDown, touchUp or touchMove at the event's coordinates.
	 */
	public void onTouch(View v, MotionEvent evt) {
		int x = (int)evt.getX();
		int y = (int)evt.getY();
		switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.touchDown(x, y);
				break;
			case MotionEvent.ACTION_UP:
				this.touchUp(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				this.touchMove(x, y);
				break;
		}
	}
}
