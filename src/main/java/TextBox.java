/*
 * A framed box that shows a text in pages of a few lines, wrapped to its width.
 */
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle supplies the bounds and contains(), which GameCanvas.pointerPressed uses to turn a
 * click inside the box into a confirm press.
 */
public class TextBox extends Rectangle {

    private final List<String> lines = new ArrayList<String>();
    private int linesPerPage;
    private int colour;
    private int page;

    public TextBox(final int x, final int y, final int w, final int h) {
        super(x, y, w, h);
    }

    public void setText(final String text, final int linesPerPage, final int colour) {
        this.linesPerPage = linesPerPage;
        this.colour = colour;
        this.page = 0;
        this.lines.clear();
        // Measuring on a throwaway 1x1 image lets text wrap before any screen exists, with the
        // same font that drawString later uses.
        final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()
                .getFontMetrics(GameCanvas.getInstance().font());
        String line = "";
        for (final String word : text.split(" ")) {
            final String longer = line.isEmpty() ? word : line + " " + word;
            // Greedy wrap leaving 4 pixels each side, matching the x + 4 draw offset; a word wider
            // than that still goes on a line of its own, never split.
            if (!line.isEmpty() && metrics.stringWidth(longer) > this.width - 8) {
                this.lines.add(line);
                line = word;
            }
            else {
                line = longer;
            }
        }
        // The last line is always added, so even empty text gives one line.
        this.lines.add(line);
    }

    public void nextPage() {
        if (!isFinished()) {
            ++this.page;
        }
    }

    /**
     * True on the last page.
     */
    public boolean isFinished() {
        // With 5 lines at 2 a page: page 0 gives 2, page 1 gives 4, page 2 gives 6 >= 5, so there
        // are three pages.
        return (this.page + 1) * this.linesPerPage >= this.lines.size();
    }

    /**
     * While pages remain, a marker in the lower right corner blinks by ticks.
     */
    public void draw(final GameGraphics g, final boolean framed, final int ticks) {
        g.setClip(this.x, this.y, this.width, this.height);
        if (framed) {
            g.setColor(0xFFFFFF);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(this.colour);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        }
        g.setColor(this.colour);
        final int first = this.page * this.linesPerPage;
        for (int i = first; i < first + this.linesPerPage && i < this.lines.size(); ++i) {
            GameCanvas.getInstance().drawString(g, this.lines.get(i), this.x + 4, this.y + 2 + (i - first) * 14, 0);
        }
        // ticks & 8 shows the marker for ticks 8 to 15, hides it for 0 to 7, and so on.
        if (!isFinished() && (ticks & 8) != 0) {
            g.fillRect(this.x + this.width - 10, this.y + this.height - 8, 6, 4);
        }
    }
}
