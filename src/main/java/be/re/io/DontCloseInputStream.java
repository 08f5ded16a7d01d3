package be.re.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream whose close leaves the wrapped stream open, for readers that close their input.
 */

public class DontCloseInputStream extends FilterInputStream
{
  public DontCloseInputStream(InputStream in)
  {
    super(in);
  }

  /**
   * Nothing is passed on, so the wrapped stream stays readable afterwards.
   */
  public void close()
  {
  }
}
