/*
 * A ball actor moved by a direct call to move() rather than by act(). Each call adds the velocity
 * step, bounces off the GdxHelper bounds and, once this ball is two sizes from its start point,
 * releases the ball numbered one higher onto the stage and into GdxHelper.movingList. When a
 * released ball reaches its landing edge (bottom for user balls, top for bot balls), the first to
 * land records its spot as the next start and disappears. Later balls slide there before being
 * removed. Live, fire and dead power flags change how a landing or drawing is handled. In bot
 * mode, weekBall fades the ball, and at low opacity a pooled particle blast plays in draw before
 * the ball removes itself.
 */
package com.welritia.gdx_utils;

import com.welritia.ballz.BotMode;
import com.welritia.ballz.GdxGameClass;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;

public class Ball extends Image {

    /**
     * Velocity components are used as magnitudes. move adds x when leftToRight and subtracts it
     * otherwise; it subtracts y when topToBottom and adds it otherwise.
     */
    public boolean leftToRight = true, topToBottom;

    private int ballNo = 0;
    /**
     * Static, so every ball shares the size, radius and screen height last set by any constructor
     * or sizeChanged.
     */
    private static float ballSize, ballRadius, screenHeight;
    private float posX, posY, stepY;
    /**
     * Becomes true when this ball releases the next one. The landing check requires it, so a ball
     * still near its start point cannot land.
     */
    private boolean moving = false;
    private boolean livePower = false, liveActive = false, deadPower = false, firePower = false;
    private boolean blasting = false;
    /**
     * Strings added through setInfo and tested through hasValue. The list is cleared on every wall
     * bounce and direction change, so entries last only until the next one.
     */
    private final ArrayList<String> infoList = new ArrayList<String>();
    public final Vector2 velocityVector = new Vector2();

    private double currentAngle = 0;

    private boolean botBall = false;
    private ParticleEffect blastEffect;
    /**
     * Passed to super.draw in place of parentAlpha, so fading ignores the parent's alpha.
     */
    private float opacity = 1f;

    /**
     * Reused for every slide to the landing point; reset() is called before each reuse.
     */
    private final MoveToAction moveAction = new MoveToAction();
    private boolean doubled = false;
    private boolean duplicated = false;

    private Circle boundingCircle;

    public Ball(int num) {
        super(GdxHelper.regularBallDrawable);

        this.ballNo = num;

        boundingCircle = new Circle();
        ballSize = getWidth();
        screenHeight = Gdx.graphics.getHeight();

        updateBoundingCircle();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // A dead ball that is not blasting draws nothing at all.
        if (!deadPower && !blasting) super.draw(batch, opacity);
        else if (blasting) {

            // The effect advances by the frame delta from Gdx.graphics, not by an act() delta.
            blastEffect.update(Gdx.graphics.getDeltaTime());
            blastEffect.draw(batch);

            // When the blast ends the ball takes itself off the stage.
            if (blastEffect.isComplete()) {
                blastEffect.reset();
                blasting = false;
                remove();
            }
        }
    }

