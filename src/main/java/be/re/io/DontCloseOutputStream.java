package be.re.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream whose close only flushes, leaving the wrapped stream open.
 */

public class DontCloseOutputStream extends FilterOutputStream
{
  public DontCloseOutputStream(OutputStream out)
  {
    super(out);
  }

  public void close() throws IOException
  {
    // Buffered bytes still reach the wrapped stream, which stays open.
    flush();
  }
}
