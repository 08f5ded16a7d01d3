package be.re.util;

/**
 * General utilities.
 */

public class Util
{
  public static boolean isWindows()
  {
    // Matches names such as "Windows 10" in any case.
    return(System.getProperty("os.name").toLowerCase().startsWith("windows"));
  }

  /**
   * Prints the stack trace of <code>e</code> on the standard error stream.
   */

  public static void printStackTrace(Throwable e)
  {
    e.printStackTrace();
  }
}
