package com.galvolia;

/**
 * Decides per path whether an image is compressed.
 */
public interface CompressionPredicate {
    /**
     * Determines if the application should compress the picture at the specified path
     * @param path from zoom image path
     * @return determines if the application should compress
     */
    boolean apply(String path);
}
