/*
 * Holds the one font that all text is drawn in.
 */
public class FontProvider {

    private static final FontProvider instance = new FontProvider();

    public GameFont font = new GameFont();

    public static FontProvider getInstance() {
        return instance;
    }
}
