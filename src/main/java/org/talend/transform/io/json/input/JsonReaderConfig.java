package org.talend.transform.io.json.input;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.json.model.JsonModel;

/**
 * This class provides configuration options for reading JSON. Here you can set the model to use for the input
 * stream elements, the encoding, and the maximum number of array elements to validate. The class also provides
 * methods to retrieve this configuration data.
 */
public class JsonReaderConfig implements RepConfiguration
  {
  public static final String JSON_REPRESENTATION = "JSON";
  
  public JsonReaderConfig()
    {
    super();
    }
  
  public int getMaxValidateArrayItems()
    {
    return _maxValidateArrayItems;
    }
  
  /**
   * Setters return this so calls can be chained. No range check is made, so zero or negative
   * counts are stored unchanged.
   */
  public JsonReaderConfig setMaxValidateArrayItems(int maxValidateArrayItems)
    {
    _maxValidateArrayItems = maxValidateArrayItems;
    return this;
    }
  
  public String getEncoding()
    {
    return _encoding;
    }
  
  public JsonReaderConfig setEncoding(String encoding)
    {
    // A null here replaces the UTF-8 default, and nothing falls back to it.
    _encoding = encoding;
    return this;
    }
  
  public boolean isMatching()
    {
    return _isMatching;
    }
  
  public JsonReaderConfig setIsMatching(boolean isMatching)
    {
    _isMatching = isMatching;
    return this;
    }
  
  public JsonModel<?> getRootModel()
    {
    return _rootModel;
    }
  
  public JsonReaderConfig setRootModel(JsonModel<?> rootModel)
    {
    _rootModel = rootModel;
    return this;
    }
  
  public ParseTreeCache getParseTreeCache()
    {
    return _parseTreeCache;
    }
  
  public JsonReaderConfig setParseTreeCache(ParseTreeCache cache)
    {
    _parseTreeCache = cache;
    return this;
    }

  public boolean isRequiresLocationTracking()
    {
    return _requiresLocationTracking;
    }
  
  public JsonReaderConfig setRequiresLocationTracking(boolean requiresLocationTracking)
    {
    _requiresLocationTracking = requiresLocationTracking;
    return this;
    }
  
  /**
   * Defaults hold until a setter runs: five array items validated, UTF-8, matching and location
   * tracking off. The root model and parse tree cache start null.
   */
  private int          _maxValidateArrayItems = 5;
  private String       _encoding              = "UTF-8";
  private boolean      _isMatching;
  // This is never expected to be serialised
  private transient JsonModel<?> _rootModel;
  private ParseTreeCache _parseTreeCache;
  private boolean        _requiresLocationTracking;
  }
