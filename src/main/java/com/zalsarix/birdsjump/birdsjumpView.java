/*
 * Runs a vertical jumping game on a SurfaceView. The inner thread loops while mRun is set: each
 * pass draws the frame for the current gamestate, then advances the clouds and particles, and
 * during play also moves the player, blocks, pickups and shots. Touch, key and sensor events
 * arrive on the UI thread and are forwarded into the thread, which updates gamestate, menu choices
 * and the player's horizontal velocity under the same SurfaceHolder lock the loop holds. Objects
 * live in a world 2000 units wide whose y grows upward, and offsetY is the camera height that
 * calcPosX and calcPosY use to map positions to the screen every frame. The thread shows or hides
 * the ad banners by posting "viz" messages to a Handler, and it stores settings, progress and two
 * ten-entry highscore lists in SharedPreferences.
 */
package com.zalsarix.birdsjump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.AdView;
import com.smaato.soma.BannerView;

import java.util.HashMap;
import java.util.Random;

/**
 * SurfaceView hosting the game. Drawing, input handling and game logic
 * run on the inner birdsjumpThread.
 */

public class birdsjumpView extends SurfaceView implements SurfaceHolder.Callback {
	
    /** Handle to the application context, used to e.g. fetch Drawables. */
    private Context mContext;

    /**
     * Holds all game state; the outer view only forwards events to it and owns the ad views. run,
     * the event handlers and setSurfaceSize all synchronize on mSurfaceHolder, so one side at a
     * time changes the fields. The dialog button listeners run on the UI thread outside that lock.
     */
    class birdsjumpThread extends Thread {
    	/**
         * Current height of the surface/canvas.
         * 
         * @see #setSurfaceSize
         */
        private int mCanvasHeight = 1;
        /**
         * Both sizes start at 1 and are replaced by setSurfaceSize. The paints, the menu boxes and
         * the world-to-screen mapping all scale by them.
         */
        private int mCanvasWidth = 1;
        
        /**
         * Rectangle of the menu box drawn most recently by showMenu2, showMenu3 or showMenu4.
         * hitMenu2, hitMenu3 and hitMenu4 test taps against it, so a tap is matched against the
         * box from the last drawn frame.
         */
        int infoX1;
        int infoY1;
        int infoX2;
        int infoY2;
        int infoY3;
        int infoY4;
        int[] fallingPills;
        /**
         * Countdowns counted in blocks. Each visible solid block that newBlock places decrements
         * all six counters, and a counter that drops below zero puts its object on that block and
         * is reloaded.
         */
        float CounterNextEnemy;
        float CounterNextCoin;
        float CounterNextBomb;
        float CounterNextRocket;
        float CounterNextShield;
        float CounterNextSpring;
        /**
         * Values the code uses: 100 is a white start screen, 0 the title with highscores, 5 the
         * main menu, 9 and 11 the settings reached from the main menu and from the pause menu, 3
         * the pause menu, 2 a game about to be built, 1 play, 4 game over, 8 a level-completed
         * screen, and 7 a further menu handled by touch.
         */
        private int gamestate;
        private int difficulty;
        private long now;
        int oldLevel;
        long oldPoints;
        /**
         * Thirty explosion slots. A slot counts as free while its explosionX is 0: newExplosion
         * takes the first such slot, and updateExplosion skips it.
         */
        private long[] explosionCounter;
        private long[] explosionCounterDiff;
        /**
         * Used to figure out elapsed time between frames
         */
        private long mLastTime;
        private long mLastTimeShot;
        long zaehler;
        /**
         * The drawable to use as the background of the animation canvas
         */
        private Bitmap mBackgroundImage;
        /**
         * Offscreen copy of the background. drawGameField repaints it through canvasTop when
         * update is set and copies it to the screen at the start of each game frame.
         */
        private Bitmap BitmapTop;
        private Bitmap mTitleImage;
        private Bitmap mMenuBackImage;
        private Bitmap mMenuButtonImage;
        private Bitmap mPlayerImage;
        private Bitmap mBangImage;
        private Bitmap mCautionImage;
        private Bitmap mShotImage;
        private Bitmap[] mBlockImage;
        private Bitmap[] mObjectsImage;
        private Bitmap[] mCloudsImage;
        private Bitmap BitmapScreenInfo;
        
        private Canvas canvasTop;
        private Canvas canvasScreenInfo;
              
        private Bitmap mFontImage;

        Paint mPaint1;
        Paint mPaint1Shadow;
        Paint mPaint2;
        Paint mPaint3;
        Paint mPaint3Shadow;
        Paint mPaint4;
        Paint mPaint5;
        Paint mPaint6;
        Paint mPaint7;
        Paint mPaint8;
        Paint mPaintWall;
        Paint mPaintPill;
        Paint mPaintPac;
        Paint mPaintGhost;
        Paint mPaintGrey;
        Paint mPaintBackground;
        int nextPill1;
        int nextPill2;
        /**
         * posInWorld_x and posInWorld_y are world units (x wraps within 0–2000, y grows upward).
         * position_x and position_y are the screen pixels derived from them. vel_x comes from the
         * tilt and vel_y is in world units per second.
         */
        sprite player;
        sprite playerVehicle;
        sprite [] blocks;
        sprite [] spriteObjects;
        sprite [] spriteCaution;
        sprite [] spriteShots;
        sprite [] spriteClouds;
        sprite [] spriteParticles;
        /**
         * Vertical acceleration in world units per second squared. initGameField sets it to -4500,
         * and update also applies it to falling blocks.
         */
        float player_acc;
        long lastPieceMovement;
        /**
         * When true, drawGameField repaints the background into BitmapTop once and then clears the
         * flag.
         */
        boolean update;
        private int [] explosionX;
        private int [] explosionY;
        private int [] explosionRadius;
        private int [] explosionSize;
        bitmapFont emmett;
        /**
         * A shield or rocket pickup sets timerVehicle in seconds. update counts it down and clears
         * both flags once it goes below zero.
         */
        boolean playerInvincible;
        boolean playerRocket;
        float timerVehicle;
    	private SurfaceHolder mSurfaceHolder;
        Handler mHandler;
        /**
         * Latest accelerometer and magnetic readings. Orientation is only computed once both have
         * arrived.
         */
        float [] mGravity;
        float [] mMagnetic;
        /**
         * World y of the highest cloud and block placed so far; new ones are stacked above these
         * heights.
         */
        float lastCloudPosY;
        float lastBlockPosY;
        float lastBlockPosY2;
        /**
         * World height of the bottom screen edge. During play it only increases, following the
         * rising player. A new game and a return to the title reset it to 0.
         */
        float offsetY;
        float playerRotation;
        /**
         * Set when the player touches an enemy, a bomb or a typ 5 block. The player then spins and
         * cannot jump until it falls below the screen and the game ends.
         */
        boolean playerDying;
        /**
         * Is the animation running? This is set from the UI thread, but read
         * by the animation thread.
         */
        private boolean mRun = false;
        private long timeLimit;
        private SoundPool soundPool;
        private SharedPreferences preferences;
        private HashMap<Integer, Integer> soundPoolMap;
        private long mAnimationTimer;
        int buttonPressed;
        long buttonPressedAt;
        int button1X;
        int button1Y;
        int button2X;
        int button2Y;
        int button3X;
        int button3Y;
        int button4X;
        int button4Y;
        int piecesCounter;
        int mLevel;
        int lives;
        long points;
        int menustate;
        long explosioncountdown;
        private String[] mStrings = {"low", "2", "3", "4", "5", "6", "7", "8", "9", "High"};
        int fps;
        int fpsCounter;
        long fpsLast;
        String messageText;
        long messageTimer;

        private long mGameTimer;
        private MediaPlayer mp;
        private boolean mSound;
        private boolean mMusic;

		private int infox;
		private int infoy;
		private int mousex;
		private int mousey;
		/**
		 * Built once in InitializeDialogs and afterwards only shown and hidden.
		 */
		Dialog hiscore;
		Dialog settings;
		Dialog about;
		/**
		 * Scores are kept in descending order by setHiscore, so index 9 holds the lowest score.
		 * loadSettings fills them from preferences, with name " " and score 0 where nothing is
		 * stored.
		 */
		private long[] hiscorelisteasy_score;
		private String[] hiscorelisteasy_name;
		private long[] hiscorelisthard_score;
		private String[] hiscorelisthard_name;
		int breite;
		private Random generator;
		int hoehe;
		private int soundy;
		private int soundx;
		long logoStart;
		/**
		 * Set by the tap that leaves a menu for play and cleared when that finger lifts. While it
		 * is set, ACTION_DOWN during play fires no shot.
		 */
		boolean comeFromMenu;

