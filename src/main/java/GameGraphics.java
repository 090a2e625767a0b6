/*
 * The surface that a level draws on, over a java.awt.Graphics.
 */
import java.awt.Color;
import java.awt.Graphics;

public class GameGraphics {

    public final Graphics graphics;

    public GameGraphics(final Graphics graphics) {
        this.graphics = graphics;
    }

    public void setClip(final int x, final int y, final int w, final int h) {
        this.graphics.setClip(x, y, w, h);
    }

    /**
     * new Color(int) drops the top byte, so every colour is opaque: 0x6699CC is red 0x66, green
     * 0x99, blue 0xCC.
     */
    public void setColor(final int rgb) {
        this.graphics.setColor(new Color(rgb));
    }

    public void fillRect(final int x, final int y, final int w, final int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    /**
     * AWT outlines w + 1 by h + 1 pixels, so TextBox passes width - 1 and height - 1 to stay
     * inside its box.
     */
    public void drawRect(final int x, final int y, final int w, final int h) {
        this.graphics.drawRect(x, y, w, h);
    }
}
