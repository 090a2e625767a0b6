/*
 * What the start calls on the running level each frame.
 */
public interface GameScene {

    void handleInput();

    void updateMode();

    void render(GameGraphics g);

    boolean isPaused();

    void clearPaused();

    boolean isFinished();
}
