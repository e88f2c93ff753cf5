/*
 * Shared game services for one activity. The constructor loads the music, sound and vibration
 * flags from persisted settings and then picks a bitmap font sized to the display. It then creates
 * a looping music player and an 8-stream sound pool, and finally calls the subclass's initSounds.
 * Playback and vibration methods check their flag on each call. Ad banner visibility and position
 * changes are posted to the UI thread. initFonts reads BaseActivity's static display size, so the
 * manager should be built after BaseActivity.onCreate has set it.
 */
package com.velletra.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynetec.cop.R;
import com.velletra.game.payment.NextStepHandler;
import com.velletra.game.payment.PaymentManager;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * initSounds runs from this constructor, before any subclass field initializers, so subclasses
 * must not rely on their own fields being set inside it.
 */
public abstract class AbstractGameManager implements NextStepHandler {
	//Android
	protected Resources resources;
	public Activity activity;
	public GameView view;
	//Diverse
	public PaymentManager paymentManager;
	public AdManager adManager;
	//Sensori
	private boolean accelerometerSupported;
	//Audio
	public SoundPool soundPool;
	private Vibrator vibrator;
	private MediaPlayer player;
	public boolean musicEnabled;
	public boolean soundEnabled;
	public boolean vibraEnabled;
	//Fonts
	public ImageFont imageFont;
	//Ads
	private AdView adView;
	enum AdPosition {TOP, BOTTOM}
	/**
	 * Starting at BOTTOM makes the first setAdOnBottom call a no-op, while the first setAdOnTop
	 * call does move the banner.
	 */
	private AdPosition currentPosition = AdPosition.BOTTOM; //per default al bottom ...
	//Disp
	public float displayWidth;
	public float displayHeight;
	//debug
	protected static String TAG;
	
	public AbstractGameManager(Resources resources, Activity activity, GameView view, float displayWidth, float displayHeight) {
		// TAG is static, so each construction overwrites it with the latest concrete class name.
		TAG = getClass().getSimpleName();
		this.resources = resources;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.activity = activity;
		this.view = view;
		
		//Init adManager
		this.adManager = new AdManager();
		
		//PaymentManager
		this.paymentManager = new PaymentManager(this, this);
		
		//Carico le impostazioni
		Map<String, Object> params = PersistManager.loadParams(activity, PersistManager.SETTINGS_PARAMS);
		// A null map is treated as a first run: all three flags default to true and are written
		// back.
		if (params != null) {
			// If any single key is missing, all three flags are reset to true, including ones that
			// loaded. For example, stored music=false with sound missing ends with music=true.
			boolean saveAll = false;
			if (params.get(PersistManager.MUSIC_ENABLED_NAME) != null) {
				this.musicEnabled = (Boolean) params.get(PersistManager.MUSIC_ENABLED_NAME);
			} else {
				saveAll = true;
			}
			
			if (params.get(PersistManager.SOUND_ENABLED_NAME) != null) {
				this.soundEnabled = (Boolean) params.get(PersistManager.SOUND_ENABLED_NAME);
			} else {
				saveAll = true;
			}
			
			if (params.get(PersistManager.VIBRA_ENABLED_NAME) != null) {
				this.vibraEnabled = (Boolean) params.get(PersistManager.VIBRA_ENABLED_NAME);
			} else {
				saveAll = true;
			}
			
			if (saveAll) {
				//Qualcosa non ha funzionato, salvo tutto di default a true
				this.musicEnabled = true;
				this.soundEnabled = true;
				this.vibraEnabled = true;
				HashMap<String, Object> resetparams = new HashMap<String, Object>();
				resetparams.put(PersistManager.MUSIC_ENABLED_NAME, this.musicEnabled);
				resetparams.put(PersistManager.SOUND_ENABLED_NAME, this.soundEnabled);
				resetparams.put(PersistManager.VIBRA_ENABLED_NAME, this.vibraEnabled);
				PersistManager.saveParams(activity, PersistManager.SETTINGS_PARAMS, resetparams);
			}
		} else {
			//Prima installazione assumo che tutte le opzioni siano abilitate di default
			this.musicEnabled = true;
			this.soundEnabled = true;
			this.vibraEnabled = true;
			HashMap<String, Object> resetparams = new HashMap<String, Object>();
			resetparams.put(PersistManager.MUSIC_ENABLED_NAME, this.musicEnabled);
			resetparams.put(PersistManager.SOUND_ENABLED_NAME, this.soundEnabled);
			resetparams.put(PersistManager.VIBRA_ENABLED_NAME, this.vibraEnabled);
			PersistManager.saveParams(activity, PersistManager.SETTINGS_PARAMS, resetparams);
		}
		
		//Init Fonts
		this.initFonts();
		
		//Audio
		this.player = initPlayer();
		// The theme repeats until it is paused or killed.
		this.player.setLooping(true);
		
		// At most 8 sounds play at once on the music stream; the last argument is sample-rate
		// quality 0.
		this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        
		// Called last so the subclass can load into the soundPool created just above.
		this.initSounds();
	}

	public int getAppOrientation() {
		return this.resources.getConfiguration().orientation;
	}
	
