/*
 * Runs levels as Main does, a frame being handleInput then updateMode, with keys pressed through
 * the canvas entry that the window's key listener uses, and draws them into an image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;

/**
 * Canvas keys, combo and resources are shared singletons, so state carries between tests unless
 * reset; clean clears keys, combo and debug mode before each.
 */
public class GameLevelTest {

    static final int CONFIRM = 65536;
    final GameCanvas canvas = GameCanvas.getInstance();
    /**
     * Bumped by hooks in the actions test: 1 per doTick and 100 per onEffect, so 101 means one of
     * each.
     */
    int calls;

    @Before
    public void clean() {
        Platform.reset();
        this.canvas.resetCombo();
        this.canvas.debugMode = false;
    }

    static GameLevel level(final GameLevel level, final int... params) {
        return Main.setUp(level, params);
    }

    /**
     * A level in play, its panel done, as after its countdown; params[3] must skip the intro.
     */
    static GameLevel playing(final GameLevel level, final int... params) {
        level(level, params);
        // The panel finishes after getMessageLength(0) + 1 updates, eleven for the ten letters of
        // Get ready!, which the panel test checks.
        for (int i = 0; i <= GameCanvas.getInstance().getMessageLength(0); ++i) {
            level.updateMode();
        }
        // resetMode then puts the level in play, where the later tests find it in mode 3.
        level.resetMode();
        return level;
    }

    void frame(final GameLevel level, final int key) {
        // Same order as Main's loop, minus rendering: the key is set, handled, then cleared so it
        // counts for this frame only.
        this.canvas.keyPressed(key);
        level.handleInput();
        level.updateMode();
        Platform.reset();
    }

    void frames(final GameLevel level, final int count) {
        for (int i = 0; i < count; ++i) {
            frame(level, 0);
        }
    }

    static BufferedImage image(final GameLevel level) {
        final BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        level.render(new GameGraphics(image.getGraphics()));
        return image;
    }

    static boolean same(final BufferedImage a, final BufferedImage b, final int x, final int y, final int w, final int h) {
        return Arrays.equals(a.getRGB(x, y, w, h, null, 0, w), b.getRGB(x, y, w, h, null, 0, w));
    }

    /**
     * Renders and runs frames until the pending action is over.
     */
    void act(final GameLevel level, final int action) {
        level.setAction(action);
        // Capped at 100 frames so an action that never completes fails the assertion instead of
        // hanging.
        for (int i = 0; i < 100 && level.pendingAction != -1; ++i) {
            image(level);
            frame(level, 0);
        }
        assertEquals(-1, level.pendingAction);
    }

    @Test
    public void initLaysOutParametersAndEntersIntroOrPanel() {
        // Parameter order as asserted: speed, time base times 20 for maxTime, levelType, intro
        // flag, minTotal, targetPercent and bonusLevel; a flag of 1 starts in the intro (mode 0).
        GameLevel level = level(new Main.Level(), 3, 10, 1, 1, 5, 70, 2);
        assertEquals(200, level.maxTime);
        assertEquals(200, level.remainingTime);
        assertEquals(1, level.levelType);
        assertEquals(5, level.minTotal);
        assertEquals(70, level.targetPercent);
        assertEquals(2, level.bonusLevel);
        assertEquals(3, level.getSpeed());
        assertEquals(0, level.mode);

        // A speed of 9 reads as 0, a time base of -1 gives 1200, an omitted minTotal is
        // Integer.MAX_VALUE, and flag 0 goes straight to the panel; no parameters at all start the
        // intro.
        level = level(new Main.Level(), 9, -1, 0, 0);
        assertEquals(0, level.getSpeed());
        assertEquals(1200, level.maxTime);
        assertEquals(Integer.MAX_VALUE, level.minTotal);
        assertEquals(1, level.mode);
        assertEquals(0, level(new Main.Level()).mode);
    }

    @Test
    public void introConfirmTurnsPagesThenStartsPanel() {
        final GameLevel level = level(new Main.Level(), 0, 20, 0, 1);
        final BufferedImage first = image(level);
        // Samples the bottom 16-pixel softkey bar.
        assertEquals(0x003464, first.getRGB(100, 310) & 0xFFFFFF);
        frame(level, 0);
        assertEquals(0, level.mode);
        // The click at 100,260 falls inside the intro text box and counts as confirm, so the next
        // frame turns its page and the area from row 230 changes.
        this.canvas.pointerPressed(100, 260);
        frame(level, 0);
        assertEquals(0, level.mode);
        assertFalse(same(first, image(level), 0, 230, 240, 74));
        for (int i = 0; i < 10 && level.mode == 0; ++i) {
            frame(level, CONFIRM);
        }
        assertEquals(1, level.mode);
        image(level);
    }

