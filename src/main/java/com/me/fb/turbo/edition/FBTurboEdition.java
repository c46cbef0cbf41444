/*
 * Runs a side-scrolling tile-map game as one libGDX application listener. Its render method is a
 * state machine keyed on the integer state: 4 title, 6 score menu, 7 info, 0 reset, 1 play, 5
 * pause, 2 explosion, 3 game over. create loads every asset, makes sure the local score.txt holds
 * level:targets, and starts on the title screen. The menu screens scale touches into a 480x320
 * virtual screen, store a target state in menuValue, and switch once the startDelay countdown
 * expires. During play the world scrolls right, the player steers vertically and fires, and tile
 * ids from map layer 0 decide crashes and target hits. Ads, sign-in, leaderboards and achievements
 * go through the static request handler.
 */
package com.me.fb.turbo.edition;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.me.fb.turbo.edition.tools.IActivityRequestHandler;

import java.util.ArrayList;

public class FBTurboEdition implements ApplicationListener {
	
	/**
	 * Platform bridge for ads and the GPGS calls. It is static, so the constructor sets it and
	 * every state uses it. create already calls it, so the handler passed in must not be null.
	 */
	public static IActivityRequestHandler myRequestHandler;
	
	private FileHandle file;
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private OrthographicCamera hudcamera;
	private BitmapFont font;
	private TiledMap map;
	private TiledMapTileLayer layer;
	private BatchTiledMapRenderer tilemapRenderer;

	private Texture gameoverBG;
	private Texture pauseBG;
	private Texture highscoresBG0;
	private Texture highscoresBG1;
	private Texture pauseButton;
	private Texture infoBG;
	private Texture adCloseBtn;
	
	private Texture titleBG;
	private ParticleEffect particle;
	private Sound explosion;
	private Music music;
	private Sound shotSound;
	
	/**
	 * Distance score and number of targets hit in the current run. Both are floats and are
	 * truncated to int for display, storage and submission.
	 */
	private float level;
	private float targets;
	private int highscore;
	private int targethighscore;
	/**
	 * Current screen: 0 reset, 1 play, 2 explosion, 3 game over, 4 title, 5 pause, 6 score menu, 7
	 * info. render tests the states one after another without else. A block that switches to a
	 * state tested later therefore lets that state's block run in the same frame.
	 */
	private int state;
	
	/**
	 * Set once scores and achievements have been sent, so submission happens only once per visit
	 * to state 3.
	 */
	public boolean scoreSubmitted;
	
	/**
	 * 1 while the handler reports a signed-in session, else 0. It picks which score-menu image is
	 * drawn.
	 */
	public int signedIn;
	
	private Texture texture;
	private Texture bulletTexture;
	private Texture pBG0;
	private Texture pBG1;
	private Texture pBG2;
	
	/**
	 * True once the game-over screen has asked the handler to show an ad. This makes the ad-type
	 * choice and the adCounter step happen once per game over.
	 */
	private boolean showAds;
	
	/**
	 * Source x offsets into the three parallax textures, in pixels. Each wraps back to 0 once it
	 * passes 960.
	 */
	private float pBG0X;
	private float pBG1X;
	private float pBG2X;
	
	/**
	 * Player position in pixels. spriteX advances at the same pace as mapX, so the player stays at
	 * a fixed spot on screen.
	 */
	private float spriteX;
	private float spriteY;
	/**
	 * Animation clock in seconds, cycling from 0 to 0.5.
	 */
	private float spriteFrame;
	/**
	 * Shot cooldown. A shot needs it at or below 0, then sets it to 1, and it drains by
	 * fireRateLimit per second.
	 */
	public float fireRate;
	
	/**
	 * Camera centre in tile units. It starts at 7.5, half the 15-tile view width.
	 */
	public float mapX;
	
	/**
	 * Scroll speed in tiles per second. It is multiplied by tileSize wherever pixels are needed.
	 */
	private final float gameSpeed;
	
	/**
	 * Pixels per map tile. It is the unit scale between pixel drawing and the tile-unit camera.
	 */
	private final float tileSize;
	/**
	 * Animation frames per second: spriteFrame times this gives the frame column.
	 */
	private final float spriteAnimSpeed;
	/**
	 * Because each shot resets the cooldown to 1, this allows at most 8 shots per second.
	 */
	public final float fireRateLimit;
	/**
	 * Horizontal velocity given to each new Bullet. Bullets turned back by tile 9 get minus half
	 * of it.
	 */
	public final float  bulletVelocity;
	
	private final float grav;
	private final float acc;
	private final float maxVel;
		
	private float vel;
		
	/**
	 * Parallax speeds in tiles per second, which come to 20, 50 and 65 pixels per second. All are
	 * slower than the world's 80 pixels per second, so the layers appear farther away.
	 */
	private final float pBG0Speed;
	private final float pBG1Speed;
	private final float pBG2Speed;
	
