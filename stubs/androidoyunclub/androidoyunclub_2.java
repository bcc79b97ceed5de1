/*
 * Plain stand-in for the code-protection runtime that every protected class calls from its static
 * block. The real runtime is outside code that can't be had here; this one only records each
 * class under its id and decodes or loads nothing.
 */
package androidoyunclub;

import java.util.HashMap;
import java.util.Map;

public class androidoyunclub_2 {
    private static final Map<Integer, Class<?>> registered = new HashMap<Integer, Class<?>>();

    public static synchronized void register(int id, Class<?> type) {
        registered.put(id, type);
    }
}
