/*
 * Embeds font files chosen by the user into an ePub archive in place, after a license check in
 * main. main asks for the archive and the fonts, then embedFonts rewrites the ZIP entry by entry
 * into a temporary file: content.opf gets one manifest item per font through addToManifest,
 * style/generated.css gets one @font-face rule per font through prependFontFaces, and other
 * entries are copied unchanged. The font files are then appended under style/, and the temporary
 * file replaces the original. The rule's family, weight and style come from java.awt.Font, while
 * the format hint and MIME type come from the file name.
 */
package be.re.odf;

import be.re.gui.util.LookAndFeelManager;
import be.re.io.DontCloseInputStream;
import be.re.io.DontCloseOutputStream;
import be.re.io.StreamConnector;
import be.re.lic.License;
import be.re.util.UUID;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Embeds fonts into a ePub document. The font faces will be added at the start of the style
 * file generated.css.
 */

public class EmbedEPubFonts
{
  private static void addFonts(ZipOutputStream out, File[] fonts) throws Exception
  {
    for (int i = 0; i < fonts.length; i++)
    {
      out.putNextEntry(new ZipEntry("style/" + fonts[i].getName()));
      StreamConnector.copy(new FileInputStream(fonts[i]), out, true, false);
      out.closeEntry();
    }
  }

  /**
   * Parses the whole content.opf entry into a DOM, appends one item per font to the first OPF
   * manifest child of the root, and serializes the result as the new entry content.
   */
  private static void addToManifest(InputStream in, OutputStream out, File[] fonts) throws Exception
  {
    Document document = readZipDocument(in);
    Node manifest = be.re.xml.Util.selectFirstChild(document.getDocumentElement(), Constants.OPF, "manifest");
    
    for (int i = 0; i < fonts.length; i++)
    {
      // The item reuses the manifest's prefix, so under a prefixed opf:manifest the new element is
      // written as opf:item, not as an unprefixed name.
      Element item =
        (Element)manifest.appendChild(document.createElementNS(Constants.OPF,
                                                               (manifest.getPrefix() != null ? manifest.getPrefix() + ":" : "") +
                                                               "item"));
    
      // A fresh UUID makes each id unique within the manifest, and the leading letter keeps the id
      // from starting with a digit, which an XML ID may not do.
      item.setAttribute("id", "i" + UUID.generateFormatted());
      item.setAttribute("media-type", getMimeType(fonts[i]));
      // The file name is escaped as one URI path segment, so a name such as "My Font.ttf" still
      // gives a valid relative href.
      item.setAttribute("href", "style/" + be.re.net.Util.escapeUriPathSegment(fonts[i].getName()));
    }

    writeZipDocument(document, out);
  }
  
  /**
   * Returns null when the dialog is cancelled or closed, which main treats as a request to quit.
   */
  private static File askForFile()
  {
    JFileChooser chooser = new JFileChooser();
  
    chooser.setDialogTitle("ePub document");
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileFilter(new FileFilter()
      { public boolean accept(File f)
        {
          // Directories stay visible so the user can navigate. The extension test ignores case, so
          // "Book.EPUB" is offered too.
          return(f.isDirectory() ||
                 Pattern.matches(".*\\.[eE][pP][uU][bB]",
                                 f.getName()));
        }
    
        public String getDescription()
        {
          return("ePub documents");
        }
      });
  
    return(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION ? null : chooser.getSelectedFile());
  }
  
  /**
   * Allows several files and sets no filter; null again means cancel. Any file can be chosen, and
   * one Font.createFont can't read fails only later, in prependFontFaces.
   */
  private static File[] askForFonts()
  {
    JFileChooser chooser = new JFileChooser();
  
    chooser.setDialogTitle("Fonts");
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setMultiSelectionEnabled(true);
    return(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION ? null : chooser.getSelectedFiles());
  }