    @Test
    public void panelCompletesAfterItsMessageAndRunsOnFinish() {
        final GameLevel level = level(new Main.Level(), 0, 20, 0, 0);
        int frames = 0;
        while (level.mode == 1) {
            image(level);
            frame(level, 0);
            ++frames;
        }
        // One frame per letter of the first message plus one more, and onFinish leaves the level
        // counting down rather than finished.
        assertEquals(this.canvas.getMessageLength(0) + 1, frames);
        assertEquals(2, level.mode);
        assertFalse(level.isFinished());
    }

    @Test
    public void countdownHoldsThenPlaysAndConfirmCutsItShort() {
        GameLevel level = level(new GameLevel(), 0, 20, 0, 0);
        level.durationBase = 2;
        this.canvas.keyPressed(CONFIRM);
        level.startCountdown();
        // startCountdown drops the pending confirm and sets a 100-frame timer: 99 frames stay in
        // mode 2, the hundredth enters play.
        assertFalse(this.canvas.isKeyPressed(CONFIRM));
        assertEquals(100, level.timer);
        frames(level, 99);
        assertEquals(2, level.mode);
        assertEquals(301, level.remainingTime);
        frame(level, 0);
        assertEquals(3, level.mode);

        // Confirm skips the countdown only while canRetry holds; the subclass returning false
        // keeps it counting.
        level.startCountdown();
        frame(level, CONFIRM);
        assertEquals(3, level.mode);

        level = level(new GameLevel() {
            public boolean canRetry() {
                return false;
            }
        }, 0, 20, 0, 0);
        level.startCountdown();
        frame(level, CONFIRM);
        assertEquals(2, level.mode);
    }

    @Test
    public void timeBudgetDrainsToTimeUpPanelOrLoss() {
        GameLevel level = playing(new Main.Level(), 0, 1, 0, 0);
        // The doubling counter drains with the budget, 30 to 10 over twenty frames, and stops once
        // time is up; the time-up panel (kind 1) then ends the level.
        level.doubleFrames = 30;
        frames(level, 20);
        assertEquals(0, level.remainingTime);
        assertEquals(10, level.doubleFrames);
        frame(level, 0);
        assertEquals(10, level.doubleFrames);
        for (int i = 0; i < 20 && !level.isFinished(); ++i) {
            image(level);
            frame(level, 0);
        }
        assertTrue(level.isFinished());
        assertEquals(1, level.panelKind);

        // For type 2 an empty budget ends the level at once, with result kind 1.
        level = playing(new GameLevel(), 0, 20, 2, 0);
        level.remainingTime = 0;
        level.tick();
        assertEquals(1, level.resultKind);
        assertTrue(level.isFinished());
    }

    @Test
    public void winAndLoseScoreWithBonusComboCapAndFloor() {
        final GameLevel level = playing(new Main.Level(), 0, 20, 1, 0, 0, 0, 2);
        // Bonus level 2 gives 36 for a win; the second win in a run adds 10 for the combo, and a
        // loss resets the run, so the next win is 36 again.
        level.win(false);
        assertEquals(36, level.getPoints());
        level.win(false);
        assertEquals(36 + 36 + 10, level.getPoints());
        // Losses floor at 0 and wins cap at 9999, and only the four wins count as hits.
        level.doubleFrames = 5;
        level.lose(false);
        assertEquals(10, level.getPoints());
        level.lose(false);
        assertEquals(0, level.getPoints());
        level.doubleFrames = 0;
        level.win(false);
        assertEquals(36, level.getPoints());
        level.pointsTotal = 9990;
        level.win(false);
        assertEquals(9999, level.getPoints());
        assertEquals(4, level.getHitCount());

        // A shown win holds mode 3 for three frames, then returns to the countdown.
        level.win(true);
        for (int i = 0; i < 3; ++i) {
            assertEquals(3, level.mode);
            image(level);
            frame(level, 0);
        }
        assertFalse(level.showingResult);
        assertEquals(2, level.mode);

        final GameLevel typeTwo = playing(new GameLevel(), 0, 20, 2, 0);
        typeTwo.pointsTotal = 50;
        // A type 2 loss keeps the points and ends the level three frames later.
        typeTwo.lose(true);
        assertEquals(50, typeTwo.getPoints());
        frames(typeTwo, 3);
        assertTrue(typeTwo.isFinished());
    }

