/*
 * The shared canvas: keys, components, combo count, and the common drawing of background,
 * softkeys, panel, messages and text. It owns no window, so levels also run headless.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

public class GameCanvas {

    private static final GameCanvas instance = new GameCanvas();

    private static final String[] LABELS = {"OK", "", "Back", "", "", "Pause", "", "Menu"};
    private static final String[] MESSAGES = {"Get ready!", "Time up!", "Slower!"};

    /**
     * Milliseconds a frame: 20 frames per second.
     */
    public int frameDelay = 50;
    public boolean debugMode = Boolean.getBoolean("debug");
    public int hintMode = 0;
    /**
     * Key bits pressed in the current frame; Platform.reset clears them.
     */
    int keys;
    private int comboCount = 0;
    private final List<TextBox> components = new ArrayList<TextBox>();

    public static GameCanvas getInstance() {
        return instance;
    }

    public static int getWidth() {
        return Platform.getScreenWidth();
    }

    public static int getHeight() {
        return Platform.getScreenHeight();
    }

    /**
     * The entry for the window's key listener.
     */
    public void keyPressed(final int key) {
        this.keys |= key;
    }

    /**
     * A click inside a component counts as the confirm key.
     */
    public void pointerPressed(final int x, final int y) {
        for (final TextBox component : this.components) {
            if (component.contains(x, y)) {
                keyPressed(65536);
            }
        }
    }

    public boolean isKeyPressed(final int key) {
        return (this.keys & key) != 0;
    }

    public void addComponent(final TextBox component) {
        this.components.add(component);
    }

    /**
     * Counts this win into the run and returns the wins before it.
     */
    public int getComboCount() {
        return this.comboCount++;
    }

    public void resetCombo() {
        this.comboCount = 0;
    }

    public void drawBackground(final GameGraphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x6699CC);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * The 16-pixel bar at the bottom, with the labels numbered left and right; -1 shows none.
     */
    public void drawSoftkeys(final GameGraphics g, final int colour, final int left, final int right) {
        g.setColor(colour);
        g.fillRect(0, getHeight() - 16, getWidth(), 16);
        g.setColor(0xFFFFFF);
        if (left != -1) {
            drawString(g, LABELS[left], 2, getHeight() - 15, 0);
        }
        if (right != -1) {
            drawString(g, LABELS[right], getWidth() - 2, getHeight() - 15, 24);
        }
    }

    public void drawPanel(final GameGraphics g, final int x, final int y, final int w, final int h) {
        g.setColor(0x203060);
        g.fillRect(x, y, w, h);
    }

    public int getMessageLength(final int index) {
        return MESSAGES[index].length();
    }

    /**
     * Shows the first timer letters of the message, centred on x and y.
     */
    public void drawMessage(final GameGraphics g, final int x, final int y, final int index, final int timer) {
        final String text = MESSAGES[index].substring(0, Math.min(timer, getMessageLength(index)));
        final FontMetrics metrics = g.graphics.getFontMetrics(font());
        g.setColor(0xFFFFFF);
        drawString(g, text, x - metrics.stringWidth(text) / 2, y - metrics.getHeight() / 2, 0);
    }

    /**
     * Draws from the top at y; anchor 24 ends the text at x, others start it there.
     */
    public void drawString(final GameGraphics g, final String text, final int x, final int y, final int anchor) {
        g.graphics.setFont(font());
        final FontMetrics metrics = g.graphics.getFontMetrics();
        final int left = anchor == 24 ? x - metrics.stringWidth(text) : x;
        g.graphics.drawString(text, left, y + metrics.getAscent());
    }

    /**
     * The shared font; size 75 is the HUD's code for a face that fits its 16-pixel box.
     */
    Font font() {
        final int size = FontProvider.getInstance().font.size;
        return new Font(Font.SANS_SERIF, Font.PLAIN, size == 75 ? 11 : size);
    }
}
