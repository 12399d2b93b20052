/*
 * Runs a two-sided ball-shooting game on libGDX. The bottom side shoots up from the lower edge,
 * and the top side shoots down from the upper edge, played by a scripted opponent or, when
 * GdxHelper.twoPlayer is set, by a second touch player. create loads assets into GdxHelper's
 * shared statics, gives each side three balls, picks the first shooter at random and spawns the
 * first row at mid-screen. Each render frame moves the balls in GdxHelper.movingList and runs
 * checkBallCollisions, which lowers counts on the shooter's items and raises them on the other
 * side's once a ball passes mid-screen. When that list empties, render flips isMyTurn, runs
 * cleanupSide for the side that shot, spawns the next row and hands control to touch input
 * (touchDown, touchDragged, touchUp) or to robotTakeTurn, chooseRobotTarget, aimOppBallAt and the
 * per-frame updateAimRotation. A game-over is posted to the launcher's handler as JSON.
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
import com.welritia.gdx_utils.Enemy;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.GdxTimer;
import com.welritia.gdx_utils.LabelActor;
import com.welritia.gdx_utils.SpriteAccessor;
import com.welritia.gdx_utils.SquareInfo;
import com.welritia.gdx_utils.logger;
import com.welritia.power.AddBall;
import com.welritia.power.General;
import com.welritia.power.Life;
import com.welritia.power.Star;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the input processor in create, so touches go straight to touchDown,
 * touchDragged and touchUp; key, mouse-move and scroll events are declined by returning false.
 */
public class BotMode extends ApplicationAdapter implements InputProcessor {

    private final String tag = "BotMode";
    //Sprite
    private Sprite backgroundSprite, directionSprite, aimDotsSprite, ringSprite, handSprite;
    //Image
    private Image topGlow, midLine, bottomGlow, bottomLine, pauseButton;
    /**
     * ballCenter is in y-up stage coordinates, while touchDownPoint keeps the raw y-down screen
     * coordinates so touchDragged can compare it with raw drag positions.
     */
    private final Vector2 ballCenter = new Vector2(), touchDownPoint = new Vector2();
    /**
     * The user's stars start from the stored preference and are written back on each pickup; the
     * opponent's are a random figure set in create and live only in memory.
     */
    private long userStars = PrefData.getStar(), oppStars = 0;
    /**
     * The two counts mirror the ball list sizes and are used only to measure label heights;
     * maxScreenSide is the base for scaleToScreen and setBrickSize.
     */
    private int userBallCount, oppBallCount, maxScreenSide, screenWidth, screenHeight;
    //LabelActors
    private LabelActor userCountLabel, oppCountLabel, userStarLabel, oppStarLabel;
    /**
     * Public and static, like the two ball lists below, so code outside this class can reach them;
     * resetGlobals nulls the ball lists on dispose.
     */
    public static Stage stage;
    private Circle ballCircle;
    public static ArrayList<Ball> userBalls;
    public static ArrayList<Ball> oppBalls;
    private final float referenceSize = 1120;
    /**
     * isMyTurn is true while the bottom side shoots; isFirstTouch stays true until that turn's
     * shot is fired; aimDragging and showIndicator are set by a long enough drag and both must
     * hold for touchUp to shoot; isRotatingAim runs the scripted sweep in updateAimRotation;
     * ballsInFlight is true from launch until the moving list empties.
     */
    private boolean isFirstTouch = true, canTouch = false, isMyTurn = false, aimDragging = false, isPaused = false, showIndicator = false, isRotatingAim = false, ballsInFlight, ballFastMode;
    /**
     * In 1280-based units until create rescales it to pixels.
     */
    private int ballSize = 40, brickWidth, brickHeight;
    /**
     * Both lists mix Enemy, AddBall, Star, General and Life actors, so every pass over them
     * dispatches with instanceof. userBricks holds the items the bottom side lowers with its own
     * shots; oppBricks does the same for the top side.
     */
    private final ArrayList<Object> userBricks = new ArrayList<>();
    private final ArrayList<Object> oppBricks = new ArrayList<>();
    /**
     * Scratch list: the collision code queues touched General and Life items here for removal at
     * turn end, and cleanupSide reuses it for its own pruning.
     */
    private final ArrayList<Object> toRemove = new ArrayList<>();
    private SpriteBatch batch;
    private BitmapFont font;
    private float touchStartY;
    private float touchStartX;
    private GlyphLayout glyphLayout;
    /**
     * score starts at 3, rises by one for each row spawned while the top side is about to shoot,
     * and is written onto every new brick as its count. pendingBallAdds counts add-ball pickups
     * during the current shot; cleanupSide turns them into balls for the side that shot.
     */
    private int score = 3, pendingBallAdds = 0;
    private boolean isGameOver = false, isStarted = false;
    private String userCountText, oppCountText;
    private float lastX = -1, lastY = -1;
    /**
     * Brick edge in 1280-based units, passed to setBrickSize before brick geometry is read.
     */
    private final int defaultSize = 80;
    private ShapeRenderer shapeRenderer;
    private ParticleEffect blastEffect, dieEffect;
    /**
     * ballResetTimer is made once and reused every turn; handTimer is replaced on each
     * scheduleHandHint and nulled on cancel.
     */
    private Timer ballResetTimer, handTimer;
    /**
     * Id for the extra ball made by a double power; each launch resets it to the shooting side's
     * ball count, so new ids follow the existing 0..n-1.
     */
    private int nextBallId = 1;

    /**
     * Cleared by drawCounters once a side's remaining count reaches zero, so that number stays
     * hidden until render sets both flags again after the turn.
     */
    private boolean showUserCount = true, showOppCount = true;
    /**
     * Re-runs flashTurnIndicator at the end of each pulse, so the glow keeps flashing for the
     * whole game and follows the current turn on each cycle.
     */
    private Runnable turnFlashCallback = new Runnable() {
        @Override
        public void run() {
            flashTurnIndicator();
        }
    };
    /**
     * Radians from atan, so within (-pi/2, pi/2); the sign together with the left/right flag
     * decides the direction of travel.
     */
    private double launchAngle;
    /**
     * One vector reused for every launch; it holds absolute speeds only, and direction comes from
     * each ball's left/right and top/bottom flags.
     */
    private final Vector2 velocity = new Vector2();
    private boolean isTouching = false;
    /**
     * Degrees, wrapped into (0, 360] by aimOppBallAt; the rotation speed below is the per-frame
     * step toward it and its sign gives the sweep direction.
     */
    private float targetRotation = 180;
    private float rotationSpeed = 0;
    /**
     * The scripted side re-aims robotTurnLimit times before firing: the counter starts at -1 and
     * rises once per chooseRobotTarget call. With a limit of 2 the calls see 0 and 1 (aim twice)
     * and then 2 (fire), after which both reset.
     */
    private int robotTurnLimit = 1;
    private int robotTurnCounter = -1;

    /**
     * Reused rectangles for the row and column beams, so a beam hit allocates nothing.
     */
    private final Rectangle rowBound = new Rectangle();
    private final Rectangle columnBound = new Rectangle();
    /**
     * buildRowSquares returns this list itself, so its contents are valid only until the next
     * call.
     */
    private final ArrayList<SquareInfo> squareInfos = new ArrayList<>();
    /**
     * Stars are made only while this is 8 or less, which allows at most nine stars per game.
     */
    private int starsSpawned = 0;
    /**
     * showHint gates drawing of the hand and ring in render; hintEnabled lets the hint timeline
     * restart itself, and cancelHandHint clears both.
     */
    private boolean showHint = false, hintEnabled = true;
    private TweenManager tweenManager;
    /**
     * Pools from which spawnNextRow draws one extra item per row; entries repeat to weight the
     * draw, and a 0 entry adds nothing.
     */
    private final ArrayList<Integer> normalPowerIds = new ArrayList<>();
    private final ArrayList<Integer> specialPowerIds = new ArrayList<>();
    /**
     * finalIds is the per-row list of item ids laid onto shuffled slots; newBricks holds the
     * actors made for that row until they join a side's list.
     */
    private final ArrayList<Integer> finalIds = new ArrayList<>();
    private final ArrayList<Object> newBricks = new ArrayList<>();

    /**
     * Squares per row are drawn at random between these bounds; spawnNextRow raises them at scores
     * 40 and 75.
     */
    private int minPerRow = 2, maxPerRow = 3;


    @Override
    public void create() {


        // The Sprite accessor must be registered before playHandHint tweens the hand and ring
        // sprites; the manager is advanced once per frame in render.
        tweenManager = new TweenManager();
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());

        // These statics are read by the shared helper and actor classes, so they must be set
        // before any ball, brick or marker is built.
        GdxHelper.moveDuration = 0.5f;
        GdxHelper.botMode = true;
        batch = new SpriteBatch();
        GdxHelper.playSound = new PlaySound();

        oppStars = GdxHelper.getRandom(100, 500);
        // A fresh list each game; render walks it every frame while a shot runs and treats the
        // empty list as the end of the turn.
        GdxHelper.movingList = new ArrayList<>();
        GdxHelper.atlas = new TextureAtlas(Gdx.files.internal("data/play_images2.pack"));
        GdxHelper.powerAtlas = new TextureAtlas(Gdx.files.internal("data/power.pack"));

        GdxHelper.regularBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball"));
        GdxHelper.liveBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball_live"));
        GdxHelper.fireBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball_fire"));
        GdxHelper.doubleBallDrawable = new TextureRegionDrawable(GdxHelper.atlas.findRegion("ic_ball_double"));

        backgroundSprite = GdxHelper.atlas.createSprite("bg");
        directionSprite = GdxHelper.atlas.createSprite("direction");

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        logger.e(tag, "SW = " + screenWidth + "  SH = " + screenHeight);
        // Sizes are scaled from a 1280-pixel longest side; on a 1080 by 1920 screen every
        // scaleToScreen value is 1.5 times its unit value, truncated.
        maxScreenSide = screenWidth > screenHeight ? screenWidth : screenHeight;

        // Play area: bottom is 83 scaled units above the lower edge and top is the same distance
        // below the upper edge; at a 1920 long side that is 124 px each (83 * 1920 / 1280 = 124.5,
        // truncated).
        int bottomPad = scaleToScreen(83);
        GdxHelper.bottom = bottomPad;
        GdxHelper.left = 0;
        GdxHelper.top = screenHeight - bottomPad;
        GdxHelper.right = screenWidth - GdxHelper.left;

        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/myfride_regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // 36 px at a 1280 longest side and 54 px at 1920; the border scales the same way from 1.5
        // px.
        fontParameter.size = (maxScreenSide * 36) / 1280;
        fontParameter.borderColor = Color.BLACK;
        fontParameter.borderWidth = (maxScreenSide * 1.5f) / 1280;
        font = fontGenerator.generateFont(fontParameter);
        // The generator is needed only to build the font, so it is released straight away.
        fontGenerator.dispose();

        // Converts 40 units to pixels, e.g. 60 px at a 1920 long side.
        ballSize = scaleToScreen(ballSize);