    @Test
    public void actionsAddTimeDoublePointsSlowAndPlayTheirPhases() {
        final GameLevel level = playing(new GameLevel() {
            public void doTick() {
                GameLevelTest.this.calls += 1;
            }

            public void onEffect() {
                GameLevelTest.this.calls += 100;
            }
        }, 3, 20, 0, 0);
        // Action 1 adds 200 and ends with animFrame 3 and control off; action 2 adds 100.
        level.remainingTime = 100;
        act(level, 1);
        assertEquals(300, level.remainingTime);
        assertEquals(3, level.animFrame);
        assertFalse(level.controllable);
        act(level, 2);
        assertEquals(400, level.remainingTime);

        // Action 3 calls doTick once; action 5 sets 200 doubling frames, under which the next win
        // scores 60.
        act(level, 3);
        assertEquals(1, this.calls);

        act(level, 5);
        assertEquals(200, level.doubleFrames);
        level.win(false);
        assertEquals(60, level.getPoints());

        // Action 7 cuts the speed from 3 to 2 and opens panel kind 2, which after twenty frames
        // leaves the level playing, not finished.
        act(level, 7);
        assertEquals(2, level.getSpeed());
        assertEquals(2, level.panelKind);
        frames(level, 20);
        assertEquals(3, level.mode);
        assertFalse(level.isFinished());

        // Action 8, after clearing with action 0, centres the effect on the 240 by 320 screen and
        // calls onEffect once.
        act(level, 0);
        act(level, 8);
        assertEquals(120, level.effectX);
        assertEquals(160, level.effectY);
        assertEquals(101, this.calls);
    }

    @Test
    public void pauseKeysPauseAnytimeAndRequestNeedsPlayRules() {
        final GameLevel level = level(new Main.Level(), 0, 20, 0, 0);
        // P pauses even in the intro; transitionTimer stays 0 while paused and steps to 1 once
        // cleared, and Escape pauses with an action pending.
        frame(level, 32768);
        assertTrue(level.isPaused());
        frame(level, 0);
        assertEquals(0, level.transitionTimer);
        level.clearPaused();
        frame(level, 0);
        assertEquals(1, level.transitionTimer);
        level.setAction(0);
        frame(level, 8192);
        assertTrue(level.isPaused());

        final GameLevel play = playing(new GameLevel(), 0, 20, 0, 0);
        // M requests a pause only with canPause set, outside type 2 and while controllable;
        // requestPause is cleared by hand between checks.
        frame(play, 16384);
        assertFalse(play.isRequestingPause());
        play.canPause = true;
        frame(play, 16384);
        assertTrue(play.isRequestingPause());
        play.requestPause = false;
        play.levelType = 2;
        frame(play, 16384);
        assertFalse(play.isRequestingPause());
        play.levelType = 0;
        play.controllable = false;
        frame(play, 16384);
        assertFalse(play.isRequestingPause());
    }

    @Test
    public void debugKeyNeedsDebugMode() {
        final GameLevel level = playing(new GameLevel(), 0, 20, 0, 0);
        // D does nothing unless debugMode is set; then it adds 500 points and empties the budget,
        // or adds 700 in type 2.
        frame(level, 2);
        assertEquals(0, level.getPoints());
        assertEquals(400, level.remainingTime);
        this.canvas.debugMode = true;
        frame(level, 2);
        assertEquals(500, level.getPoints());
        assertEquals(0, level.remainingTime);

        final GameLevel typeTwo = playing(new GameLevel(), 0, 20, 2, 0);
        typeTwo.pointsTotal = 5;
        frame(typeTwo, 2);
        assertEquals(705, typeTwo.getPoints());
    }

    @Test
    public void hudShowsPointsDoublingAndComboAndGaugeFollowsTime() {
        final GameLevel level = playing(new GameLevel(), 0, 20, 1, 0);
        final BufferedImage zero = image(level);
        // The gauge fills in proportion to time left: 104 pixels at the full 400, and 104 * 100 /
        // 400 = 26 at 100.
        assertEquals(104, level.gaugeFill);
        assertEquals(0x33CC33, zero.getRGB(130, 5) & 0xFFFFFF);
        level.pointsTotal = 1234;
        level.remainingTime = 100;
        final BufferedImage points = image(level);
        assertEquals(26, level.gaugeFill);
        assertNotEquals(0x33CC33, points.getRGB(130, 5) & 0xFFFFFF);
        // Rows from 163 hold the points and change with them; rows from 146 hold the combo and
        // doubling line and stay unchanged without either.
        assertFalse(same(zero, points, 161, 163, 71, 16));
        assertTrue(same(zero, points, 161, 146, 71, 16));

        level.doubleFrames = 100;
        level.animTicks = 0;
        // With animTicks at 0, two renders in a row differ in the right part of the points row, so
        // the doubling mark blinks from frame to frame; at 200 frames the line above shows
        // differently again.
        final BufferedImage hidden = image(level);
        final BufferedImage doubled = image(level);
        assertFalse(same(points, hidden, 161, 146, 71, 16));
        assertTrue(same(hidden, doubled, 161, 163, 40, 16));
        assertFalse(same(hidden, doubled, 201, 163, 31, 16));
        level.doubleFrames = 200;
        assertFalse(same(doubled, image(level), 161, 146, 71, 16));

        level.doubleFrames = 0;
        level.win(false);
        level.win(false);
        final BufferedImage combo = image(level);
        assertFalse(same(points, combo, 161, 146, 71, 16));
        // Once the budget has dropped by 21 the combo line looks as it did with no combo.
        level.remainingTime -= 21;
        image(level);
        assertTrue(same(points, image(level), 161, 146, 71, 16));
    }

