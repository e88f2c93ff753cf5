package com.velletra.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Classe che gestisce il thread di rendering e di logica delle schermate.
 * 
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback,Runnable,View.OnTouchListener,View.OnKeyListener,ShakeEventListener.OnShakeListener{
	//Gestisce il frame rate
	private static long FRAMES_PER_SECOND = 60;
	/**
	 * Integer division gives 1000 / 60 = 16 ms, so frames are capped near 62 per second.
	 */
	private static long BASE_FRAME_DURATION = 1000L / FRAMES_PER_SECOND;
	
	//Schermata in primo piano
	private volatile ScreenObject currentScreen = null;
	
	//Schermata da mettere in primo piano
	private volatile ScreenObject nextScreen = null;
	
	//Schermata di attesa caricamento
	private ScreenObject progressScreen;
	
	//Thread processore
	private Thread runner;
	
	//Variabile di arresto del thread
	private volatile boolean runFlag = true;
	
	//Indica se la superficie e' stata creata
	private volatile boolean surfaceCreated = false;
	
	//Indica il delta tra un ciclo di disegno ed un altro (in millisecondi)
	private int loopDelta = 0;
	
	//Holder della superficie
	public final SurfaceHolder surfaceHolder = getHolder();
	
	//FPSCounter
	private FPSCounter counter;
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//Setta il listener per intercettare i cambiamenti sulla superficie
		this.surfaceHolder.addCallback(this);
		
		//Setta il listener per intercettare i punti di touch
		setOnTouchListener(this);
		
		//Setta il listener per intercettare i tasti premuti
		setOnKeyListener(this);
		
		//Creo il counter per loggare i FPS
		this.counter = new FPSCounter();
	}
	
	/**
	 * Starts a thread only if none is running. stopView clears runner, so a surface recreated
	 * later gets a fresh thread.
	 */
	public void startView() {
		if (this.runner == null) {
			this.runner = new Thread(this);
			this.runFlag = true;
			this.runner.start();
		}
	}
	
	/**
	 * Waits for the thread, which sees runFlag at the top of its loop and exits after its current
	 * frame, so it no longer draws once the surface is gone.
	 */
	public void stopView() {
		if (this.runner != null) {
			this.runFlag = false; //Si ferma al prossimo giro
			try {
				this.runner.join();
			} catch (InterruptedException e) {
			}
			this.runner = null;
		}
	}
	
	public void setProgressScreen(ScreenObject progressScreen) {
		this.progressScreen = progressScreen;
	}
	
	public ScreenObject getCurrentScreen() {
		return this.currentScreen;
	}
	
	public void setNextScreen(ScreenObject nextScreen) {
		this.nextScreen = nextScreen;
	}
	
	@Override
	public void run() {
		while (runFlag) {
			long tick = System.currentTimeMillis();
			Canvas canvas = null;
			long deltaT = 0;
			
			if (this.surfaceCreated) {
				try {
					canvas = this.surfaceHolder.lockCanvas();
					synchronized (this.surfaceHolder) {
						// Swap: the current screen is disposed first, so the progress screen is
						// drawn while the next one loads.
						if (this.nextScreen != null) {
							//Probabilmente c'e' una schermata da mettere al posto di quella attuale
							if (this.currentScreen != null) {
								//La curr screen deve essere rimossa ...
								this.currentScreen.setState(ScreenObject.State.TO_REMOVE);
								
								//Dispose della curr screen
								this.currentScreen.dispose();
								this.currentScreen = null;
								
								//Tentativo Garbage Collector
								System.gc();
							}
							
							//La prossima screen deve dare il via alle operazioni di caricamento ?
							ScreenObject.State oldState = this.nextScreen.getState();
							// Only a CREATED screen starts loading. It is LOADING on later frames,
							// so init runs once.
							if (oldState == ScreenObject.State.CREATED) {
								//Lanciamo il thread di inizializzazione
							   	this.nextScreen.setState(ScreenObject.State.LOADING);
								// init runs off the render thread. Until it sets currentScreen,
								// updateView and drawView fall back to progressScreen.
								new Thread() {
									@Override
									public void run() {
										nextScreen.init();
										nextScreen.setState(ScreenObject.State.READY);
										//E' pronto sostituisce
										// Under the render thread's lock, so it never sees the new
										// current screen beside the old next one.
										synchronized (surfaceHolder) {
											currentScreen = nextScreen;
											nextScreen = null;
										}
									}
								}.start();
							}
						}
						
						//Disegnamo la prossima schermata
						long start = System.currentTimeMillis();
						this.updateView(this.loopDelta);
						this.drawView(canvas);
						long diff = System.currentTimeMillis() - start;
						// For example, a 10 ms frame sleeps 6 ms and a 20 ms frame sleeps 0.
						long deltaSleep = BASE_FRAME_DURATION - diff;
						deltaT = deltaSleep >= 0 ? deltaSleep : 0;
					}
				} finally {
					//Unlock della superfice
					if (canvas != null) {
						this.surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				Log.i(this.getClass().getSimpleName(), "Surface not created ...");
			}
			
			//Abbiamo un calcolo di tempo per la frequenza
			if (deltaT > 0) {
				try {
					Thread.sleep(deltaT);
				} catch (InterruptedException e) {
				}
			}
			
			// The elapsed time includes the sleep and is passed to update as milliseconds.
			this.loopDelta = (int)(System.currentTimeMillis() - tick);
		}
	}
	
	/**
	 * progressScreen must be set before the surface exists, because it is used whenever no ready
	 * screen is current.
	 */
	private void updateView(int elapsed) {
		if (this.currentScreen != null) {
			if (this.currentScreen.isReady()) {
				this.currentScreen.update(elapsed);
			} else {
				//Stiamo ancora caricando la schermata
				this.progressScreen.update(elapsed);
			}
		} else {
			//Stiamo ancora caricando la schermata
			this.progressScreen.update(elapsed);
		}
	}
	
	private void drawView(Canvas canvas) {
		//Cancella tutto quanto
		canvas.drawColor(Color.BLACK);
		//Disegna la nuova schermata fisica
		if (this.currentScreen != null) {
			if (this.currentScreen.isReady()) {
				this.currentScreen.draw(canvas);
			} else {
				//Stiamo ancora caricando la schermata
				this.progressScreen.draw(canvas);
			}
		} else {
			//Stiamo ancora caricando la schermata
			this.progressScreen.draw(canvas);
		}
	}
	
	/**
	 * Superficie creata, pronta per essere usata.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(this.getClass().getSimpleName(), "surfaceCreated");
		// The flag is set before startView, so the first loop pass draws instead of waiting.
		this.surfaceCreated = true;
		this.startView();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(this.getClass().getSimpleName(), "surfaceChanged");
	}
	
	/**
	 * Ferma il thread di rendering quando la superficie viene distrutta.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(this.getClass().getSimpleName(), "surfaceDestroyed");
		this.stopView();
		this.surfaceCreated = false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		// Touches are ignored while the screen is being removed. The event is always consumed.
		if (this.currentScreen != null &&
				this.currentScreen.screenState != ScreenObject.State.TO_REMOVE) {
			this.currentScreen.onTouch(v, evt);
		}
		return true;
	}
	
	public void onBackPressed() {
		if (this.currentScreen != null &&
				this.currentScreen.screenState != ScreenObject.State.TO_REMOVE) {
			this.currentScreen.onBackPressed();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key events are consumed and dropped. Back arrives through BaseActivity.onBackPressed
		// instead.
		Log.w(this.getClass().getSimpleName(), "onKey not supported");
		return true;
	}

	@Override
	public void onShake() {
		// Shakes reach only screens that implement OnShakeListener. Others ignore them.
		if (this.currentScreen != null) {
			if (this.currentScreen instanceof ShakeEventListener.OnShakeListener) {
				((ShakeEventListener.OnShakeListener)this.currentScreen).onShake();
			}
		}
	}

}
