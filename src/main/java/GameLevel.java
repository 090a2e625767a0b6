/*
 * Runs one timed level of a mini-game: a mode number (0 intro text, 1 slide-in panel, 2 countdown,
 * 3 play) picks what handleInput, updateMode and render do each frame. init reads level parameters
 * from an int array, lays out the HUD, gauge and result panel, and then enters mode 0 or the mode
 * 1 panel. remainingTime is the time budget in frames: tick drains it, and when it runs out the
 * level either loses or starts its ending panel. setAction starts one of nine overlay animations,
 * advanced by drawAnim and resolved by updateState. win and lose adjust points, and subclasses
 * plug in through the empty hook methods.
 */
import java.util.Random;

public class GameLevel implements GameScene {

    public Animation hud;
    /**
     * One generator shared by every level, created once in the static block below.
     */
    private static Random random;
    static {
        random = new Random();
    }

    /**
     * Negates negative draws before randomInRange takes them modulo the range size.
     */
    private static int nextRandom() {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = -value;
        }
        return value;
    }

    /**
     * Inclusive range: for min 2 and max 5 it returns value % 4 + 2, which is 2 to 5. It returns
     * -1 when max is below min.
     */
    public static final int randomInRange(final int min, final int max) {
        if (max < min) {
            return -1;
        }
        return nextRandom() % (max - min + 1) + min;
    }

    /**
     * For levelType 2 it returns hitCount divided by getDivisor, capped at 8, and stores that in
     * bonusLevel, which getBonusPoints reads; 10 hits with divisor 3 give 3. Other types return
     * startLevel less startOffset, except that a startLevel of 0 is returned unchanged.
     */
    public final int getSpeed() {
        if (levelType == 2) {
            final int bonusLevel = this.hitCount / this.getDivisor();
            this.bonusLevel = ((bonusLevel > 8) ? 8 : bonusLevel);
            return this.bonusLevel;
        }
        if (this.startLevel == 0) {
            return this.startLevel;
        }
        return this.startLevel - this.startOffset;
    }

    /**
     * Subclasses may override this to change how many hits raise the speed by one.
     */
    public int getDivisor() {
        return 3;
    }

    /**
     * Used by actions 4 to 6 with 5, 10 or 15, which choose frames 0 to 2 of resource 70; other
     * values leave animFrame as it was. Points are doubled for doubleSeconds once the action ends.
     */
    public final void setupDoublePoints(final int doubleSeconds) {
        this.doubleSeconds = doubleSeconds;
        this.currentAnim = (Animation) ResourceManager.getInstance().get(70);
        if (this.doubleSeconds == 5) {
            this.animFrame = 0;
        }
        else if (this.doubleSeconds == 10) {
            this.animFrame = 1;
        }
        else if (this.doubleSeconds == 15) {
            this.animFrame = 2;
        }
        this.animTicks = 0;
        this.effectX = 0;
        this.effectY = 0;
        this.animSpeed = 1;
    }

    /**
     * Action 8. With animSpeed 2, each animation frame stays up for two drawAnim calls.
     */
    public final void setupSpecial() {
        this.currentAnim = (Animation) ResourceManager.getInstance().get(71);

        this.animFrame = 0;
        this.animTicks = 0;
        this.effectX = 0;
        this.effectY = 0;
        this.animSpeed = 2;
    }

    public final int getHitCount() {
        return this.hitCount;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }


    /**
     * Used by actions 0 to 2. extraSeconds is the number of seconds added to the time budget when
     * the action ends; animSpeed comes from setAction.
     */
    public final void setupExtraTime(final int seconds) {
        this.currentAnim = (Animation) ResourceManager.getInstance().get(69);
        this.extraSeconds = seconds;
        if (this.extraSeconds == 5) {
            this.animFrame = 0;
        }
        else if (this.extraSeconds == 10) {
            this.animFrame = 1;
        }
        else if (this.extraSeconds == 15) {
            this.animFrame = 2;
        }
        this.animTicks = 0;
        this.effectX = 0;
        this.effectY = 0;
    }

    /**
     * startOffset 1 stays set after the action, so later getSpeed calls return one less for
     * non-type-2 levels that have a startLevel.
     */
    public final void setupBonus() {
        this.startOffset = 1;
        this.currentAnim = (Animation) ResourceManager.getInstance().get(72);

        this.animFrame = 0;
        this.animTicks = 0;
        this.effectX = 0;
        this.effectY = 0;
        this.animSpeed = 2;
    }

    /**
     * Action 3 plays frame 0 and then frame 1; updateState calls doTick between the two.
     */
    public final void setupRetry() {
        this.currentAnim = (Animation) ResourceManager.getInstance().get(73);

        this.animFrame = 0;
        this.animTicks = 0;
        this.effectX = 0;
        this.effectY = 0;
    }

    /**
     * Hook run when action 8 finishes its second phase.
     */
    public void onEffect() {

    }

    /**
     * Hook run between the two phases of action 3.
     */
    public void doTick() {

    }

    /**
     * Each case waits until animTicks / animSpeed reaches the frame count of the current sequence.
     * Only drawAnim and drawHud advance animTicks, so an action ends only if it is being rendered.
     */
    public final void updateState() {
        switch (this.pendingAction) {
            case 0:
            case 1:
            case 2: {
                if (this.animTicks / this.animSpeed >= this.currentAnim.getFrameCount(this.animFrame)) {
                    // Actions 0 to 2 first play frame 0, 1 or 2, then frame 3 at the end of the
                    // gauge fill (gaugeX + 3 + gaugeFill), where drawGauge draws its last column.
                    if (this.animFrame < 3) {
                        this.animTicks = 0;
                        this.animFrame = 3;
                        this.animSpeed = 2;
                        this.effectX = this.gaugeX + 3 + this.gaugeFill;
                        this.effectY = 1;
                        return;
                    }
                    this.pendingAction = -1;
                    this.currentAnim = null;
                    // Adds extraSeconds in frames, capped at maxTime. For example, extraSeconds
                    // 10 at 20 frames per second adds 200 frames.
                    this.remainingTime += this.extraSeconds * this.framesPerSecond;
                    if (this.remainingTime > this.maxTime) {
                        this.remainingTime = this.maxTime;
                        return;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (this.animTicks / this.animSpeed >= this.currentAnim.getFrameCount(this.animFrame)) {
                    if (this.animFrame == 0) {
                        this.animTicks = 0;
                        this.doTick();
                        this.animFrame = 1;
                        return;
                    }
                    // ending makes render draw backSprite from now on, at the last effect
                    // position.
                    this.ending = true;
                    this.pendingAction = -1;
                    this.currentAnim = null;
                    return;
                }
                break;
            }
            case 4:
            case 5:
            case 6: {
                if (this.animTicks / this.animSpeed >= this.currentAnim.getFrameCount(this.animFrame)) {
                    // Converts doubleSeconds into frames using frameDelay in milliseconds: 10
                    // seconds at 50 ms gives 200 frames. While doubleFrames is positive,
                    // getBonusPoints doubles and drawHud shows the countdown.
                    this.doubleFrames = this.doubleSeconds * 1000 / canvas.frameDelay;
                    this.pendingAction = -1;
                    this.currentAnim = null;
                    return;
                }
                break;
            }
            case 7: {
                if (this.animTicks / this.animSpeed >= this.currentAnim.getFrameCount(this.animFrame)) {
                    // Opens the panel with panelKind 2; updatePanel then only clears inTransition,
                    // without onFinish or finished.
                    this.beginTransition(2);
                    this.pendingAction = -1;
                    this.currentAnim = null;
                    return;
                }
                break;
            }
            case 8: {
                if (this.animTicks / this.animSpeed >= this.currentAnim.getFrameCount(this.animFrame)) {
                    if (this.animFrame == 0) {
                        this.animTicks = 0;
                        // The second phase of action 8 plays centred on the screen.
                        this.effectX = screenWidth >> 1;
                        this.effectY = screenHeight >> 1;
                        this.animFrame = 1;
                        return;
                    }
                    this.pendingAction = -1;
                    this.currentAnim = null;
                    this.onEffect();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws the overlay and advances its tick counter. render calls this only while an action is
     * pending.
     */
    public final void drawAnim(final GameGraphics g) {
        if (this.currentAnim == null) {
            return;
        }
        // Earlier draws narrow the clip, so it is widened to the full screen first.
        g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);
        this.currentAnim.draw(g, this.animFrame, this.animTicks / this.animSpeed, this.effectX, this.effectY);
        ++this.animTicks;
    }

    /**
     * Counts one frame off the time budget. LevelType 2 drains only in mode 3 (except
     * UntimedLevel) or, for ContinuousLevel, in mode 2. doubleFrames also counts down only while
     * time is left.
     */
    public final void tick() {
        ++this.tickCounter;
        if (this.remainingTime > 0) {
            if (this.levelType == 2) {
                if ((this.mode == 3 && !(this instanceof UntimedLevel)) || (this.mode == 2 && this instanceof ContinuousLevel)) {
                    --this.remainingTime;
                }
            }
            else {
                --this.remainingTime;
            }
            if (this.doubleFrames > 0) {
                --this.doubleFrames;
            }
            return;
        }
        // begin sets inTransition, so this guard stops the ending from restarting on every later
        // tick while the panel runs.
        if (!this.inTransition) {
            if (this.levelType == 2) {
                this.lose(false);
                this.onResult();
            }
            else {
                this.begin();
            }
        }
    }

    public final void clearPaused() {
        this.paused = false;
    }

    public final int getPoints() {
        return this.pointsTotal;
    }

    public final boolean isTargetReached() {
        // minTotal and targetPercent default to Integer.MAX_VALUE, so this stays false unless init
        // received them. The percentage uses integer division: 7 hits of 10 give 70.
        return  this.totalCount > this.minTotal && 100 * this.hitCount / this.totalCount >= this.targetPercent;
    }

    public void onAction() {

    }

    /**
     * setAction clears this whenever an action starts, which turns off the pause key and changes
     * the softkey hint.
     */
    public boolean controllable = true;

    public final void handleInput() {
        // The pause keys are checked before the blocking conditions, so they work during
        // animations and transitions too.
        if (GameCanvas.getInstance().isKeyPressed(32768) || GameCanvas.getInstance().isKeyPressed(8192)) {
            pause();
            return;
        }
        // No game input is taken during a pause, result animation, pending action, panel
        // transition, or after the level has finished.
        if (this.paused || this.showingResult || this.finished || this.pendingAction != -1 || this.inTransition) {
            return;
        }
        // Debug shortcut: awards points when the canvas debug flag is set
        if (GameCanvas.getInstance().isKeyPressed(2) && this.canvas.debugMode) {
            if (this.levelType == 2) {
                pointsTotal += 700;
            }
            else {
                pointsTotal = 500;
                remainingTime = 0;
            }
        }

        switch (this.mode) {
            case 0: {
                // In the intro, the confirm key turns the text box page, and once the box reports
                // finished it starts the panel. After nextPage, control falls into the return
                // below.
                if (!GameCanvas.getInstance().isKeyPressed(65536)) {
                    break;
                }
                if (this.introBox.isFinished()) {
                    this.startPanel();
                    this.introBox = null;
                    return;
                }
                this.introBox.nextPage();
            }
            case 1:
            case 2: {
                return;
            }
            case 3: {
                // Only levels that are not type 2 may ask to pause, and only while controllable
                // and canPause are set; otherwise the frame's input goes to onAction.
                if (this.levelType != 2  && this.controllable && this.canPause && GameCanvas.getInstance().isKeyPressed(16384)) {
                    this.requestPause = true;
                    return;
                }
                onAction();

                break;
            }
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isRequestingPause() {
        if (!this.controllable && !this.requestPause) {
            return false;
        }
        return this.requestPause;
    }

    /**
     * In mode 3 the order is fixed: result icon animation first, then a pending action, then the
     * panel, and the subclass frame only when none of these is active.
     */
    public final void updateMode() {
        if (this.paused) {
            return;
        }
        switch (this.mode) {
            case 0: {
                ++this.introTicks;
                // Keeps introTicks, which the intro text box uses for drawing, from going negative
                // after overflow.
                if (this.introTicks < 0) {
                    this.introTicks = 0;
                    break;
                }
                break;
            }
            case 1: {
                this.updatePanel();
                break;
            }
            case 2: {
                this.updateTimer();
                break;
            }
            case 3: {
                ++this.stateTicks;
                if (this.showingResult) {
                    this.updateResult();
                }
                else if (this.pendingAction != -1) {
                    this.updateState();
                }
                else if (this.inTransition) {
                    this.updatePanel();
                }
                else {
                    this.updateFrame();
                }
                break;
            }
            default: {
                ++this.stateTicks;
                onTick();
                break;
            }
        }

        // frameCounter drives the background animation frame in drawForeground.
        if (this.countFrames) {
            this.frameCounter++;
        }
    }

    public void onTick() {

    }

    public void updateFrame(){

    }

    /**
     * Plays the win or lose icon sequence selected by resultKind and hands over to onResult near
     * its last frame. updateMode also increments stateTicks every frame, so here it advances by two
     * per frame.
     */
    public final void updateResult() {
        if (this.stateTicks++ > this.icons.getFrameCount(this.resultKind) - 2) {
            this.showingResult = false;
            this.onResult();
        }
    }

    public boolean canRetry() {
        return true;
    }

    /**
     * Mode 2 countdown: it also ticks the time budget, and it ends at zero or on the confirm key
     * if canRetry, returning to play through restart.
     */
    public void updateTimer() {
        --this.timer;
        this.tick();
        if (this.timer <= 0 || (this.canRetry() && GameCanvas.getInstance().isKeyPressed(65536))) {
            timer = 0;
            this.restart();
        }
    }

    public void onFinish() {
    }

    /**
     * Layers are drawn back to front: background, foreground, HUD (not in the intro), the mode's
     * own layer, gauge, ending sprite, action overlay, and the softkey hints last.
     */
    public final void render(final GameGraphics g) {
        drawBackground(g);
        drawForeground(g);

        g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);

        if (mode != 0) {
            this.drawHud(g);
        }
        switch (this.mode) {
            case 0: {
                this.introBox.draw(g, true, introTicks);
                break;
            }
            case 1: {
                this.drawPanel(g);
                break;
            }
            case 2: {
                this.drawOverlay(g);
                break;
            }
            case 3: {
                this.drawFront(g);
                if (this.showingResult) {
                    this.drawResult(g);
                }
                if (this.inTransition) {
                    this.drawPanel(g);
                    break;
                }
                break;
            }
            default: {
                drawBody(g);
                break;
            }
        }


        if (this.levelType == 2) {
            // UntimedLevel of type 2 shows no time gauge.
            if (!(this instanceof UntimedLevel)) {
                drawGauge(g);
            }
        }
        else {
            drawGauge(g);
        }

        if (this.ending) {
            g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);
            this.backSprite.draw(g, 0, 0, this.effectX, this.effectY);
        }
        if (this.pendingAction != -1) {
            this.drawAnim(g);
        }
        g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);

        drawHint(g);
    }

    public void drawBackground(GameGraphics g){
        canvas.drawBackground(g);
    }

    /**
     * Shows one softkey set while a pause request is pending (unless the canvas hintMode is 1),
     * another when pausing is possible, and a third otherwise.
     */
    private void drawHint(GameGraphics g) {
        if (isRequestingPause()) {
            if (GameCanvas.getInstance().hintMode != 1) {
                this.canvas.drawSoftkeys(g, 13412, 0, 2);
            }
        }
        else {
            if (canPause && controllable && levelType != 2) {
                this.canvas.drawSoftkeys(g, 13412, 7, 5);
            }
            else {
                this.canvas.drawSoftkeys(g, 13412, -1, 5);
            }
        }
    }

    private void drawGauge(GameGraphics g) {
        // The fill width is 0 to 104 pixels, in proportion to the time left: 300 of 1200 frames
        // give 26.
        this.gaugeFill = this.remainingTime * 104 / maxTime;
        g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);
        // With under ten seconds left, the gauge frame follows tickCounter >> 1, so it animates;
        // otherwise frame 2 is fixed.
        if (this.remainingTime < 10 * this.framesPerSecond && mode != 0) {
            this.gaugeSprite.draw(g, 0, this.tickCounter >> 1, this.gaugeX, 0);
        }
        else {
            this.gaugeSprite.draw(g, 0, 2, this.gaugeX, 0);
        }
        for (int i = 0; i < this.gaugeFill; ++i) {
            this.gaugeSprite.draw(g, 2, 0, this.gaugeX + 3 + i, 1);
        }
    }

    /**
     * Read once from Platform when the class loads, and shared by all levels.
     */
    private static int screenWidth = screenWidthValue();
    public static int screenHeight = screenHeightValue();

    public void drawForeground(GameGraphics g){
        this.backgroundAnim.draw(g, 0, this.frameCounter / this.frameDivisor, GameLevel.offsetX, GameLevel.offsetY);
    }

    /**
     * When the panel finishes, panelKind 0 calls onFinish, panelKind 1 ends the level, and
     * panelKind 2 only returns to play.
     */
    private final void updatePanel() {
        if (this.stepTransition(this.panelKind)) {
            if (this.panelKind == 0) {
                this.onFinish();
            }
            else if (this.panelKind == 1) {
                this.finished = true;
            }
            this.inTransition = false;
        }
    }

    private final void drawPanel(final GameGraphics g) {
        drawTransition(g, this.panelKind);
    }

    private void drawTransition(GameGraphics g, int panelKind) {
        // A band 100 pixels high, centred vertically and 16 pixels wider than the canvas, starting
        // at transitionX; the message is centred in it.
        this.canvas.drawPanel(g, this.transitionX, (GameCanvas.getHeight() - 100) / 2, GameCanvas.getWidth() + 16, 100);
        this.canvas.drawMessage(g, this.transitionX + GameCanvas.getWidth() / 2 + 8, GameCanvas.getHeight() / 2, panelKind, this.transitionTimer);
    }

    // Slides the panel in first, then advances the message timer until it is complete
    private boolean stepTransition(int index) {
        // resetTransition sets -8, so the 100-pixel slide steps run only if transitionX was set
        // further left; the position is clamped to -8.
        if (this.transitionX < -8) {
            this.transitionX += 100;
            if (this.transitionX > -8) {
                this.transitionX = -8;
            }
            return false;
        }
        // The panel completes once transitionTimer reaches the length of its message.
        if (this.transitionTimer >= this.canvas.getMessageLength(index)) {
            return true;
        }
        ++this.transitionTimer;
        return false;
    }

    private void resetTransition() {
        this.transitionX = -8;
        this.transitionTimer = 0;
    }

    public void drawBody(GameGraphics g){

    }

    public void drawOverlay(GameGraphics g) {

    }

    public void drawFront(GameGraphics g){

    }

    public final GameFont getFont(){
        return FontProvider.getInstance().font;
    }

    /**
     * Sets the shared font to size 75 and puts the old size back at the end. The score sits in a
     * 71 by 16 box 25 pixels below hudY.
     */
    public final void drawHud(final GameGraphics g) {
        final GameFont font = this.getFont();
        final int previousSize = font.size;
        font.setSize(75);
        g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);
        this.hud.draw(g, 0, 0, this.hudX + 1, this.hudY + 1);
        final int y = this.hudY + 25;
        final int x = this.hudX + 3;
        g.setClip(x, y, 71, 16);
        g.setColor(4071171);
        g.fillRect(x, y, 71, 16);
        g.setColor(0);
        g.drawRect(x + 1, y + 1, 70, 15);
        this.canvas.drawString(g, String.valueOf(this.pointsTotal), x, y + 2, 0);

        if (this.doubleFrames > 0) {
            // This shares animTicks with the action overlay. "X2" is hidden on one frame in six,
            // and also while a combo is shown.
            if (animTicks++ % 6 != 0 && !this.showCombo) {
                this.canvas.drawString(g, "X2", x + 71, y + 2, 24);
            }
            final int y2 = this.hudY + 25 - 16 - 1;
            g.setClip(x, y2, 71, 16);
            g.setColor(4071171);
            g.fillRect(x, y2, 71, 16);
            g.setColor(0);
            g.drawRect(x + 1, y2 + 1, 70, 15);
            // Remaining doubled time in whole seconds: 150 frames at 50 ms shows 7.
            this.canvas.drawString(g, String.valueOf(this.doubleFrames * canvas.frameDelay / 1000), x + 35 - 10, y2 + 2, 18);
        }
        if (this.showCombo) {
            final int y3 = this.hudY + 25 - 16 - 1;
            g.setClip(x, y3, 71, 16);
            g.setColor(4071171);
            g.fillRect(x, y3, 71, 16);
            g.setColor(0);
            g.drawRect(x + 1, y3 + 1, 70, 15);
            this.canvas.drawString(g, "X" + this.comboCount, x + 35 - 10, y3 + 2, 18);
            // The combo box uses the same spot and hides after more than one second of budget has
            // passed since the win that set comboMarkTime.
            if (this.comboMarkTime - this.remainingTime > this.framesPerSecond) {
                this.showCombo = false;
            }
        }
        font.setSize(previousSize);
        g.setClip(0, 0, GameLevel.screenWidth, GameLevel.screenHeight);
    }

    public final void pause() {
        this.paused = true;
    }

    /**
     * A loss in levelType 2 ends the level; every other result goes to the onFinish hook.
     */
    public void onResult() {
        if (this.levelType == 2 && this.resultKind == 1) {
            this.finished = true;
        }
        else {
            this.onFinish();
        }
    }

    public void beforeBegin() {
    }


    public void restart(){
        this.resetMode();
    }

    public void onStart() {
    }

    /**
     * Maps actions 0 to 8 to their overlays. animSpeed is set to 1 first, and actions 7 and 8
     * raise it to 2. Starting an action also drops any pending pause request.
     */
    public final void setAction(final int action){
        animSpeed = 1;
        this.pendingAction = action;
        switch (action) {
            case 0:
                this.setupExtraTime(5);
                break;
            case 1:
                this.setupExtraTime(10);
                break;
            case 2:
                this.setupExtraTime(15);
                break;
            case 3:
                this.setupRetry();
                break;
            case 4:
                this.setupDoublePoints(5);
                break;
            case 5:
                this.setupDoublePoints(10);
                break;
            case 6:
                this.setupDoublePoints(15);
                break;
            case 7:
                this.setupBonus();
                break;
            case 8:
                this.setupSpecial();
                break;
        }

        if (this.pendingAction != -1) {
            controllable = false;
        }
        this.requestPause = false;
    }

    /**
     * Enters mode 1 with panelKind 0, so onFinish runs when the panel completes.
     */
    public final void startPanel() {
        this.mode = 1;
        this.beginTransition(0);
    }

    private final void beginTransition(final int panelKind) {
        this.panelKind = panelKind;
        this.resetTransition();
        this.inTransition = true;
    }

    public final void startCountdown() {
        this.mode = 2;
        // Turns durationBase from seconds plus three into frames and keeps the result: 5 at 20
        // frames per second gives 160.
        this.durationBase = (this.durationBase + 3) * this.framesPerSecond;
        this.timer = this.durationBase;
        Platform.reset();
        if (this.levelType == 2) {
            // LevelType 2 gets a fixed eleven-second budget here and in resetMode.
            setLimit();
        }
    }

    private void setLimit() {
        this.maxTime = 11 * this.framesPerSecond;
        this.remainingTime = this.maxTime;
    }

    public final void resetMode() {
        this.mode = 3;
        // ContinuousLevel keeps its remaining budget across restarts.
        if (this.levelType == 2 && !(this instanceof ContinuousLevel)) {
            setLimit();
        }
    }

    /**
     * Runs the beforeBegin hook, then the panel with panelKind 1, which sets finished when it
     * completes.
     */
    public final void begin() {
        this.beforeBegin();
        this.beginTransition(1);
    }

    public void loadParams(final int[] array) {
    }

    /**
     * Loads the level's resource ids; MinimalLevel skips ids 73, 71 and 68. onStart runs before
     * the textsId bundle is loaded.
     */
    public final void loadAssets() {
        final ResourceManager instance = ResourceManager.getInstance();
        instance.load(69);
        instance.load(70);
        instance.load(72);
        if (!(this instanceof MinimalLevel)) {
            instance.load(73);
            instance.load(71);
            instance.load(68);
        }
        instance.load(74);
        instance.load(78);
        instance.load(67);
        instance.load(75);
        this.onStart();
        instance.load(textsId);
    }

    public void afterInit() {

    }

    /**
     * Array layout: [0] start level 0 to 8, [1] time limit in seconds (default 60), [2] levelType,
     * [3] intro only if it is 1 or missing, [4] minTotal, [5] targetPercent, [6] bonusLevel.
     */
    public final void init(final int[] array) {
        this.levelType = 0;
        if (array != null && array.length > 0) {
            startLevel = array[0];
        }
        if (startLevel < 0 || startLevel > 8) {
            startLevel = 0;
        }
        if (array != null && array.length > 1) {
            timeLimit = array[1];
        }
        if (timeLimit <= 0) {
            timeLimit = 60;
        }
        if (array != null && array.length > 2) {
            this.levelType = array[2];
        }
        this.framesPerSecond = 1000 / GameCanvas.getInstance().frameDelay;
        // The budget is in frames: 60 seconds with a frameDelay of 50 gives 20 frames per second
        // and 1200 frames.
        this.maxTime = this.timeLimit * this.framesPerSecond;
        this.remainingTime = this.maxTime;
        final ResourceManager instance = ResourceManager.getInstance();
        this.icons = (Animation) instance.get(68);
        this.hud = (Animation) instance.get(78);
        // The HUD is placed 4 pixels from the right edge. Because >> binds looser than -, hudY is
        // (screenHeight - metric) / 2, which centres it.
        this.hudX = this.screenWidth - this.hud.getFrameMetric(0, 0, 2) - 4;
        this.hudY = this.screenHeight - this.hud.getFrameMetric(0, 0, 3) >> 1;
        this.panelWidth = this.screenWidth - (this.hud.getFrameMetric(0, 0, 2) + 4);
        this.iconsX = this.panelWidth - this.icons.getFrameMetric(0, 3, 2);
        this.iconsY = this.hudY - this.icons.getFrameMetric(1, 3, 3);
        this.gaugeSprite = (Animation) instance.get(67);
        this.backSprite = (Animation) instance.get(74);

        // Subclasses read their own extra array entries here, after the shared sprites are loaded
        // and before the gauge is positioned.
        loadParams(array);

        // Centres the gauge horizontally within panelWidth, the screen width left of the HUD.
        this.gaugeX = this.panelWidth - this.gaugeSprite.getFrameMetric(0, 0, 2) >> 1;
        // This replaces the iconsY computed above, placing the icons 16 pixels plus their height
        // above the bottom.
        this.iconsY = this.screenHeight - 16 - this.icons.getFrameMetric(1, 3, 3) - 2;
        // offsetY is static, so the last initialised level sets the foreground position for all
        // levels.
        this.offsetY = (this.screenHeight - 16 >> 1) - (this.extraOffset >> 1);
        if (array != null && array.length >= 4 && array[3] != 1) {
            this.startPanel();
        }
        else {
            final TextBundle texts = (TextBundle) instance.get(textsId);
            // The intro text box spans the canvas width and ends 16 pixels above the bottom.
            this.introBox = new TextBox(0, GameCanvas.getHeight() - 16 - 74, GameCanvas.getWidth(), 74);
            GameCanvas.getInstance().addComponent(this.introBox);
            this.introBox.setText(texts.entries[0], 5, 0);
            this.mode = 0;
        }
        this.introTicks = 0;

        if (array != null && array.length > 4) {
            minTotal = array[4];
        }
        if (array != null && array.length > 5) {
            targetPercent = array[5];
        }
        if (array != null && array.length > 6) {
            bonusLevel = array[6];
        }
        afterInit();
    }

    /**
     * Unloads every id that loadAssets may load, including the textsId bundle, and then
     * calls the onUnload hook.
     */
    public final void unload() {
        final ResourceManager instance = ResourceManager.getInstance();
        instance.unload(68);
        instance.unload(69);
        instance.unload(70);
        instance.unload(71);
        instance.unload(72);
        instance.unload(73);
        instance.unload(74);
        instance.unload(78);
        instance.unload(67);
        instance.unload(75);
        instance.unload(this.textsId);
        onUnload();
    }



    public void onUnload() {
    }

    /**
     * showingResult chooses whether the win icon sequence plays before onResult; winning also turns
     * off pausing until something sets canPause again.
     */
    public final void win(final boolean showingResult) {
        this.showingResult = showingResult;
        this.stateTicks = 0;
        this.resultKind = 0;
        this.ending = false;
        this.canPause = false;
        ++this.hitCount;
        this.pointsTotal += this.getBonusPoints();
        if (this.levelType == 1) {
            // LevelType 1 adds 10 points per combo and records the budget at this moment, so
            // drawHud can time the combo display.
            this.comboCount = this.canvas.getComboCount();
            this.pointsTotal += this.comboCount * 10;
            if (this.comboCount > 0) {
                this.showCombo = true;
                this.comboMarkTime = this.remainingTime;
            }
        }
        // Points are capped at 9999.
        if (this.pointsTotal > 9999) {
            this.pointsTotal = 9999;
        }
    }

    public int getBonusPoints() {
        // The base is 30 plus 3 per bonusLevel, doubled while doubleFrames is positive: bonusLevel
        // 2 gives 36, or 72 when doubled.
        return (30 + 3 * bonusLevel) * ((this.doubleFrames > 0) ? 2 : 1);
    }

    /**
     * A loss removes the same bonus, only for levelType 0 and 1, with points floored at 0;
     * levelType 1 also resets the canvas combo.
     */
    public final void lose(final boolean showingResult) {
        this.showingResult = showingResult;
        this.stateTicks = 0;
        this.resultKind = 1;
        this.ending = false;
        this.canPause = false;
        final int bonus = this.getBonusPoints();
        if (this.levelType == 1) {
            this.canvas.resetCombo();
            this.pointsTotal -= bonus;
        }
        else if (this.levelType == 0) {
            this.pointsTotal -= bonus;
        }
        if (this.pointsTotal < 0) {
            this.pointsTotal = 0;
        }
    }

    public final void drawResult(final GameGraphics g) {
        // Frame index stateTicks follows the result sequence that updateResult is timing.
        this.icons.draw(g, this.resultKind, this.stateTicks, this.iconsX, this.iconsY);
    }

    public int levelType;
    private boolean ending = false;
    private TextBox introBox;

    private int introTicks;
    public int hitCount;
    public int totalCount;
    /**
     * Integer.MAX_VALUE keeps isTargetReached false unless init supplies the value.
     */
    public int targetPercent = Integer.MAX_VALUE;
    public int minTotal = Integer.MAX_VALUE;

    public int textsId = 0;

    public int panelWidth;
    private int iconsX;
    private int iconsY;
    private int hudX;
    public int hudY;
    public int score = 0;
    /**
     * The shared canvas, used for drawing, softkeys, combos and frameDelay.
     */
    public GameCanvas canvas = GameCanvas.getInstance();
    public int timeLimit = 60;
    public int doubleFrames = 0;
    public int doubleSeconds;
    public static int sceneCount = 0;
    public int extraOffset = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public Animation backgroundAnim;
    private Animation backSprite;
    /**
     * -1 until init picks mode 0 or 1; until then updateMode sends frames to onTick.
     */
    public int mode = -1;
    public boolean finished = false;
    public boolean paused = false;
    public boolean showingResult = false;
    public boolean requestPause = false;
    public boolean canPause = false;
    private int startLevel;
    private int startOffset = 0;
    private boolean inTransition = false;
    public int resultKind;

    public int timer = 0;
    public int durationBase;
    public int pointsTotal = 0;
    private int comboCount = 0;
    private int comboMarkTime;
    private boolean showCombo = false;
    public int stateTicks;
    public int framesPerSecond;
    public int maxTime = 0;
    /**
     * Time left, in frames; drawGauge divides by maxTime, so init must run before any render.
     */
    public int remainingTime = 0;
    public Animation gaugeSprite;
    private int tickCounter;
    private int gaugeX;
    public int gaugeFill;
    public Animation currentAnim;
    /**
     * -1 means no overlay action; any other value blocks input and takes priority in updateMode.
     */
    public int pendingAction = -1;
    public int animFrame;
    public int animTicks;
    public int effectX;
    public int effectY;
    public int animSpeed = 1;
    public int extraSeconds = 0;
    public boolean countFrames;
    private int frameCounter = 0;
    public int frameDivisor = 1;
    public int panelKind;
    public int transitionX = 0;
    public int transitionTimer = 0;
    public int bonusLevel = 0;
    private Animation icons;


    public static final int screenWidthValue() {
        return Platform.getScreenWidth();
    }

    public static final int screenHeightValue() {
        return Platform.getScreenHeight();
    }

}
