/*
 * Loads resources by id from the jar and keeps them until unloaded. Each is a text file whose
 * first line names its kind: "text" for a TextBundle, "animation" for an Animation.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ResourceManager {

    private static final ResourceManager instance = new ResourceManager();

    final Map<Integer, Object> resources = new HashMap<Integer, Object>();

    public static ResourceManager getInstance() {
        return instance;
    }

    public void load(final int id) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ResourceManager.class.getResourceAsStream("/" + id + ".txt"), StandardCharsets.UTF_8))) {
            final String kind = in.readLine();
            final String[] lines = in.lines().toArray(String[]::new);
            this.resources.put(id, kind.equals("text") ? new TextBundle(lines) : new Animation(lines));
        }
        catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the resource first when it is not loaded.
     */
    public Object get(final int id) {
        if (!this.resources.containsKey(id)) {
            load(id);
        }
        return this.resources.get(id);
    }

    public void unload(final int id) {
        this.resources.remove(id);
    }
}
