/*
 * Holds the XML namespace URIs that the ODF and ePub processing code matches elements and
 * attributes against, so that each one is spelled in a single place. Only constants are declared,
 * and classes read them as Constants.X, as EmbedEPubFonts does with OPF when it looks up the
 * package manifest.
 */
package be.re.odf;

/**
 * Constants for the ODF namespaces.
 */

public interface Constants
{
  /**
   * Dublin Core metadata namespace, used for document properties such as title and creator.
   */
  public final static String DC                = "http://purl.org/dc/elements/1.1/";
  public final static String FO                = "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0";
  public final static String MATH              = "http://www.w3.org/1998/Math/MathML";
  public final static String NCX               = "http://www.daisy.org/z3986/2005/ncx/";
  /**
   * The ODF_ names are the OpenDocument vocabularies; they differ only in the segment before the
   * version, such as office, text or table.
   */
  public final static String ODF               = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
  public final static String ODF_ANIM          = "urn:oasis:names:tc:opendocument:xmlns:animation:1.0";
  public final static String ODF_CHART         = "urn:oasis:names:tc:opendocument:xmlns:chart:1.0";
  public final static String ODF_CONFIG        = "urn:oasis:names:tc:opendocument:xmlns:config:1.0";
  /**
   * Unlike its neighbours, the container namespace has no version suffix, so it must be matched
   * exactly as given here.
   */
  public final static String ODF_CONTAINER     = "urn:oasis:names:tc:opendocument:xmlns:container";
  public final static String ODF_DRAW          = "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0";
  public final static String ODF_DR3D          = "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0";
  public final static String ODF_FORM          = "urn:oasis:names:tc:opendocument:xmlns:form:1.0";
  public final static String ODF_MANIFEST      = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
  public final static String ODF_META          = "urn:oasis:names:tc:opendocument:xmlns:meta:1.0";
  public final static String ODF_NUMBER        = "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0";
  public final static String ODF_PRESENTATION  = "urn:oasis:names:tc:opendocument:xmlns:presentation:1.0";
  public final static String ODF_SCRIPT        = "urn:oasis:names:tc:opendocument:xmlns:script:1.0";
  public final static String ODF_STYLE         = "urn:oasis:names:tc:opendocument:xmlns:style:1.0";
  public final static String ODF_TABLE         = "urn:oasis:names:tc:opendocument:xmlns:table:1.0";
  public final static String ODF_TEXT          = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
  /**
   * OPF is the namespace of the ePub package document content.opf, whose manifest element is where
   * EmbedEPubFonts registers the added fonts.
   */
  public final static String OPF               = "http://www.idpf.org/2007/opf";
  public final static String OOO               = "http://openoffice.org/2004/office";
  /**
   * SMIL and SVG are the ODF "compatible" namespaces, not those of the standalone formats, so
   * plain SVG or SMIL content won't match them.
   */
  public final static String SMIL              = "urn:oasis:names:tc:opendocument:xmlns:smil-compatible:1.0";
  public final static String SVG               = "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0";
  public final static String XFORMS            = "http://www.w3.org/2002/xforms";
  public final static String XHTML             = "http://www.w3.org/1999/xhtml";
  public final static String XLINK             = "http://www.w3.org/1999/xlink";
}