        userBalls = new ArrayList<Ball>();
        oppBalls = new ArrayList<Ball>();
        stage = new Stage();
        // Four marker images, one start and one stop marker per side, sized like a ball and shown
        // or hidden through the GdxHelper helpers.
        GdxHelper.userStartBall = new Image(GdxHelper.regularBallDrawable);
        GdxHelper.userStartBall.setSize(ballSize, ballSize);
        GdxHelper.userStopBall = new Image(GdxHelper.regularBallDrawable);
        GdxHelper.userStopBall.setSize(ballSize, ballSize);
        GdxHelper.oppStartBall = new Image(GdxHelper.regularBallDrawable);
        GdxHelper.oppStartBall.setSize(ballSize, ballSize);
        GdxHelper.oppStopBall = new Image(GdxHelper.regularBallDrawable);
        GdxHelper.oppStopBall.setSize(ballSize, ballSize);
        int glowHeight = scaleToScreen(50);
        int lineHeight = scaleToScreen(55);
        topGlow = new Image(GdxHelper.atlas.findRegion("glow2"));
        topGlow.setSize(screenWidth, lineHeight * 1.5f);
        // The top glow is 1.5 line heights tall and starts half a line above the top line's base;
        // the bottom glow sits at y 0 under the bottom line, which starts at glowHeight.
        topGlow.setPosition(0, (screenHeight - glowHeight - lineHeight) + lineHeight * 0.5f);
        stage.addActor(topGlow);

        midLine = new Image(GdxHelper.atlas.findRegion("line2"));
        midLine.setSize(screenWidth, lineHeight);
        midLine.setPosition(0, screenHeight - glowHeight - lineHeight);
        stage.addActor(midLine);

        bottomGlow = new Image(GdxHelper.atlas.findRegion("glow1"));
        bottomGlow.setSize(screenWidth, lineHeight * 1.5f);
        bottomGlow.setPosition(0, 0);
        stage.addActor(bottomGlow);

        bottomLine = new Image(GdxHelper.atlas.findRegion("line1"));
        bottomLine.setSize(screenWidth, lineHeight);
        bottomLine.setPosition(0, glowHeight);
        stage.addActor(bottomLine);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        userCountLabel = new LabelActor("Balls :", style);
        oppCountLabel = new LabelActor("Balls :", style);
        // In bot mode these right-hand labels show star totals; in two-player mode they become
        // player tags, and updateScoreLabels sets them to "1" and "2".
        if (!GdxHelper.twoPlayer) {
            userStarLabel = new LabelActor("Stars :", style);
            oppStarLabel = new LabelActor("Stars :", style);
            stage.addActor(userStarLabel);
            stage.addActor(oppStarLabel);
        } else {
            userStarLabel = new LabelActor("Player", style);
            oppStarLabel = new LabelActor("Player", style);
            stage.addActor(userStarLabel);
            stage.addActor(oppStarLabel);
        }
        stage.addActor(userCountLabel);

        stage.addActor(oppCountLabel);

        // The pause button is 100 units wide with a 69:100 height, so 100 by 69 px at 1280.
        setBrickSize(100, 69);
        pauseButton = new Image(GdxHelper.atlas.findRegion("btn_pause"));
        pauseButton.setSize(brickWidth, brickHeight);
        stage.addActor(pauseButton);

        // From here brickWidth holds the brick size that space is built from.
        setBrickSize(defaultSize, defaultSize);
        GdxHelper.space = 5;
        // space is the step from one column start to the next: brick width plus a gap of 5 px per
        // 720 px of screen width. At 720 by 1280 that is 80 + 5 = 85.
        GdxHelper.space = brickWidth + (screenWidth * GdxHelper.space) / 720;
        logger.e(tag, "space = " + GdxHelper.space);
        logger.e(tag, "Starting new game.........!");
        // Each side's first ball is centred horizontally, the top side's just under the top edge
        // and the bottom side's on the bottom edge; the tmp copies are what render restores after
        // each turn.
        GdxHelper.o_firstBallPosition.x = GdxHelper.o_tmpFirstBallPosition.x = (screenWidth / 2) - (ballSize / 2);
        GdxHelper.o_firstBallPosition.y = GdxHelper.o_tmpFirstBallPosition.y = GdxHelper.top - ballSize;
        // Ids 0, 1, 2. Each add refreshes the labels, which reads both lists, so both lists must
        // exist before these loops.
        for (int b = 0; b < 3; b++) {
            addOppBall(b);
        }
        GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x = (screenWidth / 2) - (ballSize / 2);
        GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y = GdxHelper.bottom;
        for (int b = 0; b < 3; b++) {
            addUserBall(b);
        }
        showUserStartMarker();
        showOppStartMarker();
        backgroundSprite.setPosition(0, 0);
        backgroundSprite.setSize(screenWidth, screenHeight);

        // The direction arrow is 40 by 210 units; its origin sits half a ball above its base so it
        // turns around the ball centre.
        setBrickSize(40, 210);
        directionSprite.setSize(brickWidth, brickHeight);
        directionSprite.setOrigin(directionSprite.getWidth() / 2, ballSize / 2);
        Gdx.input.setInputProcessor(this);
        aimDotsSprite = GdxHelper.atlas.createSprite("dots_big");
        // The dots stay invisible until setAimLength sizes them during aiming.
        aimDotsSprite.setSize(0, 0);
        handSprite = GdxHelper.atlas.createSprite("hand");
        setBrickSize(107, 147);
        handSprite.setSize(brickWidth, brickHeight);
        ringSprite = GdxHelper.atlas.createSprite("ring");
        setBrickSize(50, 50);
        ringSprite.setSize(brickWidth, brickHeight);
        blastEffect = new ParticleEffect();
        blastEffect.load(Gdx.files.internal("data/blast.part"), Gdx.files.internal("data"));
        // Pools of up to 30 effects each for brick and ball bursts.
        GdxHelper.bricksBlastPool = new ParticleEffectPool(blastEffect, 1, 30);
        dieEffect = new ParticleEffect();
        dieEffect.load(Gdx.files.internal("data/ball_die.part"), Gdx.files.internal("data"));
        GdxHelper.ballBlastPool = new ParticleEffectPool(dieEffect, 1, 30);
        shapeRenderer = new ShapeRenderer();
        userBallCount = userBalls.size();
        oppBallCount = oppBalls.size();
        updateScoreLabels();


        // Coin flip for the first shot: either the bottom side gets touch, or robotTakeTurn starts
        // the scripted aim (in two-player mode it only enables touch for the top player).
        if (GdxHelper.getRandom(0, 1) == 0) {
            canTouch = true;
            isMyTurn = true;
            logger.e(tag, "It's my turn...............!");
        } else {
            robotTakeTurn();
        }

        glyphLayout = new GlyphLayout();
        // The counters drawn by drawCounters start at each side's full ball count.
        GdxHelper.userMovedBallCounter = userBalls.size();
        showUserCount = true;
        GdxHelper.oppMovedBallCounter = oppBalls.size();
        showOppCount = true;
        // Both placements read isMyTurn, so they must come after the coin flip.
        positionAimIndicator();
        positionAimDots();
        normalPowerIds.clear();
        specialPowerIds.clear();
        if (!GdxHelper.twoPlayer) {
            // In bot mode the normal pool holds 3 at four of its eight places, so a normal row
            // draws it half the time; the two-player pools start with 0, which yields a row with
            // no extra item.
            normalPowerIds.addAll(Arrays.asList(new Integer[]{3, 4, 5, 3, 6, 3, 7, 3}));
            specialPowerIds.addAll(Arrays.asList(new Integer[]{3, 8, 3, 10}));
        } else {
            normalPowerIds.addAll(Arrays.asList(new Integer[]{0, 4, 5, 6, 7}));
            specialPowerIds.addAll(Arrays.asList(new Integer[]{0, 8, 10}));
        }


