package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

/**
 *
 * A class to hold the import settings for segy
 */
public class ImportSettings
  {



  /**
   * the name of the survey
   */
  public String surveyName;

  /**
   * the source folder
   */
  public String sourceFolder;

  /**
   * the shared refraction sessions
   */
  private static RefractionSession sharedModels[] = null;

  /**
   * the data directory
   */
  public String dataDirectory;

  /**
   * the layers
   */
  public ArrayList < Layer > layers;

  /**
   * header keys, may be null
   */
  public ArrayList < String > headerKeys = null;

  /**
   * the dictionary to use
   */
  public Segy_Dictionary dictionary;

  public float offsetStep;
  public boolean autoRefresh;
  public boolean keepOpen;
  public int minFold;
  public boolean includeHeaders;
  public boolean skipEmpty;
  public float maxOffset;
  public float spacing;
  public boolean ignoreErrors;
  public float maxDistance;
  public int firstLine;
  public int lastLine;
  public float minDistance;
  public boolean reverseOrder;
  public float tolerance;
  public float velocityStep;

  public boolean useCoordinates;
  public boolean prestackOnly;
  public float timeShift;
  public float maxTime;
  public int sampleLimit;
  public int startIndex;
  public boolean enabled;

  /**
   * the string table used for keys and defaults
   */
  private static final String[] STRINGS;

  // builds the string table and the shared session array
  static
    {
    String[] decoded = new String[44];
    RefractionSession[] sessions = new RefractionSession[1];
    int count = 0;
    setSharedModels( sessions );
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
    outer:
    while ( true )
      {
      int key = 29;
      position++;
      if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
      String chunk = data.substring( position, position + chunkLength );
      int mode = -1;
      while ( true )
        {
        int currentMode = mode;
        int unusedMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        char[] buffer = chars;
        int currentKey = key;
        int index = 0;
        while ( true )
          {
          int remaining = charCount;
          char[] unusedBuffer = buffer;
          int unusedKey = currentKey;
          charCount = remaining;
          if ( remaining <= index )
            {
            String text = new String( buffer ).intern();
            int unusedCount = charCount;
            switch ( currentMode )
              {
              case 0:
                decoded[count++] = text;
                if ( ( position += chunkLength ) < dataLength )
                  {
                  chunkLength = data.charAt( position );
                  break;
                  }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ( ( position += chunkLength ) < dataLength )
                  {
                  chunkLength = data.charAt( position );
                  continue outer;
                  }
                data = "";
                dataLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                break;
              }
            key = 87;
            position++;
            chunk = data.substring( position, position + chunkLength );
            mode = 0;
            break;
            }
          char[] target = buffer;
          int xorKey = currentKey;
          int charIndex = index;
          char original = target[charIndex];
          int mask;
          switch ( index % 7 )
            {
            case 0:
              mask = 52;
              break;
            case 1:
              mask = 14;
              break;
            case 2:
              mask = 35;
              break;
            case 3:
              mask = 83;
              break;
            case 4:
              mask = 111;
              break;
            case 5:
              mask = 27;
              break;
            default:
              mask = 64;
              break;
            }
          target[charIndex] = ( char ) ( original ^ ( xorKey ^ mask ) );
          index++;
          }
        }
      }
    }


  /**
   * A layer entry of the import settings
   */
  public static class Layer
    {
    public int minCount = 1;

    public int maxCount = 1;

    public int stride = 1;

    public int repeat = 1;

    public String name = "";

    public String units = "";

    public String notes = "";

    }

  public ImportSettings()
    {
    RefractionSession models[] = getSharedModels();

    layers = new ArrayList<Layer>();
    surveyName = STRINGS[7];
    sourceFolder = STRINGS[18];
    headerKeys = null;

    dictionary = new Segy_Dictionary();

    autoRefresh = false;
    keepOpen = false;
    minFold = 2;
    includeHeaders = false;
    skipEmpty = false;
    maxOffset = 2000;
    spacing = 4;
    ignoreErrors = false;
    maxDistance = 5000;
    minDistance = 200;
    reverseOrder = false;
    tolerance = 100;
    velocityStep = 10;
    enabled = false;
    startIndex = 0;
    sampleLimit = 50000;
    prestackOnly = false;
    timeShift = 0;
    maxTime = 50000;
    useCoordinates = false;
    offsetStep = 25;
    firstLine = 0;
    lastLine = 0;

    if ( models == null )
      RefractionSession.reportMissing( "" );
    }

  /**
   * load values from a parameter tree
   *
   * @param tree the tree to load from
   */
  public void load( ParameterTree tree )
    {
    try
      {
      dataDirectory = tree.string_get( STRINGS[21], STRINGS[0] );
      surveyName = tree.string_get( STRINGS[36], STRINGS[42] );
      sourceFolder = tree.string_get( STRINGS[26], STRINGS[42] );
      headerKeys = tree.stringList_get( STRINGS[27] );
      
      String fileName = tree.string_get( STRINGS[17], STRINGS[42] );
      dictionary.setOpenFileName( fileName );

      offsetStep = ( float ) tree.double_get( STRINGS[31], 25 );
      maxOffset = ( float ) tree.double_get( STRINGS[13], 1000 );

      spacing = ( float ) tree.double_get( STRINGS[25], 4 );
      maxDistance = ( float ) tree.double_get( STRINGS[40], 5000 );
      minDistance = ( float ) tree.double_get( STRINGS[37], 300 );

      tolerance = ( float ) tree.double_get( STRINGS[34], 10 );
      velocityStep = ( float ) tree.double_get( STRINGS[11], 10 );
      timeShift = ( float ) tree.double_get( STRINGS[12], 0 );
      maxTime = ( float )
              tree.double_get( STRINGS[10], 10000 );

      useCoordinates = tree.bool_get( STRINGS[19], false );

      includeHeaders = tree.bool_get( STRINGS[28], true );
      skipEmpty = tree.bool_get( STRINGS[3], false );
      ignoreErrors = tree.bool_get( STRINGS[33], false );
      reverseOrder = tree.bool_get( STRINGS[41], false );
      prestackOnly = tree.bool_get( STRINGS[38], false );
      }
    catch ( Exception e )
      {
      ExceptionMonitor.add( e );
      }

    }

  /**
   * save values into a parameter tree
   *
   * @param tree the tree to save into
   */
  public void save( ParameterTree tree )
    {
    try
      {
      tree.string_put( STRINGS[21], dataDirectory );
      tree.string_put( STRINGS[36], surveyName );
      tree.string_put( STRINGS[26], sourceFolder );

      if ( headerKeys != null )
        tree.stringList_put( STRINGS[27], headerKeys );

      tree.string_put( STRINGS[17], dictionary.getFileName() );

      tree.double_put( STRINGS[31], offsetStep );
      tree.double_put( STRINGS[13], maxOffset );

      tree.double_put( STRINGS[25], spacing );
      tree.double_put( STRINGS[40], maxDistance );
      tree.double_put( STRINGS[37], minDistance );

      tree.double_put( STRINGS[34], tolerance );
      tree.double_put( STRINGS[11], velocityStep );
      tree.double_put( STRINGS[12], timeShift );
      tree.double_put( STRINGS[10], maxTime );

      tree.bool_put( STRINGS[19], useCoordinates );

      tree.bool_put( STRINGS[28], includeHeaders );
      tree.bool_put( STRINGS[3], skipEmpty );
      tree.bool_put( STRINGS[33], ignoreErrors );
      tree.bool_put( STRINGS[41], reverseOrder );
      tree.bool_put( STRINGS[38], prestackOnly );
      }
    catch ( Exception e )
      {
      ExceptionMonitor.add( e );
      }
    }

  /**
   * @param sharedModels the sharedModels to set
   */
  public static void setSharedModels( RefractionSession sharedModels[] )
    {
    ImportSettings.sharedModels = sharedModels;
    }

  /**
   * @return the sharedModels
   */
  public static RefractionSession[] getSharedModels()
    {
    return sharedModels;
    }
  }
