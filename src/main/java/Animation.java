/*
 * Sequences of frames, one line of its resource a sequence. Each frame is "x,y,w,h,rgb": its
 * offsets, size and colour. The art is missing, so a frame draws as a blank block of its size.
 */
public class Animation {

    private final int[][][] frames;

    public Animation(final String[] lines) {
        this.frames = new int[lines.length][][];
        for (int seq = 0; seq < lines.length; ++seq) {
            final String[] parts = lines[seq].trim().split("\\s+");
            this.frames[seq] = new int[parts.length][];
            for (int frame = 0; frame < parts.length; ++frame) {
                final String[] values = parts[frame].split(",");
                this.frames[seq][frame] = new int[values.length];
                for (int i = 0; i < values.length; ++i) {
                    this.frames[seq][frame][i] = Integer.decode(values[i]);
                }
            }
        }
    }

    public int getFrameCount(final int seq) {
        return this.frames[seq].length;
    }

    /**
     * Metric 0 and 1 are the offsets, 2 the width and 3 the height.
     */
    public int getFrameMetric(final int seq, final int frame, final int i) {
        return this.frames[seq][frame][i];
    }

    /**
     * Frame numbers past the end wrap, since callers pass running counters.
     */
    public void draw(final GameGraphics g, final int seq, final int frame, final int x, final int y) {
        final int[] f = this.frames[seq][frame % getFrameCount(seq)];
        g.setColor(f[4]);
        g.fillRect(x + f[0], y + f[1], f[2], f[3]);
    }
}
