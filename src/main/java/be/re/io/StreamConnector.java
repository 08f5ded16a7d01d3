package be.re.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connects an input stream to an output stream.
 */

public class StreamConnector
{
  /**
   * Copies all bytes of <code>in</code> to <code>out</code>. A side is closed only when told to,
   * also when the copy fails.
   */

  public static void copy(InputStream in, OutputStream out, boolean closeInput, boolean closeOutput)
    throws IOException
  {
    try
    {
      // transferTo copies until end of stream and closes neither side; the flags below decide
      // that.
      in.transferTo(out);
    }
    finally
    {
      if (closeInput)
      {
        in.close();
      }

      if (closeOutput)
      {
        out.close();
      }
    }
  }
}
