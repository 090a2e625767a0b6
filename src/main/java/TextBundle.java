/*
 * A level's texts, one entry a line of its resource.
 */
public class TextBundle {

    public String[] entries;

    public TextBundle(final String[] entries) {
        this.entries = entries;
    }
}