    /**
     * With startExtraBall, each step grows by incRatio: velocity x of 10 and incRatio 0.5 give a
     * step of 15.
     */
    public void move(boolean startExtraBall) {

        float stepX = velocityVector.x;
        stepY = velocityVector.y;

        if (startExtraBall) {
            stepX = stepX + (velocityVector.x * GdxGameClass.incRatio);
            stepY = stepY + (velocityVector.y * GdxGameClass.incRatio);
        }

        float curX = getX();
        float curY = getY();

        float ballPosx, ballPosY;
        // Bot balls measure distance from the o_ start point, other balls from the u_ start point.
        if (!botBall) {
            ballPosx = GdxHelper.u_firstBallPosition.x;
            ballPosY = GdxHelper.u_firstBallPosition.y;
        } else {
            ballPosx = GdxHelper.o_firstBallPosition.x;
            ballPosY = GdxHelper.o_firstBallPosition.y;
        }

        // once this ball has left the start point, release the next ball in line
        if (!moving && ((Math.abs(curX - ballPosx) >= ballSize * 2) || (Math.abs(curY - ballPosY) >= ballSize * 2))) {

            // Setting moving first means the next ball is released only once per flight. The
            // threshold is two ball sizes on either axis, so a 40 px ball releases the next at 80
            // px.
            moving = true;
            if (GdxHelper.botMode) {

                if (botBall) {

                    // Finds the ball numbered one higher, adds it to the stage and moving list,
                    // and counts it off. When the counter reaches zero the start ball is hidden.
                    // The break keeps it to one release.
                    for (int i = 0; i < BotMode.oppBalls.size(); i++) {
                        Ball ball = BotMode.oppBalls.get(i);
                        if (ball.getBallNo() == this.ballNo + 1) {
                            GdxHelper.movingList.add(ball);

                            BotMode.stage.addActor(ball);
                            GdxHelper.oppMovedBallCounter--;
                            if (GdxHelper.oppMovedBallCounter == 0)
                                GdxHelper.hideOppStartBall();
                            break;
                        }
                    }
                } else {

                    for (int i = 0; i < BotMode.userBalls.size(); i++) {
                        Ball ball = BotMode.userBalls.get(i);
                        if (ball.getBallNo() == this.ballNo + 1) {
                            GdxHelper.movingList.add(ball);

                            BotMode.stage.addActor(ball);
                            GdxHelper.userMovedBallCounter--;
                            if (GdxHelper.userMovedBallCounter == 0)
                                GdxHelper.hideUserStartBall();
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < GdxGameClass.balls.size(); i++) {
                    // A failure on one list entry is printed and the search moves on to the next.
                    try {
                        Ball ball = GdxGameClass.balls.get(i);
                        if (ball.getBallNo() == this.ballNo + 1) {
                            GdxGameClass.stage.addActor(ball);
                            GdxHelper.movingList.add(ball);
                            GdxHelper.movedBallCounter--;
                            if (GdxHelper.movedBallCounter == 0)
                                GdxHelper.hideUserStartBall();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (leftToRight) {

            posX = curX + stepX;
            // The ball is clamped against the wall so it never overlaps it: right 720, size 40 and
            // posX 690 give posX 680, and the direction flips.
            if (posX + ballSize >= GdxHelper.right) {
                weekBall(GdxHelper.WALL_TOUCH);
                leftToRight = false;
                posX = GdxHelper.right - ballSize;
                infoList.clear();
            }
        } else {

            posX = curX - stepX;
            if (posX <= GdxHelper.left) {
                weekBall(GdxHelper.WALL_TOUCH);
                leftToRight = true;
                posX = GdxHelper.left;
                infoList.clear();
            }
        }

        if (topToBottom) {

            // The bottom bounce clamps posY to GdxHelper.bottom, which also satisfies the
            // user-ball landing test below on the same call.
            posY = curY - stepY;
            if (posY <= GdxHelper.bottom) {
                weekBall(GdxHelper.WALL_TOUCH);
                topToBottom = false;
                posY = GdxHelper.bottom;
                infoList.clear();
            }
        } else {
            posY = curY + stepY;
            if (posY + ballSize >= GdxHelper.top) {
                weekBall(GdxHelper.WALL_TOUCH);
                topToBottom = true;
                posY = GdxHelper.top - ballSize;
                infoList.clear();
            }
        }

        setPosition(posX, posY);
        updateBoundingCircle();

        // User balls land at the bottom edge; bot balls land where their top would meet
        // GdxHelper.top.
        int landingY = GdxHelper.bottom;
        if (botBall) landingY = (int) (GdxHelper.top - getHeight());
        if (moving && (botBall ? (posY >= landingY) : (posY <= landingY))) {

            // The wall bounce above has already reversed the vertical direction, so clearing
            // livePower lets the ball fly one more pass. liveActive stays true, so setLivePower
            // cannot arm it again until resetFlags runs at the next real landing.
            if (!livePower) {

                removeFromMovingList();
                topToBottom = false;
                moving = false;
                resetFlags();
                firePower = false;

                // Only the first ball to land sets the shared next start point and shows the stop
                // ball there. It then removes itself, and every later ball slides to that point.
                if (!GdxHelper.isFirstDecided) {

                    GdxHelper.isFirstDecided = true;

                    if (botBall) {
                        GdxHelper.o_tmpFirstBallPosition.x = posX;
                        GdxHelper.o_tmpFirstBallPosition.y = posY;

                        GdxHelper.showOppStopBall(BotMode.stage, posX, posY);
                    } else {
                        GdxHelper.u_tmpFirstBallPosition.x = posX;
                        GdxHelper.u_tmpFirstBallPosition.y = posY;

                        if (GdxHelper.botMode)
                            GdxHelper.showUserStopBall(BotMode.stage, posX, posY);
                        else GdxHelper.showUserStopBall(GdxGameClass.stage, posX, posY);
                    }

                    remove();

                } else {

                    float pX, pY;
                    if (botBall) {
                        pX = GdxHelper.o_tmpFirstBallPosition.x;
                        pY = GdxHelper.o_tmpFirstBallPosition.y;
                    } else {
                        pX = GdxHelper.u_tmpFirstBallPosition.x;
                        pY = GdxHelper.u_tmpFirstBallPosition.y;
                    }

                    // A ball landing exactly on the recorded point needs no slide and is removed
                    // at once.
                    if (posX == pX && posY == pY) {

                        remove();
                    } else {
                        moveAction.reset();
                        moveAction.setPosition(pX, pY);
                        // 0.00055 s per pixel of horizontal distance: 400 px gives 0.22 s.
                        float duration = (Math.abs(posX - pX)) * 0.00055f;
                        moveAction.setDuration(duration);
                        addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                remove();
                            }
                        })));
                    }
                }
            } else livePower = false;
        }
    }

    private void updateBoundingCircle() {
        // The centre is posX/posY, the position last set by move, offset by half the ball size.
        boundingCircle.set(posX + (ballSize / 2f), posY + (ballSize / 2f), ballRadius);
    }

    public void setLeftToRight(boolean value) {
        // Changing direction from outside clears the info list, as a wall bounce does.
        leftToRight = value;
        infoList.clear();
    }

    public void setTopToBottom(boolean value) {
        topToBottom = value;
        infoList.clear();
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        ballSize = getWidth();
        ballRadius = ballSize / 2f;
    }

    public Circle getBoundingCircle() {
        return boundingCircle;
    }

    public void setBallNo(int num) {
        this.ballNo = num;
    }

    public int getBallNo() {
        return ballNo;
    }

    public void setInfo(String info) {
        infoList.add(info);
    }

    public void setLivePower(boolean value) {

        // Refused while live is already active, while fire power is on, or for a duplicated ball.
        // Calling it with false still marks live as active and switches the drawable.
        if (!liveActive && !firePower && !duplicated) {
            GdxHelper.playSound.otherPower();

            liveActive = true;
            livePower = value;
            setDrawable(GdxHelper.liveBallDrawable);
        }
    }

    /**
     * Clears only the live flags; callers clear firePower separately where needed.
     */
    private void resetFlags() {
        livePower = false;
        liveActive = false;
    }

    public void startDeadPower() {

        // Takes the ball off the stage and out of the moving list. Because deadPower is set, draw
        // skips this ball until stopDeadPower clears it.
        remove();
        removeFromMovingList();
        topToBottom = false;
        moving = false;
        deadPower = true;
        resetFlags();
    }

    public void stopDeadPower() {
        deadPower = false;
    }

    public void setFirePower() {

        // Applied once until a landing or collectDone clears firePower. Turning it on drops any
        // pending live bounce.
        if (!firePower) {

            GdxHelper.playSound.powerFire();

            firePower = true;
            livePower = false;
            setDrawable(GdxHelper.fireBallDrawable);
        }
    }

    public boolean hasFirePower() {
        return firePower;
    }

    public boolean hasValue(String value) {
        return infoList.contains(value);
    }

    public void setVelocityVector(Vector2 vector) {
        velocityVector.x = vector.x;
        velocityVector.y = vector.y;
    }

    public void changeAngle() {

        float commonAngle;

        // A random side sets leftToRight; the angle's sign makes no difference because only
        // absolute cos and sin are used. Speed 20 and angle 0.5 rad give x ≈ 17.55 and y ≈ 9.59.
        // topToBottom is left as it is.
        int rv = GdxHelper.getRandom(1, 2);
        if (rv == 1) {
            leftToRight = true;
            commonAngle = GdxHelper.getRandom(-1.25f, -0.24f);
            logger.e("Ball", "Inside  IF  part  AND Angle is = " + commonAngle);
        } else {
            leftToRight = false;
            commonAngle = GdxHelper.getRandom(0.24f, 1.25f);
            logger.e("Ball", "Inside  ELSE  part  AND Angle is = " + commonAngle);
        }

        velocityVector.x = (float) Math.abs(GdxHelper.speed * Math.cos(commonAngle));
        velocityVector.y = (float) Math.abs(GdxHelper.speed * Math.sin(commonAngle));
    }

    public void doubled(boolean val) {
        doubled = val;
    }

    public boolean isDoubled() {
        return doubled;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public void duplicate(boolean val) {
        duplicated = val;
    }

    public void setCurrentAngle(double currentAngle) {
        // Stores the magnitude and sets velocity from |cos| and |sin|: angle π/3 at speed 10 gives
        // x = 5 and y ≈ 8.66.
        this.currentAngle = Math.abs(currentAngle);

        velocityVector.x = (float) Math.abs(GdxHelper.speed * (Math.cos(currentAngle)));
        velocityVector.y = (float) Math.abs(GdxHelper.speed * (Math.sin(currentAngle)));
    }

    public double getCurrentAngle() {
        return currentAngle;
    }

    public void setBotBall(boolean val) {
        botBall = val;
    }

    public void weekBall(int weekValue) {

        // Fading applies only in bot mode: 0.05 per wall touch or 0.09 per brick touch. Any
        // other value has no effect.
        if (GdxHelper.botMode) {
            // Starting at 1, nine brick touches leave about 0.19. The tenth brings it to about
            // 0.1, which triggers the blast below.
            if (opacity > 0.15) {
                if (weekValue == GdxHelper.BRICKS_TOUCH) opacity -= 0.09f;
                else if (weekValue == GdxHelper.WALL_TOUCH) opacity -= 0.05f;
            }

            // The !blasting check stops a running blast from being restarted. deadPower is set and
            // then cleared, so draw takes the blasting branch instead of hiding the ball.
            if (!blasting && opacity <= 0.15f) {

                opacity = 0f;

                removeFromMovingList();
                topToBottom = false;
                moving = false;
                deadPower = true;
                resetFlags();
                deadPower = false;
                blasting = true;

                blastEffect = GdxHelper.ballBlastPool.obtain();
                float x = getX() + getWidth() / 2f, y = getY() + getHeight() / 2f;
                blastEffect.setPosition(x, y);

                // Scaled to a 1280 px reference height: at 1920 px the x scale spans 7.5 to 13.5
                // and the velocity is 150.
                float xScaleMin = (screenHeight * 5) / 1280f;
                float xScaleMax = (screenHeight * 9) / 1280f;
                blastEffect.getEmitters().get(0).getXScale().setHigh(xScaleMin, xScaleMax);

                float velocityHigh = (screenHeight * 100) / 1280f;
                blastEffect.getEmitters().get(0).getVelocity().setHigh(velocityHigh);

                blastEffect.start();
            }
        }
    }

    /**
     * Clears any blast state so a reused ball is drawn at full strength again.
     */
    public void resetOpacity() {
        opacity = 1f;
        blasting = false;
    }


    /**
     * Matches on ballNo, not object identity, and removes only the first match.
     */
    private void removeFromMovingList() {

        for (int i = 0; i < GdxHelper.movingList.size(); i++) {

            Ball ball = GdxHelper.movingList.get(i);
            if (ball.getBallNo() == this.ballNo) {
                GdxHelper.movingList.remove(ball);
                break;
            }
        }
    }

    /**
     * Applies the same state reset as a landing, but leaves the ball on the stage and in the
     * moving list.
     */
    public void collectDone() {
        topToBottom = false;
        moving = false;
        resetFlags();
        firePower = false;
    }
}