  /**
   * The temporary file is created in the document's own directory, so the final move stays within
   * that directory. deleteOnExit removes it if the JVM ends before the move.
   */
  private static void embedFonts(File document, File[] fonts) throws Exception
  {
    FileInputStream inFile = new FileInputStream(document);
    ZipInputStream in = new ZipInputStream(inFile);
    File tmp = be.re.io.Util.createTempFile("be.re.odf", ".epub", document.getParentFile());
    FileOutputStream outFile = new FileOutputStream(tmp);
    ZipOutputStream out = new ZipOutputStream(outFile);

    tmp.deleteOnExit();
    
    try
    {
      // Every input entry is written once and in its original order, and copied entries keep their
      // original ZipEntry settings.
      for (ZipEntry entry; ((entry = in.getNextEntry()) != null); )
      {
        // The rewritten entries get a new ZipEntry, because the input's carries the old size and CRC.
        out.putNextEntry("content.opf".equals(entry.getName()) || "style/generated.css".equals(entry.getName()) ?
                           new ZipEntry(entry.getName()) : entry);
      
        if ("content.opf".equals(entry.getName()))
        {
          addToManifest(in, out, fonts);
        }
        else if ("style/generated.css".equals(entry.getName()))
        {
          prependFontFaces(in, out, fonts);
        }
        else
        {
          StreamConnector.copy(in, out, false, false);
        }
      
        in.closeEntry();
        out.closeEntry();
      }

      // The input must be closed before the original can be replaced, which some platforms refuse
      // for open files.
      in.close();
      inFile.close();
      addFonts(out, fonts);
      out.close();
      outFile.close();
    
      // This is reached only when the complete archive has been written. REPLACE_EXISTING lets the
      // move overwrite the original document.
      Files.move(tmp.toPath(), document.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (Exception e)
    {
      // On any failure all four streams are closed, the partial temporary file is deleted and the
      // original is not replaced. The exception is rethrown for main to report.
      in.close();
      inFile.close();
      out.close();
      outFile.close();
      tmp.delete();

      throw e;
    }
  }
  
  /**
   * Matches the created font by name against the installed fonts and takes that font's family. If
   * no installed font matches, it falls back to the family the created font reports.
   */
  private static String getFamily(Font font)
  {
    Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    
    for (int i = 0; i < fonts.length; i++)
    {
      if (fonts[i].getName().equals(font.getName()))
      {
        return(fonts[i].getFamily());
      }
    }
    
    return(font.getFamily());
  }

  /**
   * Only the end of the file name decides: ttf or otf, in lower or upper case, gives truetype or
   * opentype, and anything else gives null, in which case no format() hint is written.
   */
  private static String getFontType(File file)
  {
    return(file.getName().endsWith("ttf") || file.getName().endsWith("TTF") ? "truetype" :
           file.getName().endsWith("otf") || file.getName().endsWith("OTF") ? "opentype" :
                                                                              null);
  }

  /**
   * Uses the same test as getFontType; any other ending gets application/octet-stream, so every
   * manifest item still has a media type.
   */
  private static String getMimeType(File file)
  {
    return(file.getName().endsWith("ttf") || file.getName().endsWith("TTF") ? "font/truetype" :
           file.getName().endsWith("otf") || file.getName().endsWith("OTF") ? "font/opentype" :
                                                                              "application/octet-stream");
  }

  /**
   * A font counts as bold when its WEIGHT is closer to WEIGHT_BOLD (2.0) than to WEIGHT_REGULAR
   * (1.0): 1.75 gives 0.25 < 0.75. It also counts when its English font name contains "bold".
   */
  private static boolean isBold(Font font)
  {
    Float weight = (Float)font.getAttributes().get(TextAttribute.WEIGHT);

    return((weight != null &&
            (TextAttribute.WEIGHT_BOLD - weight) < (weight - TextAttribute.WEIGHT_REGULAR)) ||
           font.getFontName(Locale.ENGLISH).toLowerCase().indexOf("bold") != -1);
  }

  /**
   * Posture follows the same test: with POSTURE_OBLIQUE 0.2 and POSTURE_REGULAR 0, a posture of
   * 0.15 gives 0.05 < 0.15 and counts as italic. The names "italic" and "oblique" count as well.
   */
  private static boolean isItalic(Font font)
  {
    Float posture = (Float)font.getAttributes().get(TextAttribute.POSTURE);

    return((posture != null &&
            (TextAttribute.POSTURE_OBLIQUE - posture) < (posture - TextAttribute.POSTURE_REGULAR)) ||
           font.getFontName(Locale.ENGLISH).toLowerCase().indexOf("italic") != -1 ||
           font.getFontName(Locale.ENGLISH).toLowerCase().indexOf("oblique") != -1);
  }

  public static void main(String[] args) throws Exception
  {
    // The Windows look and feel is tried only on Windows, and failing to set it aborts the
    // program.
    if (be.re.util.Util.isWindows())
    {
      try
      {
        LookAndFeelManager.setLookAndFeel("windows");
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    // A stored license is used when present; otherwise the user is asked, and that license is
    // saved only once it validates. A missing or invalid license ends in an IOException.
    License license = be.re.lic.Util.load("ODFToEPub");
    boolean requested = false;

    if (license == null)
    {
      license = be.re.lic.Util.askForLicense();
      requested = true;
    }

    if (license != null &&
        validateLicense(license, requested))
    {
      File document = askForFile();
    
      if (document == null)
      {
        // Cancelling either dialog ends the program with status 0 and leaves the document
        // unchanged.
        System.exit(0);
      }

      File[] fonts = askForFonts();
    
      if (fonts == null)
      {
        System.exit(0);
      }
    
      try
      {
        embedFonts(document, fonts);
      }
      catch (Exception e)
      {
        // The message includes the exception text when there is one, and exit status 1 marks the
        // failure.
        be.re.util.Util.printStackTrace(e);
        be.re.gui.util.Util.showMessage("The fonts couldn't be embedded" +
                                        (e.getMessage() != null ? " (" + e.getMessage() + ")." : "."));
        System.exit(1);
      }

      be.re.gui.util.Util.showMessage("The fonts are embedded.");
      System.exit(0);
    }
    else
    {
      throw new IOException("Invalid license file");
    }
  }
  
  private static void prependFontFaces(InputStream in, OutputStream out, File[] fonts) throws Exception
  {
    PrintStream writer = new PrintStream(out);
  
    for (int i = 0; i < fonts.length; i++)
    {
      writer.println("@font-face");
      writer.println("{");

      // Every file is loaded as TRUETYPE_FONT, .otf files too. A file Font.createFont can't read
      // throws and aborts the whole embedding.
      Font font = Font.createFont(Font.TRUETYPE_FONT, fonts[i]);
      String family = getFamily(font);
      String type = getFontType(fonts[i]);

      // A family name containing a space is quoted, so My Serif becomes font-family: "My Serif"; a
      // name without one is written bare.
      writer.println("  font-family: " + (family.indexOf(' ') != -1 ? "\"" + family + "\"" : family) + ";");
      writer.println("  font-style: " + (isItalic(font) ? "italic;" : "normal;"));
      writer.println("  font-weight: " + (isBold(font) ? "bold;" : "normal;"));
      // The url is the bare escaped file name, which resolves next to generated.css, where
      // addFonts stores the font.
      writer.println("  src: url(" + be.re.net.Util.escapeUriPathSegment(fonts[i].getName()) + ") " +
                     (type != null ? "format(\"" + type + "\")" : "") + ";");
      writer.println("}");
      writer.println();
    }
    
    // The PrintStream is flushed but never closed, because closing it would close the ZIP stream
    // still needed for the following entries.
    writer.flush();
    StreamConnector.copy(in, out, false, false);
  }

  /**
   * The ZIP stream is shared by all entries, so the parser reads it through a wrapper and not
   * directly.
   */
  private static Document readZipDocument(InputStream in) throws Exception
  {
    return(be.re.xml.Util.getDocumentBuilderFactory(false).newDocumentBuilder().parse(new DontCloseInputStream(in)));
  }

  /**
   * Saves the license only when save is true, which main sets for a newly requested license, and
   * only after validation succeeds.
   */
  private static boolean validateLicense(License license, boolean save)
  {
    if (be.re.lic.Util.validate(license, "Example Vendor", "ODFToEPub 1.0"))
    {
      if (save)
      {
        be.re.lic.Util.save(license, "ODFToEPub");
      }

      return(true);
    }

    return(false);
  }

  /**
   * Serializes the DOM with a default Transformer into the current ZIP entry; as in
   * readZipDocument, the shared ZIP stream is passed through a wrapper.
   */
  private static void writeZipDocument(Document document, OutputStream out) throws Exception
  {
    be.re.xml.Util.getTransformerFactory().newTransformer().transform(new DOMSource(document),
                                                                      new StreamResult(new DontCloseOutputStream(out)));
  }
}