        // Starts the endless glow pulse that turnFlashCallback keeps alive.
        flashTurnIndicator();
        // The first row goes to the side whose turn it is; if the top side starts, score first
        // rises to 4.
        spawnNextRow();
        // Arms the idle hand hint; scheduleHandHint decides whether it applies to this turn.
        scheduleHandHint();
    }

    /**
     * Draws each side's remaining-ball number inside render's batch pass, centred over that side's
     * start ball by measuring the text with glyphLayout: 70 units above the bottom start point and
     * 3 units below the top one.
     */
    private void drawCounters() {
        if (showUserCount) {
            if (GdxHelper.userMovedBallCounter > 0) {
                glyphLayout.setText(font, String.valueOf(GdxHelper.userMovedBallCounter));
                float ux = GdxHelper.u_firstBallPosition.x + (ballSize / 2) - (glyphLayout.width / 2);
                float uy = GdxHelper.u_firstBallPosition.y + scaleToScreen(70);
                font.draw(batch, String.valueOf(GdxHelper.userMovedBallCounter), ux, uy);
            } else {
                // Once a side has launched every ball the flag drops and the draw stops until
                // render sets it again after the turn.
                showUserCount = false;
            }
        }
        if (showOppCount) {
            if (GdxHelper.oppMovedBallCounter > 0) {
                glyphLayout.setText(font, String.valueOf(GdxHelper.oppMovedBallCounter));
                float ox = GdxHelper.o_firstBallPosition.x + (ballSize / 2) - (glyphLayout.width / 2);
                float oy = GdxHelper.o_firstBallPosition.y - scaleToScreen(3);
                font.draw(batch, String.valueOf(GdxHelper.oppMovedBallCounter), ox, oy);
            } else {
                showOppCount = false;
            }
        }
    }

    /**
     * Fades the glow of the side whose turn it is out and back in over 0.6 s, then queues itself
     * again through turnFlashCallback, so each pulse re-reads isMyTurn.
     */
    private void flashTurnIndicator() {
        if (isMyTurn) {
            bottomGlow.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.fadeIn(0.3f), Actions.run(turnFlashCallback)));
        } else {
            topGlow.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.fadeIn(0.3f), Actions.run(turnFlashCallback)));
        }
    }


    /**
     * Places the dots on top of the direction arrow and puts their origin at the ball centre,
     * below the sprite, so rotation swings them around the ball. At 1280 with a 40 px ball and a
     * 210 px arrow the origin y is 20 - 210 = -190. Reads ball 0 of the current side, so that list
     * must not be empty.
     */
    private void positionAimDots() {
        float x, y;
        if (isMyTurn) {
            x = GdxHelper.u_firstBallPosition.x + userBalls.get(0).getWidth() / 2 - aimDotsSprite.getWidth() / 2;
            y = GdxHelper.u_firstBallPosition.y;
        } else {
            x = GdxHelper.o_firstBallPosition.x + oppBalls.get(0).getWidth() / 2 - aimDotsSprite.getWidth() / 2;
            y = GdxHelper.o_firstBallPosition.y;
        }
        aimDotsSprite.setPosition(x, y + directionSprite.getHeight());
        aimDotsSprite.setOrigin(aimDotsSprite.getWidth() / 2, y + (ballSize / 2) - aimDotsSprite.getY());
    }

    /**
     * Accepts lengths up to stickMaxSize/1280 (850/1280) of the longest side (1275 at 1920) and
     * ignores longer requests. Width keeps a 6:197 proportion to the length.
     */
    private void setAimLength(float sh) {
        if (sh <= maxScreenSide * GdxHelper.stickMaxSize / 1280) {
            aimDotsSprite.setSize(6 * sh / 197, sh);
            float by;
            // The origin is recomputed from the current first ball so the resized dots still pivot
            // on its centre.
            if (isMyTurn) {
                by = userBalls.get(0).getY() + (ballSize / 2);
            } else {
                by = oppBalls.get(0).getY() + (ballSize / 2);
            }
            aimDotsSprite.setOrigin(aimDotsSprite.getWidth() / 2, by - aimDotsSprite.getY());
        }
    }


    /**
     * Each frame: background, stage, ball simulation and turn change, then the aim, counters and
     * hint in a second batch pass, then one step of the scripted aim and the hint tweens.
     */
    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        backgroundSprite.draw(batch);
        batch.end();
        // A failure inside an actor's act or draw is printed and the frame carries on.
        try {
            if (stage != null) {
                stage.act();
            }
            stage.draw();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Balls move only while a shot runs and the game is not paused; pausing freezes them where
        // they are.
        if (ballsInFlight && !isPaused) {
            // The shooter's own item list, chosen by whose turn it is.
            ArrayList<Object> enemyList;
            if (isMyTurn) {
                enemyList = userBricks;
            } else {
                enemyList = oppBricks;
            }
            // the list may grow while iterating when a ball is doubled
            for (int i = 0; i < GdxHelper.movingList.size(); i++) {
                Ball moveBall = GdxHelper.movingList.get(i);

                // Each ball advances one step per frame; ballFastMode is passed through to
                // Ball.move.
                moveBall.move(ballFastMode);

                // Hits on the shooter's own items lower their counts.
                checkBallCollisions(true, moveBall, enemyList);

                // Against the shooting side's own list, hits use isShooterSide true and counts
                // go down. Once a ball reaches the other half, it hits that side's items with
                // isShooterSide false and their counts go up.
                if (isMyTurn) {
                    // A bottom ball is tested against the top list once its upper edge reaches
                    // mid-screen; a top ball is tested against the bottom list once its lower edge
                    // is at or below it.
                    if (moveBall.getY() + ballSize >= screenHeight / 2) {
                        checkBallCollisions(false, moveBall, oppBricks);
                    }
                } else {
                    if (moveBall.getY() <= screenHeight / 2) {
                        checkBallCollisions(false, moveBall, userBricks);
                    }
                }


            }
            // An empty moving list ends the turn, so the block below runs once per shot.
            if (GdxHelper.movingList.size() == 0) {
                GdxHelper.movingList.clear();
                // The bottom side just shot: control passes to the top side with input locked, the
                // start point returns to the stored tmp position, and the aim arrow and start
                // marker follow it.
                if (isMyTurn) {
                    isFirstTouch = true;
                    isMyTurn = false;
                    ballsInFlight = false;
                    ballFastMode = false;
                    aimDragging = false;
                    canTouch = false;

                    logger.e(tag, "Checking for bot bricks...........!");
                    GdxHelper.u_firstBallPosition.x = GdxHelper.u_tmpFirstBallPosition.x;
                    GdxHelper.u_firstBallPosition.y = GdxHelper.u_tmpFirstBallPosition.y;
                    GdxHelper.isFirstDecided = false;
                    positionAimIndicator();
                    showUserStartMarker();
                    hideUserStopWhenIdle();
                    // The new shooter's list is flagged as the top side's, and the list that was
                    // just shot at refreshes its raised-count colour; isBotBricks is ignored when
                    // the first argument is true.
                    updateBrickStates(false, true, oppBricks);
                    updateBrickStates(true, false, userBricks);
                } else {
                    // The top side just shot: isMyTurn flips back and the mirror-image steps run
                    // for the top start point and both lists.
                    isMyTurn = true;
                    GdxHelper.o_firstBallPosition.x = GdxHelper.o_tmpFirstBallPosition.x;
                    GdxHelper.o_firstBallPosition.y = GdxHelper.o_tmpFirstBallPosition.y;
                    GdxHelper.isFirstDecided = false;
                    positionAimIndicator();
                    showOppStartMarker();
                    hideOppStopWhenIdle();
                    updateBrickStates(false, false, userBricks);
                    updateBrickStates(true, true, oppBricks);
                }
                // Prunes the list that was just shot at (enemyList still points at it after the
                // flip): dead or zero-count Enemy items and spent AddBall and Star items leave the
                // stage and the list.
                for (int b = 0; b < enemyList.size(); b++) {
                    if (enemyList.get(b) instanceof Enemy) {
                        Enemy enemyRef = (Enemy) enemyList.get(b);
                        if (!enemyRef.isLive() || enemyRef.getNo() <= 0) {
                            enemyRef.remove();
                            enemyList.remove(enemyRef);
                        }
                    } else if (enemyList.get(b) instanceof AddBall) {
                        AddBall addRef = (AddBall) enemyList.get(b);
                        if (!addRef.isLive()) {
                            addRef.remove();
                            enemyList.remove(addRef);
                        }
                    } else if (enemyList.get(b) instanceof Star) {
                        Star starRef = (Star) enemyList.get(b);
                        if (!starRef.isLive()) {
                            starRef.remove();
                            enemyList.remove(starRef);
                        }
                    }
                }

                // General and Life items touched during the shot were only queued; they go dead
                // here, so other balls could still reach them during the same shot.
                for (int b = 0; b < toRemove.size(); b++) {
                    if (toRemove.get(b) instanceof General) {
                        General general = (General) toRemove.get(b);
                        general.setLive(false);
                        general.remove();
                        enemyList.remove(toRemove.get(b));
                    } else if (toRemove.get(b) instanceof Life) {
                        Life life = (Life) toRemove.get(b);
                        life.setLive(false);
                        life.remove();
                        enemyList.remove(toRemove.get(b));
                    }
                }
                toRemove.clear();
                // After the flip !isMyTurn is true exactly when the bottom side just shot, so
                // cleanupSide always handles the side that shot: game-over check, ball reset and
                // pending ball adds.
                cleanupSide(!isMyTurn);
                // The new row goes to the side about to shoot, and the side that just shot sees
                // its existing items step toward its own edge.
                spawnNextRow();
                GdxHelper.userMovedBallCounter = userBalls.size();
                GdxHelper.oppMovedBallCounter = oppBalls.size();
                showUserCount = true;
                showOppCount = true;
                // cleanupSide may have set isGameOver; if not, the top side's turn starts the
                // scripted aim and the bottom side's turn re-arms touch.
                if (!isGameOver) {
                    if (!isMyTurn) {
                        robotTakeTurn();
                    } else {
                        isFirstTouch = true;
                        ballsInFlight = false;
                        ballFastMode = false;
                        aimDragging = false;
                        isMyTurn = true;
                        canTouch = true;
                    }
                } else {
                    // On game over all input stays locked; cleanupSide has already scheduled the
                    // result message.
                    isFirstTouch = true;
                    isMyTurn = false;
                    ballsInFlight = false;
                    ballFastMode = false;
                    aimDragging = false;
                    canTouch = false;
                }
                // Restarts the 5-second idle hint for the turn that begins.
                scheduleHandHint();
            }
        }
        // Overlay pass after the stage, so the aim, counters and hint are drawn over the actors.
        batch.begin();
        if (showIndicator) {
            aimDotsSprite.draw(batch);
            directionSprite.draw(batch);
        }
        drawCounters();
        if (showHint) {
            handSprite.draw(batch);
            ringSprite.draw(batch);
        }
        batch.end();
        // Advances the scripted aim sweep one step after drawing, so its effect shows on the next
        // frame.
        updateAimRotation();
        // Drives the hand-hint tweens with the frame time.
        tweenManager.update(Gdx.graphics.getDeltaTime());
    }

    /**
     * Bound of the item under test, reset to null for each item so an item of no listed type is
     * skipped.
     */
    private Rectangle collisionBound;

    /**
     * Tests one ball against one side's items, walking the list backward, and applies each hit.
     * isShooterSide true means the list belongs to the side that fired, so Enemy counts go down;
     * false means the other side's list, so counts go up.
     */
    private void checkBallCollisions(boolean isShooterSide, Ball moveBall, ArrayList<Object> enemyList) {
        ballCircle = moveBall.getBoundingCircle();
        for (int q = enemyList.size() - 1; q >= 0; q--) {
            collisionBound = null;
            boolean hitObject = false;
            Object enemyBrickRef = enemyList.get(q);
            if (enemyBrickRef instanceof Enemy) {
                Enemy enemy = (Enemy) enemyBrickRef;
                collisionBound = enemy.getBound();
                hitObject = enemy.isLive();
            } else if (enemyBrickRef instanceof AddBall) {
                AddBall addBall = (AddBall) enemyBrickRef;
                collisionBound = addBall.getBound();
                hitObject = addBall.isLive();
            } else if (enemyBrickRef instanceof Star) {
                Star star = (Star) enemyBrickRef;
                collisionBound = star.getBound();
                hitObject = star.isLive();
            } else if (enemyBrickRef instanceof General) {
                General general = (General) enemyBrickRef;
                collisionBound = general.getBound();
                hitObject = general.isLive();
            } else if (enemyBrickRef instanceof Life) {
                Life life = (Life) enemyBrickRef;
                collisionBound = life.getBound();
                hitObject = life.isLive();
            }
            // An item counts only when it has a bound, overlaps the ball's bounding circle and is
            // still live.
            if (collisionBound != null && Intersector.overlaps(ballCircle, collisionBound) && hitObject) {
                //handle collision
                if (enemyBrickRef instanceof Enemy) {
                    float ballX = moveBall.getX();
                    float ballY = moveBall.getY();
                    float ballW = moveBall.getWidth();
                    float enemyX = ((Actor) enemyBrickRef).getX();
                    float enemyY = ((Actor) enemyBrickRef).getY();
                    float enemyW = ((Actor) enemyBrickRef).getWidth();

                    // A ball box within 30 units of a brick corner on both axes gets an angle
                    // nudge; the vertical test uses the brick width as its height, which matches
                    // the square bricks createBrick makes.
                    float cornerMargin = scaleToScreen(30);
                    if (!moveBall.hasFirePower()) {
                        // Bounce follows where the ball centre sits against the brick edges: at or
                        // above the top edge sets topToBottom false, at or below the bottom edge
                        // sets it true, and left and right likewise set leftToRight; a centre
                        // between two edges leaves that axis alone.
                        if (ballCircle.y >= collisionBound.getY() + collisionBound.getHeight()) {
                            moveBall.setTopToBottom(false);

                        } else if (ballCircle.y <= collisionBound.getY()) {
                            moveBall.setTopToBottom(true);

                        }
                        if (ballCircle.x <= collisionBound.getX()) {
                            moveBall.setLeftToRight(false);

                        } else if (ballCircle.x >= collisionBound.getX() + collisionBound.getWidth()) {
                            moveBall.setLeftToRight(true);

                        }
                        // corner hit: nudge the angle
                        if ((ballX + ballW <= enemyX + cornerMargin && ballY + ballW <= enemyY + cornerMargin || (ballX + ballW <= enemyX + cornerMargin && ballY >= enemyY + enemyW - cornerMargin))
                                || (ballX >= enemyX + enemyW - cornerMargin && ballY + ballW <= enemyY + cornerMargin || (ballX >= enemyX + enemyW - cornerMargin && ballY >= enemyY + enemyW - cornerMargin))) {
                            // The nudge depends on the angle band: up to 0.3 adds 0.3, up to 0.7
                            // adds 0.2, up to 1 takes 0.2, up to 1.6 takes 0.3, and anything
                            // higher is left as is. E.g. 0.25 becomes 0.55 and 0.9 becomes 0.7.
                            if (moveBall.getCurrentAngle() <= 0.3) {
                                moveBall.setCurrentAngle(moveBall.getCurrentAngle() + 0.3);

                            } else if (moveBall.getCurrentAngle() <= 0.7) {
                                moveBall.setCurrentAngle(moveBall.getCurrentAngle() + 0.2);

                            } else if (moveBall.getCurrentAngle() <= 1) {
                                moveBall.setCurrentAngle(moveBall.getCurrentAngle() - 0.2);

                            } else if (moveBall.getCurrentAngle() <= 1.6) {
                                moveBall.setCurrentAngle(moveBall.getCurrentAngle() - 0.3);

                            }
                        }
                        // weekBall is applied with GdxHelper.BRICKS_TOUCH on each ordinary brick
                        // hit, never on fire hits.
                        moveBall.weekBall(GdxHelper.BRICKS_TOUCH);

                        if (isShooterSide) {
                            ((Enemy) enemyBrickRef).reduceNo();
                        } else {
                            ((Enemy) enemyBrickRef).increaseNo();
                        }
                        int remaining = ((Enemy) enemyBrickRef).getNo();
                        // The touch sound plays only while the brick still has a count left.
                        if (remaining >= 1) {
                            GdxHelper.playSound.ballTouch();
                        }
                    } else {
                        // A fire-powered ball never changes direction on bricks; it changes each
                        // brick's count once, tracked by the ball number the brick records.
                        Enemy enemyref = ((Enemy) enemyBrickRef);
                        if (!enemyref.hasValue(moveBall.getBallNo())) {
                            enemyref.addCollideBallNo(moveBall.getBallNo());
                            if (isShooterSide) {
                                enemyref.reduceNo();
                            } else {
                                enemyref.increaseNo();
                            }
                            int remaining = enemyref.getNo();
                            if (remaining >= 1) {
                                GdxHelper.playSound.ballTouch();
                            }
                        }
                    }

                }
                // An add-ball pickup goes to the shooter whichever list it sat in; the label shows
                // the current ball count plus the pending adds.
                if (enemyBrickRef instanceof AddBall) {
                    GdxHelper.playSound.powerCollect();
                    ((AddBall) enemyBrickRef).setLive(false);
                    pendingBallAdds += 1;
                    updateSideLabel(isMyTurn, pendingBallAdds);
                } else if (enemyBrickRef instanceof Star) {
                    GdxHelper.playSound.powerCollect();
                    ((Star) enemyBrickRef).setLive(false);
                    // Only the bottom side's stars are persisted.
                    if (isMyTurn) {
                        userStars += 1;
                        PrefData.setStar(userStars);
                    } else {
                        oppStars += 1;
                    }
                    updateScoreLabels();
                    updateSideLabel(isMyTurn, pendingBallAdds);

                } else if (enemyBrickRef instanceof General) {
                    General general = (General) enemyBrickRef;

                    // A ball triggers each General identity at most once, tracked with setInfo;
                    // the item stays live until turn end, so other balls can trigger it as well.
                    if (!moveBall.hasValue(general.getIdentity())) {
                        moveBall.setInfo(general.getIdentity());
                        if (general.powerOf(GdxHelper.ROW_POWER)) {
                            GdxHelper.playSound.powerRowCol();

                            drawRowBeam(general);
                        } else if (general.powerOf(GdxHelper.COL_POWER)) {
                            GdxHelper.playSound.powerRowCol();

                            drawColumnBeam(general);
                        } else if (general.powerOf(GdxHelper.ANGLE_POWER)) {
                            GdxHelper.playSound.otherPower();
                            moveBall.changeAngle();
                        } else if (general.powerOf(GdxHelper.DOUBLE_POWER) && !moveBall.isDoubled()) {
                            GdxHelper.playSound.otherPower();
                            moveBall.doubled(true);

                            // Both halves restart from the power's centre (the y also uses the
                            // width, matching square powers); the original turns left and the new
                            // ball right, with the same vertical direction.
                            float x = general.getX() + general.getWidth() / 2 - moveBall.getWidth() / 2;
                            float y = general.getY() + general.getWidth() / 2 - moveBall.getWidth() / 2;
                            moveBall.setPosition(x, y);

                            moveBall.leftToRight = false;
                            // nextBallId was reset at launch to the side's ball count, so this id
                            // does not clash with 0..n-1 during the shot.
                            Ball sndBall = new Ball(nextBallId++);
                            sndBall.setSize(ballSize, ballSize);
                            sndBall.setPosition(x, y);
                            sndBall.leftToRight = !moveBall.leftToRight;
                            sndBall.topToBottom = moveBall.topToBottom;
                            sndBall.setDrawable(GdxHelper.doubleBallDrawable);
                            sndBall.doubled(true);
                            sndBall.duplicate(true);
                            sndBall.setBotBall(!isMyTurn);
                            stage.addActor(sndBall);

                            // Both halves get a shifted angle from tweakBallAngle.
                            tweakBallAngle(moveBall);
                            tweakBallAngle(sndBall);
                            // Appended to the list render is walking by index, so the new ball
                            // moves in the same frame.
                            GdxHelper.movingList.add(sndBall);
                        }
                        // Queued so render sets it dead and takes it off the stage at turn end.
                        toRemove.add(enemyBrickRef);
                    }
                } else if (enemyBrickRef instanceof Life) {
                    Life life = (Life) enemyBrickRef;
                    // Life items have no per-ball guard: each touching ball gets the effect, and
                    // the item is queued on every touch.
                    if (life.powerOf(GdxHelper.LIVE_POWER)) {
                        moveBall.setLivePower(true);
                    } else if (life.powerOf(GdxHelper.DEAD_POWER)) {
                        moveBall.startDeadPower();
                        GdxHelper.playSound.powerKill();
                    } else if (life.powerOf(GdxHelper.FIRE_POWER)) {
                        moveBall.setFirePower();
                    }
                    toRemove.add(enemyBrickRef);
                }
            }
        }
    }

    /**
     * With refreshIncreasedColor true, every brick in the list gets setIncreasedColor. Otherwise
     * each brick is told, through isBotBricks, whether it sits on the bot's side, which sets its
     * colour and move direction. Non-Enemy items are skipped.
     */
    private void updateBrickStates(boolean refreshIncreasedColor, boolean isBotBricks, ArrayList<Object> enemyList) {
        for (int a = 0; a < enemyList.size(); a++) {
            if (enemyList.get(a) instanceof Enemy) {
                if (refreshIncreasedColor) {
                    ((Enemy) enemyList.get(a)).setIncreasedColor();
                } else {
                    ((Enemy) enemyList.get(a)).setBotBricks(isBotBricks);
                }
            }
        }
    }

    /**
     * Frees the GPU-backed resources, stops the hint timer and releases sounds, then clears the
     * shared statics through resetGlobals; all steps sit in one try block whose failure is logged.
     */
    @Override
    public void dispose() {
        try {
            batch.dispose();
            stage.dispose();
            GdxHelper.atlas.dispose();
            GdxHelper.powerAtlas.dispose();
            font.dispose();
            shapeRenderer.dispose();
            blastEffect.dispose();
            dieEffect.dispose();
            if (handTimer != null)
                handTimer.cancel();
            GdxHelper.playSound.releaseAll();
            resetGlobals();
        } catch (Exception e) {
            logger.e(tag, "dispose", e);
        }
    }

    /**
     * Runs once per shot for the side that just fired (isForMe true for the bottom side):
     * schedules its ball reset, decides game over, prunes its items and adds pending balls.
     * setBrickSize first restores brick dimensions for the limit line.
     */
    private void cleanupSide(boolean isForMe) {
        logger.e(tag, "isForMe = " + isForMe);
        setBrickSize(defaultSize, defaultSize);
        float fx, fy;
        ArrayList<Ball> screenBall;
        ArrayList<Object> screenData;
        int limitY;
        if (isForMe) {
            fx = GdxHelper.u_tmpFirstBallPosition.x;
            fy = GdxHelper.u_tmpFirstBallPosition.y;
            screenBall = userBalls;
            screenData = userBricks;
            // Danger line for the bottom side: bottom plus one brick plus 50 units, e.g. 83 + 80 +
            // 50 = 213 px at 1280. A live brick with a count whose y is at or below it ends the
            // game.
            limitY = GdxHelper.bottom + brickHeight + scaleToScreen(50);
        } else {
            fx = GdxHelper.o_tmpFirstBallPosition.x;
            fy = GdxHelper.o_tmpFirstBallPosition.y;
            screenBall = oppBalls;
            screenData = oppBricks;
            // Mirrored line for the top side, measured against each item's top edge: at 1280 it is
            // 1197 - 80 - 50 = 1067.
            limitY = (GdxHelper.top - brickHeight) - scaleToScreen(50);
        }
        // Created once and reused every turn until resetGlobals cancels it.
        if (ballResetTimer == null) {
            ballResetTimer = new GdxTimer();
        }
        // This runs after 900 ms on the render thread. Balls are renumbered 0..n-1 and returned
        // to the side's start point.
        ballResetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The list is read when the timer fires, so balls added further down from
                // pendingBallAdds are renumbered and moved as well.
                for (int b = 0; b < screenBall.size(); b++) {
                    Ball ball1 = screenBall.get(b);
                    ball1.setBallNo(b);
                    ball1.setPosition(fx, fy);
                    ball1.setDrawable(GdxHelper.regularBallDrawable);
                    ball1.stopDeadPower();
                    ball1.resetOpacity();
                    ball1.doubled(false);
                    ball1.duplicate(false);
                    ball1.resetOpacity();
                    ball1.clearActions();
                    ball1.clear();
                }
            }
        }, 900);
        // Drops anything left from render so the list holds only this side's items.
        toRemove.clear();
        logger.e(tag, "Before === screenData = " + screenData.size());
        for (int a = 0; a < screenData.size(); a++) {
            Object object = screenData.get(a);
            if (object instanceof Enemy) {
                Enemy e = (Enemy) screenData.get(a);
                // Game over is decided only by live bricks that still have a count; spent bricks
                // are queued for removal instead.
                if (e.isLive() && e.getNo() >= 1) {
                    if (isForMe && e.getY() <= limitY) {
                        isGameOver = true;
                    } else if (!isForMe && e.getY() + brickHeight >= limitY) {
                        isGameOver = true;
                    }
                } else if (!e.isLive() || e.getNo() <= 0) {
                    toRemove.add(e);
                }
            } else if (object instanceof AddBall) {
                AddBall e = (AddBall) screenData.get(a);
                // Non-brick items that cross the line are removed rather than ending the game, as
                // are dead ones.
                if (isForMe && e.getY() <= limitY || (!isForMe && e.getY() + brickHeight >= limitY) || !e.isLive()) {
                    toRemove.add(e);
                }
            } else if (object instanceof Star) {
                Star e = (Star) screenData.get(a);
                if (isForMe && e.getY() <= limitY || (!isForMe && e.getY() + brickHeight >= limitY) || !e.isLive()) {
                    toRemove.add(e);
                }
            } else if (object instanceof General) {
                General e = (General) screenData.get(a);
                if (isForMe) {
                    logger.e(tag, "Removing add general " + e.getY() + "    limit = " + limitY);
                }
                if (isForMe && e.getY() <= limitY || (!isForMe && e.getY() + brickHeight >= limitY) || !e.isLive()) {
                    toRemove.add(e);
                }
            } else if (object instanceof Life) {
                Life e = (Life) screenData.get(a);
                if (isForMe && e.getY() <= limitY || (!isForMe && e.getY() + brickHeight >= limitY) || !e.isLive()) {
                    toRemove.add(e);
                }
            }
        }
        // remove takes only the first match from the list, so removeAll afterwards also drops any
        // item queued more than once.
        for (int a = 0; a < toRemove.size(); a++) {
            Actor rel = (Actor) toRemove.get(a);
            rel.remove();
            screenData.remove(rel);
        }
        screenData.removeAll(toRemove);
        toRemove.clear();
        // While play goes on, touch is re-enabled and each pending add becomes a new ball with id
        // 0 at the side's start point; the 900 ms reset renumbers them.
        if (!isGameOver) {
            canTouch = true;
            if (pendingBallAdds > 0) {
                for (int c = 0; c < pendingBallAdds; c++) {
                    if (isForMe) {
                        addUserBall(0);
                    } else {
                        addOppBall(0);
                    }
                }
                pendingBallAdds = 0;
            }
        } else {
            // On game over, 700 ms later the losing side's items are blasted and the result is
            // sent; winner is true when the side that crossed the line was the top one.
            new GdxTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    blastAll(isForMe);
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("score", score);
                        json.put("botmode", true);
                        json.put("winner", !isForMe);
                        logger.e(tag, "Winner " + !isForMe);
                    } catch (JSONException e) {
                        logger.e(tag, "Game Decision", e);
                    }
                    AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage(json, "gameOver"));
                }
            }, 700);
        }
    }

    /**
     * Resets GdxHelper's shared statics and this class's static ball lists to zero and null so a
     * new game does not see this one's state, and cancels the reset timer.
     */
    private void resetGlobals() {
        GdxHelper.right = 0;
        GdxHelper.top = 0;
        GdxHelper.left = 0;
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
        if (ballResetTimer != null) {
            ballResetTimer.cancel();
            ballResetTimer = null;
        }
        oppBalls = null;
        userBalls = null;
    }

    /**
     * Ends every item on one side: each live brick is set to a count of 1 and reduced once,
     * reaching zero through reduceNo as a last hit would; other items are only taken off the stage
     * and stay in the list.
     */
    public void blastAll(boolean isForMe) {
        if (isForMe) {
            for (int i = 0; i < userBricks.size(); i++) {
                Object ref = userBricks.get(i);
                if (ref instanceof Enemy) {
                    Enemy en = (Enemy) userBricks.get(i);
                    if (en.isLive()) {
                        en.setNo(1);
                        en.reduceNo();
                    }
                } else if (ref instanceof AddBall) {
                    AddBall addBall = (AddBall) userBricks.get(i);
                    addBall.remove();
                } else if (ref instanceof Star) {
                    Star star = (Star) userBricks.get(i);
                    star.remove();
                } else if (ref instanceof General) {
                    General general = (General) userBricks.get(i);
                    general.remove();
                } else if (ref instanceof Life) {
                    Life life = (Life) userBricks.get(i);
                    life.remove();
                }
            }
        } else {

            for (int i = 0; i < oppBricks.size(); i++) {
                Object ref = oppBricks.get(i);
                if (ref instanceof Enemy) {
                    Enemy en = (Enemy) oppBricks.get(i);
                    if (en.isLive()) {
                        en.setNo(1);
                        en.reduceNo();
                    }
                } else if (ref instanceof AddBall) {
                    AddBall addBall = (AddBall) oppBricks.get(i);
                    addBall.remove();
                } else if (ref instanceof Star) {
                    Star star = (Star) oppBricks.get(i);
                    star.remove();
                } else if (ref instanceof General) {
                    General general = (General) oppBricks.get(i);
                    general.remove();
                } else if (ref instanceof Life) {
                    Life life = (Life) oppBricks.get(i);
                    life.remove();
                }
            }
        }
    }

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

    /**
     * Starts an aim only with no game over and no shot running, on the bottom side's turn or in
     * two-player mode, and only for the first pointer's left button. It keeps the touch in y-up
     * form for drag length, the shooter's first ball centre for the angle, and the raw point for
     * the drag threshold. Returns true in every case.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        logger.e(tag, "Down........ pointer = " + pointer + "   button = " + button);
        if (!isGameOver && !ballsInFlight) {
            if (isMyTurn || GdxHelper.twoPlayer) {
                if (button == Input.Buttons.LEFT && pointer <= 0) {
                    isTouching = true;
                    touchStartY = screenHeight - screenY;
                    touchStartX = screenX;
                    logger.e(tag, "Down point = " + touchStartY + "     sy = " + screenY);
                    Ball ball;
                    if (isMyTurn) {
                        ball = userBalls.get(0);
                    } else {
                        ball = oppBalls.get(0);
                    }
                    float cx = ball.getX() + ball.getWidth() / 2;
                    float cy = ball.getY() + ball.getHeight() / 2;
                    ballCenter.x = cx;
                    ballCenter.y = cy;
                    touchDownPoint.x = screenX;
                    touchDownPoint.y = screenY;
                    // Any accepted touch stops the idle hint.
                    cancelHandHint();
                }
            }
        }
        return true;
    }


    /**
     * Converts y to y-up and tests the pause button first, which works in any state; otherwise
     * fires the armed shot of the bottom or top side. Returns true for the first pointer's left
     * button and false for others.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        logger.e(tag, "Clicked........ pointer = " + pointer + "   button = " + button + "     isMyTurn  = " + isMyTurn + "     isFirstClick  = " + isFirstTouch + "     fireBall  = " + aimDragging + "     allowTouch  = " + canTouch + "     showIndicator = " + showIndicator);
        if (button == Input.Buttons.LEFT && pointer <= 0) {
            Ball ball;
            screenY = Gdx.graphics.getHeight() - screenY;
            if (screenX >= pauseButton.getX() && screenX <= pauseButton.getX() + pauseButton.getWidth()
                    && screenY >= pauseButton.getY() && screenY <= pauseButton.getY() + pauseButton.getHeight()) {
                logger.e(tag, "Pause button pressed..........");
                // Pause is reported to the launcher's handler; the aim is hidden but the armed
                // flags stay as they were.
                AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage("gamePause"));
                showIndicator = false;
            } else {
                // A user shot needs all of these: a drag that armed it (aimDragging and
                // showIndicator), a turn not yet fired (isFirstTouch), and enabled input.
                if (isMyTurn && isFirstTouch && aimDragging && canTouch && showIndicator) {
                    ball = userBalls.get(0);
                    // nextBallId continues after the side's existing ids.
                    nextBallId = userBalls.size();
                    float ballX = ball.getX() + ball.getWidth() / 2;

                    boolean leftToRight;
                    // A release at or left of the ball centre sends the balls left, one to the
                    // right sends them right.
                    if (screenX <= ballX) {
                        leftToRight = false;
                    } else {
                        leftToRight = true;
                    }

                    // Speed scales with screen height: 17 at 1280 and 25.5 at 1920. The components
                    // are stored as magnitudes; direction comes from the flags.
                    GdxHelper.speed = screenHeight * 17f / 1280f;
                    float vx = (float) (GdxHelper.speed * Math.cos(launchAngle));
                    float vy = (float) (GdxHelper.speed * Math.sin(launchAngle));
                    velocity.x = Math.abs(vx);
                    velocity.y = Math.abs(vy);
                    logger.e(tag, "Speed = " + GdxHelper.speed + "     Velocity = " + velocity);
                    // Every ball gets the same direction, velocity and angle, but only ball 0 is
                    // put in motion and on stage here.
                    for (int g = 0; g < userBalls.size(); g++) {
                        userBalls.get(g).setLeftToRight(leftToRight);
                        userBalls.get(g).setVelocityVector(velocity);
                        userBalls.get(g).setCurrentAngle(launchAngle);
                    }

                    cancelHandHint();
                    isFirstTouch = false;
                    ballsInFlight = true;
                    showIndicator = false;
                    canTouch = false;
                    GdxHelper.movingList.add(ball);
                    stage.addActor(ball);


                    // The drawn counter now shows the balls still waiting.
                    GdxHelper.userMovedBallCounter = userBalls.size() - 1;

                    hideUserStartWhenEmpty();
                    // touchDragged needs isTouching, so the next aim must begin with a new
                    // touchDown.
                    isTouching = false;
                } else if (!ballsInFlight && !isMyTurn && GdxHelper.twoPlayer && !isGameOver
                        && aimDragging && showIndicator) {
                    // The top player's shot, armed by a drag like the user's.
                    ball = oppBalls.get(0);
                    // Same steps as the bottom branch, except every top ball is also set to travel
                    // downward.
                    nextBallId = oppBalls.size();
                    float ballX = ball.getX() + ball.getWidth() / 2;
                    boolean leftToRight;
                    if (screenX <= ballX) {
                        leftToRight = false;
                    } else {
                        leftToRight = true;
                    }
                    GdxHelper.speed = screenHeight * 17f / 1280f;
                    float vx = (float) (GdxHelper.speed * Math.cos(launchAngle));
                    float vy = (float) (GdxHelper.speed * Math.sin(launchAngle));
                    velocity.x = Math.abs(vx);
                    velocity.y = Math.abs(vy);
                    logger.e(tag, "Speed = " + GdxHelper.speed + "     Velocity = " + velocity);
                    for (int g = 0; g < oppBalls.size(); g++) {
                        oppBalls.get(g).setLeftToRight(leftToRight);
                        oppBalls.get(g).setTopToBottom(true);
                        oppBalls.get(g).setVelocityVector(velocity);
                        oppBalls.get(g).setCurrentAngle(launchAngle);
                    }
                    cancelHandHint();
                    isFirstTouch = false;
                    ballsInFlight = true;
                    showIndicator = false;
                    canTouch = false;
                    GdxHelper.movingList.add(ball);
                    stage.addActor(ball);
                    GdxHelper.oppMovedBallCounter = oppBalls.size() - 1;
                    hideOppStartWhenEmpty();
                    isTouching = false;
                } else {
                    ballFastMode = false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Aims only while the turn is unfired and input is enabled, for the first pointer after a
        // touchDown, and only once the finger is 25 units from the touch-down point on either
        // axis. Returns false.
        if (isFirstTouch && pointer == 0 && canTouch) {
            if (isTouching) {
                if (Math.abs(screenX - touchDownPoint.x) >= scaleToScreen(25)
                        || Math.abs(screenY - touchDownPoint.y) >= scaleToScreen(25)) {
                    double rotationDegrees = 0;
                    if (isMyTurn) {
                        showIndicator = true;
                        aimDragging = true;
                        // dx is positive when the finger is left of the ball; dy is the finger's
                        // height above the ball centre, floored at 0 because the bottom side
                        // shoots upward.
                        float dx = ballCenter.x - screenX;
                        float dy = screenHeight - screenY - ballCenter.y; // Invert Y
                        if (dy < 0) {
                            dy = 0;
                        }
                        // The angle's size is held at 0.24 rad or more. E.g. a finger 100 px left
                        // and 10 px above gives atan(0.1) = 0.1, raised to 0.24; 100 left and 100
                        // above gives 0.785 rad, an arrow rotation of 90 - 45 = 45 degrees. With
                        // dx 0 and dy above 0 the quotient is infinite, atan gives pi/2 and
                        // rotation stays 0.
                        double angle = Math.atan(dy / dx); // Angle in radians
                        if (dx > 0 && angle < 0.24) {
                            angle = 0.24;
                        } else if (dx < 0 && angle > -0.24) {
                            angle = -0.24;
                        }
                        launchAngle = angle;
                        double degrees = 90 - Math.toDegrees(angle);
                        // A finger right of the ball gives a negative dx and angle, e.g. -0.785
                        // rad gives 135 - 180 = -45 degrees.
                        if (dx < 0) {
                            rotationDegrees = degrees - 180;
                        } else if (dx != 0) {
                            rotationDegrees = degrees;
                        }
                        float rotation = (float) rotationDegrees;
                        directionSprite.setRotation(rotation);
                        // Length follows the larger finger travel from the touch-down on either
                        // axis; the dots are asked for twice that.
                        float dragLength = Math.max(Math.abs(screenHeight - screenY - touchStartY), Math.abs(screenX - touchStartX));

                        setAimLength(dragLength * 2);
                        positionAimDots();
                        cancelHandHint();
                        // A short drag or a touch level with the ball hides the aim and clears
                        // aimDragging, so touchUp will not shoot. A short drag means dots of
                        // scale(90) or less, e.g. a 45 px drag on a screen whose longest side is
                        // 1280.
                        if (aimDotsSprite.getHeight() <= scaleToScreen(90) || dy == 0) {
                            showIndicator = false;
                            aimDragging = false;
                        }
                        aimDotsSprite.setRotation(rotation);
                    } else {
                        if (GdxHelper.twoPlayer && !isGameOver) {
                            showIndicator = true;
                            aimDragging = true;
                            // Top player, mirrored: a positive dy (finger above the ball) becomes
                            // 0 inside atan, so upward drags give the shallowest shot, and the
                            // 0.24 rad floor is applied with opposite signs. This branch has no
                            // short-drag cancel, so any drag past the threshold arms the shot.
                            float dx = ballCenter.x - screenX;
                            float dy = screenHeight - screenY - ballCenter.y;
                            double angle = Math.atan((dy > 0 ? 0 : dy) / dx); // Angle in radians
                            if (dx < 0 && angle < 0.24f) {
                                angle = 0.24f;
                            } else if (dx > 0 && angle > -0.24f) {
                                angle = -0.24f;
                            }
                            launchAngle = angle;
                            double degrees = 90 - Math.toDegrees(angle);
                            if (dx < 0) {
                                rotationDegrees = degrees - 180;
                            } else if (dx != 0) {
                                rotationDegrees = degrees;
                            }
                            logger.e(tag, "Rotation = " + rotationDegrees);
                            float rotation = (float) rotationDegrees;
                            directionSprite.setRotation(rotation);
                            cancelHandHint();
                            float dragLength = Math.max(Math.abs(screenHeight - screenY - touchStartY), Math.abs(screenX - touchStartX));
                            setAimLength(dragLength * 2);
                            positionAimDots();
                            aimDotsSprite.setRotation(rotation);
                        }
                    }
                }
            }
        }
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
     * While paused, render moves no balls and updateAimRotation holds still; the stage keeps
     * acting.
     */
    public void setGamePause(boolean pause) {
        isPaused = pause;
    }

    /**
     * Lays out the HUD: ball counts at the left, the bottom side's in the lower band and the top
     * side's in the upper band, the star or player labels right-aligned at the same heights, and
     * the pause button centred at the bottom. Each label is measured with its text before it is
     * placed.
     */
    private void updateScoreLabels() {
        int pd = scaleToScreen(20);
        int rowHeight = scaleToScreen(50);
        userCountText = "" + userBalls.size();
        oppCountText = "" + oppBalls.size();
        String stars = MyNumFormatter.getFormatted(userStars);
        String stars1 = MyNumFormatter.getFormatted(oppStars);
        userCountLabel.setPosition(pd, rowHeight / 2 - userCountLabel.getActualHeight(String.valueOf(userBallCount)) / 2);
        oppCountLabel.setPosition(pd, screenHeight - oppCountLabel.getActualHeight(String.valueOf(oppBallCount)) - rowHeight / 2 - userCountLabel.getActualHeight(String.valueOf(oppBallCount)) / 2);
        userCountLabel.setTextForLabel(userCountText);
        oppCountLabel.setTextForLabel(oppCountText);

        // In two-player mode the right-hand labels show the fixed tags "1" and "2" instead of star
        // totals.
        if (GdxHelper.twoPlayer) {
            userStarLabel.setPosition(screenWidth - userStarLabel.getActualWidth(MyNumFormatter.getFormatted(1L)) - pd, rowHeight / 2 - userStarLabel.getActualHeight(MyNumFormatter.getFormatted(1L)) / 2);
            userStarLabel.setTextForLabel("1");

            oppStarLabel.setPosition(screenWidth - oppStarLabel.getActualWidth(MyNumFormatter.getFormatted(2L)) - pd, screenHeight - oppStarLabel.getActualHeight(MyNumFormatter.getFormatted(2L)) - rowHeight / 2 - oppStarLabel.getActualHeight(MyNumFormatter.getFormatted(2L)) / 2);
            oppStarLabel.setTextForLabel("2");

        } else {
            userStarLabel.setPosition(screenWidth - userStarLabel.getActualWidth(MyNumFormatter.getFormatted(userStars)) - pd, rowHeight / 2 - userStarLabel.getActualHeight(MyNumFormatter.getFormatted(userStars)) / 2);
            userStarLabel.setTextForLabel(stars);

            oppStarLabel.setPosition(screenWidth - oppStarLabel.getActualWidth(MyNumFormatter.getFormatted(oppStars)) - pd, screenHeight - oppStarLabel.getActualHeight(MyNumFormatter.getFormatted(oppStars)) - rowHeight / 2 - oppStarLabel.getActualHeight(MyNumFormatter.getFormatted(oppStars)) / 2);
            oppStarLabel.setTextForLabel(stars1);

        }


        pauseButton.setPosition(screenWidth / 2 - pauseButton.getWidth() / 2, scaleToScreen(3));
    }

    /**
     * Shows a side's ball count plus count (the pending adds), so pickups appear before the balls
     * exist; isForMe picks the side.
     */
    private void updateSideLabel(boolean isForMe, int count) {
        int rowHeight = scaleToScreen(50);
        int pd = scaleToScreen(20);
        int size = userBalls.size() + count;
        if (isForMe) {
            userCountText = "" + size;
            userCountLabel.setPosition(pd, rowHeight / 2 - userCountLabel.getActualHeight(userCountText) / 2);
            userCountLabel.setTextForLabel(userCountText);
        } else {
            oppCountText = "" + (oppBalls.size() + count);
            oppCountLabel.setPosition(pd, screenHeight - oppCountLabel.getActualHeight(oppCountText) - rowHeight / 2 - oppCountLabel.getActualHeight(oppCountText) / 2);
            oppCountLabel.setTextForLabel(oppCountText);
        }
    }

    /**
     * Steps the arrow and dots by rotationSpeed each frame during a scripted aim; once the
     * rotation reaches or passes targetRotation in the sweep's direction it snaps to the target
     * and calls chooseRobotTarget, which re-aims or fires. E.g. from 180 to 225 degrees the step
     * is 45 * 3.14 / 100 = 1.41 degrees, about 32 frames.
     */
    private void updateAimRotation() {
        if (!isPaused) {
            if (isRotatingAim) {
                if ((rotationSpeed >= 0 && directionSprite.getRotation() >= targetRotation) || (rotationSpeed <= 0 && directionSprite.getRotation() <= targetRotation)) {
                    isRotatingAim = false;
                    directionSprite.setRotation(targetRotation);

                    chooseRobotTarget();
                } else {
                    float rot = directionSprite.getRotation() + rotationSpeed;
                    // The dots are shown at a fixed 500 units during the sweep.
                    setAimLength(scaleToScreen(500));
                    directionSprite.setRotation(rot);
                    aimDotsSprite.setRotation(rot);
                }
            }
        }
    }


    /**
     * Converts 1280-based units to pixels with integer division, so results are truncated: 83 at a
     * 1920 long side gives 124.
     */
    private int scaleToScreen(int scale) {
        return (maxScreenSide * scale) / 1280;
    }

    /**
     * Writes brickWidth and brickHeight, which many callers share, so code reading them must call
     * this first with the size it needs. Width scales with the screen and height keeps h:w, e.g.
     * (40, 210) at 1920 gives 60 by 315.
     */
    private void setBrickSize(int w, int h) {
        brickWidth = (maxScreenSide * w) / 1280;
        brickHeight = (brickWidth * h) / w;
    }

    /**
     * Starts the top side's turn. In bot mode input is locked, the arrow starts at a random
     * rotation from the 145 to 215 degree range, the number of aims is drawn and the first aim
     * begins; in two-player mode touch is enabled instead.
     */
    private void robotTakeTurn() {
        if (!GdxHelper.twoPlayer) {
            logger.e(tag, "................................ ROBOT TAKING TURN ................................!");
            canTouch = false;
            float angle = GdxHelper.getRandom(145, 215);
            directionSprite.setRotation(angle);
            aimDotsSprite.setRotation(angle);
            robotTurnLimit = GdxHelper.getRandom(2, 4);
            chooseRobotTarget();
            cancelHandHint();
        } else {
            canTouch = true;
        }
    }

    /**
     * Called once per aim: when the counter reaches the limit it launches ball 0 of the top side,
     * whose velocity the last aimOppBallAt set; otherwise it picks a target point for
     * aimOppBallAt, whose sweep ends by calling back here.
     */
    private void chooseRobotTarget() {
        robotTurnCounter++;
        if (robotTurnCounter == robotTurnLimit) {
            // Reset so the next robotTakeTurn starts a fresh count.
            robotTurnLimit = 1;
            robotTurnCounter = -1;
            Ball ball1 = oppBalls.get(0);
            nextBallId = oppBalls.size();
            GdxHelper.movingList.add(ball1);
            stage.addActor(ball1);
            GdxHelper.oppMovedBallCounter = oppBalls.size() - 1;
            hideOppStartWhenEmpty();
            ballsInFlight = true;
            canTouch = false;
            showIndicator = false;
        } else {
            GdxHelper.speed = screenHeight * 17f / 1280f;
            int bs = scaleToScreen(defaultSize);
            // First choice is any item whose top edge is at or above top minus one brick minus 80
            // units (1037 at 1280), then the same test 30 units lower (1007 at 1280).
            float threshold = GdxHelper.top - bs - scaleToScreen(80);
            float threshold2 = GdxHelper.top - bs - scaleToScreen(110);
            ArrayList<Object> list = new ArrayList<>();
            float fx = 0, fy = 0;
            for (int i = 0; i < oppBricks.size(); i++) {
                Object ref = oppBricks.get(i);
                if (((Actor) ref).getY() + bs >= threshold) {
                    list.add(ref);
                }
            }
            if (list.size() <= 0) {
                for (int a = 0; a < oppBricks.size(); a++) {
                    Object ref = oppBricks.get(a);
                    if (((Actor) ref).getY() + bs >= threshold2) {
                        list.add(ref);
                    }
                }
            }
            // With nothing near the edge, fy becomes the first Enemy's y and the list gets every
            // Enemy at or above it, that first one included.
            if (list.size() <= 0) {
                for (int i = 0; i < oppBricks.size(); i++) {
                    Object ref = oppBricks.get(i);
                    if (ref instanceof Enemy) {
                        fx = ((Enemy) ref).getX();
                        fy = ((Enemy) ref).getY();
                        break;
                    }
                }
                for (int i = 0; i < oppBricks.size(); i++) {
                    Object ref = oppBricks.get(i);
                    if (ref instanceof Enemy) {
                        if (((Actor) ref).getY() >= fy) {
                            list.add(ref);
                        }
                    }
                }
                // With more than two such bricks after score 4 a random one is chosen; otherwise
                // the first AddBall, Star or General in the list, and with none of those a random
                // point in the upper part of the field.
                if (list.size() > 2 && score > 4) {
                    Collections.shuffle(list);
                    fx = ((Actor) list.get(0)).getX();
                    fy = ((Actor) list.get(0)).getY();
                    logger.e(tag, "Opponent Going Through Target Move..............!    list size = " + list.size() + "      fx = " + fx + "    fy = " + fy);
                } else {
                    boolean found = false;
                    for (int i = 0; i < oppBricks.size(); i++) {
                        Object ref = oppBricks.get(i);
                        if (ref instanceof AddBall || ref instanceof Star || ref instanceof General) {
                            Actor thisRef = ((Actor) ref);
                            fx = thisRef.getX();
                            fy = thisRef.getY();
                            found = true;
                            logger.e(tag, "Opponent targeting power..............!");
                            break;
                        }
                    }
                    if (!found) {
                        fx = GdxHelper.getRandom(0, scaleToScreen(720));
                        fy = GdxHelper.getRandom(scaleToScreen(1050), scaleToScreen(1100));
                        logger.e(tag, "Opponent Going Small angle move........!");
                    }

                }
            } else {
                Collections.shuffle(list);
                fx = ((Actor) list.get(0)).getX();
                fy = ((Actor) list.get(0)).getY();
                logger.e(tag, "Opponent Going Through Target Move For out of limit bricks..............!    list size = " + list.size() + "      fx = " + fx + "    fy = " + fy);
            }
            // Aims at the target's horizontal centre and its lower edge.
            aimOppBallAt((int) (fx + bs / 2), (int) fy);
        }
    }

    /**
     * Turns a target point into launchAngle, a target arrow rotation and a sweep speed, and sets
     * every top ball's direction and velocity. E.g. a target 100 px right of and 300 px below the
     * ball centre gives dx -100, dy -300, angle atan(3) = 1.249 rad, rotation 18.4 - 180 = -161.6,
     * wrapped to 198.4 degrees, with leftToRight true.
     */
    private void aimOppBallAt(int x, int y) {
        Ball ballref = oppBalls.get(0);
        float dx = ballref.getX() + ballref.getWidth() / 2;
        float dy = ballref.getY() + ballref.getHeight() / 2;
        dx -= x;
        dy = y - dy;
        double angle = Math.atan(dy / dx);
        logger.e(tag, "dx = " + dx + "   dy = " + dy + "    angle = " + angle);
        // Keeps the angle at least 0.24 rad from flat, with signs mirrored from the bottom side's
        // drag.
        if (dx < 0 && angle < 0.24f) {
            angle = 0.24f;
        } else if (dx > 0 && angle > -0.24f) {
            angle = -0.24f;
        }
        launchAngle = angle;
        targetRotation = (float) (90 - Math.toDegrees(angle));
        if (dx < 0) {
            targetRotation -= 180;
        } else if (dx == 0) {
            targetRotation = 180;
        }
        // Rotations of 0 or below are moved into (0, 360].
        if (targetRotation <= 0) {
            targetRotation = 360 - Math.abs(targetRotation);
        }
        // An arrow left at 0 is turned to 180 first, so the sweep starts from there.
        if (directionSprite.getRotation() == 0) {
            directionSprite.setRotation(180);
        }
        positionAimDots();
        // The speed is the gap times 3.14 / 100, so each sweep takes about 32 frames whatever its
        // size.
        rotationSpeed = ((targetRotation - directionSprite.getRotation()) * 3.14f) / 100;

        showIndicator = true;
        isRotatingAim = true;
        boolean leftToRight;
        // A target at or right of the ball sends the balls right.
        if (dx <= 0) {
            leftToRight = true;
        } else {
            leftToRight = false;
        }
        float vx = (float) (GdxHelper.speed * Math.cos(launchAngle));
        float vy = (float) (GdxHelper.speed * Math.sin(launchAngle));
        velocity.x = Math.abs(vx);
        velocity.y = Math.abs(vy);
        logger.e(tag, "Speed = " + GdxHelper.speed + "     Velocity = " + vx + "-" + vy);
        for (int g = 0; g < oppBalls.size(); g++) {
            oppBalls.get(g).setLeftToRight(leftToRight);
            oppBalls.get(g).setVelocityVector(velocity);
            oppBalls.get(g).setCurrentAngle(launchAngle);
            oppBalls.get(g).setTopToBottom(true);
        }
        logger.e(tag, "angular = " + rotationSpeed + "   required = " + targetRotation + "   current = " + directionSprite.getRotation() + " angle = " + angle);
    }

    /**
     * Centres the arrow on the current side's start position; reads ball 0, so that side's list
     * must not be empty.
     */
    private void positionAimIndicator() {
        float x, y;

        if (isMyTurn) {
            x = GdxHelper.u_firstBallPosition.x + (userBalls.get(0).getWidth() / 2) - (directionSprite.getWidth() / 2);
            y = GdxHelper.u_firstBallPosition.y;
        } else {
            x = GdxHelper.o_firstBallPosition.x + (oppBalls.get(0).getWidth() / 2) - (directionSprite.getWidth() / 2);
            y = GdxHelper.o_firstBallPosition.y;
        }
        directionSprite.setPosition(x, y);
    }

    /**
     * Makes a ball with the given id at the bottom start point and refreshes counts and labels;
     * the ball is not put on the stage here.
     */
    private void addUserBall(int b) {
        Ball ball = new Ball(b);
        ball.setSize(ballSize, ballSize);
        ball.setPosition(GdxHelper.u_firstBallPosition.x, GdxHelper.u_firstBallPosition.y);
        userBalls.add(ball);

        userBallCount = userBalls.size();
        oppBallCount = oppBalls.size();
        updateScoreLabels();
    }

    /**
     * Same for the top side; new balls are marked as the bot's and set to travel downward.
     */
    private void addOppBall(int b) {
        Ball ball = new Ball(b);
        ball.setSize(ballSize, ballSize);
        ball.setPosition(GdxHelper.o_firstBallPosition.x, GdxHelper.o_firstBallPosition.y);
        ball.setBotBall(true);
        ball.setTopToBottom(true);
        oppBalls.add(ball);
        userBallCount = userBalls.size();
        oppBallCount = oppBalls.size();
        updateScoreLabels();
    }

    /**
     * Draws a green bar 645 by 20 units, starting 40 units from the left, through the power's
     * vertical centre, and applies it to every brick it overlaps through hitBricksInArea. The bar
     * is drawn with the shape renderer during render's collision step.
     */
    private void drawRowBeam(General gen) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 1, 0, 1);
        int bx = scaleToScreen(645);
        int hx = scaleToScreen(20);
        int ax = scaleToScreen(40);
        int y = (int) (gen.getY() + gen.getHeight() / 2 - hx / 2);
        rowBound.set(ax, y, bx, hx);
        shapeRenderer.rect(ax, y, bx, hx);
        hitBricksInArea(rowBound);
        shapeRenderer.end();
    }

    /**
     * Vertical counterpart: 20 units wide and 1090 tall from the play area's bottom, centred on
     * the power.
     */
    private void drawColumnBeam(General gen) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 1, 0, 1);
        int hx = scaleToScreen(20);
        int bx = scaleToScreen(1090);
        int x = (int) (gen.getX() + gen.getWidth() / 2 - hx / 2);
        int y = GdxHelper.bottom;
        columnBound.set(x, y, hx, bx);
        shapeRenderer.rect(x, y, hx, bx);
        hitBricksInArea(columnBound);
        shapeRenderer.end();
    }

    /**
     * Applies a beam with the ball-hit rule: live Enemy bricks of the shooter inside the area lose
     * one, live Enemy bricks of the other side gain one; non-brick items are untouched.
     */
    private void hitBricksInArea(Rectangle curBound) {
        ArrayList<Object> frdBricks;
        ArrayList<Object> enemyBricks;
        if (isMyTurn) {
            frdBricks = userBricks;
            enemyBricks = oppBricks;
        } else {
            frdBricks = oppBricks;
            enemyBricks = userBricks;
        }
        for (int a = 0; a < frdBricks.size(); a++) {
            if (frdBricks.get(a) instanceof Enemy) {
                Enemy en = (Enemy) frdBricks.get(a);
                if (en.isLive()) {
                    if (Intersector.overlaps(en.getBound(), curBound)) {
                        en.reduceNo();
                    }
                }
            }
        }
        for (int a = 0; a < enemyBricks.size(); a++) {
            if (enemyBricks.get(a) instanceof Enemy) {
                Enemy en = (Enemy) enemyBricks.get(a);
                if (en.isLive()) {
                    if (Intersector.overlaps(en.getBound(), curBound)) {
                        en.increaseNo();
                    }
                }
            }
        }
    }

    /**
     * Lays out eight slots centred on the screen at height y, each carrying score as its count,
     * then shuffles them so spawnNextRow's ids land in random columns. The row spans eight bricks
     * plus seven gaps of space minus brick width; at 720 by 1280 that is 640 + 35 = 675 px,
     * starting near x 22.
     */
    private ArrayList<SquareInfo> buildRowSquares(int score, float y) {
        squareInfos.clear();
        float x1 = screenWidth / 2 - ((brickWidth * 8) + ((GdxHelper.space - brickWidth) * 7)) / 2;
        for (int i = 0; i < 8; i++) {
            SquareInfo info = new SquareInfo();
            info.x = x1;
            info.y = y;
            info.number = score;
            squareInfos.add(info);
            x1 += GdxHelper.space;
        }
        Collections.shuffle(squareInfos);
        return squareInfos;
    }

    /**
     * Builds one row at mid-screen for the side about to shoot and steps the other side's items
     * toward its edge. The id list starts with a ball power, then one drawn extra item unless the
     * draw is 0, then squares capped at six, so it holds at most eight ids for the eight slots.
     */
    private void spawnNextRow() {
        finalIds.clear();
        if (!isMyTurn) {
            score++;
        }

        // score / 75 >= 1 means a score of 75 or more; nothing lowers the bounds again.
        if (score / 75 >= 1) {
            minPerRow = 3;
            maxPerRow = 5;
        } else if (score / 40 >= 1) {
            minPerRow = 2;
            maxPerRow = 4;
        }
        logger.e(tag, "MIN = " + minPerRow + " MAX = " + maxPerRow);
        finalIds.add(GdxHelper.BALL_POWER);
        // Every fourth score draws from the special pool, other rows from the normal pool.
        if (score % 4 == 0) {
            Collections.shuffle(specialPowerIds);
            if (specialPowerIds.get(0) != 0) {
                finalIds.add(specialPowerIds.get(0));
            }
        } else {
            Collections.shuffle(normalPowerIds);
            if (normalPowerIds.get(0) != 0) {
                finalIds.add(normalPowerIds.get(0));
            }
        }
        int limit = GdxHelper.getRandom(minPerRow, maxPerRow);
        logger.e(tag, "limit = " + limit);
        int started = 0;
        while (started < limit) {
            finalIds.add(GdxHelper.SQUARE);
            started++;
            // Caps the squares at six.
            if (started >= 6) {
                break;
            }
        }
        setBrickSize(defaultSize, defaultSize);
        // The row is centred on the screen's vertical middle.
        float y = screenHeight / 2 - (brickHeight / 2);
        ArrayList<SquareInfo> infos = buildRowSquares(score, y);
        // Slots beyond the id count stay empty.
        int min = Math.min(infos.size(), finalIds.size());
        logger.e(tag, " rowPoint Size = " + infos.size() + "     finalList size = " + finalIds.size() + "  Min = " + min + " final List = " + finalIds);
        for (int pi = 0; pi < min; pi++) {
            SquareInfo info = infos.get(pi);
            info.identity = finalIds.get(pi);
            // Items for the top side's list are marked as the bot's, matching the list chosen
            // below.
            Object obj = createBrick(info, !isMyTurn);
            if (obj != null) {
                newBricks.add(obj);
            } else {
                logger.e(tag, "NULLLLLLLLLLL");
            }
        }
        ArrayList<Object> bricksToMove;
        if (!isMyTurn) {
            bricksToMove = userBricks;
        } else {
            bricksToMove = oppBricks;
        }
        // The other side's items step one row toward its edge before the new row is added.
        for (int a = 0; a < bricksToMove.size(); a++) {
            Object ref = bricksToMove.get(a);
            if (ref instanceof Enemy) {
                Enemy en = (Enemy) bricksToMove.get(a);
                en.move();
            } else if (ref instanceof AddBall) {
                AddBall add = (AddBall) bricksToMove.get(a);
                add.move();
            } else if (ref instanceof Star) {
                Star star = (Star) bricksToMove.get(a);
                star.move();
            } else if (ref instanceof General) {
                General gen = (General) bricksToMove.get(a);
                gen.move();
            } else if (ref instanceof Life) {
                Life life = (Life) bricksToMove.get(a);
                life.move();
            }
        }
        ArrayList<Object> selected;
        logger.e(tag, "Need to add size = " + newBricks.size());
        for (int a = 0; a < newBricks.size(); a++) {
            Actor actor = ((Actor) newBricks.get(a));
            // New items start transparent and fade in over 0.7 s.
            actor.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.7f)));
            stage.addActor(actor);
            actor.getZIndex();
        }

        if (isMyTurn) {
            selected = userBricks;
            logger.e(tag, "Added for meeeee ........... isMyTurn = " + isMyTurn);
        } else {
            selected = oppBricks;
            logger.e(tag, "Added for opponent ........... isMyTurn = " + isMyTurn);
        }
        selected.addAll(newBricks);
        newBricks.clear();
        // score is saved as the high score whenever it passes the stored one.
        if (score > PrefData.getHighScore()) {
            PrefData.setHighScore(score);
        }
    }

    /**
     * Maps an identity to an actor: 1 or below is a counted brick with the row's number,
     * BALL_POWER an add-ball, STAR_POWER a star while fewer than nine have been made, the four
     * movement powers a General and the three ball-state powers a Life. Any other id returns null,
     * which spawnNextRow logs and skips.
     */
    private Object createBrick(SquareInfo val, boolean isBotBricks) {
        Image image;
        if (val.identity <= 1) {
            Enemy enemy = new Enemy(GdxHelper.atlas.findRegion("square_white"), val.identity, val.number, font);
            image = enemy;
            enemy.setSize(brickWidth, brickHeight);
            enemy.setPosition(val.x, val.y);
            enemy.setBotBricks(isBotBricks);
            enemy.setNo(val.number);
        } else if (val.identity == GdxHelper.BALL_POWER) {
            AddBall ab = new AddBall(GdxHelper.atlas.findRegion("ic_ball_increase_center"));
            image = ab;
            ab.setSize(brickWidth, brickHeight);
            ab.setPosition(val.x, val.y);
            ab.setBotBricks(isBotBricks);
        } else if (val.identity == GdxHelper.STAR_POWER && starsSpawned <= 8) {
            Star star = new Star(GdxHelper.atlas.findRegion("ic_star"));
            image = star;
            star.setSize(brickWidth, brickHeight);
            star.setPosition(val.x, val.y);
            star.setBotBricks(isBotBricks);
            starsSpawned++;
        } else if (val.identity == GdxHelper.ROW_POWER || val.identity == GdxHelper.COL_POWER || val.identity == GdxHelper.ANGLE_POWER || val.identity == GdxHelper.DOUBLE_POWER) {
            General general;
            if (val.identity == GdxHelper.ROW_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("row"), val.identity, val.number);
            } else if (val.identity == GdxHelper.COL_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("column"), val.identity, val.number);
            } else if (val.identity == GdxHelper.DOUBLE_POWER) {
                general = new General(GdxHelper.powerAtlas.findRegion("two-dot"), val.identity, val.number);
            } else {
                general = new General(GdxHelper.powerAtlas.findRegion("three-arrow"), val.identity, val.number);
            }
            image = general;
            general.setSize(brickWidth, brickHeight);
            general.setPosition(val.x, val.y);
            general.setBotBricks(isBotBricks);
        } else if (val.identity == GdxHelper.LIVE_POWER || val.identity == GdxHelper.DEAD_POWER || val.identity == GdxHelper.FIRE_POWER) {
            Life life;
            if (val.identity == GdxHelper.LIVE_POWER) {
                life = new Life(GdxHelper.powerAtlas.findRegion("back-arrow"), val.identity, val.number);
            } else if (val.identity == GdxHelper.DEAD_POWER) {
                life = new Life(GdxHelper.powerAtlas.findRegion("skull"), val.identity, val.number);
            } else {
                life = new Life(GdxHelper.powerAtlas.findRegion("fire-hot"), val.identity, val.number);
            }
            image = life;
            life.setSize(brickWidth, brickHeight);
            life.setPosition(val.x, val.y);
            life.setBotBricks(isBotBricks);
        } else {
            image = null;
        }
        return image;
    }

    /**
     * Shows the bottom side's start marker at its current first-ball position.
     */
    private void showUserStartMarker() {
        GdxHelper.showUserStartBall(stage, GdxHelper.u_firstBallPosition.x, GdxHelper.u_firstBallPosition.y);
    }

    /**
     * Hides the bottom start marker once every bottom ball has left.
     */
    private void hideUserStartWhenEmpty() {
        if (GdxHelper.userMovedBallCounter == 0) {
            GdxHelper.hideUserStartBall();
        }
    }

    /**
     * Hides the bottom stop marker once no ball is moving.
     */
    private void hideUserStopWhenIdle() {
        if (GdxHelper.movingList.size() == 0) {
            GdxHelper.hideUserStopBall();
        }
    }

    /**
     * Shows the top side's start marker at its current first-ball position.
     */
    private void showOppStartMarker() {
        GdxHelper.showOppStartBall(stage, GdxHelper.o_firstBallPosition.x, GdxHelper.o_firstBallPosition.y);
    }

    /**
     * Hides the top start marker once every top ball has left.
     */
    private void hideOppStartWhenEmpty() {
        if (GdxHelper.oppMovedBallCounter == 0) {
            GdxHelper.hideOppStartBall();
        }
    }

    /**
     * Hides the top stop marker once no ball is moving.
     */
    private void hideOppStopWhenIdle() {
        if (GdxHelper.movingList.size() == 0) {
            GdxHelper.hideOppStopBall();
        }
    }

    /**
     * Rounds the angle to two places, adds 0.9 and takes the absolute value: 0.45 becomes 1.35 and
     * -1.2 becomes 0.3.
     */
    private void tweakBallAngle(Ball ball) {
        double factor = Math.abs(GdxHelper.round(ball.getCurrentAngle(), 2) + 0.9f);
        logger.e(tag, "new angle = " + factor);
        ball.setCurrentAngle(factor);
    }

    /**
     * This runs on the render thread and restarts itself on completion while hintEnabled is set.
     * cancelHandHint clears the flag and kills the tweens, which ends the loop.
     */
    private void playHandHint() {
        // Bottom side's hint: the hand starts mid-screen 100 units above the start ball, tilted 45
        // degrees, while the ring beside it grows from 0.5 to 2 times and fades out over 0.3 s.
        if (isMyTurn) {
            hintEnabled = true;
            // Earlier tweens on the same sprites are killed first so two animations never drive
            // one sprite.
            tweenManager.killTarget(handSprite);
            tweenManager.killTarget(ringSprite);
            // Set initial position and properties
            float hx = screenWidth / 2;
            float hy = GdxHelper.u_firstBallPosition.y + scaleToScreen(100);
            handSprite.setPosition(hx, hy);
            handSprite.setOrigin(handSprite.getWidth() / 2, 0);
            handSprite.setAlpha(1);
            handSprite.setRotation(45);

            ringSprite.setPosition(hx - scaleToScreen(80), handSprite.getY() + handSprite.getHeight() / 2);
            ringSprite.setOrigin(ringSprite.getWidth() / 2, ringSprite.getHeight() / 2);
            ringSprite.setScale(0.5f);
            ringSprite.setAlpha(1);
            Tween.to(ringSprite, SpriteAccessor.SCALE_XY, 0.3f).target(2, 2).start(tweenManager);
            Tween.to(ringSprite, SpriteAccessor.OPACITY, 0.3f).target(0).start(tweenManager);

            // Animation sequence using Timeline, 80 ms later on the hint's own timer
            handTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The hand glides to (450, 600) units, turns to -45 degrees and fades, 2 s in
                    // all; the completion callback hides the hint and starts it again while
                    // hintEnabled holds. handTimer must be non-null here, which scheduleHandHint
                    // ensures before the first run.
                    Timeline.createSequence()
                            .push(Tween.to(handSprite, SpriteAccessor.POS_XY, 1f).target(scaleToScreen(450), scaleToScreen(600)).ease(Quad.INOUT))
                            .push(Tween.to(handSprite, SpriteAccessor.ROTATION, 0.65f).target(-45).ease(Quad.INOUT))
                            .push(Tween.to(handSprite, SpriteAccessor.OPACITY, 0.35f).target(0).ease(Quad.INOUT).setCallbackTriggers(TweenCallback.COMPLETE))
                            .setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int type, BaseTween<?> source) {
                                    showHint = false;
                                    if (hintEnabled) {
                                        playHandHint();
                                        showHint = true;
                                    }
                                }
                            }).start(tweenManager);
                }
            }, 80);
        } else {
            // The top player gets a mirrored hint only in two-player mode; in bot mode nothing
            // plays on the top side's turn.
            if (GdxHelper.twoPlayer) {
                hintEnabled = true;
                tweenManager.killTarget(handSprite);
                tweenManager.killTarget(ringSprite);
                // Set initial position and properties
                float hx = screenWidth / 2;
                float hy = GdxHelper.o_firstBallPosition.y - scaleToScreen(100);
                handSprite.setPosition(hx, hy);
                handSprite.setOrigin(handSprite.getWidth() / 2, 0);
                handSprite.setAlpha(1);
                // Mirrored pose: the hand starts below the top start ball at 225 degrees and moves
                // to (200, 700) units and 135 degrees.
                handSprite.setRotation(225);

                ringSprite.setPosition(hx + scaleToScreen(130), handSprite.getY() - handSprite.getHeight() / 1.25f);
                ringSprite.setOrigin(ringSprite.getWidth() / 2, ringSprite.getHeight() / 2);
                ringSprite.setScale(0.5f);
                ringSprite.setAlpha(1);
                Tween.to(ringSprite, SpriteAccessor.SCALE_XY, 0.3f).target(2, 2).start(tweenManager);
                Tween.to(ringSprite, SpriteAccessor.OPACITY, 0.3f).target(0).start(tweenManager);

                // Animation sequence using Timeline, 80 ms later on the hint's own timer
                handTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Timeline.createSequence()
                                .push(Tween.to(handSprite, SpriteAccessor.POS_XY, 1f).target(scaleToScreen(200), scaleToScreen(700)).ease(Quad.INOUT))
                                .push(Tween.to(handSprite, SpriteAccessor.ROTATION, 0.65f).target(135).ease(Quad.INOUT))
                                .push(Tween.to(handSprite, SpriteAccessor.OPACITY, 0.35f).target(0).ease(Quad.INOUT).setCallbackTriggers(TweenCallback.COMPLETE))
                                .setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        showHint = false;
                                        if (hintEnabled) {
                                            playHandHint();
                                            showHint = true;
                                        }
                                    }
                                }).start(tweenManager);
                    }
                }, 80);
            }
        }
    }

    /**
     * Replaces any pending hint timer; the hint plays after 5 s without a touch on every
     * two-player turn and on the bottom side's turn in bot mode, and is cancelled otherwise.
     */
    private void scheduleHandHint() {
        if (handTimer != null) {
            handTimer.cancel();
            handTimer = null;
        }
        if (GdxHelper.twoPlayer || (!GdxHelper.twoPlayer && isMyTurn)) {
            handTimer = new GdxTimer();
            handTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    playHandHint();
                    showHint = true;
                }
            }, 5000);
        } else {
            cancelHandHint();
        }
    }

    /**
     * Hides the hint, stops its loop from restarting, drops the timer and kills its tweens;
     * touches and the scripted side's turn call this.
     */
    private void cancelHandHint() {
        showHint = false;
        hintEnabled = false;
        if (handTimer != null) {
            handTimer.cancel();
            handTimer = null;
        }
        tweenManager.killTarget(handSprite);
        tweenManager.killTarget(ringSprite);
    }

}
