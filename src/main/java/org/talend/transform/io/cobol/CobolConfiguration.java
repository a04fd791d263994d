/*
 * Holds the settings for reading COBOL-format data. It builds on the inherited converter
 * configuration and adds a decimal-padding flag, a large-OCCURS error threshold, a
 * variable-blocked input flag and an optional parse tree cache. The setters declared here return
 * this instance, so calls can be chained. The inherited setters are overridden to cast their
 * result back to this type, so a chain can continue into this class's setters.
 */
package org.talend.transform.io.cobol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.talend.transform.cobol.CobolConverterConfiguration;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.cache.ParseTreeCache;

public class CobolConfiguration
    extends CobolConverterConfiguration
    implements RepConfiguration
{
  /**
   * Starting value of the threshold, kept until setLargeOccursErrorThreshold replaces it.
   */
  private static final int DEFAULT_LARGE_OCCURS_ERROR_THRESHOLD = 1000;

  /**
   * Both boolean flags start as false until their setters are called.
   */
  private boolean _padDecimalsOnReadWithLeadingZeroes;
  private int _largeOccursErrorThreshold = DEFAULT_LARGE_OCCURS_ERROR_THRESHOLD;
  private boolean _inputVariableBlockedFormat;
  /**
   * Starts as null, so getParseTreeCache returns null until a cache is set.
   */
  private ParseTreeCache _parseTreeCache;

  public ParseTreeCache getParseTreeCache()
  {
    return _parseTreeCache;
  }

  public CobolConfiguration setParseTreeCache(final ParseTreeCache cache)
  {
    _parseTreeCache = cache;
    return this;
  }

  public boolean isPadDecimalsOnReadWithLeadingZeroes()
  {
    return _padDecimalsOnReadWithLeadingZeroes;
  }

  public CobolConfiguration setPadDecimalsOnReadWithLeadingZeroes(final boolean padDecimalsOnReadWithLeadingZeroes)
  {
    _padDecimalsOnReadWithLeadingZeroes = padDecimalsOnReadWithLeadingZeroes;
    return this;
  }

  public int getLargeOccursErrorThreshold()
  {
    return _largeOccursErrorThreshold;
  }

  public CobolConfiguration setLargeOccursErrorThreshold(final int largeOccursErrorThreshold)
  {
    // The value is stored as given, with no range check, so zero or negative values are kept.
    _largeOccursErrorThreshold = largeOccursErrorThreshold;
    return this;
  }

  public boolean getInputVariableBlockedFormat()
  {
    return _inputVariableBlockedFormat;
  }

  public CobolConfiguration setInputVariableBlockedFormat(final boolean inputVariableBlockedFormat)
  {
    _inputVariableBlockedFormat = inputVariableBlockedFormat;
    return this;
  }

  // overrides returning this class's type so setters can be chained

  @Override
  public CobolConfiguration setCharset(final Charset charset)
  {
    // The cast succeeds only when the inherited setter returns a CobolConfiguration, such as this
    // same object.
    return (CobolConfiguration) super.setCharset(charset);
  }

  @Override
  public CobolConfiguration setByteOrder(final ByteOrder byteOrder)
  {
    return (CobolConfiguration) super.setByteOrder(byteOrder);
  }

  @Override
  public CobolConfiguration setByteOrder(final String byteOrderStr)
  {
    // Parsing of the string is left to the superclass; only the return type changes here.
    return (CobolConfiguration) super.setByteOrder(byteOrderStr);
  }

  @Override
  public CobolConfiguration setAllowSpacesForPackedDecimals(final boolean allowSpacesForPackedDecimals)
  {
    return (CobolConfiguration) super.setAllowSpacesForPackedDecimals(allowSpacesForPackedDecimals);
  }

  @Override
  public CobolConfiguration setAllowAnyCharForDisplayDecimals(final boolean allowAnyCharForDisplayDecimals)
  {
    return (CobolConfiguration) super.setAllowAnyCharForDisplayDecimals(allowAnyCharForDisplayDecimals);
  }

  @Override
  public CobolConfiguration setAllowAnyCharForZonedDecimals(final boolean allowAnyCharForZonedDecimals)
  {
    return (CobolConfiguration) super.setAllowAnyCharForZonedDecimals(allowAnyCharForZonedDecimals);
  }

  @Override
  public CobolConfiguration setAllowAnyCharForPackedDecimals(final boolean allowAnyCharForPackedDecimals)
  {
    return (CobolConfiguration) super.setAllowAnyCharForPackedDecimals(allowAnyCharForPackedDecimals);
  }
}