	/**
	 * Seconds left before a pending screen switch. It is reset to 1 after each switch, so state 0
	 * lasts a second before play starts.
	 */
	private float startDelay;
	/**
	 * Marks that a button was pressed and a switch to menuValue is waiting on startDelay.
	 */
	private boolean touchStart;
	
	/**
	 * menuValue holds the state to enter when the countdown ends. menuBtnValue is the frame column
	 * of the current screen image: 0 when idle, higher for the pressed button.
	 */
	private int menuValue; 
	private int menuBtnValue;
	
	/**
	 * Counts game overs that showed an ad. Every third one selects ad type 1.
	 */
	public int adCounter;
	
	/**
	 * Seconds left on the close-button countdown shown with ad type 1.
	 */
	public float adDisplayTime;
	
	/**
	 * When set, the game-over screen draws the ad close button and accepts touches on it.
	 */
	public boolean adCloseBtnFlag;
        
        public Preferences prefs;
        
        /**
         * Live bullets, plus a scratch list used to collect the ones to drop after each update
         * pass.
         */
        public ArrayList<Bullet> bullets;
        public ArrayList<Bullet> removedBullets;
        
        public ArrayList<ParticleEffect> particles;
	
	/**
	 * Only sets the tuning constants and stores the handler; assets are loaded later, in create.
	 */
	public FBTurboEdition( IActivityRequestHandler handler ) {
		gameSpeed = 2.5f;
		tileSize = 32;
		spriteAnimSpeed = 8;
		fireRateLimit = 8;
		bulletVelocity = 5;
		grav = -2.5f;
		acc = 8.50f;
		maxVel = 25;
		pBG0Speed = 0.625f;
		pBG1Speed = 1.5625f;
		pBG2Speed = 2.03125f;
		
		myRequestHandler = handler;
	}
	
	@Override
	public void create() {	
	   
		font = new BitmapFont(Gdx.files.internal("data/arial-64.fnt"), false);
		font.setColor(Color.WHITE);
		
		shotSound = Gdx.audio.newSound(Gdx.files.internal("data/shot.wav"));
		
	    // Must run before the textures below are created, so they can load from images whose sizes
	    // are not powers of two.
	    Texture.setEnforcePotImages(false);
        texture = new Texture(Gdx.files.internal("data/fbsprite.png"));
        bulletTexture = new Texture(Gdx.files.internal("data/bullet.png"));
        
        pBG0 = new Texture(Gdx.files.internal("data/pBG0.png"));
        pBG1 = new Texture(Gdx.files.internal("data/pBG1.png"));
        pBG2 = new Texture(Gdx.files.internal("data/pBG2.png"));
        
        titleBG = new Texture(Gdx.files.internal("data/title.png"));
         
        pauseBG = new Texture(Gdx.files.internal("data/pause.png"));
        highscoresBG0 = new Texture(Gdx.files.internal("data/highscores0.png"));
        highscoresBG1 = new Texture(Gdx.files.internal("data/highscores1.png"));
        
        pauseButton = new Texture(Gdx.files.internal("data/pauseButton.png"));
        
        infoBG = new Texture(Gdx.files.internal("data/infoscreen.png"));
        
        gameoverBG = new Texture(Gdx.files.internal("data/gameover.png"));
        
        adCloseBtn = new Texture(Gdx.files.internal("data/adclosebtn.png"));
        
        // The map is loaded here and again in state 0 before each run, so targets removed by shots
        // come back.
        map = new TmxMapLoader().load("data/map.tmx");
        // A unit scale of 1/32 makes one tile equal one world unit, matching the 15x10 camera
        // below.
        tilemapRenderer = new OrthogonalTiledMapRenderer(map,1/tileSize);
        
        particle = new ParticleEffect();
        particle.load(Gdx.files.internal("data/particle.p"),Gdx.files.internal("data")) ;
        explosion = Gdx.audio.newSound(Gdx.files.internal("data/explosion.wav"));
        
        music = Gdx.audio.newMusic(Gdx.files.getFileHandle("data/bgmusic.mp3", Files.FileType.Internal));
        music.setLooping(true);
        music.setVolume(0.5f);
        music.play();
        
        // score.txt holds level:targets. It is created as 0:0 when missing, and rewritten as 0:0
        // when it does not split into exactly two parts, because state 3 reads both fields every
        // frame.
        if(!Gdx.files.local("score.txt").exists()) {
        	file = Gdx.files.local("score.txt");
        	file.writeString("0:0", false);
        }else {    	
        	file = Gdx.files.local("score.txt");
        	String[] text = file.readString().split(":");
        	
        	if(text.length != 2)
        		file.writeString("0:0", false);
        }
        
        // The world camera spans 15x10 tiles with its origin at the bottom left. The HUD camera
        // spans 480x320 pixels, the virtual screen that touch input is scaled into.
        camera = new OrthographicCamera(32*15f,32*10f);
        camera.setToOrtho(false, 15f,10f);
        
        hudcamera  = new OrthographicCamera(32*15f,32*10f);
        hudcamera.setToOrtho(false, 32*15f, 32*10f);
        
        batch = new SpriteBatch();
        
        bullets = new ArrayList<Bullet>();  
        removedBullets = new ArrayList<Bullet>();
        
        // Start on the title screen with the countdown primed at one second.
        state = 4;
        startDelay = 1f;
        
        showAds = false;
        scoreSubmitted = false;
        
        menuValue = 0;
        menuBtnValue = 0;
        
        adCounter = 0;
        
        myRequestHandler.showAds( false );
      
	}