    @Test
    public void loadAssetsLoadsItsIdsAndUnloadDropsThem() {
        final ResourceManager resources = ResourceManager.getInstance();
        resources.resources.clear();
        final GameLevel minimal = new MinimalLevel();
        minimal.loadAssets();
        // MinimalLevel loads these eight ids, leaving out 68, 71 and 73; GameLevel loads 11, and
        // unload drops them all.
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 67, 69, 70, 72, 74, 75, 78)), resources.resources.keySet());
        minimal.unload();
        assertTrue(resources.resources.isEmpty());
        new GameLevel().loadAssets();
        assertEquals(11, resources.resources.size());
        resources.resources.clear();
        // After setUp and unload only background 76 remains, since setUp fetched it through get
        // rather than loadAssets.
        level(new MinimalLevel()).unload();
        assertEquals(Arrays.asList(76), new java.util.ArrayList<Integer>(resources.resources.keySet()));
    }

    @Test
    public void speedAndRandomRange() {
        final GameLevel level = level(new GameLevel(), 0, 20, 2, 0);
        level.hitCount = 10;
        // In type 2 speed and bonus follow hitCount: 10 hits give 3 for both, 40 hits give speed
        // 8.
        assertEquals(3, level.getSpeed());
        assertEquals(3, level.bonusLevel);
        level.hitCount = 40;
        assertEquals(8, level.getSpeed());

        final int[] seen = new int[4];
        for (int i = 0; i < 400; ++i) {
            // Both bounds are inclusive: 400 draws from 2 to 5 reach all four values; equal bounds
            // return that value and reversed bounds give -1.
            ++seen[GameLevel.randomInRange(2, 5) - 2];
        }
        for (final int count : seen) {
            assertTrue(count > 0);
        }
        assertEquals(3, GameLevel.randomInRange(3, 3));
        assertEquals(-1, GameLevel.randomInRange(5, 2));
    }

    @Test
    public void targetIsReachedOnlyWithInitsMinTotalAndPercent() {
        GameLevel level = playing(new GameLevel(), 0, 20, 0, 0);
        // Without minTotal and targetPercent the target is never reached, even at 7 of 10.
        level.totalCount = 10;
        level.hitCount = 7;
        assertFalse(level.isTargetReached());
        level = playing(new GameLevel(), 0, 20, 0, 0, 5, 70);
        level.totalCount = 10;
        for (int i = 0; i < 7; ++i) {
            level.win(false);
        }
        assertTrue(level.isTargetReached());
        // 7 of 11 falls below 70 percent, and 5 of 5 also fails, so the percent alone does not
        // meet the target.
        level.totalCount = 11;
        assertFalse(level.isTargetReached());
        level.totalCount = 5;
        level.hitCount = 5;
        assertFalse(level.isTargetReached());
    }

    @Test
    public void kindsOfTypeTwoDrainAndKeepBudgetTheirOwnWay() {
        // Plain type 2 sets 220 at the countdown, does not drain during it, drains one per tick in
        // play, and restores 220 on resetMode.
        final GameLevel plain = level(new GameLevel(), 0, 20, 2, 0);
        plain.startCountdown();
        assertEquals(220, plain.remainingTime);
        frame(plain, 0);
        assertEquals(220, plain.remainingTime);
        plain.resetMode();
        plain.tick();
        assertEquals(219, plain.remainingTime);
        plain.resetMode();
        assertEquals(220, plain.remainingTime);

        // Untimed drains nothing per tick but still ends on an empty budget, and the gauge spot
        // shows plain background.
        final GameLevel untimed = playing(new UntimedLevel(), 0, 20, 2, 0);
        untimed.tick();
        assertEquals(220, untimed.remainingTime);
        untimed.remainingTime = 0;
        untimed.tick();
        assertTrue(untimed.isFinished());
        assertEquals(0x6699CC, image(untimed).getRGB(130, 5) & 0xFFFFFF);

        // Continuous drains during the countdown too, and resetMode keeps the drained 219.
        final GameLevel continuous = level(new ContinuousLevel(), 0, 20, 2, 0);
        continuous.startCountdown();
        frame(continuous, 0);
        assertEquals(219, continuous.remainingTime);
        continuous.resetMode();
        assertEquals(219, continuous.remainingTime);
    }
}
