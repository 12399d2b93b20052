/*
 * Runs a six-column brick-breaking ball game on libGDX. create builds fonts, atlases and HUD
 * items, then lays out either a fresh board or one restored from saved JSON; render draws each
 * frame and, during a turn, moves every ball in GdxHelper.movingList and tests it against every
 * item in screenData. A drag sets a launch angle and the release sends the first ball out. Once
 * movingList is empty, resetTurn removes spent items, moves the board down, may award the
 * all-clear bonus and adds a new row, and adding a row also saves the game. GdxTimer tasks drive
 * the hand hint, the drop button, the ball return and delayed blast damage, and they change the
 * same fields the render pass reads. Game over is found in moveBoardDown and sent to
 * AndroidLauncher.mHandler, which can lead back to payAndContinue or restartGame.
 */
package com.welritia.ballz;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.MyNumFormatter;
import com.welritia.game_utils.PlaySound;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.Ball;
import com.welritia.gdx_utils.BottomItem;
import com.welritia.gdx_utils.Enemy;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.GdxTimer;
import com.welritia.gdx_utils.SpriteAccessor;
import com.welritia.gdx_utils.SquareInfo;
import com.welritia.gdx_utils.logger;
import com.welritia.power.AddBall;
import com.welritia.power.Bomb;
import com.welritia.power.General;
import com.welritia.power.Life;
import com.welritia.power.Star;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GdxGameClass extends ApplicationAdapter implements InputProcessor {

    /**
     * All balls the player owns, shared statically. Index 0 is the launch ball: aim, dots and
     * touch code read balls.get(0), so those paths need at least one ball. releaseResources sets
     * the list to null.
     */
    public static ArrayList<Ball> balls;


    /**
     * One Stage holds the HUD items, every board actor, moving balls and bonus labels; render acts
     * on it and draws it each frame.
     */
    public static Stage stage = null;


    private BitmapFont smallFont;
    private BitmapFont mediumFont;
    private BottomItem pauseItem;
    private BottomItem ballCounterItem;
    private BottomItem bestScoreItem;
    private BottomItem starCounterItem;
    private Random random;
    /**
     * Created on first use in moveBoardDown and reused for each turn's ball return.
     * releaseResources cancels and nulls it, and the scheduled task returns early once the field
     * is null.
     */
    private Timer ballReturnTimer;
    private GlyphLayout textLayout;
    /**
     * Touch-down point, with y flipped by the device height. touchDragged measures the dots length
     * as the larger axis distance from this point.
     */
    private float touchDownX, touchDownY;
    /**
     * Radians from atan in touchDragged, kept at least 0.24 away from horizontal on either side.
     * touchUp turns its cosine and sine into speed components and stores it on every ball as the
     * current angle.
     */
    private double launchAngle;
    /**
     * At most one ring-removal task is pending, because blastBomb cancels this timer before
     * scheduling the next one.
     */
    private Timer blastRingTimer;
    /**
     * Running x position used while createSquareRow lays out its six slots.
     */
    private float squareStartX;
    private int lastZIndex;

    // Private members
    private final String TAG = "GdxGameClass";
    /**
     * True while the drag is long enough to aim. render draws the dots and the direction arrow
     * only then, and touchUp launches only when it is still true on release.
     */
    private boolean showAim;
    private boolean aimDragging;
    /**
     * Launch ball centre in flipped, y-up coordinates, taken at touch-down. touchDragged measures
     * the aim angle from it.
     */
    private final Vector2 ballCenter = new Vector2();
    /**
     * Raw screen coordinates of the touch-down, kept only to test the 25-unit drag threshold.
     */
    private final Vector2 touchStart = new Vector2();
    /**
     * Set at every launch together with the speed: 0.46 by default, and 0.37, 0.28 or 0.15 once
     * screenData holds at least 15, 20 or 25 items.
     */
    public static float incRatio = 0.46f;
    /**
     * Read from preferences when the object is built and again in create, payAndContinue and
     * restartGame. A collected star adds one and writes the total back at once.
     */
    private long starCount = PrefData.getStar();
    private final float referenceWidth = 1200; // Reference width
    /**
     * True between turns. touchDragged aims and touchUp launches only while it is true; the launch
     * clears it, and resetTurn, payAndContinue and restartGame set it again.
     */
    private boolean isFirstClick = true;
    /**
     * Changed only through setGamePause. It stops the collision step and the drop-button
     * countdown, while the stage keeps acting and drawing.
     */
    private boolean gamePaused = false;
    /**
     * True from launch until resetTurn, payAndContinue or returnMovingBalls. It gates the
     * collision step and makes touchDown ignore new touches.
     */
    private boolean ballInMotion;
    /**
     * Passed to Ball.move and used to widen the collision margins in render. Every launch and
     * reset sets it to false.
     */
    private boolean ballFastMode;
    /**
     * Given in 1280-based units and scaled in create. On a 1080-wide device, boardSize is 1920, so
     * 45 becomes 45*1920/1280 = 67 px.
     */
    private int ballDiameter = 45;
    /**
     * screenHeight is a logical height at a 720:1280 aspect (1080 wide gives 1920).
     * rawScreenHeight is the device height, used for the background and to flip touch y.
     */
    private int screenWidth, screenHeight, rawScreenHeight;
    /**
     * boardSize is the larger of width and logical height, and every scaleToBoard call divides by
     * 1280 against it. squareWidth and squareHeight are scratch values written by setSquareSize,
     * so each user calls setSquareSize just before reading them.
     */
    private int boardSize, squareWidth, squareHeight;

    // Grid constants
    final int gridColumns = 10, gridRows = 7;

    // game data
    private final ArrayList<Object> screenData = new ArrayList<Object>();
    /**
     * Items to take off the board at the next resetTurn or moveBoardDown. The same item can be
     * added more than once; removing an object screenData no longer holds changes nothing.
     */
    private final ArrayList<Object> removedData = new ArrayList<Object>();
    /**
     * Row counter. Each new row's counted blocks take its value as their number, the all-clear
     * bonus adds 5, and it is saved as lastStepCount.
     */
    private int stepCount = 0; // count no of moves through the blocks
    /**
     * Balls earned during the current turn. addNewRow turns them into real balls and sets this
     * back to zero. Until then the HUD shows balls.size() plus this.
     */
    private int pendingExtraBalls = 0;
    /**
     * Per-item scratch in render: true when the item is live and passes the quick distance test.
     */
    private boolean collisionFound = false;
    /**
     * Ball return and aiming state: the 400 ms return task in moveBoardDown sets it true unless
     * the game is over. Both the drag and the release require it.
     */
    private boolean readyToLaunch = false;
    private Sprite dotsSprite, handSprite, ringSprite, speedUpSprite, downButtonSprite;
    /**
     * downButtonVisible controls drawing of the drop button, and dropButtonEnabled makes its
     * rectangle answer taps in touchUp. speedUpEnabled does the same for the speed-up sprite.
     */
    private boolean speedUpVisible = false, downButtonVisible = false, speedUpEnabled = false, dropButtonEnabled, turnReset = true, gameOver = false;
    /**
     * Set by payAndContinue(true) and saved as starLife. Once it is true, the next game over
     * clears the save and ends the game instead of offering a resume.
     */
    private boolean starLifeUsed = false;
    /**
     * Next id for balls split by the double power. addBall resets it to the list size and
     * restartGame resets it to 1.
     */
    private int ballIdCounter = 1;

    // Bonus related
    private final String clearBoardBonusText = "Clear Board Bonus";
    /**
     * Middle label of the all-clear bonus; the two other labels are placed above and below it.
     */
    private final String youGotText = "You Got";
    private final String extraBallText = "5 Ball Extra";
    /**
     * The four HUD label fonts and ballCountFont all alias smallFont in create, so disposing
     * smallFont covers them.
     */
    private BitmapFont ballsLabelFont, bestScoresLabelFont, starsLabelFont, pauseLabelFont, ballCountFont,
            clearBonusFont, youGotFont, extraBallFont;
    /**
     * Baseline positions computed once in create for the HUD labels and the three bonus labels.
     */
    private Vector2 ballsLabelPos, bestScoresLabelPos, starsLabelPos, pauseLabelPos, clearBonusPos, youGotPos, extraBallPos;
    private ShapeRenderer shapeRenderer;
    /**
     * Advanced at the end of each render by the frame delta. Tween callbacks such as the hand-hint
     * replay and the drop-button hide run during that update.
     */
    private TweenManager tweenManager;
    /**
     * One Image reused for every ring-bomb blast. It is removed from the stage before it is placed
     * again.
     */
    private Image blastRing;
    /**
     * Pooled effect obtained in showAllClearBonus and drawn while blastEffectRunning is true. When
     * complete, it goes back to bricksBlastPool.
     */
    private ParticleEffect clearBlastEffect;
    private Label clearBonusLabel, youGotLabel, extraBallLabel;
    /**
     * handAnimTimer carries the hint delay and the 80 ms timeline start; dropButtonTimer carries
     * the one-second countdown. Each is replaced, never reused, after a cancel.
     */
    private Timer handAnimTimer, dropButtonTimer;

    private SpriteBatch batch;
    private Sprite background;
    private Sprite directionSprite;
    /**
     * Absolute x and y speed set at launch and given to every ball. Direction signs travel
     * separately in the leftToRight and topToBottom flags.
     */
    private final Vector2 ballVelocity = new Vector2();
    /**
     * Lets drawBallCount show the waiting-ball number. drawBallCount clears it when the counter
     * reaches zero, and create, resetTurn and restartGame set it again.
     */
    private boolean showBallCount = true;
    private String ballCountText = "0";
    private boolean touchActive = false;
    private boolean blastEffectRunning = false;
    /**
     * Reused rectangles for the row and column blast bands, so each blast allocates nothing.
     */
    private final Rectangle rowBlastBound = new Rectangle(), columnBlastBound = new Rectangle();
    /**
     * Scratch values for the current ball and item inside the render collision loop.
     */
    private Circle ballBoundingCircle;
    private Rectangle enemyBound;
    private ParticleEffect blastEffect, bombBlastEffect;
    /**
     * Holds up to 5 free bomb-blast effects. activeEffects lists the ones now playing; render
     * draws them and returns each finished one to this pool.
     */
    private ParticleEffectPool bombBlastPool;
    private ArrayList<ParticleEffect> activeEffects;

    // Square-related constants
    final int blockSize = 40;
    /**
     * Shared list returned by createSquareRow and cleared at each call, so a caller must finish
     * with one row's slots before asking for the next.
     */
    private final ArrayList<SquareInfo> squareInfos = new ArrayList<SquareInfo>();
    /**
     * Drawn from on every third row after a shuffle. A 0 draw adds no bonus, a 1 in 10 chance, and
     * 3 appears twice, so it comes up 2 times in 10.
     */
    private final ArrayList<Integer> bonusRareIds = new ArrayList<>(
            Arrays.asList(0, 3,
                    4, 5, 6, 7,
                    3, 12, 15, 16));

    /**
     * Drawn from on rows divisible by 4 but not by 3. Nine entries, so 0 (no bonus) comes up 1
     * time in 9.
     */
    private final ArrayList<Integer> bonusIds = new ArrayList<>(
            Arrays.asList(0, 9,
                    8, 3, //3 is star
                    10, 11, 13,
                    16, 17));

    /**
     * Ids for the row being built, in order: the extra-ball pickup, then any bonus, then counted
     * blocks. Cleared at the start of each addNewRow.
     */
    private final ArrayList<Integer> newSquareIds = new ArrayList<>();
    /**
     * Actors built for the row, collected first so they all join the stage and screenData
     * together.
     */
    private final ArrayList<Object> newActors = new ArrayList<>();

    /**
     * Bounds for the number of counted blocks in a new row. They start at 2..3, and addNewRow
     * widens them after steps 150 and 300.
     */
    private int minNewSquares = 2, maxNewSquares = 3;
    /**
     * showHand gates drawing of the hint sprites. handAnimActive lets the finished hint timeline
     * replay itself; stopHandAnimation clears both.
     */
    private boolean showHand = false, handAnimActive = true;
    private int speedUpDelay = 7;
    /**
     * scheduleDropButton resets this to 2, and it counts down once per second while the game is
     * not paused.
     */
    private int dropButtonCountdown = 7;

    /**
     * Builds everything once at start. Static GdxHelper state comes first because Ball and actor
     * code read it, then the scaled layout values, fonts and sprites. After that the board is
     * either created new or loaded, and the HUD and bonus labels are placed. Several later steps
     * call balls.get(0), so the board setup must leave at least one ball.
     */
    @Override
    public void create() {

        // The accessor must be registered before any Tween.to on a Sprite; the hint, ring and
        // drop-button tweens all use it.
        tweenManager = new TweenManager();
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        batch = new SpriteBatch();

        GdxHelper.playSound = new PlaySound();
        random = new Random();
        // A fresh moving list for this run. releaseResources sets it back to null.
        GdxHelper.movingList = new ArrayList<>();
        GdxHelper.atlas = new TextureAtlas(Gdx.files.internal("data/play_images1.pack"));
        GdxHelper.powerAtlas = new TextureAtlas(Gdx.files.internal("data/power.pack"));
        // The four ball looks shared by all balls: regular, live, fire and the one used for clones
        // from the double power.
        GdxHelper.regularBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball"));
        GdxHelper.liveBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball_live"));
        GdxHelper.fireBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball_fire"));
        GdxHelper.doubleBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball_double"));
        blastRing = new Image(GdxHelper.powerAtlas.findRegion("colored-ring"));

        // Sprites
        background = new Sprite(new Texture(Gdx.files.internal("data/play_bg.png")));
        // Sprites for the aim arrow, the speed-up button and the drop button. Sizes are set later
        // with setSquareSize.
        directionSprite = GdxHelper.atlas.createSprite("direction");
        speedUpSprite = GdxHelper.atlas.createSprite("btn_speedup");
        downButtonSprite = GdxHelper.powerAtlas.createSprite("btn_down");

        // Let's use raw device coords
        screenWidth = Gdx.graphics.getWidth();
        // Always updated screenheight values for better calculations
        rawScreenHeight = screenHeight = Gdx.graphics.getHeight();
        // Logical height from the width at 720:1280, while rawScreenHeight keeps the device
        // height. For 1080 wide, 1280*1080/720 = 1920.
        screenHeight = 1280 * screenWidth / 720;
        logger.e(TAG, "SW = " + screenWidth + "  SH = " + screenHeight);
        // In portrait the logical height is the larger value, so boardSize is 1920 on a 1080-wide
        // device. Every scaleToBoard call and font size uses it.
        boardSize = (screenWidth > screenHeight) ? screenWidth : screenHeight;
        logger.e(TAG, "bs = " + boardSize);

        // Initialize golbal rectangle for playscreen
        GdxHelper.left = scaleToBoard(21);
        // Play-area edges in 1280-based units. left is 21 units in, right mirrors it, bottom is
        // 160 units up, and top is 50 units below the device top. At boardSize 1920 that gives
        // left 31, bottom 240 and top rawHeight - 75.
        GdxHelper.top = Gdx.graphics.getHeight() - scaleToBoard(50);
        GdxHelper.right = screenWidth - GdxHelper.left;
        GdxHelper.bottom = scaleToBoard(160);

        // Generate all fonts
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/myfride_regular.ttf"));
        // Font sizes are 1280-based too: 36 becomes 36*1920/1280 = 54 px. The border width scales
        // the same way.
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = boardSize * 36 / 1280;
        parameter.borderColor = Color.BLACK;
        parameter.borderWidth = (float) boardSize * 1.5f / 1280;
        smallFont = generator.generateFont(parameter);

        parameter.size = boardSize * 46 / 1280;
        mediumFont = generator.generateFont(parameter);

        parameter.size = boardSize * 57 / 1280;
        clearBonusFont = generator.generateFont(parameter);

        parameter.size = boardSize * 48 / 1280;
        youGotFont = generator.generateFont(parameter);

        parameter.size = boardSize * 41 / 1280;
        extraBallFont = generator.generateFont(parameter);

        // The generator is only needed while fonts are made, so it is released right after the
        // last one.
        generator.dispose();

        // Calculate Ball Diameter
        ballDiameter = scaleToBoard(ballDiameter);
        // The list is created after ballDiameter is scaled, because addBall sizes each ball with
        // it.
        balls = new ArrayList<Ball>();

        stage = new Stage();

        // User Bounding Ball
        GdxHelper.userStartBall = new Image(GdxHelper.regularBallDrawable);
        // The start and stop marker balls shown through GdxHelper; both use the regular ball look
        // at ball size.
        GdxHelper.userStartBall.setSize(ballDiameter, ballDiameter);
        GdxHelper.userStopBall = new Image(GdxHelper.regularBallDrawable);
        GdxHelper.userStopBall.setSize(ballDiameter, ballDiameter);

        // Initialize your sprite
        setSquareSize(100, 100);

        // space becomes a 100-unit square plus 10/720 of the width: at 1080 wide, 150 +
        // 1080*10/720 = 165 px.
        GdxHelper.space = 10;
        GdxHelper.space = squareWidth + (screenWidth * GdxHelper.space / 720);

        logger.e(TAG, "space = " + GdxHelper.space);

        stepCount = 0;

        // HUD items are built with a text that is replaced further down, after the board and balls
        // exist.
        ballCounterItem = new BottomItem(GdxHelper.atlas.findRegion("counter_ballz"), smallFont, "" + balls.size());
        bestScoreItem = new BottomItem(GdxHelper.atlas.findRegion("counter_ballz"), smallFont, "" + stepCount);
        starCounterItem = new BottomItem(GdxHelper.atlas.findRegion("counter_bestscores"), smallFont, "0");
        pauseItem = new BottomItem(GdxHelper.atlas.findRegion("btn_pause"), smallFont, "");

        // The arrow is 40x210 units, 60x315 px at 1920. Its origin is at its horizontal centre and
        // half a ball up, so setRotation turns it about the ball's centre.
        setSquareSize(40, 210);
        directionSprite.setSize(squareWidth, squareHeight);
        directionSprite.setOrigin(directionSprite.getWidth() / 2, ballDiameter / 2);
        Gdx.input.setInputProcessor(this);

        // The dots start at zero size and only grow through updateDotsSize during a drag.
        dotsSprite = GdxHelper.atlas.createSprite("dots_big");
        dotsSprite.setSize(0, 0);

        handSprite = GdxHelper.atlas.createSprite("hand");
        setSquareSize(107, 147);
        handSprite.setSize(squareWidth, squareHeight);

        ringSprite = GdxHelper.atlas.createSprite("ring");
        setSquareSize(50, 50);
        ringSprite.setSize(squareWidth, squareHeight);

        // If saved data is available then load and resume gameplay -- else new game data
        if (PrefData.getGameData().equals("")) {
            // An empty saved string means no game to resume. gameOver and restartGame write the
            // empty string, and addNewRow writes a full one.
            logger.e(TAG, "Starting new game.........!");

            // The row is added while balls is still empty. Inside it, block counts fall back to
            // one ball, and saveGameData resets the start position and saves one ball. The
            // position is set again just below anyway.
            addNewRow();
            GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x = (screenWidth / 2) - (ballDiameter / 2);
            GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y = GdxHelper.bottom;

            // A new game starts with exactly one ball at the start position.
            for (int i = 0; i < 1; i++)
                addBall(i);

            readyToLaunch = true;
        } else {
            logger.e(TAG, "Loading old data........!");
            loadGameData();
        }

        // Puts the start marker at u_firstBallPosition, which both branches above have set.
        showStartBall();

        background.setPosition(0, 0);
        background.setSize(screenWidth, rawScreenHeight);

        // Both calls read balls.get(0), so they run only after the board and balls exist.
        updateDirectionPosition();
        updateDotsPosition();

        blastEffect = new ParticleEffect();
        blastEffect.load(Gdx.files.internal("data/blast.part"), Gdx.files.internal("data"));
        // Brick-blast pool, shared through GdxHelper: 1 effect made up front and at most 30 kept
        // free.
        GdxHelper.bricksBlastPool = new ParticleEffectPool(blastEffect, 1, 30);
        activeEffects = new ArrayList<>();

        bombBlastEffect = new ParticleEffect();
        bombBlastEffect.load(Gdx.files.internal("data/bomb_blast.part"), Gdx.files.internal("data"));
        bombBlastPool = new ParticleEffectPool(bombBlastEffect, 1, 5);

        // Counter items are 193x86 units; at 1920 that is 289 px wide and 289*86/193 = 128 px tall
        // by integer math.
        setSquareSize(193, 86);
        ballCounterItem.setSize(squareWidth, squareHeight);
        bestScoreItem.setSize(squareWidth, squareHeight);
        starCounterItem.setSize(squareWidth, squareHeight);

        // The pause item is narrower, 125x86 units, and sits against the right edge.
        setSquareSize(125, 86);
        pauseItem.setSize(squareWidth, squareHeight);

        // Bottom bar, left to right: balls counter 7 units in, best score and stars each 2 units
        // after the previous item, pause 7 units from the right edge, all 50 units up.
        int margin = scaleToBoard(7);
        int ypos = scaleToBoard(50);

        ballCounterItem.setPosition(margin, ypos);
        int itemSpace = scaleToBoard(2);
        int xpos1 = (int) (ballCounterItem.getX() + ballCounterItem.getWidth() + itemSpace);

        bestScoreItem.setPosition(xpos1, ypos);
        itemSpace = scaleToBoard(2);
        int xpos2 = (int) (bestScoreItem.getX() + bestScoreItem.getWidth() + itemSpace);

        starCounterItem.setPosition(xpos2, ypos);
        margin = scaleToBoard(7);
        pauseItem.setPosition(screenWidth - margin - pauseItem.getWidth(), ypos);

        stage.addActor(ballCounterItem);
        stage.addActor(bestScoreItem);
        stage.addActor(starCounterItem);
        stage.addActor(pauseItem);

        ballsLabelPos = new Vector2();
        bestScoresLabelPos = new Vector2();
        starsLabelPos = new Vector2();
        pauseLabelPos = new Vector2();
        clearBonusPos = new Vector2();
        youGotPos = new Vector2();
        extraBallPos = new Vector2();
        // One font for all small labels, so disposing smallFont covers every alias.
        ballsLabelFont = bestScoresLabelFont = starsLabelFont = pauseLabelFont = ballCountFont = smallFont;
        textLayout = new GlyphLayout();
        textLayout.setText(smallFont, "Balls");
        // Label baselines sit 8 units below the items' y, under the counters.
        ypos = ypos - scaleToBoard(8);

        // Each label is centred on its item from the measured text width: item x + item width/2 -
        // text width/2.
        xpos1 = (int) (ballCounterItem.getX() + ballCounterItem.getWidth() / 2 - textLayout.width / 2);
        ballsLabelPos.set(xpos1, ypos);

        textLayout.setText(smallFont, "Best Scores");
        xpos2 = (int) (bestScoreItem.getX() + bestScoreItem.getWidth() / 2 - textLayout.width / 2);
        bestScoresLabelPos.set(xpos2, ypos);

        textLayout.setText(smallFont, "Stars");
        int xpos3 = (int) (starCounterItem.getX() + starCounterItem.getWidth() / 2 - textLayout.width / 2);
        starsLabelPos.set(xpos3, ypos);

        textLayout.setText(smallFont, "Pause");
        int xpos4 = (int) (pauseItem.getX() + pauseItem.getWidth() / 2 - textLayout.width / 2);
        pauseLabelPos.set(xpos4, ypos);

        // Bonus label computation
        float lineSpace = scaleToBoard(2.5f);
        // The three bonus texts are stacked around a centre at screenHeight/2 + bottom/2. "You
        // Got" is centred on it, the board-bonus line sits lineSpace plus one "You Got" height
        // above, and the extra-ball line sits lineSpace plus both heights below.
        textLayout.setText(youGotFont, youGotText);
        int tmpX = (int) (screenWidth / 2 - textLayout.width / 2);
        float tmpH = textLayout.height;

        youGotPos.set(tmpX, screenHeight / 2 + GdxHelper.bottom / 2 - tmpH / 2);

        textLayout.setText(clearBonusFont, clearBoardBonusText);
        tmpX = (int) (screenWidth / 2 - textLayout.width / 2);
        clearBonusPos.set(tmpX, screenHeight / 2 + GdxHelper.bottom / 2 + lineSpace + tmpH);

        textLayout.setText(extraBallFont, extraBallText);
        tmpX = (int) (screenWidth / 2 - textLayout.width / 2);
        extraBallPos.set(tmpX, screenHeight / 2 + GdxHelper.bottom / 2 - lineSpace - tmpH - textLayout.height);

        // Each bonus label gets its own style so it can use its own font size.
        Label.LabelStyle bonusLabelStyle = new Label.LabelStyle();
        bonusLabelStyle.font = clearBonusFont;

        Label.LabelStyle youGotLabelStyle = new Label.LabelStyle();
        youGotLabelStyle.font = youGotFont;

        Label.LabelStyle extraBallLabelStyle = new Label.LabelStyle();
        extraBallLabelStyle.font = extraBallFont;

        clearBonusLabel = new Label(clearBoardBonusText, bonusLabelStyle);
        youGotLabel = new Label(youGotText, youGotLabelStyle);
        extraBallLabel = new Label(extraBallText, extraBallLabelStyle);

        // Each label is sized to its measured text, so Align.bottom keeps the text on the computed
        // baseline.
        textLayout.setText(clearBonusFont, clearBoardBonusText);
        clearBonusLabel.setPosition(clearBonusPos.x, clearBonusPos.y);
        clearBonusLabel.setSize(textLayout.width, textLayout.height);
        clearBonusLabel.setAlignment(Align.bottom);

        textLayout.setText(youGotFont, youGotText);
        youGotLabel.setPosition(youGotPos.x, youGotPos.y);
        youGotLabel.setSize(textLayout.width, textLayout.height);
        youGotLabel.setAlignment(Align.bottom);

        textLayout.setText(extraBallFont, extraBallText);
        extraBallLabel.setPosition(extraBallPos.x, extraBallPos.y);
        extraBallLabel.setSize(textLayout.width, textLayout.height);
        extraBallLabel.setAlignment(Align.bottom);

        // Set bestscore with current ball value
        updateHighScore(0);

        // Re-read because the field default ran before this object had prefs to read.
        starCount = PrefData.getStar();

        // The best-score item shows the larger of the ball count and the stored high score, since
        // the ball count is the score.
        ballCounterItem.setText(String.valueOf(balls.size()));
        bestScoreItem.setText(String.valueOf((balls.size() > PrefData.getHighScore()) ? balls.size() : PrefData.getHighScore()));
        starCounterItem.setText(MyNumFormatter.getFormatted(starCount));

        // The counter drawn above the start ball starts at the full ball count.
        GdxHelper.movedBallCounter = balls.size();
        showBallCount = true;

        shapeRenderer = new ShapeRenderer();
        // The first hand hint appears 5 s after create unless a touch stops it.
        scheduleHandAnimation();
    }

    /**
     * Stores balls.size() + number as the new high score only when it beats the saved one; for
     * example 12 balls plus 3 pending against 14 saves 15.
     */
    private void updateHighScore(int number) {
        PrefData.setHighScore((balls.size() + number) > PrefData.getHighScore() ? (balls.size() + number) : PrefData.getHighScore());
    }

    /**
     * Places the dots above the arrow, horizontally centred on the ball. The origin is the ball
     * centre measured from the dots' own corner, so setRotation swings the dots around the ball.
     */
    private void updateDotsPosition() {
        float xpos = GdxHelper.u_firstBallPosition.x + balls.get(0).getWidth() / 2 - (dotsSprite.getWidth() / 2);
        float ypos = GdxHelper.u_firstBallPosition.y + directionSprite.getHeight();

        dotsSprite.setPosition(xpos, ypos);
        dotsSprite.setOrigin(dotsSprite.getWidth() / 2, balls.get(0).getY() + ballDiameter / 2 - dotsSprite.getY());
    }

    private void updateDotsSize(float endDistance) {
        // Length is capped at stickMaxSize/1280 of the board (1275 at 1920). Width is 6/197 of the
        // length, so the maximum is about 39 px.
        if (endDistance > boardSize * GdxHelper.stickMaxSize / 1280)
            endDistance = boardSize * GdxHelper.stickMaxSize / 1280;

        float dotsWidth = 6 * endDistance / 197;

        // Resizing moves where the ball centre falls inside the sprite, so the origin is
        // recomputed here too. For example, endDistance 500 gives a width of 6*500/197 = 15.2 px.
        dotsSprite.setSize(dotsWidth, endDistance);
        dotsSprite.setOrigin(dotsSprite.getWidth() / 2, balls.get(0).getY() + ballDiameter / 2 - dotsSprite.getY());
    }

    /**
     * Draw order each frame: background and drop button, then the stage, then the collision step,
     * then the labels, aim, count, hint, speed-up button and particle effects in a second batch,
     * and finally the tween update.
     */
    @Override
    public void render() {
        // Clears to a fixed brown so uncovered areas match the background.
        Gdx.gl.glClearColor(0.50980395f, 0.3372549f, 0.29411766f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The background and drop button are drawn before the stage so stage actors appear over
        // them.
        batch.begin();
        background.draw(batch);

        if (downButtonVisible) {
            downButtonSprite.draw(batch);
        }
        batch.end();

        // A failure while acting or drawing the stage is printed and swallowed so the rest of the
        // frame still runs.
        try {
            if (stage != null) {
                stage.act();
            }
            stage.draw();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Collision detection code
        if (ballInMotion && !gamePaused) {
            // Each ball in motion takes one step and is then tested against every board item. The
            // loop goes by index because the body can append balls (store overflow, double clones)
            // or remove one (storing); appended balls are handled in the same frame.
            for (int i = 0; i < GdxHelper.movingList.size(); i++) {
                Ball animBall = GdxHelper.movingList.get(i);
                // The overlap test and the ballX/ballY values below read this circle, which is
                // fetched before move().
                ballBoundingCircle = animBall.getBoundingCircle();

                animBall.move(ballFastMode);

                // Outer edge margin for picking the side that was hit: half the radius plus 0.9
                // units, or 1.8 in fast mode. With radius 30 on a 1920 board, 15 + 1.35 = 16.35
                // px.
                float deltaPlus = (ballBoundingCircle.radius / 2 + scaleToBoard(ballFastMode ? 1.8f : 0.9f));

                // Compute current active ball parameters
                float ballX = ballBoundingCircle.x;
                // The nudge used to push the ball out of a block is one sixth of its velocity.
                float ballY = ballBoundingCircle.y;
                float velocityX = animBall.velocityVector.x / 6, velocityY = animBall.velocityVector.y / 6;
                // Tighter margin for the second-axis check on side hits: half the radius minus 5.5
                // units, or minus nothing in fast mode. Radius 30 at 1920 gives 15 - 8.25 = 6.75
                // px.
                float delta = (ballBoundingCircle.radius / 2) - scaleToBoard(ballFastMode ? 0 : 5.5f);
                float tmpAnimStartX = animBall.getX();
                float tmpAnimStartY = animBall.getY();
                float ballWidth = animBall.getWidth();
                // Width of a block's corner zone for the angle nudge, 30 units or 45 px at 1920.
                float offset = scaleToBoard(30);

                // Items are walked newest first. Both per-item flags reset each pass so a miss on
                // one item cannot carry over to the next.
                for (int k = screenData.size() - 1; k >= 0; k--) {
                    collisionFound = false;
                    enemyBound = null;

                    Object actor = screenData.get(k);
                    boolean isEnemy = actor instanceof Enemy;

                    // Each item kind gets the same quick filter before the exact test: the item
                    // must be live, and the ball's corner must lie within one item width of the
                    // item's centre on both axes. For a 160 px item centred at x 500, ball x must
                    // be between 340 and 660.
                    if (isEnemy) {
                        enemyBound = ((Enemy) actor).getBound();
                        collisionFound = ((Enemy) actor).isLive();

                        if (collisionFound) {
                            float tmpWidth = ((Enemy) actor).getWidth();
                            float tmpAX = ((Enemy) actor).getX();
                            float tmpAcX = tmpAX + tmpWidth / 2;
                            float tmpAY = ((Enemy) actor).getY();
                            float tmpAcY = tmpAY + tmpWidth / 2;
                            float distX = Math.abs(tmpAnimStartX - tmpAcX);
                            float distY = Math.abs(tmpAnimStartY - tmpAcY);

                            if (distX < tmpWidth && distY < tmpWidth) {
                                collisionFound = true;
                            } else {
                                collisionFound = false;
                            }
                        }
                    } else if (actor instanceof AddBall) {
                        enemyBound = ((AddBall) actor).getBound();
                        collisionFound = ((AddBall) actor).isLive();

                        if (collisionFound) {
                            float tmpWidth = ((AddBall) actor).getWidth();
                            float tmpAX = ((AddBall) actor).getX();
                            float tmpAcX = tmpAX + tmpWidth / 2;
                            float tmpAY = ((AddBall) actor).getY();
                            float tmpAcY = tmpAY + tmpWidth / 2;
                            float distX = Math.abs(tmpAnimStartX - tmpAcX);
                            float distY = Math.abs(tmpAnimStartY - tmpAcY);

                            if (distX < tmpWidth && distY < tmpWidth) {
                                collisionFound = true;
                            } else {
                                collisionFound = false;
                            }
                        }
                    } else if (actor instanceof Star) {
                        enemyBound = ((Star) actor).getBound();
                        collisionFound = ((Star) actor).isLive();

                        if (collisionFound) {
                            float tmpWidth = ((Star) actor).getWidth();
                            float tmpAX = ((Star) actor).getX();
                            float tmpAcX = tmpAX + tmpWidth / 2;
                            float tmpAY = ((Star) actor).getY();
                            float tmpAcY = tmpAY + tmpWidth / 2;
                            float distX = Math.abs(tmpAnimStartX - tmpAcX);
                            float distY = Math.abs(tmpAnimStartY - tmpAcY);

                            if (distX < tmpWidth && distY < tmpWidth) {
                                collisionFound = true;
                            } else {
                                collisionFound = false;
                            }
                        }
                    } else if (actor instanceof General) {
                        enemyBound = ((General) actor).getBound();
                        collisionFound = ((General) actor).isLive();

                        if (collisionFound) {
                            float tmpWidth = ((General) actor).getWidth();
                            float tmpAX = ((General) actor).getX();
                            float tmpAcX = tmpAX + tmpWidth / 2;
                            float tmpAY = ((General) actor).getY();
                            float tmpAcY = tmpAY + tmpWidth / 2;
                            float distX = Math.abs(tmpAnimStartX - tmpAcX);
                            float distY = Math.abs(tmpAnimStartY - tmpAcY);

                            if (distX < tmpWidth && distY < tmpWidth) {
                                collisionFound = true;
                            } else {
                                collisionFound = false;
                            }
                        }
                    } else if (actor instanceof Life) {
                        enemyBound = ((Life) actor).getBound();
                        collisionFound = ((Life) actor).isLive();

                        if (collisionFound) {
                            float tmpWidth = ((Life) actor).getWidth();
                            float tmpAX = ((Life) actor).getX();
                            float tmpAcX = tmpAX + tmpWidth / 2;
                            float tmpAY = ((Life) actor).getY();
                            float tmpAcY = tmpAY + tmpWidth / 2;
                            float distX = Math.abs(tmpAnimStartX - tmpAcX);
                            float distY = Math.abs(tmpAnimStartY - tmpAcY);

                            if (distX < tmpWidth && distY < tmpWidth) {
                                collisionFound = true;
                            } else {
                                collisionFound = false;
                            }
                        }
                    } else if (actor instanceof Bomb) {
                        enemyBound = ((Bomb) actor).getBound();
                        collisionFound = ((Bomb) actor).isLive();

                        if (collisionFound) {
                            float tmpWidth = ((Bomb) actor).getWidth();
                            float tmpAX = ((Bomb) actor).getX();
                            float tmpAcX = tmpAX + tmpWidth / 2;
                            float tmpAY = ((Bomb) actor).getY();
                            float tmpAcY = tmpAY + tmpWidth / 2;
                            float distX = Math.abs(tmpAnimStartX - tmpAcX);
                            float distY = Math.abs(tmpAnimStartY - tmpAcY);

                            if (distX < tmpWidth && distY < tmpWidth) {
                                collisionFound = true;
                            } else {
                                collisionFound = false;
                            }
                        }
                    }

                    // The exact test runs only for items that passed the filter: the ball circle
                    // against the item's bound rectangle.
                    if (enemyBound != null && collisionFound && Intersector.overlaps(ballBoundingCircle, enemyBound)) {
                        if (isEnemy) {
                            Enemy tmpEnemy = (Enemy) actor;

                            // Regular Enemy Reflecting Code
                            if (tmpEnemy.powerOf(GdxHelper.SQUARE) || tmpEnemy.powerOf(GdxHelper.SQUARE_BOMB_POWER)) {
                                // A fire ball goes through counted and bomb blocks without
                                // bouncing. The identity noted on the ball lets each block lose
                                // only one point while the ball overlaps it over several frames.
                                if (animBall.hasFirePower()) {
                                    // if ball is repeating position then set info and ignore collision
                                    if (!animBall.hasValue(tmpEnemy.getIdentity())) {
                                        animBall.setInfo(tmpEnemy.getIdentity());

                                        // The touch sound plays only while the block still shows a
                                        // number.
                                        if (tmpEnemy.getNo() >= 1)
                                            GdxHelper.playSound.ballTouch();

                                        if (tmpEnemy.powerOf(GdxHelper.SQUARE)) {
                                            tmpEnemy.reduceNo();
                                        } else if (tmpEnemy.powerOf(GdxHelper.SQUARE_BOMB_POWER)) {
                                            // A bomb block counts down its own number. blastEnemy
                                            // fires its blast only once that number is at zero or
                                            // below.
                                            tmpEnemy.reduceBombNo();
                                            blastEnemy(tmpEnemy);
                                        }
                                    }
                                } else {
                                    // The hit side is chosen from the bound in a fixed order:
                                    // left, right, bottom, top. The first match wins, so an
                                    // overlap at a corner counts as a side hit.
                                    float enemyStartX = tmpEnemy.getX();
                                    float enemyStartY = tmpEnemy.getY();
                                    float enemyWidth = tmpEnemy.getWidth();
                                    float tmpEnemylength = enemyBound.width;
                                    float actorX = enemyBound.x, actorY = enemyBound.y;

                                    // Reflect left
                                    if (ballX - deltaPlus <= actorX) {
                                        // Near the block's left edge, the ball turns left.
                                        // reflectVertically may also flip its vertical direction
                                        // if it is near the top or bottom edge. While it still
                                        // overlaps, it is pushed left by one nudge.
                                        animBall.setLeftToRight(false);
                                        reflectVertically(animBall, ballY, delta, actorY, tmpEnemylength, velocityY);

                                        if (ballX + deltaPlus > actorX) {
                                            animBall.setPosition(animBall.getX() - velocityX, animBall.getY());
                                        }
                                    }
                                    // Reflect right
                                    else if ((ballX + deltaPlus) >= (actorX + tmpEnemylength)) {
                                        // Near the right edge, the ball turns right with the same
                                        // vertical check, and is pushed right while still inside.
                                        animBall.setLeftToRight(true);
                                        reflectVertically(animBall, ballY, delta, actorY, tmpEnemylength, velocityY);

                                        if (ballX - deltaPlus < (actorX + tmpEnemylength)) {
                                            animBall.setPosition(animBall.getX() + velocityX, animBall.getY());
                                        }
                                    }
                                    // Reflect down
                                    else if ((ballY - deltaPlus) <= actorY) {
                                        // Coordinates are y-up, so a hit near the block's lower
                                        // edge sends the ball downward. The horizontal direction
                                        // is checked with the wider margin, and the ball is pushed
                                        // down while still inside.
                                        animBall.setTopToBottom(true);
                                        reflectHorizontally(animBall, ballX, deltaPlus, actorX, tmpEnemylength, velocityX);

                                        if (ballY + deltaPlus > actorY) {
                                            animBall.setPosition(animBall.getX(), animBall.getY() - velocityY);
                                        }
                                    }
                                    // Reflect up
                                    else if (ballY + deltaPlus >= actorY + tmpEnemylength) {
                                        // A hit near the upper edge sends the ball upward, with
                                        // the same horizontal check, and pushes it up while still
                                        // inside.
                                        animBall.setTopToBottom(false);
                                        reflectHorizontally(animBall, ballX, deltaPlus, actorX, tmpEnemylength, velocityX);

                                        if ((ballY - deltaPlus) < (actorY + tmpEnemylength)) {
                                            animBall.setPosition(animBall.getX(), animBall.getY() + velocityY);
                                        }
                                    }

                                    // Angle adjust code
                                    if ((tmpAnimStartX + ballWidth <= enemyStartX + offset && tmpAnimStartY + ballWidth <= enemyStartY + offset) ||
                                            (tmpAnimStartX + ballWidth <= enemyStartX + offset && tmpAnimStartY >= enemyStartY + enemyWidth - offset) ||
                                            (tmpAnimStartX >= enemyStartX + enemyWidth - offset && tmpAnimStartY + ballWidth <= enemyStartY + offset) ||
                                            (tmpAnimStartX >= enemyStartX + enemyWidth - offset && tmpAnimStartY >= enemyStartY + enemyWidth - offset)) {

                                        // If the ball is in any of the four corner zones, its
                                        // angle is moved toward the middle of the range: up to 0.3
                                        // gains 0.3, up to 0.7 gains 0.2, up to 1.0 loses 0.2, up
                                        // to 1.6 loses 0.3, and above 1.6 is kept. For example 0.2
                                        // becomes 0.5 and 1.5 becomes 1.2.
                                        if (animBall.getCurrentAngle() <= 0.3)
                                            animBall.setCurrentAngle(animBall.getCurrentAngle() + 0.3);
                                        else if (animBall.getCurrentAngle() <= 0.7)
                                            animBall.setCurrentAngle(animBall.getCurrentAngle() + 0.2);
                                        else if (animBall.getCurrentAngle() <= 1.0)
                                            animBall.setCurrentAngle(animBall.getCurrentAngle() - 0.2);
                                        else if (animBall.getCurrentAngle() <= 1.6)
                                            animBall.setCurrentAngle(animBall.getCurrentAngle() - 0.3);
                                    }

                                    // A bounce takes one point off a counted block. On a bomb
                                    // block it also checks for a blast, as on the fire path.
                                    if (tmpEnemy.getNo() >= 1)
                                        GdxHelper.playSound.ballTouch();

                                    if (tmpEnemy.powerOf(GdxHelper.SQUARE)) {
                                        tmpEnemy.reduceNo();
                                    } else if (tmpEnemy.powerOf(GdxHelper.SQUARE_BOMB_POWER)) {
                                        tmpEnemy.reduceBombNo();
                                        blastEnemy(tmpEnemy);
                                    }
                                }

                            } else if (tmpEnemy.powerOf(GdxHelper.BALL_STORE_POWER)) {
                                // if ball is repeating position then set info and ignore collision
                                if (!animBall.hasValue(tmpEnemy.getIdentity())) {
                                    // A store block takes the ball out of play once per ball: off
                                    // the stage and out of movingList, parked at the block centre.
                                    // The store sound then plays.
                                    animBall.setInfo(tmpEnemy.getIdentity());

                                    // Store ball and don't move it.
                                    tmpEnemy.addStoredBall(animBall);

                                    // Take it off the stage and park it at the center of the enemy
                                    animBall.remove();
                                    // The ball is centred inside the block: block x + width/2 -
                                    // ball width/2, and the same on y using the block width.
                                    animBall.setPosition(tmpEnemy.getX() + tmpEnemy.getWidth() / 2 - animBall.getWidth() / 2, tmpEnemy.getY() + tmpEnemy.getWidth() / 2 - animBall.getWidth() / 2);
                                    GdxHelper.movingList.remove(animBall);

                                    GdxHelper.playSound.otherPower();

                                    // Check for overflow and release stored balls
                                    if (tmpEnemy.isOverFlowBall()) {
                                        // When the block reports overflow, every stored ball goes
                                        // back on the stage and into movingList with a new angle
                                        // and moving up, and the store is emptied.
                                        ArrayList<Ball> tmpList = tmpEnemy.getStoredBallList();

                                        for (int m = 0; m < tmpList.size(); m++) {
                                            Ball ball = tmpList.get(m);
                                            ball.changeAngle();
                                            ball.topToBottom = false;
                                            stage.addActor(ball);
                                            GdxHelper.movingList.add(ball);
                                        }

                                        tmpEnemy.clearStoredList();
                                    }
                                }
                            }
                        } else if (actor instanceof AddBall) {
                            GdxHelper.playSound.powerCollect();

                            ((AddBall) actor).setLive(false);
                            // The pickup is set dead so the filter skips it from now on; resetTurn
                            // takes it off the board. The HUD shows the ball total including this
                            // pending ball, and best score follows if that total beats the record.
                            pendingExtraBalls++;
                            ballCounterItem.setText(String.valueOf(balls.size() + pendingExtraBalls));
                            bestScoreItem.setText(String.valueOf(((balls.size() + pendingExtraBalls) > PrefData.getHighScore()) ? (balls.size() + pendingExtraBalls) : PrefData.getHighScore()));
                        } else if (actor instanceof Star) {
                            GdxHelper.playSound.powerCollect();

                            ((Star) actor).setLive(false);
                            // The star is written to prefs at once, so it is kept even if the game
                            // ends this turn.
                            starCount++;
                            PrefData.setStar(starCount);
                            starCounterItem.setText(MyNumFormatter.getFormatted(starCount));
                        } else if (actor instanceof General) {
                            General general = (General) actor;

                            // if ball is repeating position then set info and ignore collision
                            if (!animBall.hasValue(general.getIdentity())) {
                                // Each ball uses a power item once. The item goes into
                                // removedData, so it stays on the board and still works for other
                                // balls until resetTurn.
                                animBall.setInfo(general.getIdentity());

                                // The angle power only turns the ball. The double power splits it.
                                if (general.powerOf(GdxHelper.ROW_POWER)) {
                                    // Row and column powers take a point off every live counted
                                    // block crossing the band through the item. The row-column
                                    // power does both.
                                    GdxHelper.playSound.powerRowCol();
                                    blastRow(general);
                                } else if (general.powerOf(GdxHelper.COL_POWER)) {
                                    GdxHelper.playSound.powerRowCol();
                                    blastColumn(general);
                                } else if (general.powerOf(GdxHelper.ROW_COL_POWER)) {
                                    GdxHelper.playSound.powerRowCol();
                                    blastRow(general);
                                    blastColumn(general);
                                } else if (general.powerOf(GdxHelper.ANGLE_POWER)) {
                                    GdxHelper.playSound.otherPower();

                                    animBall.changeAngle();
                                } else if (general.powerOf(GdxHelper.DOUBLE_POWER) && !animBall.isDoubled()) {
                                    // A ball not yet doubled is split at the item centre. The
                                    // original goes left and the clone goes right with the same
                                    // vertical direction. Both get adjustAngle's +0.9. The clone
                                    // is on the stage and in movingList but not in balls, and the
                                    // moveBoardDown return task clears the doubled and duplicate
                                    // flags again.
                                    GdxHelper.playSound.otherPower();

                                    animBall.doubled(true);

                                    float xx = (general.getX() + general.getWidth() / 2) - ballWidth / 2;
                                    float yy = (general.getY() + general.getWidth() / 2) - ballWidth / 2;

                                    animBall.setPosition(xx, yy);
                                    animBall.leftToRight = false;

                                    Ball clonedBall = new Ball(ballIdCounter++);

                                    clonedBall.setSize(ballDiameter, ballDiameter);
                                    clonedBall.setPosition(xx, yy);
                                    clonedBall.leftToRight = !animBall.leftToRight;
                                    clonedBall.topToBottom = animBall.topToBottom;
                                    clonedBall.setDrawable(GdxHelper.doubleBallDrawable);
                                    clonedBall.doubled(true);
                                    clonedBall.duplicate(true);

                                    stage.addActor(clonedBall);

                                    adjustAngle(animBall);
                                    adjustAngle(clonedBall);

                                    GdxHelper.movingList.add(clonedBall);
                                }

                                // Inside the identity check, so a ball adds the item only on its
                                // first overlap.
                                removedData.add(actor);
                            }
                        } else if (actor instanceof Life) {
                            // The fire-angle power gives fire and a new angle, once per ball.
                            Life life = (Life) actor;
                            // Live, dead and fire powers apply again on every frame the ball
                            // overlaps. The fire-angle power acts once per ball through its
                            // identity check.
                            if (life.powerOf(GdxHelper.LIVE_POWER)) {
                                animBall.setLivePower(true);
                            } else if (life.powerOf(GdxHelper.DEAD_POWER)) {
                                animBall.startDeadPower();
                                GdxHelper.playSound.powerKill();
                            } else if (life.powerOf(GdxHelper.FIRE_POWER)) {
                                animBall.setFirePower();
                            } else if (life.powerOf(GdxHelper.FIRE_ANGLE_POWER)) {

                                if (!animBall.hasValue(life.getIdentity())) {
                                    animBall.setInfo(life.getIdentity());

                                    animBall.setFirePower();
                                    animBall.changeAngle();
                                }
                            }

                            // will remove it later so it only overlaps once
                            removedData.add(actor);
                        } else if (actor instanceof Bomb) {
                            Bomb tmpBomb = (Bomb) actor;

                            // if ball is repeating position then set info and ignore collision
                            if (!animBall.hasValue(tmpBomb.getIdentity())) {
                                // Each ball triggers a bomb once. Damage from blastBomb arrives 40
                                // ms later, and the bomb leaves the board at resetTurn through
                                // removedData.
                                animBall.setInfo(tmpBomb.getIdentity());

                                // A ring bomb stays live, so each new ball that reaches it blasts
                                // again. A plain bomb is set dead after its first blast.
                                if (tmpBomb.powerOf(GdxHelper.BOMB_RING_POWER)) {
                                    GdxHelper.playSound.removeBricks();
                                    blastBomb(tmpBomb, true);
                                } else if (tmpBomb.powerOf(GdxHelper.BOMB_POWER)) {
                                    GdxHelper.playSound.removeBricks();
                                    blastBomb(tmpBomb, false);
                                    tmpBomb.setLive(false);
                                }

                                removedData.add(actor);
                            }
                        }
                    }

                } // For loop for each enemy is completed
            }

            // Once no ball is left moving, the turn ends within this frame.
            if (GdxHelper.movingList.size() == 0) {
                resetTurn();
            }
        }

        // HUD labels are drawn every frame in the second batch, at the positions fixed in create.
        batch.begin();
        ballsLabelFont.draw(batch, "Balls", ballsLabelPos.x, ballsLabelPos.y);
        bestScoresLabelFont.draw(batch, "Best Scores", bestScoresLabelPos.x, bestScoresLabelPos.y);
        starsLabelFont.draw(batch, "Stars", starsLabelPos.x, starsLabelPos.y);
        pauseLabelFont.draw(batch, "Pause", pauseLabelPos.x, pauseLabelPos.y);

        // Dots go under the arrow so the arrow head stays visible.
        if (showAim) {
            dotsSprite.draw(batch);
            directionSprite.draw(batch);
        }

        // Called inside batch.begin/end because it draws with the batch.
        drawBallCount();

        if (showHand) {
            handSprite.draw(batch);
            ringSprite.draw(batch);
        }

        if (speedUpVisible) {
            speedUpSprite.draw(batch);
        }

        // Every active effect came from bombBlastPool through playBlastEffect, so a finished one
        // is reset and returned there.
        for (int j = 0; j < activeEffects.size(); j++) {

            ParticleEffect pe = activeEffects.get(j);
            pe.update(Gdx.graphics.getDeltaTime());
            pe.draw(batch);

            if (pe.isComplete()) {
                logger.e(TAG, "PE COMPLETED === " + j);

                pe.reset();
                bombBlastPool.free((ParticleEffectPool.PooledEffect) pe);
                activeEffects.remove(pe);
            }
        }

        // The all-clear blast is tracked apart from activeEffects because it belongs to
        // bricksBlastPool.
        if (blastEffectRunning) {
            clearBlastEffect.update(Gdx.graphics.getDeltaTime());
            clearBlastEffect.draw(batch);

            if (clearBlastEffect.isComplete()) {
                clearBlastEffect.reset();
                GdxHelper.bricksBlastPool.free((ParticleEffectPool.PooledEffect) clearBlastEffect);
                blastEffectRunning = false;
            }
        }
        batch.end();

        // Tweens advance after drawing, and their callbacks run here; a failure in one is printed
        // rather than ending the frame.
        try {
            if (tweenManager != null) {
                tweenManager.update(Gdx.graphics.getDeltaTime());
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Ends a turn. Motion state is cleared first, then the start position is restored. Next,
     * finished items and power items leave the board, then moveBoardDown schedules the ball return
     * and checks for game over. checkAllClear runs before addNewRow so the new row is not counted
     * and the 5 bonus balls join in that same addNewRow call.
     */
    private void resetTurn() {
        GdxHelper.movingList.clear();
        GdxHelper.delta = 0;
        GdxHelper.noOfDeltaCount = 0;
        isFirstClick = true;
        ballInMotion = false;
        ballFastMode = false;
        aimDragging = false;
        turnReset = true;

        // The start marker goes back to the stored start position, which the ball-return task also
        // uses.
        GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x;
        GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y;

        // Cleared for the next turn.
        GdxHelper.isFirstDecided = false;
        updateDirectionPosition();
        showStartBall();
        hideStopBallIfIdle();
        hideDropButton();

        // Counted blocks at zero and collected pickups leave the stage and screenData now. The walk
        // runs backwards, so a removal does not skip the item after it.
        for (int i = screenData.size() - 1; i >= 0; i--) {
            // Counted blocks at zero or dead, and collected ball and star pickups, are checked
            // here.
            Object actor = screenData.get(i);

            if (actor instanceof Enemy) {
                Enemy tmpEnemy = (Enemy) actor;
                if (!tmpEnemy.isLive() || tmpEnemy.getNo() <= 0) {
                    tmpEnemy.remove();
                    screenData.remove(tmpEnemy);
                }
            } else if (actor instanceof AddBall) {
                AddBall tmpAddBall = (AddBall) actor;
                if (!tmpAddBall.isLive()) {
                    tmpAddBall.remove();
                    screenData.remove(tmpAddBall);
                }
            } else if (actor instanceof Star) {
                Star tmpStar = (Star) actor;
                if (!tmpStar.isLive()) {
                    tmpStar.remove();
                    screenData.remove(tmpStar);
                }
            }
        }

        // Blast powerups blocks and other powerups as well
        for (int i = 0; i < removedData.size(); i++) {
            // Power items used this turn are set dead, taken off the stage and dropped from
            // screenData.
            Object actor = removedData.get(i);

            if (actor instanceof General) {
                General tmpGeneral = (General) actor;
                tmpGeneral.setLive(false);
                tmpGeneral.remove();
                screenData.remove(removedData.get(i));
            } else if (actor instanceof Life) {
                Life tmpLife = (Life) actor;
                tmpLife.setLive(false);
                tmpLife.remove();
                screenData.remove(removedData.get(i));
            } else if (actor instanceof Bomb) {
                Bomb tmpBomb = (Bomb) actor;
                tmpBomb.setLive(false);
                tmpBomb.remove();
                screenData.remove(removedData.get(i));
            }
        }

        // Cleared now because moveBoardDown fills the same list again.
        removedData.clear();

        moveBoardDown();
        checkAllClear();
        addNewRow();

        // addNewRow has already added pending balls, so the counter shows the new total.
        GdxHelper.movedBallCounter = balls.size();
        showBallCount = true;

        scheduleHandAnimation();

        dropButtonEnabled = false;
    }

    /**
     * Awards the all-clear bonus when no item on the board is live, which includes an empty board.
     * By this point resetTurn and moveBoardDown have removed the spent items. Pending balls go up
     * by 5 and stepCount goes up by 5, so with stepCount 12 the next row is numbered 12 + 5 + 1 =
     * 18.
     */
    private void checkAllClear() {
        // Skip if game end
        if (gameOver)
            return;

        // Check for all clear bonus
        boolean anyLive = false;

        // Any live item of any kind blocks the bonus.
        for (int j = 0; j < screenData.size(); j++) {
            Object actor = screenData.get(j);

            if (actor instanceof Enemy) {
                anyLive |= ((Enemy) screenData.get(j)).isLive();
            } else if (actor instanceof AddBall) {
                anyLive |= ((AddBall) screenData.get(j)).isLive();
            } else if (actor instanceof Star) {
                anyLive |= ((Star) screenData.get(j)).isLive();
            } else if (actor instanceof General) {
                anyLive |= ((General) screenData.get(j)).isLive();
            } else if (actor instanceof Life) {
                anyLive |= ((Life) screenData.get(j)).isLive();
            } else if (actor instanceof Bomb) {
                anyLive |= ((Bomb) screenData.get(j)).isLive();
            }
        }

        if (!anyLive) {
            // Show all clear bonus
            logger.e(TAG, "ALL IS CLEAR................. ADD 5 EXTRA BALL    Before   balls = " + balls.size() + " last step = " + stepCount);
            pendingExtraBalls += 5;
            stepCount += 5;

            // Show animated label
            GdxHelper.playSound.allClear();
            // Starts the labels and the centre blast; the 5 balls join in the following addNewRow.
            showAllClearBonus();
        }
    }


    /**
     * Shows how many balls are still waiting, 70 units above the start position and centred on the
     * ball. When the counter reaches zero it sets showBallCount false, and the number stays hidden
     * until a reset sets it again.
     */
    private void drawBallCount() {
        if (showBallCount) {
            if (GdxHelper.movedBallCounter > 0) {
                ballCountText = String.valueOf(GdxHelper.movedBallCounter);
                textLayout.setText(ballCountFont, ballCountText);
                float sx = GdxHelper.u_firstBallPosition.x + ballDiameter / 2 - textLayout.width / 2;
                float sy = GdxHelper.u_firstBallPosition.y + scaleToBoard(70);

                ballCountFont.draw(batch, ballCountText, sx, sy);
            } else {
                showBallCount = false;
            }
        }
    }

    /**
     * Frees GPU and sound resources, clears shared statics and cancels timers. One try block
     * covers all of it, so the first failure skips every later step and is only logged.
     */
    @Override
    public void dispose() {
        try {
            batch.dispose();
            stage.dispose();
            GdxHelper.atlas.dispose();
            GdxHelper.powerAtlas.dispose();
            background.getTexture().dispose();
            smallFont.dispose();
            mediumFont.dispose();
            clearBonusFont.dispose();
            youGotFont.dispose();
            extraBallFont.dispose();
            shapeRenderer.dispose();
            blastEffect.dispose();
            bombBlastEffect.dispose();
            GdxHelper.playSound.releaseAll();
            releaseResources();

            if (handAnimTimer != null)
                handAnimTimer.cancel();
            if (dropButtonTimer != null)
                dropButtonTimer.cancel();
            if (blastRingTimer != null)
                blastRingTimer.cancel();

        } catch (Exception ex) {
            logger.e(TAG, "dispose", ex);
        }
    }

    /**
     * Clears the GdxHelper statics this class filled in create, so a later create starts from zero
     * and null values.
     */
    private void releaseResources() {
        GdxHelper.right =
                GdxHelper.top =
                        GdxHelper.left =
                                GdxHelper.bottom = 0;

        GdxHelper.atlas = null;
        GdxHelper.powerAtlas = null;
        GdxHelper.bricksBlastPool = null;
        GdxHelper.movingList = null;
        GdxHelper.space = 0;
        GdxHelper.isFirstDecided = false;

        GdxHelper.doubleBallDrawable = null;
        GdxHelper.fireBallDrawable = null;
        GdxHelper.liveBallDrawable = null;
        GdxHelper.regularBallDrawable = null;

        if (ballReturnTimer != null) {
            ballReturnTimer.cancel();
            ballReturnTimer = null;
        }

        balls = null;
    }

    /**
     * Starts an aim only for the left button on the first pointer, and only while no ball is
     * moving. It records the touch point and the launch ball centre and stops the hint.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        logger.e(TAG, "Down........ pointer = " + pointer + "   button = " + button);

        if (button == Input.Buttons.LEFT && pointer <= 0 && !ballInMotion) {
            touchActive = true;
            // Flipped with the device height, as the ball's coordinates are. touchStart keeps raw
            // screen coordinates for the drag threshold.
            touchDownY = (rawScreenHeight - screenY);
            // touchDownX stays raw, since x needs no flip.
            touchDownX = screenX;
            logger.e(TAG, "Down point = " + touchDownY + "     sy = " + screenY);

            Ball ball = balls.get(0);
            float ballCenterX = ball.getX() + ball.getWidth() / 2;
            float ballCenterY = ball.getY() + ball.getHeight() / 2;

            ballCenter.x = ballCenterX;
            ballCenter.y = ballCenterY;

            touchStart.x = screenX;
            touchStart.y = screenY;

            stopHandAnimation();
        }

        return true;
    }

    /**
     * Handles release in priority order: pause button, speed-up button, drop button, then launch.
     * The first three return at once when hit. Button tests use y flipped by the device height,
     * matching the raw-height layout of the bottom bar.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        logger.e(TAG, "Clicked........ pointer = " + pointer + "   button = " + button + " isFirstClick = " + isFirstClick);

        if (button == Input.Buttons.LEFT && pointer <= 0) {

            float ux = screenX;
            float uy = Gdx.graphics.getHeight() - screenY;

            if (!gameOver) {
                // If pause item is pressed then send appropriate message
                if (ux >= pauseItem.getX() && ux <= pauseItem.getX() + pauseItem.getWidth() && uy >= pauseItem.getY() && uy <= (pauseItem.getY() + pauseItem.getHeight())) {
                    // The pause tap only hides the aim and sends "gamePause" to the Android side;
                    // gamePaused changes only through setGamePause.
                    logger.e(TAG, "Pause button pressed..........");

                    // Pause notifier
                    if (AndroidLauncher.mHandler != null) {
                        // The handler may be unset, in which case the tap does nothing more.
                        AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage("gamePause"));
                    }

                    showAim = false;

                    return true;
                }
            }

            // Check for button pressed to speed up ball speed
            if (speedUpEnabled && !gameOver) {
                // Tapping the speed-up button only turns it off here.
                if (ux >= speedUpSprite.getX() && ux <= speedUpSprite.getX() + speedUpSprite.getWidth() && uy >= speedUpSprite.getY() && uy <= (speedUpSprite.getY() + speedUpSprite.getHeight())) {
                    GdxHelper.playSound.buttonClick();

                    speedUpEnabled = false;
                    logger.e(TAG, "SPEED UP TOUCHED.........!");
                    return true;
                }
            }

            // The drop button sends all moving balls home and ends the turn when they arrive.
            if (dropButtonEnabled && !gameOver) {
                if (ux >= downButtonSprite.getX() && ux <= downButtonSprite.getX() + downButtonSprite.getWidth() && uy >= downButtonSprite.getY() && uy <= (downButtonSprite.getY() + downButtonSprite.getHeight())) {
                    GdxHelper.playSound.buttonClick();

                    dropButtonEnabled = false;
                    hideDropButton();
                    returnMovingBalls();
                    return true;
                }
            }

            // Launching needs a fresh turn, a drag past the threshold, returned balls and a
            // visible aim. A short drag released here does nothing and leaves isFirstClick true.
            if (isFirstClick && aimDragging && readyToLaunch && showAim) {

                // Ball object
                Ball ball = balls.get(0);

                // The launch ball centre is used only to choose left or right.
                float dx, dy;
                float startAngleX = ball.getX() + ball.getWidth() / 2;
                float startAngleY = ball.getY() + ball.getHeight() / 2;
                // Speed tiers by board fullness: 17 by default, then 18.4, 19.3 and 20 at 15, 20
                // and 25 items. With 22 items the speed is 19.3.
                float fcurrentSpeed = 17;
                incRatio = 0.46f;

                // Each tier also lowers incRatio together with raising the speed.
                if (screenData.size() >= 25) {
                    fcurrentSpeed = 20;
                    incRatio = 0.15f;
                } else if (screenData.size() >= 20) {
                    fcurrentSpeed = 19.3f;
                    incRatio = 0.28f;
                } else if (screenData.size() >= 15) {
                    fcurrentSpeed = 18.4f;
                    incRatio = 0.37f;
                }

                // Scaled by logical height: 17*1920/1280 = 25.5 px per step at the default tier.
                GdxHelper.speed = (fcurrentSpeed) * screenHeight / 1280;
                dx = (float) (GdxHelper.speed * Math.cos(launchAngle));
                dy = (float) (GdxHelper.speed * Math.sin(launchAngle));

                // Only magnitudes are stored, because the ball's direction flags give the signs.
                ballVelocity.x = Math.abs(dx);
                ballVelocity.y = Math.abs(dy);

                logger.e(TAG, "Speed = " + GdxHelper.speed + "     Velocity = " + ballVelocity);

                // Releasing to the right of the ball centre sends the balls right. The drag is
                // done above the ball, so the balls head toward the finger.
                boolean leftToRight = screenX > startAngleX;

                // Every ball gets the same direction, speed and angle, but only the first one goes
                // into movingList and onto the stage here.
                for (int i = 0; i < balls.size(); i++) {
                    balls.get(i).setLeftToRight(leftToRight);
                    balls.get(i).setVelocityVector(ballVelocity);
                    balls.get(i).setCurrentAngle(launchAngle);
                }

                logger.e(TAG, "Rotation Angle = " + launchAngle);

                GdxHelper.movingList.add(ball);

                stage.addActor(ball);

                // The rest of the balls wait at the start; the counter shows how many.
                GdxHelper.movedBallCounter = (balls.size() - 1);
                hideStartBallWhenEmpty();
                stopHandAnimation();
                // The drop-button countdown starts with the launch.
                scheduleDropButton();

                touchActive = false;
                isFirstClick = false;
                ballInMotion = true;
                showAim = false;
                readyToLaunch = false;
                ballFastMode = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the aim while the first pointer drags during a launch-ready turn. Nothing changes
     * until the finger has moved 25 units from touch-down on either axis. Returns false in every
     * case.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // touchActive is set only by an accepted touchDown, so a drag that began while balls were
        // moving is ignored.
        if (isFirstClick && pointer == 0 && readyToLaunch && touchActive) {
            float dx = Math.abs(screenX - touchStart.x);
            float dy = Math.abs(screenY - touchStart.y);
            float dis = scaleToBoard(25);

            // Must have minimum length to reflect aim
            if (dx >= dis || dy >= dis) {

                // aimDragging lets touchUp launch. Both flags can be turned off again further down
                // in the same call.
                showAim = true;
                aimDragging = true; // Used for launch velocity
                float deltaX = (ballCenter.x - screenX);
                float deltaY = ((rawScreenHeight - screenY) - ballCenter.y);

                // Fix if deltay come as negative while dragging pointer below ball
                float clampedDeltaY;
                // A finger below the ball gives a zero vertical part, so the aim lies flat and the
                // clamp below lifts it.
                if (deltaY < 0) {
                    logger.e(TAG, "TMP DY  = " + deltaY);
                    clampedDeltaY = 0;
                } else {
                    clampedDeltaY = deltaY;
                }
                // The ratio's sign follows deltaX: a finger up and to the left gives a positive
                // angle, up and to the right a negative one.
                double angle = Math.atan(clampedDeltaY / deltaX);

                // To avoid too much horizontal shooting
                if (deltaX > 0 && angle < 0.24)
                    angle = 0.24;
                else if (deltaX < 0 && angle > -0.24)
                    angle = -0.24;

                // Angles are kept at least 0.24 rad, about 13.8 degrees, from horizontal. A finger
                // far left and barely up, atan(10/400) = 0.025, becomes 0.24.
                launchAngle = angle;

                // Sprite rotation in degrees. For a finger up-left at 0.785 rad this gives 45. For
                // up-right at -0.785 it gives 135 - 180 = -45. Straight above the ball gives 0.
                double degReduction = 90 - Math.toDegrees(angle);
                if (deltaX < 0) {
                    degReduction -= 180;
                } else if (deltaX == 0) {
                    degReduction = 0;
                }

                // Update aim position
                directionSprite.setRotation((float) degReduction);

                // Update dot position
                float endDistance = Math.max(Math.abs(rawScreenHeight - screenY - touchDownY), Math.abs(screenX - touchDownX));
                // Dots are twice the larger of the vertical and horizontal drag since touch-down,
                // then capped in updateDotsSize.
                updateDotsSize(endDistance * 2);
                updateDotsPosition();

                stopHandAnimation();

                // If dots are too short then don't show aim
                if (dotsSprite.getHeight() <= scaleToBoard(90) || (clampedDeltaY == 0 && deltaY <= -25)) {
                    // The aim is hidden again when the dots are 90 units long or less (135 px at
                    // 1920), or when the finger is at least 25 raw px below the ball.
                    showAim = false;
                    aimDragging = false;
                }

                // Dots are rotated last, after their size and origin are set.
                dotsSprite.setRotation((float) degReduction);
            }
        }

        return false;
    }

    /**
     * Centres the arrow horizontally on the ball at the start position.
     */
    private void updateDirectionPosition() {
        float xpos = GdxHelper.u_firstBallPosition.x + balls.get(0).getWidth() / 2 - directionSprite.getWidth() / 2;
        float ypos = GdxHelper.u_firstBallPosition.y;

        directionSprite.setPosition(xpos, ypos);
    }

    /**
     * Converts a 1280-based value to pixels with integer division, which drops the fraction: 21
     * becomes 31 at boardSize 1920.
     */
    private int scaleToBoard(int value) {
        return (value * boardSize / 1280);
    }

    /**
     * Float version, keeping the fraction: 0.9 becomes 1.35 at 1920.
     */
    private float scaleToBoard(float value) {
        return (value * boardSize / 1280);
    }

    /**
     * Scales the width and keeps the aspect with integer math. 107x107 gives 160x160 at 1920, and
     * 193x86 gives 289x128.
     */
    private void setSquareSize(int width, int height) {
        squareWidth = boardSize * width / 1280;
        squareHeight = ((squareWidth * height) / width);
    }

    /**
     * Every ball starts at the current start position. Balls added in addNewRow all take number 0
     * until the return task renumbers them by index.
     */
    private void addBall(int ballNo) {
        Ball ball = new Ball(ballNo);
        ball.setSize(ballDiameter, ballDiameter);
        ball.setPosition(GdxHelper.u_firstBallPosition.x, GdxHelper.u_firstBallPosition.y);

        balls.add(ball);
        ballIdCounter = balls.size();
    }

    /**
     * Draws a green band and takes one point off each live counted block it overlaps; store and
     * bomb blocks are not touched. The band starts 40 units from the left, is 645 units wide and
     * 10 tall, and is centred on the item's middle. At 1920 that is x 60, 967 px wide and 15 px
     * tall.
     */
    private void blastRow(General tmpGeneral) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0f, 1f, 0f, 1f);

        int dx = scaleToBoard(645), dy = scaleToBoard(10);
        int tmpX = scaleToBoard(40), tmpY = (int) (tmpGeneral.getY() + tmpGeneral.getHeight() / 2 - dy / 2);

        rowBlastBound.set(tmpX, tmpY, dx, dy);
        shapeRenderer.rect(tmpX, tmpY, dx, dy);

        for (int k = 0; k < screenData.size(); k++) {
            if (screenData.get(k) instanceof Enemy) {
                Enemy tmpEnemy = (Enemy) screenData.get(k);
                if (tmpEnemy.isLive() && tmpEnemy.powerOf(GdxHelper.SQUARE) && Intersector.overlaps(tmpEnemy.getBound(), rowBlastBound)) {
                    tmpEnemy.reduceNo();
                }
            }
        }

        shapeRenderer.end();
    }

    /**
     * Column version: a band 10 units wide and 1090 tall from the play-area bottom, centred on the
     * item; at 1920 it is 15x1635 px. The same counted-block rule applies.
     */
    private void blastColumn(General tmpGeneral) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0f, 1f, 0f, 1f);

        int dx = scaleToBoard(10), dy = scaleToBoard(1090);
        int tmpX = (int) (tmpGeneral.getX() + tmpGeneral.getWidth() / 2 - dx / 2), tmpY = GdxHelper.bottom;

        columnBlastBound.set(tmpX, tmpY, dx, dy);
        shapeRenderer.rect(tmpX, tmpY, dx, dy);

        for (int k = 0; k < screenData.size(); k++) {
            if (screenData.get(k) instanceof Enemy) {
                Enemy tmpEnemy = (Enemy) screenData.get(k);
                if (tmpEnemy.isLive() && tmpEnemy.powerOf(GdxHelper.SQUARE) && Intersector.overlaps(tmpEnemy.getBound(), columnBlastBound)) {
                    tmpEnemy.reduceNo();
                }
            }
        }

        shapeRenderer.end();
    }

    /**
     * Damage comes 40 ms after a GdxTimer delay in both cases. The ring form shows the ring image
     * 210 units wide, centred on the bomb, and takes one point off each live counted block in the
     * bomb bound. The plain form plays a particle blast and sets each such block to 1 before one
     * reduceNo, so every block ends as a one-point block would after a hit.
     */
    private void blastBomb(Bomb tmpBomb, boolean ringEffect) {
        // If bomb Blast then again reduce the blocks
        if (ringEffect) {
            // Removed first so the ring is on the stage only once, at its new place.
            blastRing.remove();

            int blastDimen = scaleToBoard(210);
            float xpos = (tmpBomb.getX() + tmpBomb.getWidth() / 2) - (blastDimen / 2);
            float ypos = (tmpBomb.getY() + tmpBomb.getHeight() / 2) - (blastDimen / 2);

            blastRing.setPosition(xpos, ypos);
            blastRing.setSize(blastDimen, blastDimen);

            stage.addActor(blastRing);

            // After 40 ms on the render thread, each live counted block inside the bomb's blast
            // bound loses one.
            new GdxTimer().schedule(new TimerTask() {
                // Runs against screenData as it is 40 ms later, so blocks added or removed in
                // between are counted as they stand then.
                @Override
                public void run() {
                    for (int i = 0; i < screenData.size(); i++) {

                        if (screenData.get(i) instanceof Enemy) {

                            Enemy tmpEnemy = (Enemy) screenData.get(i);

                            if (tmpEnemy.isLive() && tmpEnemy.powerOf(GdxHelper.SQUARE) && Intersector.overlaps(tmpEnemy.getBound(), tmpBomb.getBombBound())) {
                                tmpEnemy.reduceNo();
                            }
                        }
                    }
                }
            }, 40);

            // A new ring blast cancels any pending removal and schedules its own, so the ring
            // stays up 40 ms after the latest blast.
            if (blastRingTimer != null) {
                blastRingTimer.cancel();
                blastRingTimer = null;
            }

            blastRingTimer = new GdxTimer();
            blastRingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    blastRing.remove();
                }
            }, 40);
        } else {
            // Normal bomb removal
            playBlastEffect(tmpBomb.getX() + tmpBomb.getWidth() / 2, tmpBomb.getY() + tmpBomb.getHeight() / 2);

            // Same delayed pass as the ring form, but the number is forced to 1 first.
            new GdxTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    for (int i = 0; i < screenData.size(); i++) {

                        if (screenData.get(i) instanceof Enemy) {

                            Enemy tmpEnemy = (Enemy) screenData.get(i);

                            if (tmpEnemy.isLive() && tmpEnemy.powerOf(GdxHelper.SQUARE) && Intersector.overlaps(tmpEnemy.getBound(), tmpBomb.getBombBound())) {
                                tmpEnemy.setNo(1);
                                tmpEnemy.reduceNo();
                            }
                        }
                    }
                }
            }, 40);
        }
    }

    /**
     * A bomb block blasts only once its number is zero or below. The blast then works like a plain
     * bomb around the block's own bomb bound.
     */
    private void blastEnemy(Enemy tmpBomb) {
        if (tmpBomb.getNo() <= 0) {
            playBlastEffect(tmpBomb.getX() + tmpBomb.getWidth() / 2, tmpBomb.getY() + tmpBomb.getHeight() / 2);

            new GdxTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    for (int i = 0; i < screenData.size(); i++) {

                        if (screenData.get(i) instanceof Enemy) {

                            Enemy tmpEnemy = (Enemy) screenData.get(i);

                            if (tmpEnemy.isLive() && tmpEnemy.powerOf(GdxHelper.SQUARE) && Intersector.overlaps(tmpEnemy.getBound(), tmpBomb.getBombBound())) {
                                tmpEnemy.setNo(1);
                                tmpEnemy.reduceNo();
                            }
                        }
                    }
                }
            }, 40);
        }
    }

    /**
     * Takes a pooled bomb blast, scales its first emitter to the screen, and starts it at the
     * given centre. activeEffects lets render draw it and return it to the pool.
     */
    private void playBlastEffect(float startX, float startY) {
        ParticleEffect pe = bombBlastPool.obtain();

        // Change effect values for a look
        float ScaleLow = screenHeight * 20f / 1280f, ScaleHigh = screenHeight * 20f / 1280f;
        // Particle x scale and spawn width are 20 units and the velocity high is 150 units, that
        // is 30 and 225 px on a 1920 logical height.
        pe.getEmitters().get(0).getXScale().setHigh(ScaleLow, ScaleHigh);

        ScaleLow = screenHeight * 20f / 1280f;
        ScaleHigh = screenHeight * 20f / 1280f;
        pe.getEmitters().get(0).getSpawnWidth().setHigh(ScaleLow, ScaleHigh);

        ScaleLow = screenHeight * 150f / 1280f;
        pe.getEmitters().get(0).getVelocity().setHigh(ScaleLow);

        pe.setPosition(startX, startY);
        pe.start();

        activeEffects.add(pe);
    }

    /**
     * Lays out six slots at height y with a 2-unit gap, all with the given number, then shuffles
     * them so the first ids assigned land in random columns.
     */
    private ArrayList<SquareInfo> createSquareRow(int number, float y) {
        int space = scaleToBoard(2);

        // The preference size 1080x1920 or 1080x2030 gets a fixed left start of 14 units.
        if (PrefData.width == 1080 && (PrefData.height == 1920 || PrefData.height == 2030))
            squareStartX = scaleToBoard(14);
        else {
            // Other sizes: at 720 wide with 107 px squares and a 2 px gap, (720 - 642 + 12)/2 =
            // 45, then minus 10 units gives 35.
            squareStartX = (screenWidth - (squareWidth * 6) + (space * 6)) / 2;

            // Need to adjust it as it looks like not proper in middle of screen
            squareStartX -= scaleToBoard(10);
        }

        // The shared list is cleared here, which ends any earlier caller's use of it.
        squareInfos.clear();

        // Each slot steps right by one square plus the gap.
        for (int i = 0; i < 6; i++) {
            SquareInfo sqInfo = new SquareInfo();
            sqInfo.x = squareStartX;
            sqInfo.y = y;
            sqInfo.number = number;
            squareInfos.add(sqInfo);
            squareStartX += (squareWidth + space);
        }

        // Randomize square info
        Collections.shuffle(squareInfos);

        // The returned list is the shared field.
        return squareInfos;
    }

    /**
     * Adds one row at the top and moves every item down one step. It then turns pending balls into
     * real ones, saves unless the game is over, and updates the best score. The row always holds
     * one extra-ball pickup, may hold one bonus, and is filled with counted blocks up to six
     * slots.
     */
    private void addNewRow() {
        newSquareIds.clear();
        stepCount++;

        // From step 300 both branches give 2..5 blocks. From step 150, one row in three gets 2..4
        // and the rest 2..3. Below 150 the bounds keep their values.
        if (stepCount / 300 >= 1) {

            // Case for random one on one screen
            if (random.nextInt(3) == 1) {
                minNewSquares = 2;
                maxNewSquares = 5;
            } else {
                minNewSquares = 2;
                maxNewSquares = 5;
            }
        } else if (stepCount / 150 >= 1) {
            if (random.nextInt(3) == 1) {
                minNewSquares = 2;
                maxNewSquares = 4;
            } else {
                minNewSquares = 2;
                maxNewSquares = 3;
            }
        }

        // Debug print only.
        System.out.println("<<<<< print random no in addnew square data");
        logger.e(TAG, "MIN = " + minNewSquares + " MAX = " + maxNewSquares);
        // Every row gets one extra-ball pickup. The slot is random because the row's
        // slots are shuffled.
        newSquareIds.add(GdxHelper.BALL_POWER);

        // Every third row may add a rare bonus. Rows divisible by 4 but not by 3 may add a regular
        // one. For example step 12 uses the rare list and step 8 the regular list.
        if (stepCount % 3 == 0) {

            // After the shuffle the first entry is the draw. A 0 draw adds nothing.
            Collections.shuffle(bonusRareIds);

            if (bonusRareIds.get(0) != 0) {
                newSquareIds.add(bonusRareIds.get(0));
            }
        } else if (stepCount % 4 == 0) {

            // Same draw from the regular list.
            Collections.shuffle(bonusIds);

            if (bonusIds.get(0) != 0) {
                newSquareIds.add(bonusIds.get(0));
            }
        }

        // Counted blocks for this row, picked between the current bounds.
        int limit = GdxHelper.getRandom(minNewSquares, maxNewSquares);
        logger.e(TAG, "limit = " + limit);

        // Adds at most six block ids, however large the limit.
        for (int i = 0; i < limit; i++) {
            newSquareIds.add(GdxHelper.SQUARE);
            if (i + 1 >= 6)
                break;
        }

        System.out.print("<<<<<< print bricx:" + referenceWidth);
        // Row squares are 107 units, 160 px at 1920.
        setSquareSize(107, 107);
        ArrayList<SquareInfo> rowSlots = createSquareRow(stepCount, GdxHelper.top);
        logger.e(TAG, "Start YYYYYY = " + rowSlots.get(0).y);
        Object actor;
        // Only six slots exist, so extra ids are dropped from the end. One pickup, one bonus and
        // five blocks make 7 ids, and the last block is lost.
        int tmpCount = Math.min(rowSlots.size(), newSquareIds.size());

        // The shuffled slots take ids in order, so the pickup and the bonus land in random
        // columns.
        for (int i = 0; i < tmpCount; i++) {
            SquareInfo sqInfo = rowSlots.get(i);
            sqInfo.identity = newSquareIds.get(i);

            // A row-column-brick id becomes two actors on the same slot: a row-column power and a
            // counted block.
            if (sqInfo.identity == GdxHelper.ROW_COL_BRICK_POWER) {
                // The same slot object is changed and used twice, so both actors sit at the same
                // position.
                sqInfo.identity = GdxHelper.ROW_COL_POWER;
                actor = createSquareActor(sqInfo);
                if (actor != null)
                    newActors.add(actor);

                sqInfo.identity = GdxHelper.SQUARE;
                actor = createSquareActor(sqInfo);
                if (actor != null)
                    newActors.add(actor);
            } else {
                actor = createSquareActor(sqInfo);
                if (actor != null)
                    newActors.add(actor);
            }
        }

        // Add data to layer at one time
        for (int i = 0; i < newActors.size(); i++) {
            // Each new actor fades in from transparent over 0.7 s.
            Actor screenActor = (Actor) newActors.get(i);

            // The fade starts before the actor joins the stage, so it never shows at full opacity
            // first.
            screenActor.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(.7f)));
            stage.addActor(screenActor);
            lastZIndex = screenActor.getZIndex();
        }

        // New actors join screenData before the move loop, so the new row moves down with the
        // rest.
        screenData.addAll(newActors);
        newActors.clear();

        // Sync enemy box data prior to show
        for (int i = 0; i < screenData.size(); i++) {
            // Every item, including the new row, takes its move step here.
            actor = screenData.get(i);

            if (actor instanceof Enemy) {
                ((Enemy) screenData.get(i)).move();
            } else if (actor instanceof AddBall) {
                ((AddBall) screenData.get(i)).move();
            } else if (actor instanceof Star) {
                ((Star) screenData.get(i)).move();
            } else if (actor instanceof General) {
                ((General) screenData.get(i)).move();
            } else if (actor instanceof Life) {
                ((Life) screenData.get(i)).move();
            } else if (actor instanceof Bomb) {
                ((Bomb) screenData.get(i)).move();
            }
        }

        // Add extra balls as per item requirement
        if (pendingExtraBalls > 0) {
            // Pending balls become real balls at the start position before the save, so the save
            // counts them.
            for (int i = 0; i < pendingExtraBalls; i++) {
                addBall(0);
            }

            // Reset after the loop, so a later addNewRow does not add the same balls again.
            pendingExtraBalls = 0;
            ballCounterItem.setText(String.valueOf(balls.size()));
        }

        // Save progress if game is not over (after the collected balls join, so the save counts them)
        if (!gameOver)
            saveGameData();

        // Best-score text is the larger of the ball count and the stored record. pendingExtraBalls
        // is zero by now, so the second setText gives the same value.
        bestScoreItem.setText(String.valueOf((balls.size() > PrefData.getHighScore()) ? (balls.size()) : PrefData.getHighScore()));

        if (bestScoreItem != null) {
            bestScoreItem.setText(String.valueOf(((balls.size() + pendingExtraBalls) > PrefData.getHighScore()) ? (balls.size() + pendingExtraBalls) : PrefData.getHighScore()));
        }

        // pendingExtraBalls is zero here, so this stores the ball count if it beats the record.
        updateHighScore(pendingExtraBalls);
    }

    /**
     * Builds the actor for one slot from its identity, at the slot's position and the current
     * square size. Counted blocks take the slot number. Store and bomb blocks get a random count
     * from the ball total. Power items keep the number as given. Any identity not listed returns
     * null, and callers skip null.
     */
    private Object createSquareActor(SquareInfo sqInfo) {

        Object actor = null;

        // The three kinds that are Enemy actors: counted, store and bomb blocks.
        if (sqInfo.identity == GdxHelper.SQUARE || sqInfo.identity == GdxHelper.BALL_STORE_POWER || sqInfo.identity == GdxHelper.SQUARE_BOMB_POWER) {

            if (sqInfo.identity == GdxHelper.SQUARE) {
                Enemy sprite = new Enemy(GdxHelper.atlas.findRegion("square_white"), sqInfo.identity, sqInfo.number, mediumFont);
                sprite.setSize(squareWidth, squareHeight);
                sprite.setPosition(sqInfo.x, sqInfo.y);
                sprite.setNo(sqInfo.number);

                actor = sprite;
            } else if (sqInfo.identity == GdxHelper.BALL_STORE_POWER) {

                // The ball count falls back to 1 when there are no balls.
                int count = balls.size() != 0 ? balls.size() : 1;
                // Fewer than 5 balls gives a random count from count to count + 2; otherwise from
                // 5 to the count, capped at 15. With 3 balls that is 3..5, with 20 balls 5..15.
                int storeCapacity = count < 5 ? GdxHelper.getRandom(count, count + 2) : GdxHelper.getRandom(5, count >= 15 ? 15 : count);

                Enemy enemySprite = new Enemy(GdxHelper.powerAtlas.findRegion("store-ball"), sqInfo.identity, storeCapacity, smallFont);
                enemySprite.setSize(squareWidth, squareHeight);
                enemySprite.setPosition(sqInfo.x, sqInfo.y);
                enemySprite.setNo(storeCapacity);
                actor = enemySprite;
            } else {
                int count = balls.size() != 0 ? balls.size() : 1;
                int bombCount = count < 5 ? GdxHelper.getRandom(count, count + 2) : GdxHelper.getRandom(5, count >= 15 ? 15 : count);

                Enemy enemySprite = new Enemy(GdxHelper.powerAtlas.findRegion("square-bomb"), sqInfo.identity, bombCount, mediumFont);
                enemySprite.setSize(squareWidth, squareHeight);
                enemySprite.setPosition(sqInfo.x, sqInfo.y);
                enemySprite.setNo(bombCount);
                actor = enemySprite;
            }

        } else if (sqInfo.identity == GdxHelper.BALL_POWER) {
            // Extra-ball pickup, sized to the slot.
            AddBall addBall = new AddBall(GdxHelper.atlas.findRegion("ic_ball_increase_center"));
            actor = addBall;
            addBall.setSize(squareWidth, squareHeight);
            addBall.setPosition(sqInfo.x, sqInfo.y);
        } else if (sqInfo.identity == GdxHelper.STAR_POWER) {
            Star star = new Star(GdxHelper.atlas.findRegion("ic_star"));
            actor = star;
            star.setSize(squareWidth, squareHeight);
            star.setPosition(sqInfo.x, sqInfo.y);
        } else if (sqInfo.identity == GdxHelper.ROW_POWER
                || sqInfo.identity == GdxHelper.COL_POWER
                || sqInfo.identity == GdxHelper.ROW_COL_POWER
                || sqInfo.identity == GdxHelper.ANGLE_POWER
                || sqInfo.identity == GdxHelper.DOUBLE_POWER) {

            // The row, column, row-column and double ids have their own images; the remaining id
            // here, the angle power, uses the three-arrow image.
            General general = null;

            if (sqInfo.identity == GdxHelper.ROW_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("row"), sqInfo.identity, sqInfo.number);
                actor = general;
            } else if (sqInfo.identity == GdxHelper.COL_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("column"), sqInfo.identity, sqInfo.number);
                actor = general;
            } else if (sqInfo.identity == GdxHelper.ROW_COL_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("row-column"), sqInfo.identity, sqInfo.number);
                actor = general;
            } else if (sqInfo.identity == GdxHelper.DOUBLE_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("two-dot"), sqInfo.identity, sqInfo.number);
                actor = general;
            } else {
                general = new General(GdxHelper.powerAtlas.findRegion("three-arrow"), sqInfo.identity, sqInfo.number);
                actor = general;
            }

            general.setSize(squareWidth, squareHeight);
            general.setPosition(sqInfo.x, sqInfo.y);
        } else if (sqInfo.identity == GdxHelper.LIVE_POWER || sqInfo.identity == GdxHelper.DEAD_POWER || sqInfo.identity == GdxHelper.FIRE_POWER || sqInfo.identity == GdxHelper.FIRE_ANGLE_POWER) {

            // Life actors cover the live, dead, fire and fire-angle powers. Any other id reaching
            // this branch gets the angle-fire image.
            Life life;
            if (sqInfo.identity == GdxHelper.LIVE_POWER) {
                life = new Life(GdxHelper.powerAtlas.findRegion("back-arrow"), sqInfo.identity, sqInfo.number);
                actor = life;
            } else if (sqInfo.identity == GdxHelper.DEAD_POWER) {
                life = new Life(GdxHelper.powerAtlas.findRegion("skull"), sqInfo.identity, sqInfo.number);
                actor = life;
            } else if (sqInfo.identity == GdxHelper.FIRE_POWER) {
                life = new Life(GdxHelper.powerAtlas.findRegion("fire-hot"), sqInfo.identity, sqInfo.number);
                actor = life;
            } else {
                life = new Life(GdxHelper.powerAtlas.findRegion("angle-fire"), sqInfo.identity, sqInfo.number);
                actor = life;
            }

            life.setSize(squareWidth, squareHeight);
            life.setPosition(sqInfo.x, sqInfo.y);
        } else if (sqInfo.identity == GdxHelper.BOMB_RING_POWER || sqInfo.identity == GdxHelper.BOMB_POWER) {
            // Ring and plain bombs differ only in image and in how the collision code treats them.
            Bomb bomb;

            if (sqInfo.identity == GdxHelper.BOMB_RING_POWER) {
                bomb = new Bomb(GdxHelper.powerAtlas.findRegion("bomb-ring"), sqInfo.identity, sqInfo.number);
                actor = bomb;
            } else {
                bomb = new Bomb(GdxHelper.powerAtlas.findRegion("bomb"), sqInfo.identity, sqInfo.number);
                actor = bomb;
            }

            bomb.setSize(squareWidth, squareHeight);
            bomb.setPosition(sqInfo.x, sqInfo.y);
        }

        // Stays null for an identity none of the branches matched.
        return actor;
    }

    /**
     * Schedules the ball return, then checks every item at or below a danger line. A counted block
     * with points left there ends the game. Dead blocks and store or bomb blocks at the line are
     * removed. Any live store block releases its stored balls. On game over, a delayed message
     * reports the score. This runs before addNewRow moves the board, so positions here are from
     * before the move.
     */
    private void moveBoardDown() {

        // The start position is read now, so the return task uses the value from this call.
        float startX = GdxHelper.u_tmpFirstBallPosition.x;
        float startY = GdxHelper.u_tmpFirstBallPosition.y;

        // The timer is created once and reused for each turn.
        if (ballReturnTimer == null) {
            ballReturnTimer = new GdxTimer();
        }

        // Return ball after 400 millisecond
        ballReturnTimer.schedule(new TimerTask() {
            // 400 ms later every ball goes back to the start with its index as number, the regular
            // look and its power, split and action state cleared. Unless the game is over,
            // launching is allowed again.
            @Override
            public void run() {

                // releaseResources nulls the field, so a task left over after dispose does
                // nothing.
                if (ballReturnTimer == null) {
                    return;
                }

                if (!gameOver)
                    readyToLaunch = true;

                for (int j = 0; j < balls.size(); j++) {
                    Ball tempStartBall = balls.get(j);
                    tempStartBall.setBallNo(j);

                    tempStartBall.setPosition(startX, startY);
                    tempStartBall.setDrawable(GdxHelper.regularBallDrawable);
                    tempStartBall.stopDeadPower();
                    tempStartBall.duplicate(false);
                    tempStartBall.doubled(false);

                    // Actions are cleared so a return animation cannot move the ball after it is
                    // placed.
                    tempStartBall.clearActions();
                    tempStartBall.clear();

                    tempStartBall.collectDone();
                }
            }
        }, 400);

        // Any power items still listed were removed by resetTurn before this call, so clearing
        // here loses nothing.
        removedData.clear();
        // One 112-unit square, 168 px at 1920, sets the danger line height.
        setSquareSize(112, 112);

        Object actor;

        // Danger line: bottom + one square + 80 units. At 1920 that is 240 + 168 + 120 = 528 px.
        int blockYPos = GdxHelper.bottom + squareHeight + scaleToBoard(80);
        logger.e(TAG, "Before === screenData = " + screenData.size());

        // Only items at or below the line are removed. Live store blocks anywhere also release
        // their balls here.
        for (int i = 0; i < screenData.size(); i++) {

            actor = screenData.get(i);

            if (actor instanceof Enemy) {

                Enemy enemy = (Enemy) screenData.get(i);

                // Only a counted block with a number left ends the game. Store and bomb blocks
                // and pickups that reach the line are removed silently.
                if (enemy.getY() <= blockYPos && enemy.getNo() >= 1 && enemy.powerOf(GdxHelper.SQUARE)) {
                    // The flag stays set for the rest of this call and for the following
                    // checkAllClear and addNewRow, which then skip their bonus and save.
                    gameOver = true;
                } else if (!enemy.isLive() || (enemy.getY() <= blockYPos && (enemy.powerOf(GdxHelper.BALL_STORE_POWER) || enemy.powerOf(GdxHelper.SQUARE_BOMB_POWER)))) {
                    // A dead block goes at any height; store and bomb blocks go only once they
                    // reach the line.
                    removedData.add(actor);
                } else if (enemy.isLive() && enemy.powerOf(GdxHelper.BALL_STORE_POWER)) {
                    // Balls parked in a live store block are finished with collectDone and the
                    // store is emptied, so none carries into the next turn.
                    ArrayList<Ball> tmpList = enemy.getStoredBallList();
                    for (int j = 0; j < tmpList.size(); j++) {
                        Ball ball = tmpList.get(j);
                        ball.collectDone();
                    }

                    tmpList.clear();
                    enemy.clearStoredList();
                }
            } else if (actor instanceof AddBall) {
                AddBall ball = (AddBall) screenData.get(i);
                // Pickups and power items that reach the line leave silently.
                if (ball.getY() <= blockYPos) {
                    removedData.add(actor);
                }
            } else if (actor instanceof Star) {
                Star star = (Star) screenData.get(i);
                if (star.getY() <= blockYPos) {
                    removedData.add(actor);
                }
            } else if (actor instanceof General) {
                General general = (General) screenData.get(i);
                if (general.getY() <= blockYPos) {
                    removedData.add(actor);
                }
            } else if (actor instanceof Life) {
                Life life = (Life) screenData.get(i);
                if (life.getY() <= blockYPos) {
                    removedData.add(actor);
                }
            } else if (actor instanceof Bomb) {
                Bomb bomb = (Bomb) screenData.get(i);
                if (bomb.getY() <= blockYPos) {
                    removedData.add(actor);
                }
            }
        }

        logger.e(TAG, "After === screenData = " + screenData.size());

        // delete such data
        for (int l = 0; l < removedData.size(); l++) {
            // Each removed item leaves the stage and screenData.
            Actor actor1 = (Actor) removedData.get(l);
            actor1.remove();

            screenData.remove(actor1);
        }

        // removeAll also drops any copy still left when removedData held an item twice.
        screenData.removeAll(removedData);
        removedData.clear();

        // Reported 700 ms later on the render thread. If the star life is already used, the save
        // is cleared and the game ends. Otherwise a resume offer is sent, which leads to
        // payAndContinue.
        if (gameOver) {
            // Score is the ball total including pending balls. If the JSON build fails, the
            // message is sent with a null object.
            new GdxTimer().schedule(new TimerTask() {
                @Override
                public void run() {

                    JSONObject object = null;

                    try {
                        object = new JSONObject();
                        object.put("score", (balls.size() + pendingExtraBalls));
                    } catch (JSONException ex) {
                        logger.e(TAG, "Game Decision", ex);
                    }

                    stopHandAnimation();

                    // After the star life is used, the save is cleared so the next create starts a
                    // new game.
                    if (starLifeUsed) {
                        PrefData.setGameData("");
                        AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage(object, "gameOver"));

                        logger.e(TAG, "Game Over......................!");
                    } else {
                        // Notify to show star popup for resume
                        AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage(object, "starPopup"));
                    }
                }
            }, 700);
        }
    }

    /**
     * Writes the whole game as one JSON string in prefs: ball count, start x and y, step count,
     * the star-life flag, and allData with each item's own save data. Any exception is logged and
     * nothing is written.
     */
    private void saveGameData() {
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();

            // No balls: reset start position and save one ball
            if (balls.size() == 0) {
                // With no balls, the start position resets to the centre and one ball is saved, so
                // a load never gets zero balls. New games and restarts pass through here with an
                // empty list.
                GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x = (screenWidth / 2) - (ballDiameter / 2);
                GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y = GdxHelper.bottom;
                object.put("ball", 1);
            } else
                object.put("ball", balls.size());

            // ballY is written here but loadGameData places balls at bottom instead.
            object.put("ballX", GdxHelper.u_firstBallPosition.x);
            object.put("ballY", GdxHelper.u_firstBallPosition.y);
            object.put("lastStepCount", stepCount);
            object.put("starLife", starLifeUsed);

            // Add all visible screen data
            for (int i = 0; i < screenData.size(); i++) {

                // Only the six known item kinds are saved, in screenData order.
                Object actor = screenData.get(i);

                if (actor instanceof Enemy) {

                    Enemy tmpEnemy = (Enemy) actor;
                    // Each item's data is re-parsed from its text form, so the array holds its own
                    // JSONObject.
                    JSONObject jsonObj = new JSONObject(tmpEnemy.getDataToSave().toString());

                    array.put(jsonObj);

                } else if (actor instanceof AddBall) {

                    AddBall ball = (AddBall) actor;
                    JSONObject jsonObj = new JSONObject(ball.getDataToSave().toString());

                    array.put(jsonObj);
                } else if (actor instanceof Star) {

                    Star star = (Star) actor;
                    JSONObject jsonObj = new JSONObject(star.getDataToSave().toString());

                    array.put(jsonObj);
                } else if (actor instanceof General) {

                    General general = (General) actor;
                    JSONObject jsonObj = new JSONObject(general.getDataToSave().toString());

                    array.put(jsonObj);
                } else if (actor instanceof Life) {

                    Life life = (Life) actor;
                    JSONObject jsonObj = new JSONObject(life.getDataToSave().toString());

                    array.put(jsonObj);
                } else if (actor instanceof Bomb) {

                    Bomb bomb = (Bomb) actor;
                    JSONObject jsonObj = new JSONObject(bomb.getDataToSave().toString());

                    array.put(jsonObj);
                }
            }

            object.put("allData", array);

            // This string is what create checks on the next start.
            PrefData.setGameData(object.toString());

            logger.e(TAG, "Saved Data = " + object.toString());

        } catch (Exception ex) {
            logger.e(TAG, "saveGameData", ex);
        }
    }

    /**
     * Rebuilds a saved board. It restores counters and the start x, creates every item, adds the
     * saved number of balls, and moves the board once if any item sits at or above the top row
     * line. Any exception is logged and loading stops where it failed.
     */
    private void loadGameData() {
        try {
            JSONObject object = new JSONObject(PrefData.getGameData());
            logger.e(TAG, "ssssssss = " + object.toString());

            // Read before items are built, but the balls are added only after all items exist.
            int savedBallCount = object.getInt("ball");
            stepCount = object.getInt("lastStepCount");
            starLifeUsed = object.getBoolean("starLife");
            // Only x is restored; y is always the play-area bottom.
            float ballX = (float) object.getDouble("ballX");

            logger.e(TAG, "Ball X =  " + ballX);

            // Set before items are created, then set again at the end of the method.
            GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x = ballX;
            GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y = GdxHelper.bottom;

            JSONArray array = object.getJSONArray("allData");

            Object actor;
            // Same value as GdxHelper.top from create, the y where new rows start.
            int startY = (Gdx.graphics.getHeight() - scaleToBoard(50));
            logger.e(TAG, "Start YYYYYY 22 = " + startY);
            setSquareSize(107, 107);

            // True when some item sits on the top row line, which means the board was saved before
            // it moved down.
            boolean needToMove = false;

            // Add square data
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                SquareInfo sqInfo = new SquareInfo();

                sqInfo.x = jsonObj.getInt("x");
                sqInfo.y = jsonObj.getInt("y");
                logger.e(TAG, "YYY = " + sqInfo.y);

                if (sqInfo.y >= startY) {
                    needToMove = true;
                }

                sqInfo.number = jsonObj.getInt("number");
                sqInfo.identity = jsonObj.getInt("identity");
                // Items are created through the same factory as new rows, from saved x, y, number
                // and identity.
                actor = createSquareActor(sqInfo);

                if (actor != null) {
                    stage.addActor((Actor) actor);
                    screenData.add(actor);
                }
            }

            // Add saved ball count
            for (int i = 0; i < savedBallCount; i++) {
                // One ball per saved count, all at the restored start position.
                addBall(i);
            }

            logger.e(TAG, "Need to move = " + needToMove);

            // Move boxes down
            if (needToMove) {
                logger.e(TAG, "1111");

                // This moves the board as a turn end would, with the ball-return task and the
                // game-over check, and then every item takes its move step. In this case
                // readyToLaunch is set by the return task.
                moveBoardDown();

                for (int i = 0; i < screenData.size(); i++) {
                    actor = screenData.get(i);

                    if (actor instanceof Enemy) {
                        ((Enemy) screenData.get(i)).move();
                    } else if (actor instanceof AddBall) {
                        ((AddBall) screenData.get(i)).move();
                    } else if (actor instanceof Star) {
                        ((Star) screenData.get(i)).move();
                    } else if (actor instanceof General) {
                        ((General) screenData.get(i)).move();
                    } else if (actor instanceof Life) {
                        ((Life) screenData.get(i)).move();
                    } else if (actor instanceof Bomb) {
                        ((Bomb) screenData.get(i)).move();
                    }
                }
            } else {
                // Without a move, launching is allowed at once.
                readyToLaunch = true;
            }

            // Set again after moveBoardDown, whose save could have changed the start position.
            GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x = ballX;
            GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y = GdxHelper.bottom;

            updateDirectionPosition();
            updateDotsPosition();
        } catch (Exception ex) {
            logger.e(TAG, "loadGameData", ex);
        }
    }

    /**
     * Forces every live block down as a one-point block would after a hit. Pickups and power items
     * are only taken off the stage and stay in screenData until other code removes them.
     */
    public void blastAll() {
        for (int i = 0; i < screenData.size(); i++) {
            Object actor = screenData.get(i);

            if (actor instanceof Enemy) {
                Enemy e = (Enemy) screenData.get(i);

                if (e.isLive()) {
                    e.setNo(1);
                    e.reduceNo();
                }
            } else if (actor instanceof AddBall) {
                ((AddBall) screenData.get(i)).remove();
            } else if (actor instanceof Star) {
                ((Star) screenData.get(i)).remove();
            } else if (actor instanceof General) {
                ((General) screenData.get(i)).remove();
            } else if (actor instanceof Life) {
                ((Life) screenData.get(i)).remove();
            } else if (actor instanceof Bomb) {
                ((Bomb) screenData.get(i)).remove();
            }
        }
    }

    /**
     * The single setter for gamePaused, called from outside this class.
     */
    public void setGamePause(boolean pause) {
        gamePaused = pause;
    }

    /**
     * Resumes after a game over. A true argument uses up the star life, so the next game over is
     * final. The star total is re-read, every block within 135 units of the bottom (442 px at
     * 1920) is forced down as after a one-point hit, the turn state is cleared for a launch, and
     * the game is saved.
     */
    public void payAndContinue(boolean bStar) {
        if (bStar) {
            starLifeUsed = true;
        }

        starCount = PrefData.getStar();
        starCounterItem.setText(MyNumFormatter.getFormatted(starCount));

        // Only Enemy items this low are hit. The cast to Actor works for every item, as all board
        // items are actors.
        int tmpYY = GdxHelper.bottom + scaleToBoard(135);
        Object actor;

        // Blast some bricks to resume gameplay
        for (int i = 0; i < screenData.size(); i++) {

            actor = screenData.get(i);

            if (((Actor) actor).getY() <= tmpYY && actor instanceof Enemy) {
                ((Enemy) screenData.get(i)).setNo(1);
                ((Enemy) screenData.get(i)).reduceNo();
            }
        }

        updateDirectionPosition();
        updateDotsPosition();
        // Clears the turn flags a launch needs. readyToLaunch is set directly because no ball
        // return is pending at this point.
        isFirstClick = true;
        ballFastMode = false;
        ballInMotion = false;
        aimDragging = false;
        collisionFound = false;
        readyToLaunch = true;
        gameOver = false; // set game resumed
        // Saved after gameOver is cleared, so the board survives a restart of the app.
        saveGameData();

        stopHandAnimation();
        scheduleHandAnimation();
    }

    /**
     * Shows the start marker at the current start position.
     */
    private void showStartBall() {
        GdxHelper.showUserStartBall(stage, GdxHelper.u_firstBallPosition.x, GdxHelper.u_firstBallPosition.y);
    }

    /**
     * Hides the start marker only when no ball is left waiting.
     */
    private void hideStartBallWhenEmpty() {
        if (GdxHelper.movedBallCounter == 0) {
            GdxHelper.hideUserStartBall();
        }
    }

    /**
     * Hides the stop marker only when no ball is moving.
     */
    private void hideStopBallIfIdle() {
        if (GdxHelper.movingList.size() == 0) {
            GdxHelper.hideUserStopBall();
        }
    }

    /**
     * Starts a new game in place: restores the play-area edges, removes all balls and items,
     * clears the save and step count, then adds one row and one ball and resets every turn flag
     * and HUD text. pendingExtraBalls is cleared before addNewRow, so the new row adds no leftover
     * balls.
     */
    public void restartGame() {
        // Initialize golbal rectangle for playscreen
        GdxHelper.left = scaleToBoard(21);
        // Edges are recomputed the same way as in create.
        GdxHelper.top = Gdx.graphics.getHeight() - scaleToBoard(50);
        GdxHelper.right = screenWidth - GdxHelper.left;
        GdxHelper.bottom = scaleToBoard(160);

        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);
            ball.remove();
        }

        // Cleared before addNewRow, so its save sees no balls and resets the start position.
        balls.clear();

        Object actor;
        // Remove all board items
        for (int i = 0; i < screenData.size(); i++) {

            actor = screenData.get(i);
            ((Actor) actor).remove();
        }

        // Step count goes to 0, so the first new row gets number 1.
        screenData.clear();
        stepCount = 0;
        pendingExtraBalls = 0;
        PrefData.setGameData("");
        gameOver = false;


        // The row comes before the ball, as in create.
        addNewRow();
        GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x = (screenWidth / 2) - (ballDiameter / 2);
        GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y = GdxHelper.bottom;

        // Exactly one ball, as in a new game.
        for (int i = 0; i < 1; i++)
            addBall(i);

        showStartBall();
        stopHandAnimation();
        scheduleHandAnimation();

        updateDirectionPosition();
        updateDotsPosition();

        // Reset all flags
        ballIdCounter = 1;
        // Clears every flag the touch handlers and render check, and starLifeUsed too, so the new
        // game gets a fresh resume.
        isFirstClick = true;
        ballInMotion = false;
        ballFastMode = false;
        showAim = false;
        aimDragging = false;
        collisionFound = false;
        readyToLaunch = true;
        gamePaused = false;
        starLifeUsed = false;

        // Update data for users
        starCount = PrefData.getStar();
        // HUD text is rebuilt from the new state.
        ballCounterItem.setText(String.valueOf(balls.size()));
        bestScoreItem.setText(String.valueOf((balls.size() > PrefData.getHighScore()) ? (balls.size()) : PrefData.getHighScore()));
        starCounterItem.setText(MyNumFormatter.getFormatted(starCount));

        GdxHelper.movedBallCounter = balls.size();
        showBallCount = true;
    }

    /**
     * Keys, mouse movement and scrolling are not used; each returns false.
     */
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Turns a split ball's angle by adding 0.9 rad to the angle rounded to two places, and takes
     * the absolute value. For example 0.46 becomes 1.36, and -1.2 becomes |-0.3| = 0.3.
     */
    private void adjustAngle(Ball ball) {
        double roundedAngle = GdxHelper.round(ball.getCurrentAngle(), 2);
        double newAngle = Math.abs(roundedAngle + 0.9f);

        logger.e(TAG, "new angle = " + newAngle);
        ball.setCurrentAngle(newAngle);
    }

    /**
     * Plays one round of the hand hint. Old tweens on the hint sprites are killed, and the hand is
     * placed 100 units above the start at mid-screen, tilted 45 degrees. The ring pulses from
     * scale 0.5 to 2 while fading, and 80 ms later a timeline moves, turns and fades the hand.
     * This uses handAnimTimer, so scheduleHandAnimation must have created it.
     */
    private void animateHand() {
        handAnimActive = true;

        // Killing first keeps a replay from stacking tweens on the same sprites.
        tweenManager.killTarget(handSprite);
        tweenManager.killTarget(ringSprite);

        // Integer division gives the horizontal middle in whole pixels.
        float xpos = screenWidth / 2;

        handSprite.setPosition(xpos, GdxHelper.u_firstBallPosition.y + scaleToBoard(100));
        handSprite.setOrigin(handSprite.getWidth() / 2, 0);
        handSprite.setAlpha(1);
        handSprite.setRotation(45);

        // The ring sits 80 units left of the hand, at half the hand's height.
        ringSprite.setPosition(xpos - scaleToBoard(80), handSprite.getY() + handSprite.getHeight() / 2);
        ringSprite.setOrigin(ringSprite.getWidth() / 2, ringSprite.getHeight() / 2);
        ringSprite.setScale(.5f);
        ringSprite.setAlpha(1f);

        // Both ring tweens last 0.3 s, so it grows and vanishes together.
        Tween.to(ringSprite, SpriteAccessor.SCALE_XY, .3f).target(2, 2).start(tweenManager);
        Tween.to(ringSprite, SpriteAccessor.OPACITY, .3f).target(0).start(tweenManager);

        // The timeline moves to (450, 600) units, (675, 900) px at 1920, over 1 s. It then turns
        // to -45 degrees in 0.65 s and fades in 0.35 s.
        handAnimTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Built 80 ms later on the hint's own timer, so stopHandAnimation cancels it too.
                // The callback replays the hint while handAnimActive stays true.
                Timeline.createSequence()
                        .push(Tween.to(handSprite, SpriteAccessor.POS_XY, 1).target(scaleToBoard(450), scaleToBoard(600)).ease(Quad.INOUT))
                        .push(Tween.to(handSprite, SpriteAccessor.ROTATION, .65f).target(-45).ease(Quad.INOUT))
                        .push(Tween.to(handSprite, SpriteAccessor.OPACITY, .35f).target(0).ease(Quad.INOUT).setCallbackTriggers(TweenCallback.COMPLETE))
                        .setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                showHand = false;

                                // Reschedule for next animation
                                if (handAnimActive) {
                                    animateHand();
                                    showHand = true;
                                }
                            }
                        })
                        .start(tweenManager);
            }
        }, 80);
    }

    /**
     * Replaces any earlier hint timer and shows the hint 5 s from now.
     */
    private void scheduleHandAnimation() {
        if (handAnimTimer != null) {
            handAnimTimer.cancel();
            handAnimTimer = null;
        }

        handAnimTimer = new GdxTimer();
        handAnimTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animateHand();
                showHand = true;
            }
        }, 5000);
    }

    /**
     * Stops the hint fully: it is no longer drawn, the callback will not replay, pending timer
     * tasks are cancelled, and running tweens on both sprites are killed.
     */
    private void stopHandAnimation() {
        showHand = false;
        handAnimActive = false;

        if (handAnimTimer != null) {
            handAnimTimer.cancel();
            handAnimTimer = null;
        }

        tweenManager.killTarget(handSprite);
        tweenManager.killTarget(ringSprite);
    }

    /**
     * Sets only the vertical direction for a side hit. In y-up coordinates, a ball within delta of
     * the lower edge turns downward and one near the upper edge turns upward; otherwise the
     * direction is kept.
     */
    private void reflectVertically(Ball ball, float y, float delta, float ay, float lwidth, float vy) {
        // Reflect down
        if (y - delta <= ay) {
            // Downward, because the ball is at the block's lower edge.
            ball.setTopToBottom(true);
        }
        // Reflect up
        else if (y + delta >= ay + lwidth) {
            ball.setTopToBottom(false);
        }
    }

    /**
     * Sets only the horizontal direction for a top or bottom hit. Within delta of the left edge
     * the ball turns left, near the right edge it turns right, and otherwise it keeps its
     * direction.
     */
    private void reflectHorizontally(Ball ball, float x, float delta, float ax, float lwidth, float vx) {
        // Reflect left
        if (x - delta <= ax) {
            ball.setLeftToRight(false);
        }
        // Reflect right
        else if (x + delta >= ax + lwidth) {
            ball.setLeftToRight(true);
        }
    }

    // Show drop button if balls keep moving for some time
    private void scheduleDropButton() {
        // A new launch replaces any running countdown.
        if (dropButtonTimer != null) {
            dropButtonTimer.cancel();
            dropButtonTimer = null;
        }

        // The timer runs at once and then every second, so the count reaches 0 on the second run
        // and the button shows about 1 s after launch.
        dropButtonCountdown = 2;
        dropButtonTimer = new GdxTimer();

        // The task runs like the other GdxTimer tasks and changes tweens and sprite state
        // directly.
        dropButtonTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A paused game does not count down.
                if (!gamePaused)
                    dropButtonCountdown--;

                if (dropButtonCountdown <= 0) {
                    tweenManager.killTarget(downButtonSprite);

                    // The button is 98x86 units, 147x129 px at 1920.
                    setSquareSize(98, 86);
                    downButtonSprite.setSize(squareWidth, squareHeight);
                    downButtonSprite.setAlpha(0);

                    // It starts just past the right edge at the play-area right and slides left by
                    // its own width while fading in over 0.6 s.
                    float xpos = GdxHelper.right;
                    float ypos = GdxHelper.bottom + scaleToBoard(30);

                    downButtonSprite.setPosition(xpos, ypos);
                    downButtonVisible = true;

                    // show button
                    Tween.to(downButtonSprite, SpriteAccessor.OPACITY, 0.6f).target(1).ease(Quad.INOUT).start(tweenManager);
                    Tween.to(downButtonSprite, SpriteAccessor.POS_XY, 0.6f).target(xpos - squareWidth, ypos).ease(Quad.INOUT).start(tweenManager);

                    // The button answers taps only from now on.
                    dropButtonEnabled = true;

                    // cancel it
                    if (dropButtonTimer != null) {
                        // Cancelled from inside its own task, so the button shows once per launch.
                        dropButtonTimer.cancel();
                        dropButtonTimer = null;
                    }
                }
            }
        }, 0, 1000);
    }


    /**
     * Stops any countdown, blocks taps at once, and slides the button right by its width while
     * fading out. It stops being drawn when that tween completes.
     */
    private void hideDropButton() {
        if (dropButtonTimer != null) {
            dropButtonTimer.cancel();
            dropButtonTimer = null;
        }

        tweenManager.killTarget(downButtonSprite);

        // Recomputes the button width that the slide distance uses.
        setSquareSize(98, 86);

        float xpos = GdxHelper.right;
        float ypos = GdxHelper.bottom + scaleToBoard(30);

        dropButtonEnabled = false;

        Tween.to(downButtonSprite, SpriteAccessor.OPACITY, 0.6f).target(0).start(tweenManager);
        // The completion callback hides the button and kills any tween left on it.
        Tween.to(downButtonSprite, SpriteAccessor.POS_XY, 0.6f).target(xpos + squareWidth, ypos).ease(Quad.INOUT).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                downButtonVisible = false;
                tweenManager.killTarget(downButtonSprite);
            }
        }).start(tweenManager);
    }

    /**
     * Sends every moving ball home. Turning ballInMotion off first stops the collision step, so
     * movingList stays as it is during the animation. Each ball drops straight to the bottom in
     * 0.5 s, slides to the start x in 0.5 s, and then leaves the stage.
     */
    private void returnMovingBalls() {
        ballInMotion = false;
        GdxHelper.movedBallCounter = 0;
        hideStartBallWhenEmpty();

        // Now move the ball to first position and then do reset process
        for (int i = 0; i < GdxHelper.movingList.size(); i++) {
            // Every ball gets the same two-stage path and timing.
            Ball movingBall = GdxHelper.movingList.get(i);

            // First stage: straight down to the play-area bottom at the ball's current x.
            MoveToAction moveIt = new MoveToAction();
            moveIt.setPosition(movingBall.getX(), GdxHelper.bottom);
            moveIt.setInterpolation(Interpolation.exp5Out);
            moveIt.setDuration(.5f);

            // Second stage: along the bottom to the stored start x.
            MoveToAction moveIt2 = new MoveToAction();
            moveIt2.setPosition(GdxHelper.u_tmpFirstBallPosition.x, GdxHelper.bottom);
            moveIt2.setDuration(.5f);
            moveIt2.setInterpolation(Interpolation.exp5Out);

            // Captured so the closing action can tell which ball was last.
            final int ballIndex = i;
            // At the end the ball leaves the stage, its actions are cleared, and collectDone marks
            // it returned.
            movingBall.addAction(Actions.sequence(moveIt, moveIt2, Actions.run(new Runnable() {
                @Override
                public void run() {
                    movingBall.remove();
                    movingBall.clearActions();
                    movingBall.clear();

                    movingBall.collectDone();

                    // The last ball in movingList triggers resetTurn 100 ms later on the
                    // render thread.
                    if (ballIndex == GdxHelper.movingList.size() - 1) {
                        // Only the ball at the last index schedules resetTurn. As every path takes
                        // the same 1 s, the other balls are home by then.
                        new GdxTimer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                resetTurn();
                            }
                        }, 100);
                    }
                }
            })));
        }
    }

    /**
     * Shows the all-clear labels and a blast at their centre. The labels fade in over 0.7 s, fade
     * out for 1 s starting 1.7 s later, and are then removed.
     */
    private void showAllClearBonus() {
        // Removed first, so a second bonus never adds the labels twice.
        clearBonusLabel.remove();
        youGotLabel.remove();
        extraBallLabel.remove();

        // Added after the board, so the labels sit above it.
        stage.addActor(clearBonusLabel);
        stage.addActor(youGotLabel);
        stage.addActor(extraBallLabel);

        logger.e(TAG, "AllClear call");

        // Perform blast and animation
        clearBonusLabel.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(.7f)));
        // Each label fades from transparent to full in 0.7 s.
        youGotLabel.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(.7f)));
        extraBallLabel.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(.7f)));

        // The fade-out starts 1.7 s after the call.
        new GdxTimer().schedule(new TimerTask() {
            @Override
            public void run() {

                clearBonusLabel.addAction(Actions.sequence(Actions.fadeOut(1f)));
                youGotLabel.addAction(Actions.sequence(Actions.fadeOut(1f)));
                extraBallLabel.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        clearBonusLabel.remove();
                        youGotLabel.remove();
                        extraBallLabel.remove();
                    }
                })));
            }
        }, 1700);

        // Drawn in render while blastEffectRunning is true and returned to this pool when
        // complete.
        clearBlastEffect = GdxHelper.bricksBlastPool.obtain();

        // Change effect values for a look
        for (int i = 0; i < 6; i++) {
            // The first six emitters are scaled, so the effect file needs at least six. X scale is
            // 25 to 30 units, spawn width 7 to 25 and velocity 40 to 450; at 1920 the velocity is
            // 60 to 675 px.
            float ScaleLow = screenHeight * 25f / 1280f, ScaleHigh = screenHeight * 30f / 1280f;
            clearBlastEffect.getEmitters().get(i).getXScale().setHigh(ScaleLow, ScaleHigh);

            ScaleLow = screenHeight * 7f / 1280f;
            ScaleHigh = screenHeight * 25f / 1280f;
            clearBlastEffect.getEmitters().get(i).getSpawnWidth().setHigh(ScaleLow, ScaleHigh);

            ScaleLow = screenHeight * 40f / 1280f;
            ScaleHigh = screenHeight * 450f / 1280f;
            clearBlastEffect.getEmitters().get(i).getVelocity().setHigh(ScaleLow, ScaleHigh);
            clearBlastEffect.getEmitters().get(i).getVelocity().setLow(ScaleLow);
        }

        // Same centre as the labels: mid-width, at screenHeight/2 + bottom/2.
        clearBlastEffect.setPosition(screenWidth / 2, screenHeight / 2 + GdxHelper.bottom / 2);
        clearBlastEffect.start();
        blastEffectRunning = true;
    }
}
