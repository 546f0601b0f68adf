package sollemex.library.utils;

import sollemex.library.logging.Logger;

import java.util.Map;

public class MapUtils {

    /**
     * Logs every entry of the map, one "key = value" line each.
     */
    public static void printMap(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Logger.debug(entry.getKey() + " = " + entry.getValue());
        }
    }
}