	protected void initFonts() {
		int id = 0;
		int outlineWidth = 1;
		// Portrait tests the height and landscape the width. For example, a 320x480 portrait
		// screen gives 480 and picks w320x; an 800x480 landscape screen gives 800 and picks w480x.
		// With any other orientation, id stays 0.
		if (this.getAppOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			if (BaseActivity.DISP_HEIGHT <= 320) {
				id = R.raw.w240x_font_fnt;
			} else if (BaseActivity.DISP_HEIGHT > 320 && BaseActivity.DISP_HEIGHT <= 480) {
				id = R.raw.w320x_font_fnt;
			} else {
				id = R.raw.w480x_font_fnt;
			}
		} else if (this.getAppOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if (BaseActivity.DISP_WIDTH <= 320) {
				id = R.raw.w240x_font_fnt;
			} else if (BaseActivity.DISP_WIDTH > 320 && BaseActivity.DISP_WIDTH <= 480) {
				id = R.raw.w320x_font_fnt;
			} else {
				id = R.raw.w480x_font_fnt;
			}
		}
		this.imageFont = new ImageFont(activity, resources, R.drawable.font, id, outlineWidth);
	}
	
	protected MediaPlayer initPlayer() {
		// Overridable so a subclass can supply another track; the result is looped by the
		// constructor.
		return MediaPlayer.create(this.activity, R.raw.theme);
	}
	
	public final void playMusic() {
		if (this.musicEnabled) {
			try {
				// The isPlaying check stops a second call from restarting or re-raising a track
				// that is already running.
				if (player != null && !player.isPlaying()) {
					player.setVolume(1f, 1f);
					player.start();
				}
			} catch (Throwable t) {
				Log.e(this.getClass().getSimpleName(), "Failed to play music", t);
			}
		}
	}
	
	public final void playSound(int id) {
		if (this.soundPool != null && this.soundEnabled) {
			// The id is a sound ID from soundPool.load. Priority 0, loop 0 (play once) and rate 1
			// (normal speed).
			this.soundPool.play(id, 2, 2, 0, 0, 1);
		}
	}
	
	public final void pauseMusic() {
		if (this.player != null && this.player.isPlaying()) {
			this.player.pause();
		}
	}
	
	public final boolean isPlaying() {
		if (this.player != null) {
			return this.player.isPlaying();
		}
		return false;
	}
	
	/**
	 * Releases both audio objects and nulls them, so playMusic, pauseMusic and playSound become
	 * no-ops after this.
	 */
	public final void killMusic() {
		if (this.player != null) {
			this.player.stop();
			this.player.release();
			this.player = null;
		}
		if (this.soundPool != null) {
			this.soundPool.release();
			this.soundPool = null;
		}
	}
	
	public final void vibra(long time) {
		if (this.vibraEnabled) {
			try {
				// The vibrator service is fetched on the first vibration and then cached.
				if (this.vibrator == null) {
					this.vibrator = (Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE);
				}
				this.vibrator.vibrate(time);
			} catch (Throwable t) {
				Log.e(this.getClass().getSimpleName(), "Failed to vibra", t);
			}
		}
	}
	
	protected abstract void initSounds();
	
	public abstract ScreenObject getScreen(int screen_id);
	
	public void setAccelerometerSupported(boolean accelerometerSupported) {
		this.accelerometerSupported = accelerometerSupported;
	}
	
	public boolean isAccelerometerSupported() {
		return this.accelerometerSupported;
	}
	
	public void setAdView(AdView adView) {
		this.adView = adView;
	}
	
	/**
	 * A task is posted only when the state would change. A view in GONE state matches neither
	 * check and is left untouched.
	 */
	public void setAdVisibility(boolean visible) {
		if (adView != null) {
			if (visible) {
				if (adView.getVisibility() == View.INVISIBLE) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adView.setVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				if (adView.getVisibility() == View.VISIBLE) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adView.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Does nothing when no ad view is set or the ad is already on top. currentPosition changes
	 * only once the posted task runs. A subject of 0 removes the opposite rule.
	 */
	public void setAdOnTop() {
		if (adView != null && currentPosition != AdPosition.TOP) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)adView.getLayoutParams();
					rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rl.addRule(RelativeLayout.CENTER_IN_PARENT);
					adView.setGravity(Gravity.TOP);
					adView.setLayoutParams(rl);
					currentPosition = AdPosition.TOP;
				}
			});
		}
	}
	
	/**
	 * Mirror of setAdOnTop: it drops the top rule, aligns to the bottom and records BOTTOM when
	 * the posted task runs.
	 */
	public void setAdOnBottom() {
		if (adView != null && currentPosition != AdPosition.BOTTOM) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)adView.getLayoutParams();
					rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rl.addRule(RelativeLayout.CENTER_IN_PARENT);
					adView.setGravity(Gravity.BOTTOM);
					adView.setLayoutParams(rl);
					currentPosition = AdPosition.BOTTOM;
				}
			});
		}
	}
	
	/**
	 * The string is parsed as a URI and opened with ACTION_VIEW. Any failure, such as no app
	 * handling the URI, is logged and swallowed.
	 */
	public void goToMarket(String market) {
		try {
			Uri uri = Uri.parse(market);
	        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
	        this.activity.startActivity(intent);
		} catch (Throwable t) {
			Log.e(getClass().getSimpleName(), "Failed to load ads", t);
		}
	}
}
