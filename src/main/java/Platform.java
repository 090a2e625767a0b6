/*
 * A stand-in for the device layer: one fixed screen, and the keys the canvas has seen.
 */
public class Platform {

    public static int getScreenWidth() {
        return 240;
    }

    public static int getScreenHeight() {
        return 320;
    }

    /**
     * Clears the keys pressed so far, so none carries into the next frame or mode.
     */
    public static void reset() {
        GameCanvas.getInstance().keys = 0;
    }
}