		private View.OnClickListener mHiscoreListener = new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	hiscore.hide();
	        }
	    };
        
        /**
         * The order of these calls matters. mHandler must be set before InitializeVars, which
         * posts a message. InitializeSounds must create the MediaPlayer before loadSettings starts
         * the music. Paints and fonts depend on the canvas size, so they are built later in
         * setSurfaceSize.
         */
        public birdsjumpThread(SurfaceHolder surfaceHolder, Context context,
                 Handler handler) {
            // get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            mHandler = handler;
            mContext = context;
            InitializeGfx(context);
            InitializeDialogs(context);
            InitializeVars();
            InitializeSounds(context);
            loadSettings();
        }
        /**
         * Allocates fresh sprites: 20 blocks, 10 objects with 10 matching caution slots, 5 shots,
         * 5 clouds and 5 particles. It then scatters the clouds, posts an INVISIBLE message that
         * hides the ads, and sets gamestate to 100. Because every sprite is replaced, a game in
         * progress is discarded; doDraw calls this when entering state 2 and must set gamestate
         * afterwards.
         */
        private void InitializeVars() 
        {
        	generator = new Random();
        	zaehler = System.currentTimeMillis();
            explosionX = new int[30];
            explosionY = new int[30];
            explosionRadius = new int[30];
            explosionSize = new int[30];
            explosionCounter = new long[30];
            explosionCounterDiff = new long[30];
            player = new sprite();
            playerVehicle = new sprite();
            blocks = new sprite[20];
            for (int z = 0; z < blocks.length; z++)
            	blocks[z] = new sprite();
            spriteObjects = new sprite[10];
            for (int z = 0; z < spriteObjects.length; z++)
            	spriteObjects[z] = new sprite();
            spriteCaution = new sprite[10];
            for (int z = 0; z < spriteCaution.length; z++)
            	spriteCaution[z] = new sprite();
            spriteShots = new sprite[5];
            for (int z = 0; z < spriteShots.length; z++)
            	spriteShots[z] = new sprite();
            spriteClouds = new sprite[5];
            for (int z = 0; z < spriteClouds.length; z++)
            	spriteClouds[z] = new sprite();
            // Needs the generator and the cloud sprites created just above.
            initializeClouds();
            spriteParticles = new sprite[5];
            for (int z = 0; z < spriteParticles.length; z++)
            	spriteParticles[z] = new sprite();
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("viz", View.INVISIBLE);
            msg.setData(b);
            mHandler.sendMessage(msg);        	
            update = true;
            // In state 100, doDraw fills the screen white for a few frames, then shows the ads and
            // moves to the title.
            gamestate = 100;

        }
        /**
         * Registers each glyph with emmett after the font bitmap and the canvas size have been
         * given to it; the values are passed to bitmapFont exactly as listed. setSurfaceSize calls
         * this only after scaling mFontImage to a fixed 400×490.
         */
        private void initializeFonts() 
        {
        	emmett = new bitmapFont();
        	emmett.setBitmap(mFontImage);
        	emmett.setCanvasDimensions(mCanvasWidth, mCanvasHeight);
        	emmett.addFont(" ", "0021", 0, 370, 440, 25, 20, 12, 0);
        	emmett.addFont("!", "0021", 0, 26, 0, 25, 61, 12, 0);
        	emmett.addFont("#", "0023", 0, 81, 0, 37, 61, 24, 0);
        	emmett.addFont("$", "0024", 0, 118, 0, 34, 61, 20, 0);
        	emmett.addFont("%", "0025", 0, 152, 0, 49, 61, 36, 0);
        	emmett.addFont("&", "0026", 0, 201, 0, 49, 61, 35, -2);
        	emmett.addFont("(", "0028", 0, 271, 0, 25, 61, 11, 0);
        	emmett.addFont(")", "0029", 0, 296, 0, 28, 61, 13, -2);
        	emmett.addFont("*", "002A", 0, 324, 0, 28, 61, 15, 0);
        	emmett.addFont(",", "002C", 0, 352, 0, 23, 61, 10, 0);
        	emmett.addFont("-", "002D", 0, 0, 61, 28, 61, 15, 0);
        	emmett.addFont(".", "002E", 0, 375, 0, 23, 61, 10, 0);
        	emmett.addFont("/", "002F", 0, 28, 61, 29, 61, 15, -2);
        	emmett.addFont("0", "0030", 0, 57, 61, 36, 61, 23, 0);
        	emmett.addFont("1", "0031", 0, 93, 61, 32, 61, 19, 4);
        	emmett.addFont("2", "0032", 0, 125, 61, 36, 61, 22, 0);
        	emmett.addFont("3", "0033", 0, 161, 61, 36, 61, 22, 0);
        	emmett.addFont("4", "0034", 0, 197, 61, 37, 61, 23, -2);
        	emmett.addFont("5", "0035", 0, 234, 61, 36, 61, 23, 0);
        	emmett.addFont("6", "0036", 0, 270, 61, 36, 61, 23, 0);
        	emmett.addFont("7", "0037", 0, 306, 61, 35, 61, 22, 0);
        	emmett.addFont("8", "0038", 0, 341, 61, 36, 61, 23, 0);
        	emmett.addFont("9", "0039", 0, 28, 122, 36, 61, 23, 0);
        	emmett.addFont(":", "003A", 0, 0, 122, 24, 61, 10, 0);
        	emmett.addFont(";", "003B", 0, 0, 183, 23, 61, 10, 0);
        	emmett.addFont("?", "003F", 0, 28, 183, 31, 61, 18, 0);
        	emmett.addFont("A", "0041", 0, 64, 122, 42, 61, 28, 0);
        	emmett.addFont("B", "0042", 0, 106, 122, 39, 61, 26, 0);
        	emmett.addFont("C", "0043", 0, 145, 122, 38, 61, 25, 0);
        	emmett.addFont("D", "0044", 0, 183, 122, 39, 61, 26, 0);
        	emmett.addFont("E", "0045", 0, 28, 244, 35, 61, 21, 0);
        	emmett.addFont("F", "0046", 0, 28, 305, 35, 61, 21, 0);
        	emmett.addFont("G", "0047", 0, 222, 122, 39, 61, 26, 0);
        	emmett.addFont("H", "0048", 0, 261, 122, 41, 61, 27, 0);
        	emmett.addFont("I", "0049", 0, 0, 244, 25, 61, 12, 0);
        	emmett.addFont("J", "004A", 0, 28, 366, 32, 61, 17, -2);
        	emmett.addFont("K", "004B", 0, 302, 122, 38, 61, 24, 0);
        	emmett.addFont("L", "004C", 0, 28, 427, 34, 61, 20, 0);
        	emmett.addFont("M", "004D", 0, 340, 122, 46, 61, 32, 0);
        	emmett.addFont("N", "004E", 0, 64, 183, 41, 61, 27, 0);
        	emmett.addFont("O", "004F", 0, 64, 244, 41, 61, 28, 0);
        	emmett.addFont("P", "0050", 0, 64, 305, 38, 61, 24, 0);
        	emmett.addFont("Q", "0051", 0, 64, 366, 40, 61, 26, 0);
        	emmett.addFont("R", "0052", 0, 64, 427, 39, 61, 25, 0);
        	emmett.addFont("S", "0053", 0, 105, 183, 37, 61, 24, 0);
        	emmett.addFont("T", "0054", 0, 142, 183, 39, 61, 24, -2);
        	emmett.addFont("U", "0055", 0, 181, 183, 40, 61, 26, 0);
        	emmett.addFont("V", "0056", 0, 221, 183, 39, 61, 26, 0);
        	emmett.addFont("W", "0057", 0, 260, 183, 48, 61, 35, 0);
        	emmett.addFont("X", "0058", 0, 308, 183, 39, 61, 26, -2);
        	emmett.addFont("Y", "0059", 0, 347, 183, 38, 61, 24, -2);
        	emmett.addFont("Z", "005A", 0, 142, 244, 38, 61, 25, -2);
        	emmett.addFont("[", "005B", 0, 0, 305, 24, 61, 11, 0);
        	emmett.addFont("]", "005D", 0, 0, 427, 25, 61, 11, 0);
        	emmett.addFont("^", "005E", 0, 105, 244, 26, 61, 12, 0);
        	emmett.addFont("_", "005F", 0, 180, 244, 44, 61, 30, -2);
        	emmett.addFont("`", "0060", 0, 105, 305, 23, 61, 9, 0);
        	emmett.addFont("a", "0061", 0, 105, 366, 34, 61, 20, 0);
        	emmett.addFont("b", "0062", 0, 105, 427, 34, 61, 21, 0);
        	emmett.addFont("c", "0063", 0, 142, 305, 32, 61, 18, 0);
        	emmett.addFont("d", "0064", 0, 142, 366, 36, 61, 22, 0);
        	emmett.addFont("e", "0065", 0, 142, 427, 34, 61, 21, 0);
        	emmett.addFont("f", "0066", 0, 224, 244, 28, 61, 14, -2);
        	emmett.addFont("g", "0067", 0, 252, 244, 36, 61, 23, -2);
        	emmett.addFont("h", "0068", 0, 288, 244, 35, 61, 21, 0);
        	emmett.addFont("i", "0069", 0, 323, 244, 24, 61, 10, 0);
        	emmett.addFont("j", "006A", 0, 347, 244, 29, 61, 13, -4);
        	emmett.addFont("k", "006B", 0, 180, 305, 34, 61, 20, 0);
        	emmett.addFont("l", "006C", 0, 376, 244, 23, 61, 10, 0);
        	emmett.addFont("m", "006D", 0, 214, 305, 46, 61, 33, 0);
        	emmett.addFont("n", "006E", 0, 214, 366, 35, 61, 22, 0);
        	emmett.addFont("o", "006F", 0, 214, 427, 36, 61, 23, 0);
        	emmett.addFont("p", "0070", 0, 180, 366, 34, 61, 21, 0);
        	emmett.addFont("q", "0071", 0, 260, 305, 35, 61, 22, 0);
        	emmett.addFont("r", "0072", 0, 180, 427, 30, 61, 16, 0);
        	emmett.addFont("s", "0073", 0, 295, 305, 32, 61, 19, 0);
        	emmett.addFont("t", "0074", 0, 327, 305, 28, 61, 14, -2);
        	emmett.addFont("u", "0075", 0, 355, 305, 35, 61, 21, 0);
        	emmett.addFont("v", "0076", 0, 260, 366, 34, 61, 21, 0);
        	emmett.addFont("w", "0077", 0, 294, 366, 43, 61, 30, 0);
        	emmett.addFont("x", "0078", 0, 260, 427, 34, 61, 20, 0);
        	emmett.addFont("y", "0079", 0, 294, 427, 36, 61, 23, -2);
        	emmett.addFont("z", "007A", 0, 337, 366, 31, 61, 17, 0);
        	emmett.addFont("{", "007B", 0, 368, 366, 25, 61, 11, -2);
        	emmett.addFont("}", "007D", 0, 337, 427, 26, 61, 13, -2);
        	emmett.addFont("~", "007E", 0, 0, 0, 26, 61, 13, -2);
        }
		/**
		 * Decodes every bitmap at its resource size; setSurfaceSize calls this again before
		 * scaling. A mBlockImage index equals a block typ (0–4). A mObjectsImage index is the
		 * object typ minus 1, and indices 6 and 5 are also drawn over the player as the shield and
		 * rocket overlays.
		 */
		private void InitializeGfx(Context context) 
        {
            Resources res = context.getResources();
            mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.background);
            // BitmapTop is decoded from the background as well, scaled to the canvas in
            // setSurfaceSize, and repainted through canvasTop.
            BitmapTop = BitmapFactory.decodeResource(res, R.drawable.background);
            BitmapScreenInfo = BitmapFactory.decodeResource(res, R.drawable.menubutton);
            mTitleImage = BitmapFactory.decodeResource(res, R.drawable.title);
            mMenuBackImage = BitmapFactory.decodeResource(res, R.drawable.menuback);
            mMenuButtonImage = BitmapFactory.decodeResource(res, R.drawable.menubutton);
            mPlayerImage = BitmapFactory.decodeResource(res, R.drawable.bird);
            mCautionImage = BitmapFactory.decodeResource(res, R.drawable.caution);
            mBangImage = BitmapFactory.decodeResource(res, R.drawable.bang);
            mShotImage = BitmapFactory.decodeResource(res, R.drawable.shot);
            mBlockImage = new Bitmap[5];
            mBlockImage[0] = BitmapFactory.decodeResource(res, R.drawable.ground);
            mBlockImage[1] = BitmapFactory.decodeResource(res, R.drawable.block1);
            mBlockImage[2] = BitmapFactory.decodeResource(res, R.drawable.block2);
            mBlockImage[3] = BitmapFactory.decodeResource(res, R.drawable.block3);
            mBlockImage[4] = BitmapFactory.decodeResource(res, R.drawable.block4);
            mObjectsImage = new Bitmap[7];
            mObjectsImage[0] = BitmapFactory.decodeResource(res, R.drawable.enemy1);
            mObjectsImage[1] = BitmapFactory.decodeResource(res, R.drawable.coin1);
            mObjectsImage[2] = BitmapFactory.decodeResource(res, R.drawable.bomb);
            mObjectsImage[3] = BitmapFactory.decodeResource(res, R.drawable.shield1);
            mObjectsImage[4] = BitmapFactory.decodeResource(res, R.drawable.spring);
            mObjectsImage[5] = BitmapFactory.decodeResource(res, R.drawable.rocket);
            mObjectsImage[6] = BitmapFactory.decodeResource(res, R.drawable.shield2);
            mCloudsImage = new Bitmap[3];
            mCloudsImage[0] = BitmapFactory.decodeResource(res, R.drawable.cloud1);
            mCloudsImage[1] = BitmapFactory.decodeResource(res, R.drawable.cloud2);
            mCloudsImage[2] = BitmapFactory.decodeResource(res, R.drawable.cloud3);
            mFontImage = BitmapFactory.decodeResource(res, R.drawable.font);
        }
        /**
         * Text sizes are fractions of the canvas width; on a 480-wide canvas mPaint1 gets 48 px
         * and mPaint3 gets 30 px. This must run after mCanvasWidth is set, as setSurfaceSize does.
         * showMenu3, showMenu4 and drawGameField change mPaint5's style or colour later.
         */
        private void InitializePaints() 
        {
            mPaint1 = new Paint();
            mPaint1Shadow = new Paint();
            mPaint2 = new Paint();
            mPaint3 = new Paint();
            mPaint3Shadow = new Paint();
            mPaint4 = new Paint();
            mPaint5 = new Paint();
            mPaint6 = new Paint();
            mPaint7 = new Paint();
            mPaint8 = new Paint();
            mPaintWall = new Paint();
            mPaintPill = new Paint();
            mPaintPac = new Paint();
            mPaintGrey = new Paint();
            mPaintBackground = new Paint();
            mPaintGhost = new Paint();
            
            mPaint1.setAntiAlias(true);
            mPaint1.setTextSize(mCanvasWidth/10);
            mPaint1.setTextAlign(Paint.Align.CENTER);
            mPaint1.setColor(0xFFFF4622);
            mPaint1.setStyle(Paint.Style.FILL_AND_STROKE);
            
            mPaint1Shadow.setAntiAlias(true);
            mPaint1Shadow.setTextSize(mCanvasWidth/10);
            mPaint1Shadow.setTextAlign(Paint.Align.CENTER);
            mPaint1Shadow.setColor(0x90909090);
            mPaint1Shadow.setStyle(Paint.Style.FILL_AND_STROKE);
        
            mPaint2.setAntiAlias(true);
            mPaint2.setTextSize(mCanvasWidth/16);
            mPaint2.setTextAlign(Paint.Align.LEFT);
            mPaint2.setColor(0x90909090);
            mPaint2.setStyle(Paint.Style.STROKE);
        
            mPaint3.setColor(0xFFFF0000);
            mPaint3.setAntiAlias(true);
            mPaint3.setTextSize(mCanvasWidth/16);
            mPaint3.setTextAlign(Paint.Align.CENTER);

            mPaint3Shadow.setColor(0x90909090);
            mPaint3Shadow.setAntiAlias(true);
            mPaint3Shadow.setTextSize(mCanvasWidth/16);
            mPaint3Shadow.setTextAlign(Paint.Align.CENTER);
            
            mPaint4.setAntiAlias(true);
            mPaint4.setTextSize(mCanvasWidth/16);
            mPaint4.setTextAlign(Paint.Align.LEFT);
            mPaint4.setColor(0xFFFFFFFF);
            
            mPaint5.setAntiAlias(true);
            mPaint5.setTextSize(mCanvasWidth/14);
            mPaint5.setTextAlign(Paint.Align.CENTER);
            mPaint5.setColor(0xFFFFFFFF);
        
            mPaint6.setAntiAlias(true);
            mPaint6.setTextSize(mCanvasWidth/20);
            mPaint6.setTextAlign(Paint.Align.CENTER);
            mPaint6.setColor(0xFFFF4622);
        
            mPaint7.setAntiAlias(true);
            mPaint7.setTextSize(mCanvasWidth/16);
            mPaint7.setTextAlign(Paint.Align.LEFT);
            mPaint7.setColor(0xB0FFFFFF);

            mPaint8.setAntiAlias(true);
            mPaint8.setTextSize(mCanvasWidth/16);
            mPaint8.setTextAlign(Paint.Align.LEFT);
            mPaint8.setColor(0x30FFFFFF);
            
            mPaintWall.setAntiAlias(false);
            mPaintWall.setTextSize(mCanvasWidth/10);
            mPaintWall.setTextAlign(Paint.Align.LEFT);
            mPaintWall.setColor(0xFF0000FF);
            mPaintWall.setStyle(Paint.Style.FILL_AND_STROKE);
        
            mPaintPill.setAntiAlias(true);
            mPaintPill.setTextSize(mCanvasWidth/16);
            mPaintPill.setTextAlign(Paint.Align.LEFT);
            mPaintPill.setColor(0xFFFFFFFF);
            mPaintPill.setStyle(Paint.Style.FILL_AND_STROKE);
            
            mPaintPac.setAntiAlias(true);
            mPaintPac.setTextSize(mCanvasWidth/16);
            mPaintPac.setTextAlign(Paint.Align.LEFT);
            mPaintPac.setColor(0xFFFFFF00);
            mPaintPac.setStyle(Paint.Style.FILL_AND_STROKE);

            mPaintGhost.setAntiAlias(true);
            mPaintGhost.setTextSize(mCanvasWidth/16);
            mPaintGhost.setTextAlign(Paint.Align.LEFT);
            mPaintGhost.setColor(0xFFAAAA00);
            mPaintGhost.setStyle(Paint.Style.FILL_AND_STROKE);
            
            mPaintGrey.setAntiAlias(true);
            mPaintGrey.setTextSize(mCanvasWidth/16);
            mPaintGrey.setTextAlign(Paint.Align.LEFT);
            mPaintGrey.setColor(0xFF909090);
            mPaintGrey.setStyle(Paint.Style.FILL_AND_STROKE);

            mPaintBackground.setAntiAlias(true);
            mPaintBackground.setTextSize(mCanvasWidth/16);
            mPaintBackground.setTextAlign(Paint.Align.LEFT);
            mPaintBackground.setColor(0xFF000000);
            mPaintBackground.setStyle(Paint.Style.FILL_AND_STROKE);
        
        }
		private void InitializeDialogs(Context context)
        {
            // ask for the new hiscore name
			hiscore = new Dialog(context);
        	hiscore.setContentView(R.layout.hiscore);
        	hiscore.setTitle("New entry in hiscorelist!");
        	// The go button runs on the UI thread after doKeyDown has shown the dialog and already
        	// switched to gamestate 0. It stores the typed name together with the finished game's
        	// score.
        	Button button = (Button) hiscore.findViewById(R.id.go_button);
	        button.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) {
		        	EditText name = (EditText) hiscore.findViewById(R.id.Name);
		            preferences = mContext.getSharedPreferences(
		                    "birdsjump", Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = preferences.edit();
		            // Clears the "saved" flag that the title screen's tap handler checks.
		            editor.putBoolean("saved", false);
		            editor.commit();
		            // setHiscore picks the list by difficulty. points still holds the finished
		            // score because only initializeGamefield resets it, when the next game starts.
		            setHiscore(points, name.getText().toString());	            
		            gamestate=0;
		        	hiscore.hide();
				}
			});
        	
            // Info
			about = new Dialog(context);
        	about.setContentView(R.layout.about);
        	about.setTitle("Birds Jump HD!");
        	Button button2 = (Button) about.findViewById(R.id.go_button);
        	button2.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) {
					about.hide();
				}
			});
        	
            // Settings
			settings = new Dialog(context);
        	settings.setContentView(R.layout.settings);
        	settings.setTitle("Settings");

	        // The checkboxes show the stored audio settings, defaulting to on. The go listener
	        // below reads them back into mSound and mMusic and persists them.
	        CheckBox checkbox1 = (CheckBox) settings.findViewById(R.id.checkbox01);	
	        CheckBox checkbox2 = (CheckBox) settings.findViewById(R.id.checkbox02);	
	        
            preferences = mContext.getSharedPreferences(
                    "birdsjump", Context.MODE_PRIVATE);
            
            mSound = preferences.getBoolean("Sound", true);		
            mMusic = preferences.getBoolean("Music", true);		

	        checkbox1.setChecked(mSound);
	        checkbox2.setChecked(mMusic);
	            
            preferences = mContext.getSharedPreferences(
                    "birdsjump", Context.MODE_PRIVATE);
            
        	Button button3 = (Button) settings.findViewById(R.id.go_button);
        	button3.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) {
		            preferences = mContext.getSharedPreferences(
		                    "birdsjump", Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = preferences.edit();
			        CheckBox checkbox1 = (CheckBox) settings.findViewById(R.id.checkbox01);	
			        CheckBox checkbox2 = (CheckBox) settings.findViewById(R.id.checkbox02);	
			        mSound = checkbox1.isChecked();
			        mMusic = checkbox2.isChecked();
			        editor.putBoolean("Sound", mSound);
			        editor.putBoolean("Music", mMusic);
			        editor.commit();
			        settings.hide();
				}
			});
	            
        }
        private void InitializeSounds(Context context)
        {
        	// restoreState initializes the sounds again: the earlier player and pool are released
        	if (mp != null) mp.release();
        	if (soundPool != null) soundPool.release();

        	mp = MediaPlayer.create(getContext(), R.raw.music2);
            // Create a SoundPool
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            soundPoolMap.put(1, soundPool.load(getContext(), R.raw.select, 1));
            soundPoolMap.put(2, soundPool.load(getContext(), R.raw.gameover, 1));
            soundPoolMap.put(3, soundPool.load(getContext(), R.raw.jump, 1));
            soundPoolMap.put(4, soundPool.load(getContext(), R.raw.select, 1));
            soundPoolMap.put(5, soundPool.load(getContext(), R.raw.die, 1));
        }
        
        /**
         * Plays only while mSound is set. Both channels get the music-stream volume divided by 30,
         * so level 15 gives 0.5. sound must be one of the keys 1–5 that InitializeSounds
         * registered.
         */
        public void playSound(int sound) {
        	if (mSound)
        	{
	            AudioManager mgr = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
	            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	            soundPool.play(soundPoolMap.get(sound),(float) streamVolume / 30, (float) streamVolume / 30, 1, 0, 1f);
	        }
        }
        /**
         * The argument is not read. Looping playback starts only when music is enabled and mp is
         * not already playing. Because stopMusic pauses, a later call resumes from the paused
         * position.
         */
        public void playMusic(int sound) {
        	if (mMusic)
        	{
	        	if (!mp.isPlaying())
	        	{
		            mp.start();
		            mp.setLooping(true);
	        	}
	        }
        }
        public void stopMusic() {
        	mp.pause();
        }
        /**
         * Writes progress only outside the title and menu states 0, 5, 7 and 9, and resets the
         * "saved" flag. commit writes synchronously on the calling thread.
         */
        public void saveData()
        {
        	if ((gamestate!=0) && (gamestate!=5) && (gamestate!=7) && (gamestate!=9))
        	{
	            preferences = mContext.getSharedPreferences(
	                    "birdsjump", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = preferences.edit();
	            editor.putBoolean("saved", false);
	            editor.putInt("gamestate", gamestate);
	            editor.putLong("points", points);
	            editor.putInt("lives", lives);
	            editor.putInt("mLevel", mLevel);
	            editor.putInt("difficulty", difficulty);
	            editor.putLong("mGameTimer", mGameTimer);
	            for (int x=0;x<breite;x++)
	            for (int y=0;y<hoehe;y++)
	            {
	            }
	            editor.commit();
        	}
        }
        /**
         * Reads back what saveData wrote, with defaults for missing keys. The level is stored
         * value minus one, so with nothing stored mLevel becomes 0. Setting update makes the next
         * game frame repaint the background.
         */
        public void loadData()
        {
            preferences = mContext.getSharedPreferences(
                    "birdsjump", Context.MODE_PRIVATE);
            gamestate = preferences.getInt("gamestate", 0);
            points = preferences.getLong("points", 0);
            lives = preferences.getInt("lives", 0);
            mLevel = preferences.getInt("mLevel", 1);mLevel--;
            difficulty = preferences.getInt("difficulty", 1);
            mGameTimer = preferences.getLong("mGameTimer", 1000);
            for (int x=0;x<breite;x++)
            for (int y=0;y<hoehe;y++)
            {
            }
        	update = true;
        }
        /**
         * Reads ten names and scores per list from keys such as "nameeasy0" through "scorehard9",
         * then the audio flags, and starts the music. mp must therefore already exist.
         */
        public void loadSettings()
        {
            preferences = mContext.getSharedPreferences(
                    "birdsjump", Context.MODE_PRIVATE);
            hiscorelisteasy_name = new String[10];
            hiscorelisteasy_score = new long[10];
            hiscorelisthard_name = new String[10];
            hiscorelisthard_score = new long[10];
            for (int x=0; x<10; x++)
            {
                hiscorelisteasy_name[x] = preferences.getString("nameeasy"+x, " ");
                hiscorelisteasy_score[x] = preferences.getLong("scoreeasy"+x, 0);
                hiscorelisthard_name[x] = preferences.getString("namehard"+x, " ");
                hiscorelisthard_score[x] = preferences.getLong("scorehard"+x, 0);
            }
            mSound = preferences.getBoolean("Sound", true);		
            mMusic = preferences.getBoolean("Music", true);		
            playMusic(1);
        }
        /**
         * Uses the preferences object left by an earlier getSharedPreferences call; the
         * constructor's InitializeDialogs and loadSettings set it before any settings menu can be
         * reached.
         */
        public void saveSettings()
        {
            SharedPreferences.Editor editor = preferences.edit();
	        editor.putBoolean("Sound", mSound);
	        editor.putBoolean("Music", mMusic);
	        editor.commit();
        }
        /**
         * Hides the ads and resets score, timer, lives and level. The play field itself is built
         * when doDraw next sees gamestate 2.
         */
        public void doStart() {
            synchronized (mSurfaceHolder) {
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("viz", View.INVISIBLE);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
            initializeGamefield();            
        }   
        public void pause() {
            synchronized (mSurfaceHolder) {
            }
        }
		/**
		 * Rebuilds everything the same way the constructor does. loadData then overwrites the
		 * gamestate 100 set by InitializeVars with the stored state and score. The Bundle is not
		 * read.
		 */
		public synchronized void restoreState(Bundle savedState) {
            synchronized (mSurfaceHolder) {
            	InitializeGfx(mContext);
            	InitializeDialogs(mContext);
                InitializeVars();
                InitializeSounds(mContext);
                loadSettings();
                loadData();
                            	
            }
		}
        // MAIN RUN AND DRAW LOOPS
		@Override
		public void run() {
            // No sleep: the pace is set by how soon lockCanvas returns and by the frame's work.
            // Each frame draws before it updates, so it shows the state left by the previous
            // update.
            while (mRun) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas();
                    synchronized (mSurfaceHolder) {
                    	doDraw(c);
                        update();
                    }
                } finally {
                    // do this in a finally so that if an exception (including
                    // an OutOfMemoryException) is thrown, the canvasView will
                    // not be stuck in the locked state, and ANR's can be avoided.
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
		}
        /**
         * Returns the given Bundle unchanged; no state is stored in it.
         * 
         * @return the given Bundle
         */
        public Bundle saveState(Bundle map) {
            synchronized (mSurfaceHolder) {
                return map;
            }
        }
        /**
         * Starts or stops the run loop.
         */
        public void setRunning(boolean b) {
       		mRun = b;
		}
        /**
         * Resets the counters only; player, blocks and objects are rebuilt by initGameField when
         * doDraw handles state 2.
         */
        public void initializeGamefield() {
            update = true;
            points = 0;
            mGameTimer = 0;
            lives = 2;
            mLevel = 0;
        }
        /**
         * Sizes are truncated to int, so a 100×40 bitmap scaled by 1.5 becomes 150×60. A factor
         * that truncates a side to 0 is rejected by createScaledBitmap.
         */
        public Bitmap scaleBitmap(Bitmap mSprite, float scalex, float scaley) {
            return Bitmap.createScaledBitmap(mSprite, (int) (mSprite.getWidth() * scalex),
                    (int) (mSprite.getHeight() * scaley), true);
        }
        /* Callback invoked when the surface dimensions change. */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {
            	// the images are loaded again, so that a second call does not scale them twice
            	InitializeGfx(mContext);
            	mCanvasWidth = width;        
            	mCanvasHeight = height;
                // don't forget to resize the background image
                InitializePaints();
                mBackgroundImage = Bitmap.createScaledBitmap(
                        mBackgroundImage, width, height, true);
                mFontImage = Bitmap.createScaledBitmap(
                        mFontImage, 400,490, true);
                
        		// Sprites keep their resource size on a 480-wide screen and grow with the width;
        		// at 720 px the factor is 1.5. Both axes use the width factor, which keeps sprite
        		// proportions.
        		float factorx;
        		factorx = (float)width / 480;
                initializeFonts();
        		BitmapTop = Bitmap.createScaledBitmap(BitmapTop, width, height, true);
        		mTitleImage = scaleBitmap(mTitleImage,factorx,factorx);
        		mMenuBackImage = scaleBitmap(mMenuBackImage,factorx,factorx);
        		mMenuButtonImage = scaleBitmap(mMenuButtonImage,factorx,factorx);
        		// The menu button sits in the top-right corner. doTouchEvent treats a tap with x
        		// beyond infox and y within the button height as a press on it.
        		infox = mCanvasWidth - mMenuButtonImage.getWidth();
        		infoy = 0;
        		BitmapScreenInfo = Bitmap.createScaledBitmap(BitmapTop, width, mMenuButtonImage.getHeight(), true);
        		mPlayerImage = scaleBitmap(mPlayerImage,factorx,factorx);
        		mCautionImage = scaleBitmap(mCautionImage,factorx*1,factorx*1);
        		mBangImage = scaleBitmap(mBangImage,factorx,factorx);
        		mShotImage = scaleBitmap(mShotImage,factorx,factorx*1);

        		for (int i=0; i<mBlockImage.length; i++)
        			mBlockImage[i] = scaleBitmap(mBlockImage[i],factorx,factorx);
        		for (int i=0; i<mObjectsImage.length; i++)
        			mObjectsImage[i] = scaleBitmap(mObjectsImage[i],factorx,factorx);        		
        		for (int i=0; i<mCloudsImage.length; i++)
        			mCloudsImage[i] = scaleBitmap(mCloudsImage[i],factorx,factorx);        		
        		// canvasTop draws into BitmapTop, which drawGameField repaints when update is set
        		// and copies to the screen each frame.
        		canvasTop = new Canvas();
        		canvasTop.setBitmap(BitmapTop);
        		
        		canvasScreenInfo = new Canvas();
        		canvasScreenInfo.setBitmap(BitmapScreenInfo);
            }
		}
        public void unpause() {
            // Move the real time clock up to now
            synchronized (mSurfaceHolder) {
                mLastTime = System.currentTimeMillis() + 100;
            }
        }
        /**
         * Returns a compass angle in degrees with 0 meaning the touch point is straight below in
         * world y and 180 straight above.
         */
        private int calcAngle(float x, float y, float finger_x, float finger_y) {
    	    // Exactly vertical and horizontal offsets are handled first, which avoids dividing by
    	    // zero. The other cases pick a quadrant and measure atan from the vertical. Player
    	    // (1000,500) with finger (1500,1000) is above and to the right: 180 − atan(500/500)
    	    // gives 135. If the finger equals the player, the fifth test matches, atan(0/0) is
    	    // NaN, and the cast returns 0.
    	    if (((y - finger_y) == 0) && (x>finger_x))
    	    	return 270;
    	    else
    	    if (((y - finger_y) == 0) && (x<finger_x))
    	    	return 90;
    	    else
    	    if (((x - finger_x) == 0) && (y<finger_y))
    	    	return 180;
    	    else
    	    if (((x - finger_x) == 0) && (y>finger_y))
    	    	return 0;
    	    else
    	    	if ((finger_x>=x) && (finger_y<=y))
    	    		return (int) Math.toDegrees(Math.atan((finger_x-x)/(y-finger_y)));
    	    	else
    	    		if ((finger_x>=x) && (finger_y>=y))
    	    			return (int) (180-Math.toDegrees(Math.atan((finger_x-x)/(finger_y-y))));
    	    		else		
    	    			if ((finger_x<=x) && (finger_y<=y))
    	    				return (int) (360-Math.toDegrees(Math.atan(((x-finger_x)/(y-finger_y)))));
    	    			else		
    	    				return (int) (180+(Math.toDegrees(Math.atan((x-finger_x)/(finger_y-y)))));
        }
        /**
         * Uses the first of five idle shot slots; if all five are in flight, the tap fires
         * nothing. update moves a shot by its velocity × 2000 per second, which is 3000 world
         * units per second. For angle 135, dx and dy are both about 1.06, so the shot goes up and
         * to the right.
         */
        void newShot(float finger_x, float finger_y) {
        	float dx, dy;
        	int angle;
        	for (int i=0; i<5; i++)
        	{
        		if (spriteShots[i].visible==false)
        		{
        			angle = calcAngle(player.posInWorld_x, player.posInWorld_y, finger_x, finger_y);
        			// Angle 0 points down in world space (world y grows upward), so the unit
        			// vector is (sin, -cos) scaled by 1.5.
        			dx = (float) (Math.sin(Math.toRadians(angle))*1.5);
        			dy = (float) (-1*Math.cos(Math.toRadians(angle))*1.5);
        			spriteShots[i].vel_x = dx;
        			spriteShots[i].vel_y = dy;
        			spriteShots[i].visible = true;
        			spriteShots[i].posInWorld_x = player.posInWorld_x;
        			spriteShots[i].posInWorld_y = player.posInWorld_y;
        			Log.w("newShot", "angle:"+angle+" dx:"+dx+" - dy:"+dy);
        			break;
        		}
        	}
        }
        public boolean doTouchEvent(MotionEvent event) {
        	synchronized (mSurfaceHolder) {
            // we use the x and y coords a lot, so just get them now
            mousex = (int) event.getX();
            mousey = (int) event.getY();   	

            // In play and in the starting state, ACTION_UP ends comeFromMenu and ACTION_DOWN fires
            // a shot.
            if ((gamestate==1) || (gamestate==2))
            {
            	if (event.getAction()==MotionEvent.ACTION_UP)
            	{
            		comeFromMenu=false;
            		update = true;
            		buttonPressed = 0;
            	}
            	
	            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (!comeFromMenu))
	            {
	            	// A tap on the menu button opens the pause menu and still goes on to fire a
	            	// shot below.
	            	if ((mousex>infox) && (mousey<mMenuButtonImage.getHeight()))
	            	{
	            		doKeyDown(KeyEvent.KEYCODE_MENU, null);
	            	}
	            	// convert the touch point to world coordinates and shoot at it
	            	double factorx = 2000f / mCanvasWidth;
	            	double factory = 3000f / mCanvasHeight;
	            	newShot((float) (mousex * factorx), (float) ((mCanvasHeight-mousey) * factory + offsetY));
	            }
            }
            // now the normal actions for the gamestate
            if (gamestate!=1)
            if (event.getAction() == MotionEvent.ACTION_DOWN) 
            {
                // Reached on ACTION_DOWN in every state except 1. The gamestate test reads the
                // value the play block may just have changed, so a tap on the menu button arrives
                // here in state 3.
                mousex = (int) event.getX();
                mousey = (int) event.getY();   	
                if (gamestate == 3) 
                {
            		// Rows of the pause menu: 1 continue, 2 about dialog, 3 settings (state 11), 4
            		// main menu. Each else-if calls hitMenu4 again and gets the same row, since
            		// mousex and mousey do not change in between.
            		if (hitMenu4(mousex, mousey)==1) // continue
            		{
            			Message msg2 = mHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt("viz", View.INVISIBLE);
                        msg2.setData(b);
                        mHandler.sendMessage(msg2);

            			// Restarting the frame clock keeps the pause time out of the next delta;
            			// update's 50 ms clamp bounds it as well.
            			mLastTime = System.currentTimeMillis();
            			gamestate = 1;
            			comeFromMenu=true;
                		update = true;
                		playSound(4);
                		playMusic(1);
            		}
            		else if (hitMenu4(mousex, mousey)==2) // instructions
                	{
                		about.show();
                	}
                	else if (hitMenu4(mousex, mousey)==3) // Settings
                	{
                		gamestate=11;
                	}
                	else if (hitMenu4(mousex, mousey)==4) // main menu
                	{
                		// saveData writes here because gamestate is still 3. The title screen then
                		// starts with fresh clouds and the camera at the bottom.
                		saveData();
                		gamestate = 0;
                		initializeClouds();
                		offsetY=0;
                		Message msg2 = mHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt("viz", View.VISIBLE);
                        msg2.setData(b);
                        mHandler.sendMessage(msg2);

                		update = true;
                		playSound(4);
                	}
                }
                else
                if (gamestate == 5) 
                {
            		// Start resets the counters, sets difficulty 1 and enters state 2, so the next
            		// doDraw builds the field. comeFromMenu keeps this tap from also firing a
            		// shot.
            		if (hitMenu4(mousex, mousey)==1) // start
            		{
                		playSound(4);
                		playMusic(1);
            			initializeGamefield();            
            			Message msg2 = mHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt("viz", View.INVISIBLE);
                        msg2.setData(b);
                        mHandler.sendMessage(msg2);

                        difficulty = 1;
            			doStart();
            			gamestate = 2;
            			comeFromMenu=true;
            			mAnimationTimer = System.currentTimeMillis();
            		}
            		else if (hitMenu4(mousex, mousey)==2) // Settings
                	{
                		playSound(4);
                		gamestate=9;
                	}
            		else if (hitMenu4(mousex, mousey)==3) // other games
                	{
                		playSound(4);
                        Uri marketUri = Uri.parse("http://www.games.example/apps/android.php?ref=040");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        mContext.startActivity(myIntent);
                	}
                	else if (hitMenu4(mousex, mousey)==4) // quit game
                	{
                		// Quitting casts mContext to Activity, so the view must be created with an
                		// Activity context.
                		playSound(4);
        				((Activity)mContext).finish();
                	}
                }
            	else if ((gamestate == 9) || (gamestate == 11))
                {
            		// Rows of the settings menu: sound, music, back. Back returns to the menu the
            		// player came from: state 9 goes to 5, state 11 goes to 3.
            		if (hitMenu3(mousex, mousey)==1) // sound
            		{
                		playSound(4);
            			mSound = !mSound;
            			saveSettings();
            		}
                	else
                	if (hitMenu3(mousex, mousey)==2) // music
                	{
                		playSound(4);
                		mMusic = !mMusic;
                		if (!mMusic)
                		{
                			// Pausing rather than stopping lets playMusic resume from the same
                			// point when music is enabled again.
                			stopMusic();
                		}
                		else
                		{
                			playMusic(1);
                		}
                		saveSettings();
                	}
                	else if (hitMenu3(mousex, mousey)==3) // back
                	{
                		playSound(4);
                		if (gamestate == 9)
                			gamestate = 5;
                		else
                			gamestate = 3;
                	}
                }
            	else if (gamestate == 7) 
                {
            		// Rows in state 7: title, settings dialog, web page, quit. Each else-if calls
            		// hitMenu4 again with the same result.
            		if (hitMenu4(mousex, mousey)==1) // main menu
            		{
                		playSound(4);
            			gamestate = 0;
            		}
                	else
                	if (hitMenu4(mousex, mousey)==2) // Settings
                	{
                		playSound(4);
                		settings.show();
                	}
                	else
                	if (hitMenu4(mousex, mousey)==3) // other games
                	{
                		playSound(4);
                        Uri marketUri = Uri.parse("http://www.games.example/apps/android.php?ref=040");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        mContext.startActivity(myIntent);
                	}
                	else
                	if (hitMenu4(mousex, mousey)==4) // quit game
                	{
                		playSound(4);
        				((Activity)mContext).finish();
                	}
                }
            	else if (gamestate == 0) 
                {
    	            // A true "saved" flag sends the title tap to the settings menu of state 9;
    	            // otherwise it opens the main menu.
    	            if (preferences.getBoolean("saved", false))
    	            {
                		playSound(4);
    	        		gamestate=9;
    	            }
    	            else
    	            {
                		playSound(4);
    		        	gamestate=5;
    	            }
                }
        	   	else if (gamestate==2)
                {
        	   		// ignore the touch event
                }
            	else if (gamestate==8)
                {
            		// The tap on the level-completed screen frees every explosion slot and resumes
            		// play. comeFromMenu keeps it from firing a shot.
            		resetExplosions();
            		comeFromMenu=true;
        			gamestate = 1;
        			mAnimationTimer=System.currentTimeMillis();
                }
            	else if (gamestate == 4) 
                {
            		// A tap on the game-over screen is handled like the centre key.
            		doKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
            	}
            }
            return true;
        	}
        }
        /**
         * Handles keys by state. true is returned for every key, so the view reports each key as
         * handled.
         */
        boolean doKeyDown(int keyCode, KeyEvent msg) {
        	synchronized (mSurfaceHolder) 
        	{
	        	if (gamestate == 0)
	            {
	            	// On the title, centre or space opens the main menu silently, while menu or
	            	// back plays a sound as well.
	            	if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_SPACE))
	                {
	            		gamestate=5;
	                }
	        		if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
	                {
	            		playSound(4);
	        			gamestate=5;
	                }
	            }
	        	else if ((gamestate==1) || (gamestate==2))
	            {
	            	// Menu or back during play shows an ad banner and opens the pause menu.
	            	if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
	                {
	        			Message msg2 = mHandler.obtainMessage();
	                    Bundle b = new Bundle();
	                    b.putInt("viz", View.VISIBLE);
	                    msg2.setData(b);
	                    mHandler.sendMessage(msg2);
	                    gamestate=3;
	                    playSound(4);
	                }
	            }	
	        	else if (gamestate==3)
            	{
            	}
	        	else if (gamestate==4)
	            {
	            	if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_SPACE))
	                {
	        			Message msg2 = mHandler.obtainMessage();
	                    Bundle b = new Bundle();
	                    b.putInt("viz", View.VISIBLE);
	                    msg2.setData(b);
	                    mHandler.sendMessage(msg2);

	                    // The dialog appears only if the score beats the lowest entry of the
	                    // current difficulty's list. gamestate moves to 0 at once, and the name is
	                    // saved later by the dialog's listener.
	                    if (checkHiscore(points))
	            		{
		                	hiscore.show();
	            		}
		            	gamestate = 0;
		            	initializeClouds();
		            	offsetY=0;
	                	update = true;
	                    playSound(4);
	                }
	            }	
	        	else if (gamestate==5)
            	{
            	}
	            return true;
        	}
        }

		public void onSensorChanged(SensorEvent event) {
        		
		    // values stays zero until both readings have arrived, which gives vel_x 0.
		    float [] values = new float[3];
		    switch(event.sensor.getType()) {
		    case Sensor.TYPE_ACCELEROMETER:
		        mGravity = event.values.clone();
		        break;
		     
		    case Sensor.TYPE_MAGNETIC_FIELD:
		        mMagnetic = event.values.clone();
		        break;
		     
		    default:
		        return;
		    }
		    if(mGravity != null && mMagnetic != null) {
		        float[] R = new float[9];
		        SensorManager.getRotationMatrix(R, null, mGravity, mMagnetic);
			
		        // Get the degree
		        float orientation[] = new float[3];
		        // getOrientation fills azimuth, pitch and roll in radians; only the roll in
		        // values[2] is used below.
		        SensorManager.getOrientation(R , orientation);
		        
			    values[0] = orientation[0]; 
			    values[1] = orientation[1]; 
			    values[2] = orientation[2]; 
		    }
        	// With deceleration 0, the old velocity is dropped, so vel_x becomes roll × 30 clamped
        	// to ±20. A roll of 0.5 rad gives 15, and anything past about 0.67 rad is capped.
        	// update moves the player by vel_x × 80 world units per second, up to 1600, and
        	// drawGameField tilts the bird by vel_x degrees.
        	float deceleration=0f;
        	float sensitivity = 30f;
        	float maxVelocity = 20f;
        	
	        player.vel_x*=deceleration;
	        player.vel_x+=(values[2]*sensitivity);
	        if (player.vel_x>maxVelocity)
	        	player.vel_x=maxVelocity;
	        else
	        	if (player.vel_x<-maxVelocity)
	        		player.vel_x=-maxVelocity;	        	
		}
		    
		/**
	     * Invoked when a key was released in this view.
	     * 
	     * @param keyCode
	     *            the key code that represents the released key
	     * @param msg
	     *            the event that encapsulates the release
	     * @return always true
	     */
        boolean doKeyUp(int keyCode, KeyEvent msg) {
            synchronized (mSurfaceHolder) {
				return true;
            }
        }

		boolean doTrackballEvent(MotionEvent event) {
			return true;
		}
	    /**
	     * Difficulty 1 uses the easy list and any other value the hard list. Only a score strictly
	     * above the tenth entry qualifies, so with a lowest entry of 500, a score of 500 returns
	     * false.
	     */
	    private boolean checkHiscore(long score)
	    {
	    	long[] hiscore_score;
	    	if (difficulty==1)
	    		hiscore_score = hiscorelisteasy_score;
	    	else
	    		hiscore_score = hiscorelisthard_score;
	    		
			if (score>hiscore_score[9])
				return true;
			else
				return false;
	    }
	    /**
	     * Inserts at the first index holding a lower score, moves the lower entries down one and
	     * drops the last. Inserting 850 into [900, 800, 700, …] puts it at index 1 and moves 800
	     * to index 2. The local arrays refer to the field arrays, so the in-memory list changes
	     * too. Setting i to 10 ends the search, and all ten entries are then written.
	     */
	    private void setHiscore(long score, String hiname)
	    {
	    	long[] hiscore_score = new long[10];
	    	String[] hiscore_name = new String[10];
	    	String diff2 = "easy";
	    	if (difficulty==1)
	    	{
	    		hiscore_score = hiscorelisteasy_score;
	    		hiscore_name = hiscorelisteasy_name;
	    		diff2 = "easy";
	    	}
	    	else
	    		if (difficulty==2)
		    	{
		    		hiscore_score = hiscorelisthard_score;
		    		hiscore_name = hiscorelisthard_name;
		    		diff2 = "hard";
		    	}
	    	for (int i=0; i<10; i++)
	    	{
	    		if (score>hiscore_score[i])
	    		{
	    			for (int j=9; j>i; j--)
	    			{
	    				hiscore_score[j] = hiscore_score[j-1];
	    				hiscore_name[j] = hiscore_name[j-1];
	    			}
	    			hiscore_score[i]=score;
	    			hiscore_name[i]=hiname;
	    			i=10;
	    		}
	    	}
            SharedPreferences.Editor editor = preferences.edit();
	    	for (int x=0; x<10; x++)
	    	{
	    		editor.putString("name"+diff2+x, hiscore_name[x]);
	    		editor.putLong("score"+diff2+x, hiscore_score[x]);
	    	}
	    	editor.commit();
	    	
	    }
	    /**
	     * Draws the background, the drifting clouds and the easy list, with a shadow copy offset
	     * by W/100 under each text.
	     */
	    private void showHiscore(Canvas canvas)
        {
        	canvas.drawBitmap(mBackgroundImage, 0, 0, null);       
            for (int i=0;i<5;i++)
        	{
        		if (isVisible(spriteClouds[i].position_y, mCloudsImage[spriteClouds[i].typ].getHeight()))
        			canvas.drawBitmap(mCloudsImage[spriteClouds[i].typ], spriteClouds[i].position_x - mCloudsImage[spriteClouds[i].typ].getWidth()/2f , spriteClouds[i].position_y - mCloudsImage[spriteClouds[i].typ].getHeight()/2f, null);
        	}
        	long color;
        	int y;
        	int offsety =((mCanvasHeight / 2)-(mCanvasWidth/2)+(mCanvasHeight/18));
        	// Drives a pulsing alpha: a colour below 128 gives alpha 255 − colour, otherwise alpha
        	// equals the colour. So 120 gives 135 and 250 gives 250. Each row adds 10, so the rows
        	// pulse out of step.
        	color = (System.currentTimeMillis() / 10)%256;
        	int offsetshadow = mCanvasWidth/100;
        	long[] hiscore_score;
        	String hiscore_title = "Highscore";
        	String[] hiscore_name;
        	hiscore_score = hiscorelisteasy_score;
        	hiscore_name = hiscorelisteasy_name;
        	mPaint4.setTextAlign(Paint.Align.CENTER);
            mPaint2.setTextAlign(Paint.Align.CENTER);
        	canvas.drawText(hiscore_title, mCanvasWidth/2+offsetshadow, offsety+offsetshadow, mPaint2);
            canvas.drawText(hiscore_title, mCanvasWidth/2, offsety, mPaint3);
            for (int i=0; i<10; i++)
            {
            	if (color>255)
            		color=color-255;
            	if (color<128)
            		mPaint3.setAlpha((int)(255-color));
            	else
            		mPaint3.setAlpha((int)color);
            	color+=10;
            	// Rows are H/18 apart below the title line. With H 900 and W 480, offsety is 450 −
            	// 240 + 50 = 260, and row 1 lands at y 310.
            	y = ((i+1) * mCanvasHeight / 18)+offsety;
            	mPaint3.setTextAlign(Paint.Align.LEFT);
                mPaint2.setTextAlign(Paint.Align.LEFT);
        	    canvas.drawText((i+1)+" - "+hiscore_name[i], mCanvasWidth/10+offsetshadow, y+offsetshadow, mPaint2);
            	canvas.drawText((i+1)+" - "+hiscore_name[i], mCanvasWidth/10, y, mPaint3);
            	mPaint3.setTextAlign(Paint.Align.RIGHT);
                mPaint2.setTextAlign(Paint.Align.RIGHT);
            	canvas.drawText(" "+hiscore_score[i], (mCanvasWidth-(mCanvasWidth/10))+offsetshadow, y+offsetshadow, mPaint2);
            	canvas.drawText(" "+hiscore_score[i], mCanvasWidth-(mCanvasWidth/10), y, mPaint3);
            }
        }
	    /**
	     * posY is a centre. Only an item whose centre is more than one height above the top edge
	     * counts as hidden, so posY −50 with height 40 gives false. Items below the bottom edge
	     * count as visible.
	     */
	    boolean isVisible(float posY, float height) {
	    	return (!((posY+height<0)));
		}
		/**
		 * Draws back to front: background copy, clouds, blocks, objects, shots, player, overlay,
		 * particles, then the score line.
		 */
		private void drawGameField(Canvas canvas) {
            if (update==true)
            {
	            canvasTop.drawBitmap(mBackgroundImage, 0, 0, null);
	            mPaint5.setStyle(Paint.Style.STROKE);
	            
            	update=false;
            }
            canvas.drawBitmap(BitmapTop, 0, 0, null);
            
            oldPoints = points;
            oldLevel = mLevel;

            // clouds
            for (int i=0;i<5;i++)
        	{
        		if (isVisible(spriteClouds[i].position_y, mCloudsImage[spriteClouds[i].typ].getHeight()))
        			canvas.drawBitmap(mCloudsImage[spriteClouds[i].typ], spriteClouds[i].position_x - mCloudsImage[spriteClouds[i].typ].getWidth()/2f , spriteClouds[i].position_y - mCloudsImage[spriteClouds[i].typ].getHeight()/2f, null);
        	}

            // Block
            for (int row = 0; row < blocks.length; row+=1)
            {
            	// Blocks are drawn centred on their screen position, which is also how collisions
            	// measure them.
            	if (isVisible(blocks[row].position_y, mBlockImage[blocks[row].typ].getHeight()))
            		canvas.drawBitmap(mBlockImage[blocks[row].typ], blocks[row].position_x - mBlockImage[blocks[row].typ].getWidth()/2f, blocks[row].position_y - mBlockImage[blocks[row].typ].getHeight()/2f, null);
            }
            
            // Objects
            for (int i=0; i<10; i++)
            {
            	if (spriteObjects[i].visible==true)
            	{
            		// An enemy or bomb above the screen, but no more than one canvas height above
            		// it, shows a caution icon at its x near the top edge.
            		if (isVisible(spriteObjects[i].position_y, mObjectsImage[spriteObjects[i].typ-1].getHeight()))
            		{
            			canvas.drawBitmap(mObjectsImage[spriteObjects[i].typ-1], spriteObjects[i].position_x - mObjectsImage[spriteObjects[i].typ-1].getWidth()/2f, spriteObjects[i].position_y - mObjectsImage[spriteObjects[i].typ-1].getHeight()/2f, null);
            		}
            		else
            			if ((spriteObjects[i].typ==3) || (spriteObjects[i].typ==1))
            				if (spriteObjects[i].position_y+mObjectsImage[spriteObjects[i].typ-1].getHeight()>-mCanvasHeight)
            					canvas.drawBitmap(mCautionImage, spriteObjects[i].position_x - mCautionImage.getWidth()/2f, mCautionImage.getWidth()*0.3f, null);
            	}
            }
            
            // Shots
            for (int i=0; i<5; i++)
                if (spriteShots[i].visible==true)
                	canvas.drawBitmap(mShotImage, spriteShots[i].position_x - mShotImage.getWidth()/2f, spriteShots[i].position_y - mShotImage.getHeight()/2f, null);

        	// Player
            canvas.save();
        	// save and restore limit the rotation to the bird. While alive it tilts by vel_x
        	// degrees. While dying, playerRotation, which update turns by 180° per second,
        	// continues from the last tilt.
        	if (playerDying)
        		canvas.rotate(playerRotation, player.position_x, player.position_y);
        	else
        	{
            	canvas.rotate(player.vel_x, player.position_x, player.position_y);
        		playerRotation = player.vel_x;
        	}
        	canvas.drawBitmap(mPlayerImage, player.position_x - mPlayerImage.getWidth()/2f, player.position_y - mPlayerImage.getHeight()/2f, null);
        	canvas.restore();
        	if (timerVehicle>0)
        	{
        		// Overlay index 6 is drawn for the shield and index 5 for the rocket. In the last
        		// 2 s the overlay fades with alpha 128 × timer, so 1.5 s gives 192 and 0.5 s gives
        		// 64. mPaint6 is shared with the particles, so its alpha is set before each draw.
        		int vehicleTyp = 6;
            	if (playerRocket)
            		vehicleTyp = 5;
        		if (timerVehicle<2)
            	{
        			int alpha = (int) (128*timerVehicle); 
            		if (alpha<0)
            			alpha=0;
            		if (alpha>255)
            			alpha=255;
            		mPaint6.setAlpha(alpha);
            	}
        		else
        			mPaint6.setAlpha(255);
        		canvas.drawBitmap(mObjectsImage[vehicleTyp], player.position_x - mObjectsImage[vehicleTyp].getWidth()/2f, player.position_y - mObjectsImage[vehicleTyp].getHeight()/2f, mPaint6);
        	}
            for (int i=0; i<5; i++)
            if (spriteParticles[i].visible)
            {
            	// Only particle types 11 and 10 have an image here. Type 11 starts at timer 2,
            	// which gives alpha 256 clamped to 255, and fades out over 2 s. Type 10 starts at
            	// 1 with alpha 127 and reaches 0 at timer 0.5.
            	if (spriteParticles[i].typ==11)
            	{
            		int alpha = (int) (128*spriteParticles[i].timer); 
            		if (alpha<0)
            			alpha=0;
            		if (alpha>255)
            			alpha=255;
            		mPaint6.setAlpha(alpha);
            		canvas.drawBitmap(mBangImage, spriteParticles[i].position_x - mBangImage.getWidth()/2f, spriteParticles[i].position_y - mBangImage.getHeight()/2f, mPaint6);
            	}

            	else
            	if (spriteParticles[i].typ==10)
            	{
            		int alpha = (int) (255*spriteParticles[i].timer)-128; 
            		if (alpha<0)
            			alpha=0;
            		if (alpha>255)
            			alpha=255;
            		mPaint6.setAlpha(alpha);
            		canvas.drawBitmap(mBlockImage[2], spriteParticles[i].position_x - mBlockImage[2].getWidth()/2f, spriteParticles[i].position_y - mBlockImage[2].getHeight()/2f, mPaint6);
            	}
            }
        	drawScreenInfo(canvas);
        }
		/**
		 * Frees all 30 slots, since newExplosion treats explosionX 0 as free.
		 */
		private void resetExplosions() {
			for (int i=0; i<30; i++)
			{
				explosionX[i]=0;
			}
		}
		/**
		 * Takes the first free slot; when all 30 are busy, the explosion is dropped.
		 */
		private void newExplosion(int x, int y, int size) {
			int i=0;
			while(i<30)
			{
				if (explosionX[i]==0)
				{
					explosionX[i]=x;
					explosionY[i]=y;
					explosionSize[i]=size;
					explosionRadius[i]=1;
					explosionCounter[i]=System.currentTimeMillis();
					explosionCounterDiff[i]=System.currentTimeMillis();
					break;
				}
				else
				{
					i++;
				}
			}
		}
		/**
		 * The radius grows as int(size / 1.1) × elapsed ms / 800. For size 100 that is 90 × t /
		 * 800, which passes 100 after about 889 ms and frees the slot.
		 */
		private void updateExplosion() {
			for (int i=0; i<30; i++)
			{
				if (explosionX[i]>0)
				{
					explosionCounterDiff[i]=System.currentTimeMillis();
	            	double factor=(explosionCounterDiff[i]-explosionCounter[i])/800.0;
	            	explosionRadius[i]=(int) (((int) (explosionSize[i]/1.1))*factor);
	            	if (explosionRadius[i]>explosionSize[i])
	            	{
	            		explosionX[i]=0;
	            	}
				}
			}
		}
        private void drawRect   (Canvas canvas, int x, int y, int w, int h)
    	{
    		canvas.drawRect(x, y, x+w, y+h, mPaint1);
    	}
		/**
		 * The box spans W/3 either side of the centre and H/6 above and below it, with a divider
		 * at H/2. hitMenu2 reads its bounds from the info fields set here.
		 */
		private void showMenu2(Canvas canvas, String str1, String str2) {
			drawTransBackground(canvas);
    		Path infobox = new Path();
    		infoX1 = mCanvasWidth/2-mCanvasWidth/3;
    		infoY1 = mCanvasHeight/2-mCanvasHeight/6;
    		infoX2 = mCanvasWidth/2+mCanvasWidth/3;
    		infoY2 = mCanvasHeight/2+mCanvasHeight/6;
    		RectF roundBox = new RectF();
        	roundBox.set(infoX1, infoY1, infoX2, infoY2);
        	infobox.addRoundRect(roundBox, mCanvasWidth/50, mCanvasWidth/50, Path.Direction.CW);
        	canvas.drawPath(infobox, mPaint7);
        	mPaint5.setStyle(Paint.Style.STROKE);
        	canvas.drawPath(infobox, mPaint5);
        	canvas.drawLine(infoX1, mCanvasHeight/2, infoX2, mCanvasHeight/2, mPaint5);
        	mPaint5.setColor(0xFFFFFFFF);
        	canvas.drawText(""+str1, mCanvasWidth/2, (mCanvasHeight/2-(infoY2-infoY1)/4)+mCanvasHeight/80, mPaint5);
			canvas.drawText(""+str2, mCanvasWidth/2, (mCanvasHeight/2+(infoY2-infoY1)/4)+mCanvasHeight/80, mPaint5);
			mPaint5.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint5.setColor(0xFFFFFFFF);
		}
		/**
		 * The x and y arguments only test the bounds; the row is chosen from the mousey field. The
		 * upper half returns 1, the lower half 2, and outside the box 0.
		 */
		private int hitMenu2(int x, int y) {
			if ((x>infoX1) && (x<infoX2) && (y>infoY1) && (y<infoY2))
			{
				if (mousey < (mCanvasHeight/2))
					return 1;
				else
					return 2;
			}
			else
				return 0;
		}
		/**
		 * The box spans H/4 above and below the centre and is split into thirds. With H 900 it
		 * runs from 225 to 675, with dividers at 375 and 525.
		 */
		private void showMenu3(Canvas canvas, String str1, String str2, String str3) {
			drawTransBackground(canvas);
    		Path infobox = new Path();
    		infoX1 = mCanvasWidth/2-mCanvasWidth/3;
    		infoY1 = mCanvasHeight/2-mCanvasHeight/4;
    		infoX2 = mCanvasWidth/2+mCanvasWidth/3;
    		infoY2 = mCanvasHeight/2+mCanvasHeight/4;
    		RectF roundBox = new RectF();
        	roundBox.set(infoX1, infoY1, infoX2, infoY2);
        	infobox.addRoundRect(roundBox, mCanvasWidth/50, mCanvasWidth/50, Path.Direction.CW);
        	canvas.drawPath(infobox, mPaint7);
        	mPaint5.setStyle(Paint.Style.STROKE);
        	canvas.drawPath(infobox, mPaint5);
        	canvas.drawLine(infoX1, mCanvasHeight/2-mCanvasHeight/4+(infoY2-infoY1)/3, infoX2, mCanvasHeight/2-mCanvasHeight/4+(infoY2-infoY1)/3, mPaint5);
        	canvas.drawLine(infoX1, mCanvasHeight/2+mCanvasHeight/4-(infoY2-infoY1)/3, infoX2, mCanvasHeight/2+mCanvasHeight/4-(infoY2-infoY1)/3, mPaint5);
        	mPaint5.setColor(0xFFFFFFFF);
        	emmett.drawText(canvas, ""+str1, mCanvasWidth/2, infoY1+(((mCanvasHeight/2-mCanvasHeight/4+(infoY2-infoY1)/3)-infoY1)/2)+mCanvasHeight/80, 0.5f, 1, mPaint3);
			emmett.drawText(canvas, ""+str2, mCanvasWidth/2, mCanvasHeight/2+mCanvasHeight/80, 0.5f, 1, mPaint3);
			emmett.drawText(canvas, ""+str3, mCanvasWidth/2, infoY2-(infoY2-(mCanvasHeight/2+mCanvasHeight/4-(infoY2-infoY1)/3))/2+mCanvasHeight/80, 0.5f, 1, mPaint3);
			mPaint5.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint5.setColor(0xFFFFFFFF);
		}
		/**
		 * With H 900, y from 226 to 374 returns 1, from 375 to 524 returns 2, and from 525 to 674
		 * returns 3. The row is chosen from the mousey field.
		 */
		private int hitMenu3(int x, int y) {
			if ((x>infoX1) && (x<infoX2) && (y>infoY1) && (y<infoY2))
			{
				if (mousey < (mCanvasHeight/2-mCanvasHeight/4+(infoY2-infoY1)/3))
					return 1;
				else
					if (mousey < (mCanvasHeight/2+mCanvasHeight/4-(infoY2-infoY1)/3))
						return 2;
					else
						return 3;
			}
			else
				return 0;
		}
		/**
		 * The box spans H/3 above and below the centre, with dividers at H/3, H/2 and 2H/3. Labels
		 * go through drawText, which wraps text that is too wide for the box.
		 */
		private void showMenu4(Canvas canvas, String str1, String str2, String str3, String str4) {
			drawTransBackground(canvas);
    		Path infobox = new Path();
    		infoX1 = mCanvasWidth/2-mCanvasWidth/3;
    		infoY1 = mCanvasHeight/2-mCanvasHeight/3;
    		infoX2 = mCanvasWidth/2+mCanvasWidth/3;
    		infoY2 = mCanvasHeight/2+mCanvasHeight/3;
    		RectF roundBox = new RectF();
        	roundBox.set(infoX1, infoY1, infoX2, infoY2);
        	infobox.addRoundRect(roundBox, mCanvasWidth/50, mCanvasWidth/50, Path.Direction.CW);
        	canvas.drawPath(infobox, mPaint7);
        	mPaint5.setStyle(Paint.Style.STROKE);
        	canvas.drawPath(infobox, mPaint5);
        	canvas.drawLine(infoX1, mCanvasHeight/2-mCanvasHeight/6, infoX2, mCanvasHeight/2-mCanvasHeight/6, mPaint5);
        	canvas.drawLine(infoX1, mCanvasHeight/2, infoX2, mCanvasHeight/2, mPaint5);
        	canvas.drawLine(infoX1, mCanvasHeight/2+mCanvasHeight/6, infoX2, mCanvasHeight/2+mCanvasHeight/6, mPaint5);
        	drawText(canvas, ""+str1, mCanvasWidth/2, mCanvasHeight/2-mCanvasHeight/6-(infoY2-infoY1)/8+mCanvasHeight/80, mPaint5,infoX2-infoX1);
			drawText(canvas, ""+str2, mCanvasWidth/2, mCanvasHeight/2-(infoY2-infoY1)/8+mCanvasHeight/80, mPaint5,infoX2-infoX1);
			drawText(canvas, ""+str3, mCanvasWidth/2, (mCanvasHeight/2+(infoY2-infoY1)/8)+mCanvasHeight/80, mPaint5,infoX2-infoX1);
			drawText(canvas, ""+str4, mCanvasWidth/2, ((mCanvasHeight/2+mCanvasHeight/6+infoY2)/2)+mCanvasHeight/80, mPaint5,infoX2-infoX1);
			mPaint5.setStyle(Paint.Style.FILL_AND_STROKE);
	        mPaint5.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint5.setColor(0xFFFFFFFF);
		}
		/**
		 * With a 480×900 canvas, the box is x 81–399 and y 151–749. Rows split at y 300, 450 and
		 * 600, and the row is chosen from the mousey field.
		 */
		private int hitMenu4(int x, int y) {
			if ((x>infoX1) && (x<infoX2) && (y>infoY1) && (y<infoY2))
			{
				if (mousey < (mCanvasHeight/2-mCanvasHeight/6))
					return 1;
				else
					if (mousey < (mCanvasHeight/2))
						return 2;
					else
						if (mousey < (mCanvasHeight/2+mCanvasHeight/6))
							return 3;
						else
						return 4;
			}
			else
				return 0;
		}
        /**
         * Text as wide as the box or wider is split at its line break into two lines W/10 apart,
         * so such a string must contain "\n". Otherwise it is drawn at scale 0.45.
         */
        private void drawText(Canvas canvas,String str, int x, int y, Paint p, int width)
        {
    		int length = emmett.textLength(str, 0.45f);
    		if (length>=width)
    		{
    			// too wide: draw as two lines, shrinking until both fit
    			String[] strs = str.split("\n");
    			float font = 0.45f;
    			// Shrinks by 0.01 per step until both lines fit within the width.
    			while (((emmett.textLength(strs[0], font)>width) || (emmett.textLength(strs[1], font)>width)))
    			{
    				font-=0.01f;
    			}
    			emmett.drawText(canvas, strs[0], x, y-mCanvasWidth/20, font, 1, p);
    			emmett.drawText(canvas, strs[1], x, y+mCanvasWidth/20, font, 1, p);
    		}
    		else
    			emmett.drawText(canvas, str, x, y, 0.45f, 1, p);
        	
        }
        private void drawExplosions(Canvas canvas)
	    {        
        	for (int i=0; i<30; i++)
	        {
	        	if (explosionX[i]>0)
	        	{
	        			mPaint4.setStyle(Paint.Style.STROKE);
			            mPaint4.setStyle(Paint.Style.FILL_AND_STROKE);
	        	}
	        }
	    }
	    // draw the current status
	    private void drawScreenInfo(Canvas canvas)
	    {        
        	// Score at the top left at scale 0.4, and the menu button at the top right, whose
        	// bounds doTouchEvent tests.
        	if ((gamestate!=0) && (gamestate!=7))
        	{
        		emmett.drawText(canvas, "Score:"+points, mCanvasWidth/40, mCanvasHeight/20, 0.4f, 0, mPaint4);
        		canvas.drawBitmap(mMenuButtonImage, infox, infoy, null);
        	}
	    }
	    /**
	     * Black at alpha 144, about 56 %, dims the frame behind a menu or message.
	     */
	    public void drawTransBackground(Canvas canvas){
	       Paint paint = new Paint(); 
	       paint.setColor(0xFF000000);
	       paint.setStyle(Paint.Style.FILL);

	       // Control the transparency level:
	       int transLevel = 144; // Int between 0 to 255
	       paint.setAlpha(transLevel);
	       canvas.drawPaint(paint);
       }
	    /**
	     * Counts frames and every 5 s sets fps to the count divided by 5, so 300 frames give 60.
	     * The first call seeds fpsLast with now.
	     */
	    private void checkFPS()
	    {
	    	if (fpsLast==0)
                fpsLast=now;
            if ((fpsLast + 5000) < now) 
            {
                fps = (int)(fpsCounter / ((double)5));
                fpsCounter = 0;
                fpsLast = now;
            }
            fpsCounter++;	    	
	    }

	    public void initFont()
        {
	    }
       
    /**
	 * 
	 * Draw the State
	 * @param canvas the canvas of the surface
	 */
	private void doDraw(Canvas canvas) {
    	// Any exception is logged and ends this draw; run still posts the canvas with whatever was
    	// drawn.
    	try{
        	long color;
        	color = (System.currentTimeMillis() / 5)%256;
        	// These menu and title states all draw the highscore screen with the title image
        	// behind their own content.
        	if ((gamestate==0) || (gamestate==5) || (gamestate==7) || (gamestate==9))
        	{
        		showHiscore(canvas);
        	   	mPaint3.setTextAlign(Paint.Align.CENTER);
    			if (color<128)
            		mPaint3.setAlpha((int)(255-color));
            	else
            		mPaint3.setAlpha((int)color);

            	if (gamestate==0)
            		emmett.drawText(canvas, "Tap screen to start!", mCanvasWidth/2, mCanvasHeight/2, 0.4f, 1, mPaint3);
            	mPaint3.setAlpha(255);
            	// Places the title midway between the top edge and the top of the square centred
            	// area, lifted by half its height.
            	canvas.drawBitmap(mTitleImage, 0, ((mCanvasHeight/2-mCanvasWidth/2)/2)-(mTitleImage.getHeight()/2), null);
        	}

        	if ((gamestate!=0) && (gamestate!=5) && (gamestate!=7) && (gamestate!=9) && (gamestate!=100))
        	{
    			drawGameField(canvas);
        		drawExplosions(canvas);    			
        		
        	}
        	
            // Main

            if (gamestate==2)
            {
            	// InitializeVars resets gamestate to 100 and posts INVISIBLE, so the switch to
            	// state 1 must come after these calls.
            	InitializeVars();
            	initGameField();
    			playMusic(2);
            	gamestate=1;
            }
            else
            if (gamestate==3)
            {
            	showMenu4(canvas, "Continue game", "Instructions", "Settings", "Main Menu");
            }
            else
            if (gamestate==5)
            {
            	showMenu4(canvas, "Start game", "Settings", "Other games!", "Quit game");
            }
            else
            if ((gamestate==9) || (gamestate==11))
            {
            	String soundStr = "Sound: On";
            	if (!mSound)
            		soundStr = "Sound: Off";
            	String musicStr = "Music: On";
            	if (!mMusic)
            		musicStr = "Music: Off";
            	showMenu3(canvas, soundStr, musicStr, "back");
            }
            else
            if (gamestate==7)
            {
            	if (mSound)
            	{
            		
            	}
            	else
            	{
            		
            	}
            	if (mMusic)
            	{
            		
            	}
            	else
            	{
            		
            	}
            }
            else
            if (gamestate==4)
            {
            	drawTransBackground(canvas);
            	mPaint3.setTextAlign(Paint.Align.CENTER);

            	emmett.drawText(canvas, "Game over!", mCanvasWidth/2, mCanvasHeight/2, 0.5f, 1, mPaint3);
            	
            	if (playerDying)
            	{
                	emmett.drawText(canvas, "Shoot enemies/bombs", mCanvasWidth/2, mCanvasHeight*0.6f, 0.4f, 1, mPaint3);
                	emmett.drawText(canvas, "by touching the screen!", mCanvasWidth/2, mCanvasHeight*0.65f, 0.4f, 1, mPaint3);
            	}
            }
            else
            if (gamestate==8)
            {
            	drawTransBackground(canvas);
            	mPaint3.setTextAlign(Paint.Align.CENTER);
            	emmett.drawText(canvas, "Level completed!", mCanvasWidth/2, mCanvasHeight/2-mCanvasHeight/10, 0.5f, 1, mPaint3);
            	emmett.drawText(canvas, "Tap screen", mCanvasWidth/2, mCanvasHeight/2, 0.5f, 1, mPaint3);
            	emmett.drawText(canvas, "for next level!", mCanvasWidth/2, mCanvasHeight/2+mCanvasHeight/10, 0.5f, 1, mPaint3);
            }
            // logoStart is seeded from now, which update sets only after the first draw, so now is
            // 0 on the very first frame. The screen switches to the title once now has moved past
            // logoStart, after a few frames.
            if (gamestate==100)
                {
                    if (logoStart==0)
                        logoStart = now;
                    if (now-logoStart>0)
                    {
                            Message msg = mHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putInt("viz", View.VISIBLE);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                        gamestate = 0;
                    }
                    Paint p = new Paint();
            		p.setColor(0xFFFFFFFF);
            		p.setStyle(Paint.Style.FILL);
                    canvas.drawPaint(p);
                }    
    	}
    	catch (Exception e)
        {
    		Log.w("dodraw", "Exception: "+e);
        }
        
    }
	/**
	 * On a 480-wide canvas, world x 1000 maps to pixel 240.
	 */
	float calcPosX(float pos)
    {
    	return (mCanvasWidth*(pos))/2000;
    }
	/**
	 * Inverts y so that world up is screen up. With H 800 and offsetY 0, world 1500 maps to 400;
	 * offsetY maps to H (the bottom edge) and offsetY + 3000 to 0.
	 */
	float calcPosY(float pos)
    {
    	return mCanvasHeight - ((pos-offsetY)*(mCanvasHeight))/3000;
    }
	float calcCloudPosX(float pos)
    {
    	return (mCanvasWidth*(pos))/2000;
    }
	/**
	 * Dividing offsetY by 3 scrolls the clouds at a third of the block speed: a 3000 rise of the
	 * camera moves clouds by a third of the screen.
	 */
	float calcCloudPosY(float pos)
    {
    	return mCanvasHeight - ((pos-(offsetY/3))*(mCanvasHeight))/3000;
    }
	/**
	 * gamestate 4 stops the physics, which update runs only in state 1, and shows the game-over
	 * screen.
	 */
	void gameOver() {
		playSound(2);
		gamestate = 4;
	}
	/**
	 * Stacks the five clouds 500–999 units apart starting from height 0, each with a random image,
	 * an x in 0–1999 and a speed factor in 1–2.
	 */
	void initializeClouds() {
		lastCloudPosY = 0;
		for (int i=0;i<5;i++)
		{
			spriteClouds[i].typ = generator.nextInt(3);
			spriteClouds[i].vel_x = generator.nextFloat()+1f;
			spriteClouds[i].posInWorld_x = generator.nextInt(2000);
			spriteClouds[i].posInWorld_y = lastCloudPosY+generator.nextInt(500)+500;
			lastCloudPosY = spriteClouds[i].posInWorld_y;
		}
	}
	void initGameField() {
		Log.w("InitGamefield", "1");
		offsetY = 0;
		playerDying = false;
		playerRocket = false;
		playerInvincible = false;
		timerVehicle = 0;
		lastCloudPosY = 0;
		lastBlockPosY = 0;
		lastBlockPosY2 = 0;
		// The player starts at (1000, 500), above the ground block at height 20.
		player.posInWorld_x = 1000;
		player.posInWorld_y = 500;
		player.position_x = calcPosX(player.posInWorld_x);
		player.position_y = calcPosY(player.posInWorld_y);
		// create first block
		blocks[0].typ = 0;
		blocks[0].posInWorld_x = 1000;
		blocks[0].posInWorld_y = 20;
		blocks[0].visible = true;
		blocks[0].position_x = calcPosX(blocks[0].posInWorld_x);
		blocks[0].position_y = calcPosY(blocks[0].posInWorld_y);
		// The first coin comes after 11 solid blocks. The first enemy comes after 1001, unless a
		// shield reloads the enemy counter to 10 first.
		CounterNextEnemy=1000;
		CounterNextCoin=10;
		CounterNextRocket=generator.nextInt(100)+100;
		CounterNextSpring=generator.nextInt(50)+20;
		CounterNextShield=generator.nextInt(100)+20;
		CounterNextBomb=generator.nextInt(20)+20;
		for (int i=1; i<20; i++)
		{
			blocks[i].position_y = -100;
		}
		// create other blocks
		for (int i=1; i<20; i++)
		{
			newBlock();
		}
		initializeClouds();
		player.vel_y=0;
		// A jump sets vel_y to 3000. At −4500 per second squared, the player peaks 3000² / 9000 =
		// 1000 units higher after 0.67 s, which is more than the largest block gap of 700.
		player_acc = -4500;
		// Coins on blocks 9 and 19, placed 200 units above each block by addObject.
		addObject(blocks[9], 2, 0);
		addObject(blocks[19], 2, 0);
	}
	/**
	 * Uses the first of ten idle object slots; with none free, nothing is placed. Copying the
	 * block's vel_x makes an object on a moving block follow it, since both bounce at the same 400
	 * and 1600 limits. Coins and bombs sit 200 units higher.
	 */
	void addObject(sprite block, int typ, float vel_x) {
		for (int i=0; i<10; i++)
		{
			if (spriteObjects[i].visible==false)
			{
				spriteObjects[i].typ = typ;
				spriteObjects[i].vel_x = vel_x;
				spriteObjects[i].visible = true;
				spriteObjects[i].posInWorld_x = block.posInWorld_x;
				spriteObjects[i].posInWorld_y = block.posInWorld_y;
				if ((typ==2) || (typ==3))
					spriteObjects[i].posInWorld_y = block.posInWorld_y+200;
				break;
			}
		}
	}
	/**
	 * Edges that only touch count as overlap: a box ending at x 100 and one starting at 100 give
	 * true.
	 */
	private boolean collisionCheck(float leftA, float topA, float widthA, float heightA,float leftB, float topB, float widthB, float heightB) 
	{
	    float bottomA = topA+heightA;
	    float rightA = leftA+widthA;
	    float bottomB = topB+heightB;
	    float rightB = leftB+widthB;
	    if (bottomA < topB) 
	    {
	        return false;
	    }
	    if (topA > bottomB) 
	    {
	        return false;
	    }
	    if (rightA < leftB) 
	    {
	        return false;
	    }
	    if (leftA > rightB)
	    {
	        return false;
	    }
	    return true;
	}
	/**
	 * Fills the first slot that is idle or has scrolled below the screen, and places one block per
	 * call.
	 */
	void newBlock() {
		for (int j=0; j<20; j++)
		{
			if (blocks[j].visible == false || (blocks[j].position_y>mCanvasHeight+mBlockImage[blocks[j].typ].getHeight()))
			{
				// The roll of 0–19 is turned into a block typ below.
				int typ=generator.nextInt(20);
				// Block mix depends on height. Below 10000 there are no type 2 blocks. Above 30000
				// type 1 blocks no longer appear.
				if (offsetY<10000)
				{
					// Up to height 10000: 50 % typ 1, 25 % typ 3 and 25 % typ 4.
					if ((typ<10))
						typ=1;
					else
					if ((typ<15))
						typ=3;
					else
						typ=4;
				}
				else
				if (offsetY<30000)
				{
					// From 10000 to 30000: 15 % typ 2, 25 % typ 1, 30 % typ 3 and 30 % typ 4.
					if ((typ<3))
						typ=2;
					else
					if ((typ<8))
						typ=1;
					else
					if ((typ<14))
						typ=3;
					else
						typ=4;
				}
				else
				{
					// Above 30000: 20 % typ 2, 25 % typ 3 and 55 % typ 4.
					if ((typ<4))
						typ=2;
					else
					if ((typ<9))
						typ=3;
					else
						typ=4;
				}
				
				blocks[j].vel_x = 0;
				blocks[j].typ = typ;
				if (blocks[j].typ==4)
				{
					// Moving blocks speed up with height. At offsetY 20000, vel_x falls in 1–3,
					// and it never exceeds 5.
					blocks[j].vel_x = 1 + generator.nextFloat() * offsetY/10000;
					if (blocks[j].vel_x>5)
						blocks[j].vel_x=5;
				}
				blocks[j].vel_y = 0;
				blocks[j].visible = true;
				// The gap is 200–699 plus offsetY/500, capped at 700. At offsetY 5000 the range is
				// 210–709, which clamps to 210–700.
				float newDiffY = generator.nextInt(500)+200 + (offsetY/500);
				if (newDiffY>700)
					newDiffY=700;
				// Breakable blocks stack on lastBlockPosY2 and the others on lastBlockPosY. The
				// chain of solid platforms therefore keeps gaps of at most 700, whatever the
				// breakable blocks add.
				if ((blocks[j].typ==2) || (blocks[j].typ==5))
				{
					blocks[j].posInWorld_x = generator.nextInt(1500)+250;
					blocks[j].posInWorld_y = lastBlockPosY2+newDiffY;
				}
				else
				{
					blocks[j].posInWorld_x = generator.nextInt(1500)+250;
					blocks[j].posInWorld_y = lastBlockPosY+newDiffY;
				}
				blocks[j].position_x = calcPosX(blocks[j].posInWorld_x);
				blocks[j].position_y = calcPosY(blocks[j].posInWorld_y);
				// An overlap with a visible block hides the other block if that one is typ 2,
				// otherwise it hides the new block. A hidden new block leaves its slot free for
				// the next call and does not advance the counters.
				for (int i=0; i<20; i++)
				{
					if (blocks[i].visible==true) if (i!=j)
					{
						if (collisionCheck(blocks[j].position_x-(mBlockImage[blocks[j].typ].getWidth()*0.5f),  blocks[j].position_y-(mBlockImage[blocks[j].typ].getHeight()*0.5f), mBlockImage[blocks[j].typ].getWidth(), mBlockImage[blocks[j].typ].getHeight(),
								   blocks[i].position_x-(mBlockImage[blocks[i].typ].getWidth()*0.5f),  blocks[i].position_y-(mBlockImage[blocks[i].typ].getHeight()*0.5f), mBlockImage[blocks[i].typ].getWidth(), mBlockImage[blocks[i].typ].getHeight()) == true)
						{
							if ((blocks[i].typ==2) || (blocks[j].typ==5))
								blocks[i].visible = false;
							else
								blocks[j].visible = false;
						}
					}
				}
				// Only a visible solid block raises both stacking anchors and counts down the
				// object counters.
				if ((blocks[j].visible == true) && (blocks[j].typ != 2) && (blocks[j].typ != 5))
				{
					lastBlockPosY = blocks[j].posInWorld_y;
					lastBlockPosY2 = blocks[j].posInWorld_y;
					// place objects on this block when their counters run out
					CounterNextEnemy--;
					CounterNextCoin--;
					CounterNextRocket--;
					CounterNextSpring--;
					CounterNextShield--;
					CounterNextBomb--;
					// A shield is placed independently of the chain below and brings the next
					// enemy to within about ten blocks. Otherwise at most one of enemy, coin,
					// rocket, spring and bomb is placed per block, in that priority.
					if (CounterNextShield<0)
					{
						CounterNextShield=generator.nextInt(50)+20;
						CounterNextEnemy=10;
						addObject(blocks[j], 4, blocks[j].vel_x);
					}
					if (CounterNextEnemy<0)
					{
						CounterNextEnemy=1000;
						addObject(blocks[j], 1, blocks[j].vel_x);
					}
					else
					if (CounterNextCoin<0)
					{
						CounterNextCoin=10;
						addObject(blocks[j], 2, 0);
					}
					else
					if (CounterNextRocket<0)
					{
						CounterNextRocket=generator.nextInt(100)+100;
						addObject(blocks[j], 6, blocks[j].vel_x);
					}
					else
					if (CounterNextSpring<0)
					{
						CounterNextSpring=generator.nextInt(50)+20;
						addObject(blocks[j], 5, blocks[j].vel_x);
					}
					else
					if (CounterNextBomb<0)
					{
						CounterNextBomb=generator.nextInt(20)+20;
						addObject(blocks[j], 3, 0);
					}
				
				}
				// A breakable block raises only its own anchor, even if the overlap test hid it.
				if ((blocks[j].typ==2) ||(blocks[j].typ==5))
					lastBlockPosY2 = blocks[j].posInWorld_y;
				break;
			}
		}
	}
	/**
	 * No effect while dying, so a dying player only falls.
	 */
	void jump() {
		if (!playerDying)
		{
			playSound(3);
			player.vel_y = 3000;
		}
	}
	/**
	 * Uses the first of five idle particle slots; with none free, the particle is dropped. Type 11
	 * lives 2 s and the others 1 s.
	 */
	void newParticle(int typ, float posInWorldX, float posInWorldY) {
		for (int i=0; i<5; i++)
		{
			if (spriteParticles[i].visible)
			{}
			else
			{
				spriteParticles[i].visible = true; 
				spriteParticles[i].typ = typ;
				spriteParticles[i].posInWorld_x = posInWorldX;
				spriteParticles[i].posInWorld_y = posInWorldY;
				spriteParticles[i].timer = 1;
				if (typ==11)
					spriteParticles[i].timer =2;
				spriteParticles[i].position_x = calcPosX(spriteParticles[i].posInWorld_x);
				spriteParticles[i].position_y = calcPosY(spriteParticles[i].posInWorld_y);
				// Types below 10 are raised the same way update raises objects, so they sit where
				// the destroyed object was drawn.
				if (spriteParticles[i].typ<10)
					spriteParticles[i].position_y = spriteParticles[i].position_y-(mBlockImage[2].getHeight()*0.5f)-(mObjectsImage[spriteParticles[i].typ-1].getHeight()*0.5f);
				break;
				
			}
		}
	}
    /**
     * Particles and clouds move in every state, which keeps the clouds drifting behind the menus.
     * Player, blocks, objects and shots move only in state 1.
     */
    private void update() {
	    now = System.currentTimeMillis();
		// Clamp the frame delta to at most 50 ms.
		if ((now - mLastTime)>50)
			mLastTime =now-50;
	    // After a 200 ms stall, mLastTime is set 50 ms back, so delta is 0.05 and a long pause
	    // causes no jump.
	    float delta = (float) (now - mLastTime) / 1000;

	    for (int i=0;i<5;i++)
        	if (spriteParticles[i].visible)
        	{
        		// The timer counts down in seconds, and the particle disappears on the frame it
        		// reaches 0.
        		spriteParticles[i].timer-=delta;
        		spriteParticles[i].position_x = calcPosX(spriteParticles[i].posInWorld_x);
				spriteParticles[i].position_y = calcPosY(spriteParticles[i].posInWorld_y);
				if (spriteParticles[i].timer<=0)
				{
					spriteParticles[i].visible = false;
				}
				if (spriteParticles[i].typ<10)
					spriteParticles[i].position_y = spriteParticles[i].position_y-(mBlockImage[2].getHeight()*0.5f)-(mObjectsImage[spriteParticles[i].typ-1].getHeight()*0.5f);
        	}
	    // Clouds
		for (int i=0;i<5;i++)
    	{
			// new cloudposition:
			spriteClouds[i].posInWorld_x = spriteClouds[i].posInWorld_x + spriteClouds[i].vel_x*50*delta;
            // Together the two additions move a cloud by vel_x × 100 world units per second.
            spriteClouds[i].posInWorld_x = spriteClouds[i].posInWorld_x + spriteClouds[i].vel_x*50*delta;
            // convert the cloud worldposition to screen coords:
            spriteClouds[i].position_x = calcCloudPosX(spriteClouds[i].posInWorld_x);
            spriteClouds[i].position_y = calcCloudPosY(spriteClouds[i].posInWorld_y);
            // cloud left the screen on the right
            if (spriteClouds[i].position_x > mCanvasWidth+mCloudsImage[spriteClouds[i].typ].getWidth()*0.5f)
            {
            	// Negating x puts a cloud that left on the right far past the left edge: 2100
            	// becomes −2100, from which it drifts back in.
            	spriteClouds[i].posInWorld_x = -spriteClouds[i].posInWorld_x;
            }
            if (spriteClouds[i].position_y > mCanvasHeight+mCloudsImage[spriteClouds[i].typ].getHeight())
            {
            	spriteClouds[i].typ = generator.nextInt(3);
            	spriteClouds[i].posInWorld_x = generator.nextInt(2000);
            	// A cloud below the screen is reused 400–1899 units above the highest cloud.
            	spriteClouds[i].posInWorld_y = lastCloudPosY+generator.nextInt(1500)+400;
                spriteClouds[i].position_x = calcCloudPosX(spriteClouds[i].posInWorld_x);
                spriteClouds[i].position_y = calcCloudPosY(spriteClouds[i].posInWorld_y);
                lastCloudPosY = spriteClouds[i].posInWorld_y;
            }
    	}
	    // game physics only if gamestate = 1 and menustate = 0
		if ((gamestate==1) && (menustate==0))
		{
			if (playerDying)
			{
				// The dying spin turns 180° per second from the last tilt.
				playerRotation+=delta*180;
			}
			// With the rocket, the acceleration is reversed and scaled by 0.3, giving +1350 per
			// second squared. Over the 5 s rocket time this adds 6750 to vel_y.
			if (!playerRocket)
				player.vel_y+=player_acc*delta;
			else
				player.vel_y-=player_acc*delta*0.3f;
			float playerOldPosX = player.position_x;
			float playerOldPosY = player.position_y;
			// calc player movment
            player.posInWorld_x = player.posInWorld_x + player.vel_x * delta * 80;
            player.posInWorld_y = (float) (player.posInWorld_y + (double) player.vel_y * delta);
            // The world wraps sideways: x −10 becomes 1990.
            if (player.posInWorld_x<0)
            	player.posInWorld_x = player.posInWorld_x+2000;
            else
            if (player.posInWorld_x>2000)
            	player.posInWorld_x = player.posInWorld_x-2000;
            
			player.position_x = calcPosX(player.posInWorld_x);
			player.position_y = calcPosY(player.posInWorld_y);
			if (timerVehicle>0)
			{
				playerVehicle.posInWorld_x = player.posInWorld_x;
	            playerVehicle.posInWorld_y = player.posInWorld_y;
	            playerVehicle.position_x = calcPosX(playerVehicle.posInWorld_x);
				playerVehicle.position_y = calcPosY(playerVehicle.posInWorld_y);
				timerVehicle-=delta;
				if (timerVehicle<0)
				{
					playerInvincible=false;
					playerRocket=false;
				}
				if (timerVehicle<2)
				{
				}
			}
			
            // ---- Is Player below the visible gamefield?
            if ( (player.position_y > mCanvasHeight))
            {
            	// Falling below the bottom edge ends the game, and the physics stop from the next
            	// frame on.
            	gameOver();
            }
            // ---- if player speedy<0, then check collision on ground
            if (player.vel_y<0)
            {
	            // Only a falling player can land. It must overlap a block now but not at its
	            // previous screen position, so each contact gives one bounce and a player rising
	            // through a block is not caught.
	            for (int i=0;i<20;i++)
				{
					if (blocks[i].visible == true)
					{
						// landing: colliding now, but not at the previous position
						if ((collisionCheck(player.position_x-mPlayerImage.getWidth()/2, player.position_y-mPlayerImage.getHeight()/2, mPlayerImage.getWidth(), mPlayerImage.getHeight(),
							   blocks[i].position_x-(mBlockImage[blocks[i].typ].getWidth()*0.5f), blocks[i].position_y-(mBlockImage[blocks[i].typ].getHeight()*0.5f), mBlockImage[blocks[i].typ].getWidth(), mBlockImage[blocks[i].typ].getHeight())==true)
						  && ((collisionCheck(playerOldPosX-mPlayerImage.getWidth()/2, playerOldPosY-mPlayerImage.getHeight()/2, mPlayerImage.getWidth(), mPlayerImage.getHeight(),
				   				   blocks[i].position_x-(mBlockImage[blocks[i].typ].getWidth()*0.5f), blocks[i].position_y-(mBlockImage[blocks[i].typ].getHeight()*0.5f), mBlockImage[blocks[i].typ].getWidth(), mBlockImage[blocks[i].typ].getHeight())==false)))
						{
							// A typ 2 block disappears on landing and leaves a fading typ 10
							// particle; the player still bounces through the jump call below.
							if (blocks[i].typ==2) // breaks on landing
							{
								blocks[i].visible=false;
								newParticle(10, blocks[i].posInWorld_x, blocks[i].posInWorld_y);
							}
							else
							if (blocks[i].typ==5) // deadly block
							{
								// A typ 5 block kills the player with a half-height hop. jump runs
								// before the flag takes effect? No: playerDying is set first, so
								// jump does nothing and vel_y is halved from its current falling
								// value.
								playerDying=true;
								playSound(5);
								jump();
								player.vel_y=(float) (player.vel_y*0.5);
								newParticle(5, player.posInWorld_x, player.posInWorld_y);
							}
							else
							{
								jump();
							}
							if (blocks[i].typ==3) // falling block
							{
								// A small negative vel_y marks the block as falling. update then
								// accelerates it with player_acc until it drops off the screen.
								blocks[i].vel_y = -0.01f;
							}
						}
					}
					
				}
            }
            // -- check object collision
            for (int i=0; i<10; i++)
            {
            	if (spriteObjects[i].visible)
            	{
            		// Enemies and bombs within two screen heights get a caution marker when below
            		// 90 % of the height; the marker is cleared otherwise.
            		if (((spriteObjects[i].typ==1) || (spriteObjects[i].typ==3)) && (spriteObjects[i].position_y<(mCanvasHeight*2)))
            		{
            			if (spriteObjects[i].position_y>(mCanvasHeight*0.9f))
            			{
            				spriteCaution[i].visible = true;
        					spriteCaution[i].position_x = spriteObjects[i].position_x;
        					spriteCaution[i].position_y = mCanvasHeight*0.9f;
            			}
        				else
            			{
            				spriteCaution[i].visible=false;	            				
            			}
            		}
            		// Objects copied from moving blocks move at vel_x × 200 units per second and
            		// bounce at 400 and 1600, as the blocks do.
            		if (spriteObjects[i].vel_x!=0)
            		{
            			spriteObjects[i].posInWorld_x = spriteObjects[i].posInWorld_x + spriteObjects[i].vel_x*200*delta;
            			spriteObjects[i].posInWorld_y = spriteObjects[i].posInWorld_y;
            	        if ((spriteObjects[i].vel_x>0) && (spriteObjects[i].posInWorld_x>1600))
            	        {
            	        	spriteObjects[i].vel_x=-spriteObjects[i].vel_x;
            	        }
            	        if ((spriteObjects[i].vel_x<0) && (spriteObjects[i].posInWorld_x<400))
            	        {
            	        	spriteObjects[i].vel_x=-spriteObjects[i].vel_x;
            	        }
            		}
        			// The player's box is tested against the object's box, both centred on their
        			// screen positions.
        			if (collisionCheck(spriteObjects[i].position_x-(mObjectsImage[spriteObjects[i].typ-1].getWidth()*0.5f), spriteObjects[i].position_y-(mObjectsImage[spriteObjects[i].typ-1].getHeight()*0.5f), mObjectsImage[spriteObjects[i].typ-1].getWidth(), mObjectsImage[spriteObjects[i].typ-1].getHeight(),
	   				   player.position_x-mPlayerImage.getWidth()/2, player.position_y-mPlayerImage.getHeight()/2, mPlayerImage.getWidth(), mPlayerImage.getHeight())==true)
        			{
        				// Enemies and bombs kill only a player who is not already dying and has no
        				// shield or rocket.
        				if (((spriteObjects[i].typ==1) || (spriteObjects[i].typ==3)) && (!playerDying) && (!playerInvincible))
        				{
        					playerDying=true;
	        				playSound(5);
	        				newParticle(11, player.posInWorld_x, player.posInWorld_y);
        				}
	        			else
        				if (spriteObjects[i].typ==2) // coins 
	        			{
	        				spriteObjects[i].visible = false;
	        				newParticle(2, spriteObjects[i].posInWorld_x, spriteObjects[i].posInWorld_y);
	        				// Each coin is worth 100 points on top of the height score.
	        				points+=100;
	        				playSound(4);
	        			}
	        			else
            			if ((spriteObjects[i].typ==4) && (timerVehicle<=0)) // shield 
	        			{
	            			// A shield is taken only when no shield or rocket is active, and lasts
	            			// 10 s.
	            			playerInvincible=true;
	        				spriteObjects[i].visible = false;
	            			playerVehicle.typ=1;
	        				playSound(4);
	        				timerVehicle = 10;
	        			}
        				else
            			if ((player.vel_y<0) && (spriteObjects[i].typ==5)) // spring
	        			{
	        				playSound(4);
	        				jump();
	        				player.vel_y=2*player.vel_y;
	        			}
        				else
            			if ((spriteObjects[i].typ==6) && (!playerRocket)) // rocket
	        			{
        					// A rocket lasts 5 s and starts from a standstill, then accelerates
        					// upward as update's rocket branch computes.
        					playerRocket=true;
	        				playerInvincible=true;
	        				player.vel_y=0;
	        				timerVehicle=5;
	            			spriteObjects[i].visible = false;
	        				playSound(4);
	            			playerVehicle.typ=2;
	        			}
        			}
        		}
        	}
            
			int oldOffsetY = (int) offsetY;
			// While rising, the camera keeps the player at most 1500 units, half the visible 3000,
			// above the bottom edge.
			if ((player.vel_y>0) && ((player.posInWorld_y-offsetY)>1500))
			{
				offsetY = player.posInWorld_y-1500;
			}
			// Score grows by one point per 10 world units of new height, counted on the whole
			// height so that no fraction is lost between frames.
			if (oldOffsetY!=offsetY)
				points+=(long) (offsetY/10f)-oldOffsetY/10;
			
            for (int i=0; i<20; i++)
            {
            	// moving blocks
            	if (blocks[i].typ==4)
                {
	            	// Moving blocks travel at vel_x × 200 units per second and reverse at 400 and
	            	// 1600.
	            	blocks[i].posInWorld_x = blocks[i].posInWorld_x + blocks[i].vel_x*200*delta;
	            	blocks[i].posInWorld_y = blocks[i].posInWorld_y;
	                if ((blocks[i].vel_x>0) && (blocks[i].posInWorld_x>1600))
	                {
	                	blocks[i].vel_x=-blocks[i].vel_x;
	                }
	                if ((blocks[i].vel_x<0) && (blocks[i].posInWorld_x<400))
	                {
	                	blocks[i].vel_x=-blocks[i].vel_x;
	                }
                }
	            // falling block?
            	if ((blocks[i].typ==3) && (blocks[i].vel_y<0))
                {
                	// A falling block speeds up under the same −4500 as the player.
                	blocks[i].vel_y+=player_acc*delta;
	            	blocks[i].posInWorld_x = blocks[i].posInWorld_x;
	            	blocks[i].posInWorld_y = blocks[i].posInWorld_y + blocks[i].vel_y*delta;
                }
            	blocks[i].position_x = calcPosX(blocks[i].posInWorld_x);
				blocks[i].position_y = calcPosY(blocks[i].posInWorld_y);
				// block left the screen at the bottom: spawn a new one
				if (blocks[i].position_y>mCanvasHeight+mBlockImage[blocks[i].typ].getHeight())
				{
					blocks[i].visible = false;
					// newBlock refills the first free slot, often this one, placing a new block
					// above the highest one.
					newBlock();
				}
            }
            for (int i=0;i<10;i++)
            if (spriteObjects[i].visible)
            {
            	spriteObjects[i].position_x = calcPosX(spriteObjects[i].posInWorld_x);
				spriteObjects[i].position_y = calcPosY(spriteObjects[i].posInWorld_y);
            	// Objects are raised by half a typ 2 block height plus half their own height, so
            	// they sit on top of the block they were placed on.
            	spriteObjects[i].position_y = spriteObjects[i].position_y-(mBlockImage[2].getHeight()*0.5f)-(mObjectsImage[spriteObjects[i].typ-1].getHeight()*0.5f);
            }      
            
            for (int i=0; i<5; i++)
            	if (spriteShots[i].visible==true)
            	{
            		// With velocity components of magnitude 1.5, the factor 2000 gives 3000 world
            		// units per second.
            		spriteShots[i].posInWorld_x = spriteShots[i].posInWorld_x + spriteShots[i].vel_x*2000*delta;
            		spriteShots[i].posInWorld_y = spriteShots[i].posInWorld_y + spriteShots[i].vel_y*2000*delta;
                    spriteShots[i].position_x = calcPosX(spriteShots[i].posInWorld_x);
    				spriteShots[i].position_y = calcPosY(spriteShots[i].posInWorld_y);

    				for (int j=0; j<10; j++)
    		        {
                    	if (spriteObjects[j].visible==true)
                    	{
				            float w,h;
                    		w = mObjectsImage[spriteObjects[j].typ-1].getWidth();
			            	h = mObjectsImage[spriteObjects[j].typ-1].getHeight();
		    		    	 // A shot hits when its centre point lies inside an object's box,
		    		    	 // whatever the object's type. The object, its caution marker and the
		    		    	 // shot all disappear.
		    		    	 if (((spriteObjects[j].position_x-(0.5f*w))<spriteShots[i].position_x)
		    		    		&&	((spriteObjects[j].position_x+(0.5f*w))>spriteShots[i].position_x)
		    		    		&&	((spriteObjects[j].position_y-(0.5f*h))<spriteShots[i].position_y)
		    		    		&&	((spriteObjects[j].position_y+(0.5f*h))>spriteShots[i].position_y))
		    		    	 {
		    		    		 spriteCaution[j].visible = false;
		    		    		spriteObjects[j].visible=false;
		    		    		spriteShots[i].visible=false;
		    		    		newParticle(spriteObjects[j].typ, spriteObjects[j].posInWorld_x, spriteObjects[j].posInWorld_y);
		    		    	}
	                    	}
    		    }
    				// A shot leaving the screen frees its slot for newShot.
    				if ((spriteShots[i].position_x<0) ||
    					(spriteShots[i].position_x>mCanvasWidth) ||
    					(spriteShots[i].position_y<0) ||
    					(spriteShots[i].position_y>mCanvasHeight))
    	        		spriteShots[i].visible = false;
            	}
        }
        // Saving now as mLastTime makes the next delta the time between the two updates.
        mLastTime = now;
    }
   
}
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// setSurfaceSize reloads and rescales every bitmap and rebuilds the paints and fonts for
		// the new size.
		thread.setSurfaceSize(width, height);
	}
	public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        thread.setRunning(true);
        // Thread.start may only run once per thread object, so a surface created again on the same
        // view runs the loop, with the game's state, on a new thread.
        if (thread.getState() == Thread.State.NEW) thread.start(); else new Thread(thread).start();
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
        // stop the run loop
        thread.setRunning(false);
        // Clearing mRun ends the loop after the frame in progress.
        thread.pause();
	}

    /** The thread that actually draws the animation */
    private birdsjumpThread thread;
    
    public birdsjumpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        // Used only by the Handler below to pick which ad banner to show.
        generator = new Random();

        // create thread only; it's started in surfaceCreated()
        thread = new birdsjumpThread(holder, context, new Handler() {
        	@Override
        	public void handleMessage(Message m) {
        		// The Handler is created here on the UI thread, so this code runs there. It reads
        		// mAd and smaato_bannerview, so setTextView and setSmaatoView must run before the
        		// first message is handled; the thread's constructor already queues one.
        		int vis = m.getData().getInt("viz");
        		boolean adMobImpression = mAd.isReady();
        		Log.w("adMobImpression:",""+adMobImpression);
        		// VISIBLE shows one banner, chosen with 10 in 20 odds, and hides the other. Any
        		// other value hides both.
        		if (vis==View.VISIBLE)
        		{
        			// show one of the two ad banners at random
        			if (generator.nextInt(20) < 10)
        			{
        				mAd.setVisibility(View.VISIBLE);
        				mAd.setClickable(true);
        				smaato_bannerview.setVisibility(View.GONE);
        			}
        			else
        			{
        				mAd.setVisibility(View.GONE);
        				smaato_bannerview.setVisibility(View.VISIBLE);
        				mAd.setClickable(false);
        			}
	        	}
	        	else
	        	{
	        		mAd.setVisibility(View.GONE);
	        		smaato_bannerview.setVisibility(View.GONE);
	        		mAd.setClickable(false);
	        	}
        	}
        });
        
        // Focus lets the view receive key events and pass them to doKeyDown.
        setFocusable(true); // make sure we get key events
    }
    public int addProvider;
    private Random generator;
	private AdView mAd;
	BannerView smaato_bannerview;

    /**
     * Fetches the animation thread corresponding to this birdsjumpView.
     * 
     * @return the animation thread
     */
    public birdsjumpThread getThread() {
        return thread;
    }

    /**
     * Standard window-focus override. Notice focus lost so we can pause on
     * focus lost. e.g. user switches to take a call.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) {        	
            // pause only enters and leaves the holder lock.
            thread.pause();
        }
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// doKeyDown returns true for every key.
		return thread.doKeyDown(keyCode, msg);
    }
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		// doTouchEvent consumes every touch event.
		return thread.doTouchEvent(event);
    }

	/**
	 * Not an override: the view implements no sensor listener, so its owner must pass
	 * accelerometer and magnetic events here.
	 */
	public void onSensorChanged(SensorEvent event) {
		thread.onSensorChanged(event);
	}

    /**
     * Forwards key releases to the game thread.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return thread.doKeyUp(keyCode, msg);
    }

    /**
     * Forwards trackball events to the game thread.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return thread.doTrackballEvent(event);
    }

	public void setTextView(TextView mStatusText2, AdView mAd) {
		// The TextView is ignored; only the AdView that the Handler switches is stored.
		this.mAd=mAd;
	}
	public void setAdBool(boolean b)
	{
	}
	public void setSmaatoView(TextView mStatusText2,
			BannerView smaato_bannerview) {
		// Stores the second banner that the Handler switches; the TextView is ignored.
		this.smaato_bannerview=smaato_bannerview; 

	}
}
