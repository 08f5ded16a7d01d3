package be.re.gui.util;

import javax.swing.UIManager;

/**
 * Switches the Swing look and feel by name.
 */

public class LookAndFeelManager
{
  /**
   * Switches to the installed look and feel whose name is <code>name</code>, ignoring case.
   */

  public static void setLookAndFeel(String name) throws Exception
  {
    UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();

    for (int i = 0; i < installed.length; i++)
    {
      if (installed[i].getName().equalsIgnoreCase(name))
      {
        UIManager.setLookAndFeel(installed[i].getClassName());
      }
    }
  }
}
