/*
 * Tests font embedding into an EPUB by calling the static embedFonts of EmbedEPubFonts through
 * reflection on a small EPUB written into a temporary folder. One test embeds two TrueType fonts
 * and reads the archive back, checking entry order, font bytes, the new manifest items and the
 * @font-face rules put before the existing style sheet. The other gives a package document without
 * a manifest and checks that the failure leaves the file byte for byte as it was.
 */
package be.re.odf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Embeds fonts the way main does once the license is valid.
 */

public class EmbedEPubFontsTest
{
  private final static String CSS = "p { margin: 0; }\n";
  /**
   * The tests read real font files from this folder, so they fail where the DejaVu fonts are not
   * installed there.
   */
  private final static String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static void embedFonts(File document, File[] fonts) throws Exception
  {
    // setAccessible lets the call through whatever access embedFonts has, and invoke with a null
    // target needs the method to be static.
    Method method = EmbedEPubFonts.class.getDeclaredMethod("embedFonts", File.class, File[].class);

    method.setAccessible(true);

    try
    {
      method.invoke(null, document, fonts);
    }
    catch (InvocationTargetException e)
    {
      // Unwraps the exception embedFonts threw, so callers see it rather than the reflective
      // wrapper.
      throw (Exception)e.getCause();
    }
  }

  private static void putStored(ZipOutputStream out, String name, String content) throws Exception
  {
    byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
    ZipEntry entry = new ZipEntry(name);
    CRC32 crc = new CRC32();

    crc.update(bytes);
    // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws a
    // ZipException.
    entry.setMethod(ZipEntry.STORED);
    entry.setSize(bytes.length);
    entry.setCrc(crc.getValue());
    out.putNextEntry(entry);
    out.write(bytes);
  }

  private File writeEPub(String opf) throws Exception
  {
    // The EPUB gets a folder of its own so the tests can check that nothing besides book.epub is
    // left next to it.
    File document = new File(folder.newFolder("book"), "book.epub");

    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(document)))
    {
      // The mimetype entry comes first and uncompressed, as EPUB containers require; content.opf
      // and the chapter take the default DEFLATED method.
      putStored(out, "mimetype", "application/epub+zip");
      out.putNextEntry(new ZipEntry("content.opf"));
      out.write(opf.getBytes(StandardCharsets.UTF_8));
      putStored(out, "style/generated.css", CSS);
      out.putNextEntry(new ZipEntry("text/chapter.xhtml"));
      out.write("<html/>".getBytes(StandardCharsets.UTF_8));
    }

    return(document);
  }

  @Test
  public void embedsFontsInPlace() throws Exception
  {
    File document =
      writeEPub("<opf:package xmlns:opf='" + Constants.OPF + "'><opf:manifest>" +
                "<opf:item id='css' href='style/generated.css' media-type='text/css'/></opf:manifest></opf:package>");
    File fonts = folder.newFolder("fonts");
    File regular = new File(fonts, "My Font.ttf");
    File boldItalic = new File(DEJAVU + "DejaVuSans-BoldOblique.ttf");

    // The regular font is copied under a name with a space, so the test sees both the escaped href
    // and a font family taken from the font data rather than from the file name.
    Files.copy(new File(DEJAVU + "DejaVuSans.ttf").toPath(), regular.toPath());
    embedFonts(document, new File[] {regular, boldItalic});

    // Embedding happens in place: no temporary or backup file may remain in the folder.
    assertArrayEquals(new String[] {"book.epub"}, document.getParentFile().list());

    Map<String, byte[]> entries = new LinkedHashMap<>();

    try (ZipInputStream in = new ZipInputStream(new FileInputStream(document)))
    {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
      {
        // Only the first entry is checked this way, while the map is still empty.
        if (entries.isEmpty())
        {
          assertEquals("mimetype", entry.getName());
          assertEquals(ZipEntry.STORED, entry.getMethod());
        }

        entries.put(entry.getName(), in.readAllBytes());
      }
    }

    // The fonts are appended after the existing entries, in the order given, under style/ where
    // the style sheet lives, with their file names unescaped.
    assertEquals("[mimetype, content.opf, style/generated.css, text/chapter.xhtml, style/My Font.ttf, " +
                 "style/DejaVuSans-BoldOblique.ttf]", entries.keySet().toString());
    assertArrayEquals(Files.readAllBytes(regular.toPath()), entries.get("style/My Font.ttf"));
    assertArrayEquals(Files.readAllBytes(boldItalic.toPath()), entries.get("style/DejaVuSans-BoldOblique.ttf"));

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    factory.setNamespaceAware(true);

    NodeList items =
      factory.newDocumentBuilder().parse(new ByteArrayInputStream(entries.get("content.opf"))).
        getElementsByTagNameNS(Constants.OPF, "item");

    // The css item plus one item per font; the loop starts at index 1 to skip the css item.
    assertEquals(3, items.getLength());

    String[][] expected = {{"style/My%20Font.ttf", "font/truetype"},
                           {"style/DejaVuSans-BoldOblique.ttf", "font/truetype"}};

    for (int i = 0; i < expected.length; i++)
    {
      Element item = (Element)items.item(i + 1);

      assertEquals("opf:item", item.getTagName());
      assertEquals(expected[i][0], item.getAttribute("href"));
      assertEquals(expected[i][1], item.getAttribute("media-type"));
      // Each id is "i" followed by a random UUID in 8-4-4-4-12 hexadecimal form.
      assertTrue(item.getAttribute("id").matches("i[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
    }

    // Each font gets an @font-face rule before the old CSS; the BoldOblique file yields italic
    // style and bold weight, and the url is relative to the style sheet and escaped like the href.
    assertEquals("@font-face\n{\n  font-family: \"DejaVu Sans\";\n  font-style: normal;\n  font-weight: normal;\n" +
                 "  src: url(My%20Font.ttf) format(\"truetype\");\n}\n\n" +
                 "@font-face\n{\n  font-family: \"DejaVu Sans\";\n  font-style: italic;\n  font-weight: bold;\n" +
                 "  src: url(DejaVuSans-BoldOblique.ttf) format(\"truetype\");\n}\n\n" + CSS,
                 new String(entries.get("style/generated.css"), StandardCharsets.UTF_8));
  }

  @Test
  public void failureLeavesDocumentUnchanged() throws Exception
  {
    // A package without opf:manifest leaves no place for the font items, so embedFonts is expected
    // to throw.
    File document = writeEPub("<opf:package xmlns:opf='" + Constants.OPF + "'/>");
    byte[] original = Files.readAllBytes(document.toPath());

    try
    {
      embedFonts(document, new File[] {new File(DEJAVU + "DejaVuSans.ttf")});
      // fail throws an AssertionError, which the catch of Exception below does not swallow, so the
      // test still fails if nothing is thrown.
      fail("A content.opf without a manifest is embedded into.");
    }
    catch (Exception e)
    {
    }

    // The file is compared byte for byte and its folder listed again, so a half-written archive or
    // a leftover temporary file fails the test.
    assertArrayEquals(original, Files.readAllBytes(document.toPath()));
    assertArrayEquals(new String[] {"book.epub"}, document.getParentFile().list());
  }
}
