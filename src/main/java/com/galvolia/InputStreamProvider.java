/*
 * Supplies a source path and opens a fresh input stream for it.
 */
package com.galvolia;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

  String getPath();

  InputStream open() throws IOException;

}
