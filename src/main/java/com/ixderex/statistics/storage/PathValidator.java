/*
 * Throws IllegalArgumentException for a null, blank or relative path, or for any path containing
 * "..".
 */
package com.ixderex.statistics.storage;

import java.io.File;

/**
 * Checks a storage path given by the host app before the SDK uses it.
 */
public class PathValidator {

    /**
     * @throws IllegalArgumentException for an empty or relative path, or one that climbs out with ".."
     */
    public static void validate(String path) {
        if (path == null || path.trim().isEmpty()) {
            throw new IllegalArgumentException("empty path");
        }
        // The test is on the text, so a name such as "a..b" is refused as well.
        if (!new File(path).isAbsolute() || path.contains("..")) {
            throw new IllegalArgumentException("bad path: " + path);
        }
    }
}
