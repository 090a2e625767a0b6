/*
 * The start: runs one level in a window, from the parameters on the command line to its end, and
 * prints the result.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class Main {

    /**
     * The program's level: after the intro panel it counts down and plays, and play drains the
     * time budget until the time-up panel ends it.
     */
    public static class Level extends GameLevel {

        /**
         * Ending the intro panel starts the countdown instead of finishing, so the tests see mode
         * 2 once the panel's frames are over.
         */
        public void onFinish() {
            this.startCountdown();
        }

        /**
         * Each frame ticks the budget down; with a second parameter of 1 it starts at 20 and
         * twenty play frames empty it.
         */
        public void updateFrame() {
            this.tick();
        }
    }

    /**
     * Sets a level up as the program does: background, resources, then the parameters.
     */
    public static GameLevel setUp(final GameLevel level, final int[] params) {
        // Resource 76 is fetched through get rather than loadAssets, so unload leaves it cached,
        // as the resource test expects.
        level.backgroundAnim = (Animation) ResourceManager.getInstance().get(76);
        level.loadAssets();
        level.init(params);
        return level;
    }

    public static void main(final String[] args) throws InterruptedException {
        // Integer.parseInt throws on a non-numeric argument; no arguments give an empty array,
        // which init accepts, entering the intro (mode 0).
        final int[] params = new int[args.length];
        for (int i = 0; i < args.length; ++i) {
            params[i] = Integer.parseInt(args[i]);
        }
        final GameLevel level = setUp(new Level(), params);
        final GameCanvas canvas = GameCanvas.getInstance();
        final BufferedImage screen = new BufferedImage(GameCanvas.getWidth(), GameCanvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        final JComponent view = new JComponent() {
            protected void paintComponent(final Graphics g) {
                // The event thread paints from the same image the main loop renders into; locking
                // both on it keeps a half-drawn frame off screen.
                synchronized (screen) {
                    g.drawImage(screen, 0, 0, null);
                }
            }
        };
        view.setPreferredSize(new Dimension(screen.getWidth(), screen.getHeight()));
        view.addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                canvas.pointerPressed(e.getX(), e.getY());
            }
        });
        final JFrame frame = new JFrame("Level");
        // Listens on the frame, so keys arrive while it has focus; each key sets one bit that
        // stays set until Platform.reset clears it after the frame.
        frame.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                    case KeyEvent.VK_SPACE:
                        canvas.keyPressed(65536);
                        break;
                    case KeyEvent.VK_P:
                        canvas.keyPressed(32768);
                        break;
                    case KeyEvent.VK_ESCAPE:
                        canvas.keyPressed(8192);
                        break;
                    case KeyEvent.VK_M:
                        canvas.keyPressed(16384);
                        break;
                    case KeyEvent.VK_D:
                        canvas.keyPressed(2);
                        break;
                }
            }
        });
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.add(view);
        frame.pack();
        frame.setVisible(true);

        final GameScene scene = level;
        final GameGraphics g = new GameGraphics(screen.getGraphics());
        while (!scene.isFinished()) {
            // Confirm clears a pause before handleInput runs, so Enter, Space or a click on a
            // component resumes the level.
            if (scene.isPaused() && canvas.isKeyPressed(65536)) {
                scene.clearPaused();
            }
            scene.handleInput();
            scene.updateMode();
            synchronized (screen) {
                scene.render(g);
            }
            // Keys count for the frame they were pressed in.
            Platform.reset();
            view.repaint();
            // Sleeps the full delay whatever the frame's work took, so frames are at least 50 ms
            // apart.
            Thread.sleep(canvas.frameDelay);
        }
        level.unload();
        System.out.println("points " + level.getPoints() + ", hits " + level.getHitCount() + ", total "
                + level.getTotalCount() + ", target reached " + level.isTargetReached());
        // The visible JFrame keeps the event thread alive, so the program has to end explicitly.
        System.exit(0);
    }
}
