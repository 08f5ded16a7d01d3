package be.re.gui.util;

import javax.swing.JOptionPane;

/**
 * GUI utilities.
 */

public class Util
{
  /**
   * Shows <code>message</code> in a dialog and waits until the user closes it.
   */

  public static void showMessage(String message)
  {
    // A null parent centres the dialog on the screen.
    JOptionPane.showMessageDialog(null, message);
  }
}
