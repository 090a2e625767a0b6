/*
 * The shared font's size, in points or as a font code (75 for the HUD).
 */
public class GameFont {

    public int size = 12;

    public void setSize(final int size) {
        this.size = size;
    }
}
