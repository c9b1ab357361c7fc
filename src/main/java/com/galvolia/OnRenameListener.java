package com.galvolia;

/**
 * Returns the file name used for the compressed output of the given source path.
 */
public interface OnRenameListener {
  /**
   * Call before the compression starts, renaming the source image file
   * @param filePath source image file original path
   * @return new file name
   */
  String rename(String filePath);
}
