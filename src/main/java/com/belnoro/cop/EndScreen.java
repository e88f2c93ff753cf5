/*
 * Shows the endings gallery: init reads the saved per-ending flags, picks an unlocked or locked
 * icon for each of four endings and lays them out in one row. It also plays the end sound and
 * shows an ad at the bottom. The draw pass adds a tick under each cleared ending. The back button
 * or the back key resets the story to frame 1 and returns to the main menu.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.AbstractScreen;
import com.velletra.game.PersistManager;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

public class EndScreen extends AbstractScreen {
	
	private Bitmap bg, label, tick;
	private PointF [] anchorPoints;
	private Map<Integer, Boolean> locks;
	private Bitmap [] endings;
	
	private StateImageButton back;

	public EndScreen(AbstractGameManager manager, Resources resources, float realWidth, float realHeight) {
		super(manager, resources, realWidth, realHeight);
	} 
	
	@Override
	public void init() {
		locks = new HashMap<Integer, Boolean>();
		
		bg = decodeBitmap(R.drawable.background);
		label = decodeBitmap(R.drawable.label_win);
		tick = decodeBitmap(R.drawable.tick);
		
		// Keys are saved as strings of the ending index and are parsed back to Integer; values are
		// read as Boolean.
		Map<String, Object> endingsLocks = PersistManager.loadParams(manager.activity, PersistManager.ENDING_LOCKS);

		for(Map.Entry<String, Object> e : endingsLocks.entrySet()) {
			locks.put(Integer.valueOf(e.getKey()), (Boolean)e.getValue());
		}
		
		endings = new Bitmap[4];
		// The flag is unboxed, so keys 0 to 3 must all be saved, or a NullPointerException is
		// thrown.
		endings[0] = decodeBitmap(locks.get(0) ? R.drawable.win1_ico : R.drawable.win1_ico_locked);
		endings[1] = decodeBitmap(locks.get(1) ? R.drawable.win2_ico : R.drawable.win2_ico_locked);
		endings[2] = decodeBitmap(locks.get(2) ? R.drawable.win3_ico : R.drawable.win3_ico_locked);
		endings[3] = decodeBitmap(locks.get(3) ? R.drawable.win4_ico : R.drawable.win4_ico_locked);
		
		//Layout
		float h= 1, w= 4;
		// Centers the icon row vertically on the first icon's height.
		float offsetX = 0, offsetY = height/2 - endings[0].getHeight()/2;
		float gridH = height*60/100;
		
		// With h at 1 and w at 4, y stays 0, and x gives a quarter of the width per icon: at width
		// 800, x is 0, 200, 400 and 600.
		anchorPoints = new PointF[(int)w];
		for(float y=0;y<h;y++) {
			for(float x=0;x<w;x++) {
				anchorPoints[(int)x] = new PointF(x/w * width + offsetX, y/h * gridH + offsetY);
			}
		}
		
		//Buttons
		Bitmap [] backGfx = new Bitmap[2];
		backGfx[0] = decodeBitmap(R.drawable.btn_pause);
		backGfx[1] = decodeBitmap(R.drawable.btn_pause_selected);
		// Bottom-right corner, inset by a tenth of the button size.
		back = StateImageButton.create(backGfx, (int)width - backGfx[0].getWidth()*11/10, (int)height - backGfx[0].getHeight()*11/10, false);
		disposables.add(back);
		
		manager.playSound(((GameManager)manager).end);
		
		
		manager.setAdVisibility(true);
		manager.setAdOnBottom();

	}

	@Override
	public void update(int delta) {
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bg, width/2 - bg.getWidth()/2, height/2-bg.getHeight()/2, null);
		canvas.drawBitmap(label, width/2 - label.getWidth()/2, label.getHeight()/10, null);
		
		int i =0;
		for(Bitmap eb : endings) {
			canvas.drawBitmap(eb, anchorPoints[i].x, anchorPoints[i].y, null);
			// A missing flag is treated as not cleared.
			Boolean isClear = locks.get(i);
			if(isClear != null && isClear) {
				// The tick is drawn over the lower half of the icon.
				canvas.drawBitmap(tick, anchorPoints[i].x, anchorPoints[i].y + eb.getHeight()/2 , null);
			}
			i++;
		}
		
		back.draw(canvas);
	}

	@Override
	public void input() {
	}
	
	@Override
	public void onBackPressed() {
		backToMenu();
	}

	@Override
	protected void touchMove(int x, int y) {
	}

	@Override
	protected void touchDown(int x, int y) {
		if(back.touched(x, y)) {
			back.setPressed(true);
		}
	}

	@Override
	protected void touchUp(int x, int y) {
		// Any release after a press on the button goes back, wherever the finger lifts.
		if(back.isPressed()) {
			back.setPressed(false);
			backToMenu();
		}
		
	}
	
	/**
	 * Sets the story to frame 1 so the next playthrough starts from the beginning.
	 */
	private void backToMenu() {
		((GameManager)manager).storyManager.currentFrameId = 1;

		MenuScreen menuScreen = (MenuScreen)manager.getScreen(GameManager.MAIN_MENU); 
		// Resets the menu to its main mode before it becomes the next screen.
		menuScreen.setMode(MenuScreen.MODE_MAIN);
		manager.view.setNextScreen(menuScreen);
	}
}
