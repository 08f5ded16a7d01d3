package be.re.io;

import java.io.File;
import java.io.IOException;

/**
 * File utilities.
 */

public class Util
{
  /**
   * Creates a new empty file in <code>directory</code>, its name made of the prefix, a random
   * part and the suffix.
   */

  public static File createTempFile(String prefix, String suffix, File directory) throws IOException
  {
    // The file exists on return. A null directory means the system's default temporary folder.
    return(File.createTempFile(prefix, suffix, directory));
  }
}