	@Override
	public void dispose() {
		// Frees the native resources created in create. The map disposed is whichever one was
		// loaded last.
		batch.dispose();
        texture.dispose();
        map.dispose();
        tilemapRenderer.dispose();
        particle.dispose();
        font.dispose();
        explosion.dispose();
        music.dispose();
        bulletTexture.dispose();
        pBG0.dispose();
        pBG1.dispose();
        pBG2.dispose();
        titleBG.dispose();
        pauseBG.dispose();
        highscoresBG0.dispose();
        highscoresBG1.dispose();
        pauseButton.dispose();
        infoBG.dispose();
        gameoverBG.dispose();
        adCloseBtn.dispose();
        shotSound.dispose();
	}

	@Override
	public void render() {
		
		// Title screen. The left button leads to the info screen (7) and the right one to the
		// score menu (6).
		if(state==4){
			Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	        
			hudcamera.position.x = 0f;
			hudcamera.update();
	      	
	      	// setToOrtho2D rewrites the HUD camera's combined matrix into a 480x320 pixel
	      	// projection with a bottom-left origin, so full screens are drawn at 0,0.
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0, 0, 32*15, 32*10));
	      	
			batch.begin();
				// The screen image is split into 480x320 frames laid side by side. menuBtnValue
				// picks the frame, so a pressed button shows its highlighted version.
				batch.draw(TextureRegion.split(titleBG, 32*15, 32*10)[0][menuBtnValue],0,0);
			batch.end();
			
			showAds = false;
			
