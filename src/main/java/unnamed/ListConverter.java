package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses CollectionConverter but matches only List and ArrayList exactly. For List, the interface
 * branch creates a new ArrayList.
 */
public final class ListConverter extends CollectionConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return type == List.class || type == ArrayList.class;
    }
}
