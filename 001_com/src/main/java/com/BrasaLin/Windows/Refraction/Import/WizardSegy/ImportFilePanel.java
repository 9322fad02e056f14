/*
 * A Swing wizard page that lets the user pick the SEGY dictionary held in the shared
 * ImportSettings, shows its file name, and reports whether it can be used for a run. The Open and
 * New buttons change settings.dictionary and then call validatePage, which resets and then sets
 * the two labels and the Run button from the dictionary's checks. Pressing Run broadcasts a
 * request through the page's listener for whoever subscribed. The label and message texts come
 * from the static string table built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lets the user open or create a SEGY dictionary file and request the import run.
 */
public class ImportFilePanel extends LinearLayoutWidget
        implements WizardPage, ActionListener
  {

  /**
   * Settings shared with the rest of the wizard; this page reads and replaces only its dictionary.
   */
  protected ImportSettings settings;
  /**
   * a listener to respond for us
   */
  protected GenericObjectListener listener
          = new GenericObjectListener();

  /**
   * the text field for the named file
   */
  protected JTextField fileField = new JTextField( "" );

  /**
   * creates a new dictionary file
   */
  protected JButton newFileButton;

  /**
   * opens an existing dictionary file
   */
  protected JButton openButton;

  /**
   * requests the run when pressed
   */
  protected JButton runButton;

  /**
   * a label to describe the status
   */
  protected JLabel statusLabel = new JLabel( " " );

  /**
   * a label to describe any other status
   */
  protected JLabel messageLabel = new JLabel( " " );

  /**
   * the string table used for labels and messages
   */
  private static final String[] STRINGS;

  // builds the string table
  static
    {
    // Fills a table of 12 strings by reading the data as length-prefixed chunks, XOR-decoding each
    // chunk and interning the result, first with one key and then, after switching to a second
    // data source, with another.
    String[] decoded = new String[12];
    int count = 0;
    String data = "";
    int dataLength = ""
            .length();
    char chunkLength = '\u001b';
    int position = -1;
    outer:
    while ( true )
      {
      int key = 57;
      position++;
      // If the next chunk would run past the end of the data, the remaining slots are filled with
      // empty strings, so later lookups such as STRINGS[11] never return null.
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
            // Mode is -1 only while the first source is read; once it runs out, the state is reset
            // to the second source and every later chunk takes the case 0 path, which ends the
            // whole loop when that source is exhausted.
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
                dataLength = ""
                        .length();
                chunkLength = '(';
                position = -1;
                break;
              }
            key = 8;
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
          // The mask repeats every seven characters; for example, the character at index 9 uses
          // the case 2 mask, because 9 % 7 = 2, and is XORed with key ^ mask.
          switch ( index % 7 )
            {
            case 0:
              mask = 34;
              break;
            case 1:
              mask = 33;
              break;
            case 2:
              mask = 69;
              break;
            case 3:
              mask = 97;
              break;
            case 4:
              mask = 7;
              break;
            case 5:
              mask = 9;
              break;
            default:
              mask = 23;
              break;
            }
          target[charIndex] = ( char ) ( original ^ ( xorKey ^ mask ) );
          index++;
          }
        }
      }
    }



  /**
   * initialise and add buttons
   */
  public ImportFilePanel( ImportSettings settings )
    {
    super( Direction.Vertical, 3, null );
    // Any exception while building is passed to ExceptionMonitor rather than thrown, so the panel
    // may be left only partly built.
    try
      {
      this.settings = settings;

      String text = STRINGS[7];

      JLabel label = new JLabel( text );
      label.setBorder( BorderFactory.createRaisedBevelBorder() );
      addComponent( label, 0 );

      createGapLabel( 30 );

      LinearLayoutWidget panel = createHorizontal( 0, STRINGS[0], 0 );
      panel.addComponent( fileField, 10 );
      // The field is read-only, so the name changes only through Open and New, which keeps it in
      // step with the dictionary.
      fileField.setEditable( false );

      panel = createHorizontal( 0, null, 0 );

      // The buttons are created with this panel as their listener, so actionPerformed tells them
      // apart by event source.
      openButton = panel.createButton( STRINGS[8], this, 0 );

      newFileButton = panel.createButton( STRINGS[2], this, 0 );

      panel.addStretch( 10 );

      addComponent( messageLabel, 0 );

      createGapLabel( 30 );

      panel = createHorizontal( 0, STRINGS[6], 0 );

      runButton = panel.createButton(
              STRINGS[9], this, 0 );

      panel.addComponent( statusLabel, 10 );
      addStretch( 10 );

      }
    catch ( Exception e )
      {
      ExceptionMonitor.add( e );
      }


    }

  /**
   * nothing special to do
   */
  @Override
  public void onEnter()
    {

    }

  @Override
  public GenericObjectListener getListener()
    {
    // The wizard can subscribe here to receive the run request broadcast by actionPerformed.
    return listener;
    }

  /**
   *
   *
   * @return false if the dictionary file name is not valid
   */
  @Override
  public boolean validatePage()
    {
    RefractionSession models[] = ImportSettings.getSharedModels();

    try
      {
      // Run is disabled first and re-enabled only if the pre-stack check below passes, so no
      // earlier state carries over.
      runButton.setEnabled( false );
      statusLabel.setText( "" );

      // Aside from a caught exception, an invalid file name is the only case that returns false.
      if ( ! settings.dictionary.isFileNameValid() )
        {
        messageLabel.setForeground( Color.red );
        messageLabel.setText( STRINGS[10] );
        return false;
        }

      messageLabel.setText( " " );

      if ( settings.dictionary.isValidPreStack()
              )
        {
        runButton.setEnabled( true );

        statusLabel.setForeground( Color.blue );
        statusLabel.setText( STRINGS[4] );

        if ( models != null )
          return true;
        }

      // Reached when the pre-stack check fails, or when it passes but getSharedModels returned
      // null; the status turns red, yet the page still counts as valid.
      statusLabel.setForeground( Color.red );
      statusLabel.setText( STRINGS[3] );
      return true;
      }
    catch ( Exception e )
      {
      ExceptionMonitor.add( e );
      }

    // Reached only after an exception has been caught and reported.
    return false;
    }

  /**
   * nothing special to do
   */
  @Override
  public void onExit()
    {

    }

  /**
   * validate prerequisites without throwing
   */
  @Override
  public void validateSafely()
    {
    try
      {
      // validatePage catches its own exceptions, so this catch only adds a guard for callers that
      // must not throw.
      validatePage();
      }
    catch ( Exception e )
      {
      ExceptionMonitor.add( e );
      }
    }

  /**
   * handles the run, new and open buttons
   */
  @Override
  public void actionPerformed( ActionEvent e )
    {
    try
      {
      // Run does no checking of its own and relies on validatePage having enabled the button only
      // for a usable dictionary.
      if ( e.getSource() == runButton )
        {
        listener.broadcast( this, STRINGS[1] );
        return;
        }

      if ( e.getSource() == newFileButton )
        {
        String name = Tools_Chooser.getSaveFileName(
                Segy_Dictionary.FILE_EXTENSION );
        // A null name means the chooser was cancelled, so the dictionary is left unchanged.
        if ( name == null )
          return;

        // The old entries are cleared and the defaults added before naming, so a new file starts
        // from default entries only, not from the previous dictionary.
        settings.dictionary.removeAll();
        settings.dictionary.addDefaultEntries();

        settings.dictionary.setFileName( name );

        fileField.setText( name );
        validatePage();
        return;
        }

      if ( e.getSource() != openButton )
        return;

      FileNameExtensionFilter filter = new FileNameExtensionFilter(
              STRINGS[11], Segy_Dictionary.FILE_EXTENSION );

      String name = Tools_Chooser.getFileName(
              STRINGS[5],
              filter );
      if ( name == null )
        return;

      settings.dictionary.setOpenFileName( name );
      // The field shows the dictionary's own file name after opening, not the raw chooser result.
      fileField.setText( settings.dictionary.getFileName() );
      // Revalidating updates the labels and the Run button for the newly opened file.
      validatePage();
      }
    catch ( Exception x )
      {
      ExceptionMonitor.add( x );
      }
    }

  }