			if(Gdx.input.isTouched()){
				// Touch positions are scaled from device pixels to the 480x320 virtual screen, and
				// getY counts from the top. On a 960x640 display, a touch at 300,420 becomes
				// 150,210, which falls inside this box of x 104 to 225 and y 200 to 239.
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*3.25f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*7.03125f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*6.25f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*7.46875f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 7;
					menuBtnValue = 1;
				}
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*7.9375f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*11.71875f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*6.25f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*7.46875f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 6;
					menuBtnValue = 2;
				}
			}
			
			// The countdown runs every frame. A press sets it to 0.25 s so the pressed frame shows
			// briefly before the switch. With no press it keeps falling below zero, which has no
			// effect because touchStart gates the switch.
			startDelay -= Gdx.graphics.getDeltaTime();
			
			// touchStart is not cleared here. Arriving in state 6 with it still set makes that
			// screen ignore touches until its own one-second countdown runs out and clears it.
			if ( startDelay <= 0 && touchStart ) {
				startDelay = 1f;
				state = menuValue;
				menuBtnValue = 0;
			}
		}
		
		if(state==6){
			Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			
			hudcamera.position.x = 0f;
			hudcamera.update();
	      	
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0, 0, 32*15, 32*10));
	      	
			batch.begin();
				// The art depends on sign-in status. signedIn is refreshed just after drawing, so
				// the image reflects the status seen in the previous frame.
				if(signedIn == 0)
					batch.draw(TextureRegion.split(highscoresBG0, 32*15, 32*10)[0][menuBtnValue],0,0);	
				else
					batch.draw(TextureRegion.split(highscoresBG1, 32*15, 32*10)[0][menuBtnValue],0,0);	
			batch.end();
			
			if(myRequestHandler.getSignedInGPGS())
				signedIn = 1;
			else
				signedIn = 0;
			
			// Touches are read only while no switch is pending. Buttons 1 to 3 stay in state 6 and
			// act after the countdown; button 4 returns to the title.
			if(Gdx.input.isTouched() && !touchStart){
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*2.34375f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*12.65625f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*4.75f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*5.96875f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 6;
					menuBtnValue = 1;
				}
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*2.34375f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*12.65625f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*6.0625f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*7.28125f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 6;
					menuBtnValue = 2;
				}
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*3.28125f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*11.71875f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*7.34375f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*8.5625f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 6;
					menuBtnValue = 3;
				}
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*5.625f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*9.375f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*8.6875f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*9.875f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 4;
					menuBtnValue = 4;
				}	
				// The sign-in button requests login at once and waits two seconds before the
				// pending switch. The switch stays in state 6 and does not change the highlighted
				// frame.
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*5.625f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*9.375f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*3.40625f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*4.625f){
					touchStart = true;
					startDelay = 2f;
					menuValue = 6;
					if(!myRequestHandler.getSignedInGPGS())
						myRequestHandler.loginGPGS();
				}	
			}
			
			startDelay -= Gdx.graphics.getDeltaTime();
			
			// When the countdown ends, the pressed button's action runs: 1 opens leaderboard 0
			// (levels), 2 opens leaderboard 1 (targets), and 3 opens achievements. Each asks for
			// login first if the player is not signed in.
			if ( startDelay <= 0 && touchStart ) {
				startDelay = 1f;
				state = menuValue;
				touchStart = false;
				if(menuBtnValue==1){
					if(myRequestHandler.getSignedInGPGS())
						myRequestHandler.getLeaderboardGPGS(0);
					else
						myRequestHandler.loginGPGS();
				}
					
				if(menuBtnValue==2){
					if(myRequestHandler.getSignedInGPGS())
						myRequestHandler.getLeaderboardGPGS(1);
					else
						myRequestHandler.loginGPGS();
				}
					
				if(menuBtnValue==3){
					if(myRequestHandler.getSignedInGPGS())
						myRequestHandler.getAchievementsGPGS();
					else
						myRequestHandler.loginGPGS();
				}
					
				menuValue = 0;
				menuBtnValue = 0;
			}
		}
		
		// Info screen. Its single button goes to state 0, which resets and then starts a run.
		if(state==7){
			Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			
			hudcamera.position.x = 0f;
			hudcamera.update();
	      	
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0, 0, 32*15, 32*10));
	      	
			batch.begin();
				batch.draw(TextureRegion.split(infoBG, 32*15, 32*10)[0][menuBtnValue],0,0);
			batch.end();
			
			if(Gdx.input.isTouched()){
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*5.625f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*9.375f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*8.1875f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*9.4375f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 0;
					menuBtnValue = 1;
				}
			}
			
			startDelay -= Gdx.graphics.getDeltaTime();
			
			// State 0 is tested after this block, so its reset code runs in the same frame as the
			// switch.
			if ( startDelay <= 0 && touchStart ) {
				startDelay = 1f;
				state = menuValue;
				touchStart = false;
				menuValue = 0;
				menuBtnValue = 0;
			}
		}
		
		// Pause screen. The left button resumes play (state 1) with all positions kept; the right
		// one goes to the title (4).
		if(state==5){
			Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			
			hudcamera.position.x = 0f;
			hudcamera.update();
	      	
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0, 0, 32*15, 32*10));
	      	
			batch.begin();
				batch.draw(TextureRegion.split(pauseBG, 32*15, 32*10)[0][menuBtnValue],0,0);
			batch.end();
			
			if(Gdx.input.isTouched()){
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*3.25f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*7.03125f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*6.25f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*7.46875f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 1;
					menuBtnValue = 1;
				}
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*7.9375f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*11.71875f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*6.25f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*7.46875f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 4;
					menuBtnValue = 2;
				}
			}
			
			startDelay -= Gdx.graphics.getDeltaTime();
			
			if ( startDelay <= 0 && touchStart ) {
				startDelay = 1f;
				state = menuValue;
				touchStart = false;
				menuValue = 0;
				menuBtnValue = 0;
			}
		}
		
		// Reset state. It restores start values every frame while startDelay counts down, then
		// reloads the map, empties the bullet lists and enters play. Because state 1 is tested
		// next, the first play frame runs immediately.
		if(state==0){
			// These values keep spriteX - 231.5 equal to 32 * (mapX - 7.5), which the background
			// drawing relies on. spriteY starts at the top limit of 288.
			mapX = 7.5f;
			spriteX = 231.5f;
			spriteY = 9*tileSize;
			spriteFrame = 0;
			pBG0X = 0;
			pBG1X = 0;
			pBG2X = 0;
			level = 0;
			targets = 0;
			touchStart = false;
			showAds = false;
			
			myRequestHandler.showAds( false );
			
			adCloseBtnFlag = false;
			
			startDelay -= Gdx.graphics.getDeltaTime();
			
			if ( startDelay <= 0 ) {
				startDelay = 1f;
				state = 1;
				// The old map is disposed before a fresh copy replaces it and is handed to the
				// renderer, undoing the tiles changed by shots in the last run.
				map.dispose();
				map =  new TmxMapLoader().load("data/map.tmx");
				tilemapRenderer.setMap(map);
				bullets.clear();
				removedBullets.clear();
			}
		}
		
		// Play state: reads input, draws, scrolls, and checks collisions and bullets every frame.
		if(state==1){	
			
			if(Gdx.input.isTouched()){			
				// The pause button covers virtual x and y 4 to 36 from the top left. The frame
				// returns at once, so nothing is drawn or moved this frame.
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth()))>4 && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth()))<36 
						&& (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight()))>4 && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight()))<36){
					/** Game Paused */
					state = 5;
					touchStart = false;
					
					return;
				}else {
					// Any touch outside the pause box fires when the cooldown allows. The bullet
					// starts 24 px right of and 8 px above the sprite's position.
					if(fireRate<=0){
						bullets.add(new Bullet(new Vector2(spriteX+24,spriteY+8),new Vector2(bulletVelocity,0)));
						fireRate = 1f;
						shotSound.play();
					}
				}
			}
		
			Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	       
	        camera.position.x = mapX;
	        camera.update();
	      	
	      	hudcamera.position.x = 0f;
	      	hudcamera.update();
			
			// Tilting moves the player vertically at 45 px per second per unit of accelerometer X,
			// with the sign flipped. For example, a reading of -2 raises spriteY by 90 px per
			// second. The keys add a fixed 150 px per second.
			float leftRight = Gdx.input.getAccelerometerX();
			
			if(leftRight < 0){
				spriteY += 45f*Math.abs(leftRight)*Gdx.graphics.getDeltaTime();
			}else {
				spriteY -= 45f*Math.abs(leftRight)*Gdx.graphics.getDeltaTime();
			}
		
			if(Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.W))
				spriteY += 150*Gdx.graphics.getDeltaTime();
			
			if(Gdx.input.isKeyPressed(Keys.DOWN) || Gdx.input.isKeyPressed(Keys.S))
				spriteY -= 150*Gdx.graphics.getDeltaTime();
			
			// spriteY is clamped to 32..288. Reaching the lower limit counts as a crash in the
			// collision test below.
			if(spriteY<tileSize)
				spriteY = tileSize;
			
			if(spriteY>9*tileSize)
				spriteY = 9*tileSize;
	        
	        // At 8 per second, a cooldown of 1 lasts 0.125 s.
	        fireRate -= fireRateLimit*Gdx.graphics.getDeltaTime();

	        // scl(1/tileSize) scales the camera's combined matrix in place, so pixel coordinates
	        // map to tile units. camera.update() rebuilds the matrix before each later scl, which
	        // keeps the scaling from compounding.
	        batch.setProjectionMatrix(camera.combined.scl(1/tileSize));       
	        batch.begin();
	        	// Backgrounds are drawn from spriteX - 231.5, the view's left edge in pixels. The
	        	// source x offset makes each layer scroll at its own speed.
	        	batch.draw(pBG0, spriteX-231.5f,0, 32*15, 32*10, (int)pBG0X,0, 32*15, 32*10,false,false);
	        	batch.draw(pBG1, spriteX-231.5f,40, 32*15, 70,(int)pBG1X,0, 32*15, 70,false,false);
	        	batch.draw(pBG2, spriteX-231.5f,8, 32*15, 32*10/5f, (int)pBG2X,0, 32*15,32*10/5,false,false);
	        batch.end();
	        
	        camera.update();
	        
	        batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0,0,32*15,32*10));
	        batch.begin();
	        	font.setColor(Color.WHITE);
	        	// The format width is the value's own digit count; for example, 42 gives %02d and
	        	// prints 42. The text is centred on x 240 by subtracting half its measured width.
	        	font.draw(batch, String.format("%0"+ String.valueOf(String.valueOf((int)level).length())+ "d", (int)level), 32*7.5f-font.getBounds(String.format("%0"+ String.valueOf(String.valueOf((int)level).length()) + "d", (int)level)).width/2, 267);   	
	        	font.setColor(Color.RED);
	        	font.draw(batch, String.format("%0"+ String.valueOf(String.valueOf((int)targets).length())+ "d", (int)targets), 32*7.5f-font.getBounds(String.format("%0"+ String.valueOf(String.valueOf((int)targets).length()) + "d", (int)targets)).width/2, 214);
	        	font.setColor(Color.WHITE);
	        batch.end();
	        
	        camera.update();
	        
	        batch.setProjectionMatrix(camera.combined.scl(1/tileSize));	        
	        
	        batch.begin();
	        	// spriteFrame runs from 0 to 0.5 s, so times 8 the column is 0 to 4; for example,
	        	// 0.3 s picks column 2. The sprite is drawn 8 px left of spriteX.
	        	batch.draw(TextureRegion.split(texture, 32,32)[0][(int)(spriteFrame*spriteAnimSpeed)],spriteX-8,spriteY);
	        	for(int i=0;i<bullets.size();i++){
	        		Bullet bullet = bullets.get(i);
	        		batch.draw(bulletTexture,bullet.position.x,bullet.position.y);
	        	}
	        batch.end();
	        
	        camera.update();
	                
	        // The map is drawn after the sprite and bullets, so its tiles cover them where they
	        // overlap.
	        tilemapRenderer.setView(camera);
	        tilemapRenderer.render();
	        
	        camera.update();
	        
	        batch.setProjectionMatrix(camera.combined.scl(1/tileSize));	
	        
	        batch.begin();
	        	// The button is drawn at spriteX - 227, 4.5 px in from the view's left edge, and
	        	// spans y 284 to 316. That matches the touch box of 4 to 36 measured from the top.
	        	batch.draw(pauseButton,5+spriteX-32*7.5f+8,32*8.875f, 32, 32);
	        batch.end();
	        	        
	        spriteFrame += (Gdx.graphics.getDeltaTime());
	        
	        if(spriteFrame>0.5f)
	        	spriteFrame = 0;
	        
	        // mapX gains 2.5 tiles per second and spriteX 80 px per second, the same distance, so
	        // the camera and player stay aligned.
	        mapX += gameSpeed*Gdx.graphics.getDeltaTime();
	        
	        spriteX += tileSize*gameSpeed*Gdx.graphics.getDeltaTime();    
	        
	        pBG0X += pBG0Speed*tileSize*Gdx.graphics.getDeltaTime();
	        // Offsets wrap to 0 after 960 px. For example, the slowest layer, at 20 px per second,
	        // wraps every 48 s.
	        if(pBG0X>32*15*2)
	        	pBG0X = 0;
	        
	        pBG1X += pBG1Speed*tileSize*Gdx.graphics.getDeltaTime();
	        if(pBG1X>32*15*2)
	        	pBG1X = 0;
	        
	        pBG2X += pBG2Speed*tileSize*Gdx.graphics.getDeltaTime();
	        if(pBG2X>32*15*2)
	        	pBG2X = 0;
	        
	        // One level is counted per 6 tiles of travel, starting from mapX 23. At the start,
	        // mapX 7.5 gives about -1.58, which is clamped to 0. At 2.5 tiles per second a level
	        // takes 2.4 s, and level 1 is reached after 6.2 s.
	        level = ((mapX-23)/6)+1;
	        if(level<0)
	        	level = 0;
	        
	        // Only the first map layer is used for collisions. In the checks below, tile id 1 is
	        // open space.
	        layer = (TiledMapTileLayer) map.getLayers().get(0);
	        
	        // Samples four points on the inner 8x8 square of the 32x32 sprite, at offsets 12 and
	        // 20. Any point over a tile other than id 1, or the sprite at the floor limit, ends
	        // the run. For example, spriteX 300 tests column 9 twice (304/32 and 312/32). The rest
	        // of this frame still runs, and state 2 follows in the same frame.
	        if(layer.getCell((int)((spriteX-8+12)/(tileSize)), (int)((spriteY+12)/(tileSize))).getTile().getId() != 1||layer.getCell((int)((spriteX-8+20)/(tileSize)), (int)((spriteY+12)/(tileSize))).getTile().getId() != 1||layer.getCell((int)((spriteX-8+12)/(tileSize)), (int)((spriteY+20)/(tileSize))).getTile().getId() != 1||layer.getCell((int)((spriteX-8+20)/(tileSize)), (int)((spriteY+20)/(tileSize))).getTile().getId() != 1||spriteY<=tileSize){
	        	state = 2;
	        	particle.start();
	        	explosion.play();
	        }
	        
	        // Each bullet's centre, 4 px in from its position, is tested against the tile under
	        // it. Tile id 7 is a target: it is replaced with a copy of the cell at 0,1 and
	        // counted. Any tile other than 1 marks the bullet for removal.
	        for(int i=0;i<bullets.size();i++){
	        	Bullet bullet = bullets.get(i); 
	        	if(layer.getCell((int)((bullet.position.x+4)/(tileSize)), (int)((bullet.position.y+4)/(tileSize))).getTile().getId() == 7){
	        		layer.setCell((int)((bullet.position.x+4)/(tileSize)), (int)((bullet.position.y+4)/(tileSize)),layer.getCell(0, 1));
	        		bullet.hasLeftField = true;
	        		targets++;
	        	}
	        	
	        	if(layer.getCell((int)((bullet.position.x+4)/(tileSize)), (int)((bullet.position.y+4)/(tileSize))).getTile().getId() != 1){
	        		bullet.hasLeftField = true;
	        	}
	        	
	        	// This test must stay after the one above, because tile 9 is also not 1. The
	        	// bullet is sent back left at half speed and kept.
	        	if(layer.getCell((int)((bullet.position.x+4)/(tileSize)), (int)((bullet.position.y+4)/(tileSize))).getTile().getId() == 9){
	        		bullet.velocity.x = -bulletVelocity/2;
	        		bullet.hasLeftField = false;
	        	}
	        	// A bullet whose centre lies 8 to 22 px inside the sprite box ends the run.
	        	if(bullet.position.x+4>spriteX-8+8 && bullet.position.x+4<spriteX-8+22){
	        		if(bullet.position.y+4>spriteY+8 && bullet.position.y+4<spriteY+22){
	        			bullet.hasLeftField = true;
	        			state = 2;
			        	particle.start();
			        	explosion.play();
	        		}
	        	}
	        }
	        
	        // Bullets are collected in removedBullets and dropped after the loop, so removal does
	        // not shift indices during iteration.
	        removedBullets.clear();
	          
	        for(int i=0;i<bullets.size();i++){
	        	Bullet bullet = bullets.get(i);    	
	        	bullet.update( Gdx.graphics.getDeltaTime() );
	        	
	        	// spriteX + 248 is the right edge of the view in pixels: the left edge, spriteX -
	        	// 231.5, plus 480, within half a pixel.
	        	if(bullet.position.x<0 || bullet.position.x>spriteX+15*32*.5f+8){
	        		bullet.hasLeftField = true;      		
	        	}
	        	
	        	if(bullet.hasLeftField) removedBullets.add(bullet);
	        	
	        }
	         
	        for(int i=0;i<removedBullets.size();i++){
	        	bullets.remove(removedBullets.get(i));
	        }
					
		}
		
		// Explosion state. The world stops scrolling while the particle effect plays at half speed
		// over the crash point. When the effect completes, state 3 takes over in the same frame.
		if(state==2){		
			/** Clear screen */
	        Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	        
	        camera.position.x = mapX;
	        camera.update();
	        
	        batch.setProjectionMatrix(camera.combined.scl(1/tileSize));      
	        batch.begin();
	        	batch.draw(pBG0, spriteX-231.5f,0, 32*15, 32*10, (int)pBG0X,0, 32*15, 32*10,false,false);
	        	batch.draw(pBG1, spriteX-231.5f,40, 32*15, 70,(int)pBG1X,0, 32*15, 70,false,false);
	        	batch.draw(pBG2, spriteX-231.5f,8, 32*15, 32*10/5f, (int)pBG2X,0, 32*15,32*10/5,false,false);
	        batch.end();
	        
	        camera.update();
	                
	        tilemapRenderer.setView(camera);
	        tilemapRenderer.render();
	        
	        // The batch still holds the tile-scaled projection set above, so the effect is placed
	        // in pixels at the player's position.
	        batch.begin();
	       
	        	particle.setPosition(spriteX, spriteY);
	        	particle.update( Gdx.graphics.getDeltaTime()/2f);
	        	particle.draw(batch);
	        
	        batch.end();
	        
	        camera.update();      	
	      	
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0,0,32*15,32*10));
	      	
	        batch.begin();
	        	font.setColor(Color.WHITE);
	        	font.draw(batch, String.format("%0"+ String.valueOf(String.valueOf((int)level).length())+ "d", (int)level), 32*7.5f-font.getBounds(String.format("%0"+ String.valueOf(String.valueOf((int)level).length()) + "d", (int)level)).width/2, 267);   	
	        	font.setColor(Color.RED);
	        	font.draw(batch, String.format("%0"+ String.valueOf(String.valueOf((int)targets).length())+ "d", (int)targets), 32*7.5f-font.getBounds(String.format("%0"+ String.valueOf(String.valueOf((int)targets).length()) + "d", (int)targets)).width/2, 214);
	        	font.setColor(Color.WHITE);
	        batch.end();   
			
			if(particle.isComplete()){
				state = 3;
				touchStart = false;
				showAds = false;
				scoreSubmitted = false;
			}
		}
		
		// Game-over screen. It runs ad selection once, updates the stored high scores, shows both
		// scores, submits them once if signed in, and waits for a button.
		if(state==3){	
			Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	        
	        hudcamera.position.x = 0f;
	        hudcamera.update();
	      
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0,0,32*15, 32*10));      	
	      	
			batch.begin();
			batch.draw(TextureRegion.split(gameoverBG, 32*15, 32*10)[0][menuBtnValue],0,0);
			
			if(adCloseBtnFlag){
				batch.draw(adCloseBtn,32*3.46875f,32*8.46875f);	
				font.setScale(0.5f);
				font.draw(batch, String.valueOf((int)adDisplayTime), 32*3.5625f, 11+32*8.59375f);
				font.setScale(1f);
			}
			batch.end();		    
		    
		    // Every third game over (adCounter 3, 6, 9 and so on) selects ad type 1 with a close
		    // button and a 10 s countdown. The others select type 0.
		    if(!showAds){ 
		    	adCounter++;
		    	
		    	if(adCounter%3 == 0){
		    		myRequestHandler.setAdType(1);
		    		adCloseBtnFlag = true;
		    		adDisplayTime = 10;
		    	}else {
		    		myRequestHandler.setAdType(0);
		    		adCloseBtnFlag = false;
		    	}
		    		
		    	myRequestHandler.showAds( true );
		    	showAds = true;
		    }
			
			// The score file is read and compared every frame, but written only when a stored
			// value is beaten. For example, a file holding 12:4 with level 15 and targets 3
			// becomes 15:4. The second write reuses the possibly updated highscore, so both fields
			// stay current.
			file = Gdx.files.local("score.txt");
			String[] text = file.readString().split(":");
			 
			
			highscore = Integer.valueOf(text[0]);
			
			if(highscore<(int)level){
				highscore = (int)level;
				file.writeString(String.valueOf(highscore)+":"+text[1], false);   	    			
			}
			
	    	targethighscore = Integer.valueOf(text[1]);
			
			if(targethighscore<(int)targets){
				targethighscore = (int)targets;
				file.writeString(String.valueOf(highscore)+":"+String.valueOf(targethighscore), false);					
			}
			
			camera.update();      	
	      	
	      	batch.setProjectionMatrix(hudcamera.combined.setToOrtho2D(0,0,32*15,32*10));
	      	
	        batch.begin();
	        
	        	font.setColor(Color.WHITE);
	        	// Scale 0.76 shrinks the four score lines. It is reset to 1 afterwards because the
	        	// same font draws the in-game counters.
	        	font.setScale(0.76f);
	        	font.draw(batch, "Level Score: " + String.valueOf((int)level), 32*7.5f-font.getBounds("Level Score: " + String.valueOf((int)level)).width/2, 202);
	        	font.draw(batch, "Level High Score: " + String.valueOf(highscore), 32*7.5f-font.getBounds("Level High Score: " + String.valueOf(highscore)).width/2, 174);  	
	        	font.setColor(Color.RED);
	        	font.draw(batch, "Target Score: " + String.valueOf((int)targets), 32*7.5f-font.getBounds("Target Score: " + String.valueOf((int)targets)).width/2, 146);
	        	font.draw(batch, "Target High Score: " + String.valueOf(targethighscore), 32*7.5f-font.getBounds("Target High Score: " + String.valueOf(targethighscore)).width/2, 118);
	        	font.setColor(Color.WHITE);
	        	font.setScale(1f);
	        	
	        batch.end();   
	        
	        // Leaderboard 0 gets the level score and leaderboard 1 the target count. Each
	        // threshold reached unlocks its achievement, so a level of 120 unlocks the 10, 50 and
	        // 100 level achievements.
	        if(myRequestHandler.getSignedInGPGS() && !scoreSubmitted){
	        	myRequestHandler.submitScoreGPGS(0, (int)level);
	        	myRequestHandler.submitScoreGPGS(1, (int)targets);
	        	
	        	if((int)level>=10)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_LEVEL_10");
	        	
	        	if((int)level>=50)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_LEVEL_50");
	        	
	        	if((int)level>=100)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_LEVEL_100");
	        	
	        	if((int)level>=500)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_LEVEL_500");
	        	
	        	if((int)level>=1000)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_LEVEL_1000");
	        	
	        	if((int)targets>=10)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_TARGETS_10");
	        	
	        	if((int)targets>=50)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_TARGETS_50");
	        	
	        	if((int)targets>=100)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_TARGETS_100");
	        	
	        	if((int)targets>=500)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_TARGETS_500");
	        	
	        	if((int)targets>=1000)
	        		myRequestHandler.unlockAchievementGPGS("YOUR_ACHIEVEMENT_ID_TARGETS_1000");
	        	
	        	scoreSubmitted = true;
	        }	
	        
	        if(Gdx.input.isTouched()){
				// The left button (7) leads to the info screen and then a new run; the right
				// button (4) goes to the title.
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*3.25f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*7.03125f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*7.40625f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*8.65625f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 7;
					menuBtnValue = 1;
				}
				if((Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) > 32*7.9375f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth())) < 32*11.71875f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) > 32*7.40625f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight())) < 32*8.65625f){
					touchStart = true;
					startDelay = 0.25f;
					menuValue = 4;
					menuBtnValue = 2;
				}
				// The close box spans x 111 to 127 and y 33 to 49 from the top, at the close
				// button's drawing point of 111, 271 counted from the bottom. Closing switches to
				// ad type 0, then hides and re-shows the ad.
				if(adCloseBtnFlag && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth()))>32*3.46875f && (Gdx.input.getX()*(32*15f/Gdx.graphics.getWidth()))<(32*3.46875f+16) && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight()))>32*1.03125f && (Gdx.input.getY()*(32*10f/Gdx.graphics.getHeight()))<32*1.53125f){
					adCloseBtnFlag = false;
					myRequestHandler.setAdType(0);
	    			myRequestHandler.showAds( false );
			    	myRequestHandler.showAds( true );			
				}
			}
	        
	        // Once the 10 s countdown has run out, or whenever it is already at zero, each frame
	        // switches to ad type 0, hides and re-shows the ad, and removes the close button.
	        if(adDisplayTime>0)
	        	adDisplayTime -= Gdx.graphics.getDeltaTime();
	        
	        if(adDisplayTime<=0){
	        	myRequestHandler.setAdType(0);
			    	myRequestHandler.showAds( false );
			    	myRequestHandler.showAds( true );
			    	adCloseBtnFlag = false;
	        }
	        
	         startDelay -= Gdx.graphics.getDeltaTime();
			
	         // Leaving the screen hides the ad and clears showAds and scoreSubmitted, so the next
	         // game over repeats ad selection and submission.
	         if ( startDelay <= 0 && touchStart ) {
	        	 touchStart = false;
	        	 startDelay = 1f;
		  		 state = menuValue;
		  		 myRequestHandler.showAds( false );
		  		 showAds = false;
		  		 scoreSubmitted = false;
		  		 menuBtnValue = 0;
	         }
		}
	}

	/**
	 * Resizing needs no handling: touches are rescaled by the current screen size each frame, and
	 * drawing uses fixed virtual sizes.
	 */
	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

}
