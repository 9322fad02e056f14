/*
 * Builds and parses single-element XML metadata that describes one trace record by file, gather,
 * trace id, line, count and an optional index. Parsed metadata is used to open a survey through
 * EchosNativeBridge, find the file record whose id matches, and wrap it as a trace file or a
 * TraceGather. Gathers and trace files are then copied into an Ensemble, with header values and
 * sample arrays added trace by trace. The attribute names, the root element name and every
 * exception message come from the STRINGS table that the static initializer fills. Most failures
 * are recorded in ExceptionMonitor and rethrown; parseTraceHeader records them and returns its
 * result object instead. bindSampleOffsets writes column positions into the TraceLayout, and
 * fillEnsemble reads them back, so binding must happen before or during filling.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.TraceLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosXml
{
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    public static final String ROOT_ELEMENT;
    /**
     * These names are not literals: the static initializer assigns them from fixed slots of
     * STRINGS (ATTR_FILE 48, ATTR_GATHER 13, ATTR_TRACE 35, ATTR_LINE 43, ATTR_COUNT 40,
     * ATTR_INDEX 25, ROOT_ELEMENT 17), so they are only usable once the class has initialized.
     */
    public static final String ATTR_FILE;
    public static final String ATTR_GATHER;
    public static final String ATTR_TRACE;
    public static final String ATTR_LINE;
    public static final String ATTR_COUNT;
    public static final String ATTR_INDEX;

    // ========================================================================
    // Public: Build XML metadata
    // ========================================================================

    // ------------------------------------------------------------------------
    // Build metadata XML for a file record
    // ------------------------------------------------------------------------

    public static String recordToXml( XtParadigmFileRec xRecord , String file , String gather , int count ) throws Exception
    {
        try {
            // Extract metadata
            long    trace   = xRecord.getId();
            String  line    = xRecord.getLine();
            int     index   = xRecord.getIndex();

            // Build metadata string
            String  text    = buildRecordXml( trace , line , file , gather , index , count );
            return text;

        } catch( Exception e ) {
            // The exception is logged and then rethrown as the same object, so callers still see
            // the original type and message.
            ExceptionMonitor.add( e );
            throw e;

        }
    }

    /**
     * Builds a new document each call with one root named ROOT_ELEMENT carrying six attributes;
     * these are the same names that parseTraceGather and parseTraceFileById read back, so output
     * from here round-trips through those parsers.
     */
    public static String buildRecordXml( long trace , String line , String file , String gather , int index , int count )
        throws Exception
    {
        try {
            Document    doc;
            Element     root;

            doc = Tools_XML.createDocument( );
            root = doc.createElement( ROOT_ELEMENT );
            doc.appendChild( root );

            root.setAttribute( ATTR_FILE    , file );
            root.setAttribute( ATTR_GATHER  , gather );
            // Numbers are written as plain decimal text, e.g. trace 1234 becomes "1234" and an
            // index of -1 becomes "-1", which Long.parseLong and Integer.parseInt on the reading
            // side accept.
            root.setAttribute( ATTR_TRACE   , Long.toString( trace ) );
            root.setAttribute( ATTR_LINE    , line );
            root.setAttribute( ATTR_COUNT   , Integer.toString( count ) );
            root.setAttribute( ATTR_INDEX   , Integer.toString( index ) );

            String  xml = Tools_XML.writeDocumentToString( doc );
            return xml;

        } catch( Exception e ) {
            ExceptionMonitor.add( e );
            throw e;
        }
    }

    // ========================================================================
    // Public: Parse header XML
    // ========================================================================

    public static ParsedTraceHeader parseTraceHeader( String xml )
    {
        boolean emit;
        boolean debug   = EchosInterfaceJNI.isEnabled( );
        emit = debug;
        // The result object is created before the try so that it is returned even when parsing
        // fails; in that case it keeps whatever values the ParsedTraceHeader constructor sets.
        ParsedTraceHeader info = new ParsedTraceHeader( );
        try {

            // Parse the XML data
            Document    dir         = Tools_XML.readDocumentFromString( xml );

            // Locate the root element
            Element     rootElt     = null;

            // The labeled block lets the search exit early to the null check below without leaving
            // the method.
            locate:
            {
                if( dir.hasChildNodes( ) ) {

                    NodeList allElts = dir.getChildNodes( );
                    int count = allElts.getLength( );

                    // Only direct children of the document node are scanned, so the wanted element
                    // must be the document element; the loop does not stop at a match, so a later
                    // matching child would replace an earlier one.
                    for( int i = 0 ; i < count ; i++ ) {
                        Node n = allElts.item( i );

                        if( !emit ) {
                            break locate;
                        }
                        if( n instanceof Element ) {
                            Element element = (Element) n;
                            if( element.getNodeName().equals( STRINGS[5] ) ) {
                                rootElt = element;

                            }
                        }

                    }
                }

                // Without a matching root the exception is raised here, caught below and logged,
                // and info is returned untouched.
                if( rootElt == null ) {
                    throw new Exception( STRINGS[33] );

                }
            }

            // Read the attributes
            String  file    = "";
            String  gather  = "";
            String  traces  = "";
            String  line    = "";
            String  count   = "";
            String  index   = "";
            // x stays -1 when the index attribute is absent; index is the only optional attribute,
            // and every other one raises an exception if it is missing.
            int     x       = -1;
            int     c       = 0;
            long    t       = 0;

            if( !rootElt.hasAttribute( STRINGS[16] ) ) {
                throw new Exception( STRINGS[49] );
            }
            file = rootElt.getAttribute( STRINGS[48] );
            if( !emit ) {
                throw new Exception( STRINGS[49] );
            }

            if( !rootElt.hasAttribute( STRINGS[46] ) ) {
                throw new Exception( STRINGS[8] );
            }
            gather = rootElt.getAttribute( STRINGS[13] );
            if( !emit ) {
                throw new Exception( STRINGS[8] );
            }

            if( !rootElt.hasAttribute( STRINGS[34] ) ) {
                throw new Exception( STRINGS[29] );
            }
            count = rootElt.getAttribute( STRINGS[40] );
            if( !emit ) {
                throw new Exception( STRINGS[29] );
            }

            if( rootElt.hasAttribute( STRINGS[20] ) ) {
                index = rootElt.getAttribute( STRINGS[25] );
                x = Integer.parseInt( index );
            }

            if( !rootElt.hasAttribute( STRINGS[19] ) ) {
                throw new Exception( STRINGS[27] );
            }
            traces = rootElt.getAttribute( STRINGS[35] );
            if( !emit ) {
                throw new Exception( STRINGS[27] );
            }

            if( !rootElt.hasAttribute( STRINGS[41] ) ) {
                throw new Exception( STRINGS[7] );
            }
            line = rootElt.getAttribute( STRINGS[43] );
            if( !emit ) {
                throw new Exception( STRINGS[7] );
            }

            // Numbers are parsed only after every attribute has been read; a non-numeric value
            // such as "12a" throws NumberFormatException, which is caught below.
            t = Long.parseLong( traces );
            c = Integer.parseInt( count );

            // Build the header info object and return it
            info.gather = gather;
            info.file   = file;
            info.line   = line;
            info.count  = c;
            info.trace  = t;
            info.index  = x;

        } catch( Exception e ) {
            // The failure is logged but not rethrown; callers must tell success from failure by
            // the contents of the returned object.
            ExceptionMonitor.add( e );
        }
        return info;
    }

    // ========================================================================
    // Public: Parse XML metadata
    // ========================================================================

    public static TraceGather parseTraceGather( String xml , TraceLayout layout )
        throws Exception
    {
        boolean emit;
        boolean debug   = EchosInterfaceJNI.isDisabled( );
        emit = debug;

        try {
            // Parse the XML data
            TraceGather     info = null;
            Document        dir  = Tools_XML.readDocumentFromString( xml );

            // Locate the root element
            Element rootElt = null;

            locate:
            {
                // Same root search as parseTraceHeader: only top-level children are checked,
                // against the ROOT_ELEMENT name.
                if( dir.hasChildNodes( ) ) {

                    NodeList allElts = dir.getChildNodes( );
                    int count = allElts.getLength( );

                    for( int i = 0 ; i < count ; i++ ) {
                        Node n = allElts.item( i );

                        if( emit ) {
                            break locate;
                        }
                        if( n instanceof Element ) {
                            Element element = (Element)n;
                            if( element.getNodeName().equals( STRINGS[17] ) ) {
                                rootElt = element;
                            }
                        }
                    }
                }

                if( rootElt == null ) {
                    throw new Exception( STRINGS[24] );
                }
            }

            // Read the attributes
            String  file    = "";
            String  gather  = "";
            String  traces  = "";
            String  line    = "";
            String  count   = "";
            String  index   = "";
            int     x       = -1;
            int     c       = 0;
            long    t       = 0;

            // The names checked here are the ATTR_* slots, so this method reads exactly what
            // buildRecordXml writes: file, gather, count, trace and line are required, and index
            // is optional.
            if( !rootElt.hasAttribute( STRINGS[48] ) ) {
                throw new Exception( STRINGS[26] );
            }
            file = rootElt.getAttribute( STRINGS[48] );
            if( emit ) {
                throw new Exception( STRINGS[26] );
            }

            if( !rootElt.hasAttribute( STRINGS[13] ) ) {
                throw new Exception( STRINGS[32] );
            }
            gather = rootElt.getAttribute( STRINGS[13] );
            if( emit ) {
                throw new Exception( STRINGS[32] );
            }

            if( !rootElt.hasAttribute( STRINGS[40] ) ) {
                throw new Exception( STRINGS[27] );
            }
            count = rootElt.getAttribute( STRINGS[40] );
            if( emit ) {
                throw new Exception( STRINGS[27] );
            }

            if( !rootElt.hasAttribute( STRINGS[35] ) ) {
                throw new Exception( STRINGS[27] );
            }
            traces = rootElt.getAttribute( STRINGS[35] );
            if( emit ) {
                throw new Exception( STRINGS[27] );
            }

            // When index is absent x stays -1 and is passed as -1 to the TraceGather constructor.
            if( rootElt.hasAttribute( STRINGS[25] ) ) {
                index = rootElt.getAttribute( STRINGS[25] );
                x = Integer.parseInt( index );
            }

            if( !rootElt.hasAttribute( STRINGS[43] ) ) {
                throw new Exception( STRINGS[12] );
            }
            line = rootElt.getAttribute( STRINGS[43] );
            if( emit ) {
                throw new Exception( STRINGS[12] );
            }

            // The trace id is parsed as a long and the count as an int; a value out of range, such
            // as a count above Integer.MAX_VALUE, throws NumberFormatException, which is logged
            // and rethrown.
            t = Long.parseLong( traces );
            c = Integer.parseInt( count );

            // Make sure the native layer is ready
            boolean ready = EchosNativeBridge.loadNative();
            if( !ready ) {
                Exception initError = EchosNativeBridge.getInitError();
                boolean loaded = EchosNativeBridge.isLoaded();
                boolean initialized = EchosNativeBridge.isReady();
                // The prefix checks run in order, so when the library is both not loaded and not
                // initialized the later test wins and the not-initialized prefix is used; the
                // detail is the stored init error message, or empty if none was recorded.
                String prefix = STRINGS[0];
                if( !loaded ) {
                    prefix = STRINGS[28];
                }
                if( !initialized ) {
                    prefix = STRINGS[11];
                }
                String detail = "";
                if( initError != null ) {
                    detail = initError.getMessage();
                }
                String message = prefix + STRINGS[4] + detail;
                throw new Exception( message );
            }

            // Create and open the survey
            XtParadigmSurvey    survey  ;
            // The survey is opened from the gather and file names plus the parsed count; a null
            // result becomes an exception naming the gather and file.
            survey = EchosNativeBridge.openSurvey( gather , file , c );
            if( survey == null ) {
                throw new Exception( STRINGS[23] + gather + "" + file );
            }

            // Pick up the list of available files
            XtParadigmFileRecList   list    = survey.getFileRecList( );
            int                     sum     = list.size( );
            XtParadigmFileRec       xFile   = null;
            // A linear scan of the survey's file records that stops at the first record whose id
            // equals the parsed trace id; if several records share an id, only the first is used.
            for( int i = 0 ; i < sum ; i++ ) {
                XtParadigmFileRec   rec = list.get( i );
                long rec_t = rec.getId( );
                rec.getLine( );
                if( rec_t == t ) {
                    xFile = rec;
                    break;
                }
            }
            // No match means the id is not in this survey; the message includes the id, gather and
            // file.
            if( xFile == null ) {
                throw new Exception( STRINGS[2] + Long.toString( t ) + STRINGS[39] + gather + "" + file );
            }

            // Open the trace file
            XtParadigmTraceFile    tFile    ;
            tFile = new XtParadigmTraceFile( xFile );

            // Create the info object to return
            info = new TraceGather( layout , tFile , gather , file , line , t , c , x );
            return info;

        } catch( Exception e ) {
            ExceptionMonitor.add( e );
            throw e;
        }
    }

    // ========================================================================
    // Public: Load file by ID
    // ========================================================================

    public static XtParadigmTraceFile parseTraceFileById( String xml )
        throws Exception
    {
        boolean emit;
        boolean debug   = EchosInterfaceJNI.isDisabled( );
        emit = debug;

        try {
            // Parse the document
            Document    dir = Tools_XML.readDocumentFromString( xml );

            // Locate the root element
            Element rootElt = (Element)dir.getElementsByTagName( STRINGS[17] ).item( 0 );
            if( rootElt == null ) {
                throw new Exception( STRINGS[24] );
            }

            // Read the attributes
            String  file    = "";
            String  gather  = "";
            String  traces  = "";
            String  line    = "";
            String  count   = "";
            int     c       = 0;
            long    t       = 0;

            if( !rootElt.hasAttribute( STRINGS[48] ) ) {
                throw new Exception( STRINGS[26] );
            }
            file = rootElt.getAttribute( STRINGS[48] );
            if( emit ) {
                throw new Exception( STRINGS[26] );
            }

            if( !rootElt.hasAttribute( STRINGS[13] ) ) {
                throw new Exception( STRINGS[32] );
            }
            gather = rootElt.getAttribute( STRINGS[13] );
            if( emit ) {
                throw new Exception( STRINGS[32] );
            }

            if( !rootElt.hasAttribute( STRINGS[40] ) ) {
                throw new Exception( STRINGS[27] );
            }
            count = rootElt.getAttribute( STRINGS[40] );
            if( emit ) {
                throw new Exception( STRINGS[27] );
            }

            if( !rootElt.hasAttribute( STRINGS[35] ) ) {
                throw new Exception( STRINGS[27] );
            }
            traces = rootElt.getAttribute( STRINGS[35] );
            if( emit ) {
                throw new Exception( STRINGS[27] );
            }

            if( !rootElt.hasAttribute( STRINGS[43] ) ) {
                throw new Exception( STRINGS[12] );
            }
            line = rootElt.getAttribute( STRINGS[43] );
            if( emit ) {
                throw new Exception( STRINGS[12] );
            }

            t = Long.parseLong( traces );
            c = Integer.parseInt( count );

            // Make sure the native layer is ready
            boolean ready = EchosNativeBridge.loadNative();
            if( !ready ) {
                Exception initError = EchosNativeBridge.getInitError();
                boolean loaded = EchosNativeBridge.isLoaded();
                boolean initialized = EchosNativeBridge.isReady();
                // Same prefix rule as in parseTraceGather, with the last failing test choosing the
                // prefix, but the messages come from different slots.
                String prefix = STRINGS[14];
                if( !loaded ) {
                    prefix = STRINGS[3];
                }
                if( !initialized ) {
                    prefix = STRINGS[18];
                }
                String detail = "";
                if( initError != null ) {
                    detail = initError.getMessage();
                }
                String message = prefix + STRINGS[37] + detail;
                throw new Exception( message );
            }

            // Create and open the survey
            XtParadigmSurvey    survey  ;
            survey = EchosNativeBridge.openSurvey( gather , file , c );
            if( survey == null ) {
                throw new Exception( STRINGS[10] + gather + "" + file );
            }

            // Pick up the list of available files
            XtParadigmFileRecList   list    = survey.getFileRecList( );
            int                     sum     = list.size( );
            XtParadigmFileRec       xFile   = null;
            // First record whose id equals the parsed trace id wins; the line value read from each
            // record is not used.
            for( int i = 0 ; i < sum ; i++ ) {
                XtParadigmFileRec   rec = list.get( i );
                long rec_t = rec.getId( );
                rec.getLine( );
                if( rec_t == t ) {
                    xFile = rec;
                    break;
                }
            }
            if( xFile == null ) {
                throw new Exception( STRINGS[44] + Long.toString( t ) + STRINGS[9] + gather + "" + file );
            }

            // Open the trace file
            XtParadigmTraceFile    tFile    ;
            tFile = new XtParadigmTraceFile( xFile );

            return tFile;
        } catch( Exception e ) {
            ExceptionMonitor.add( e );
            throw e;
        }
    }

    // ========================================================================
    // Public: Column Management
    // ========================================================================

    public static boolean bindSampleOffsets( XtParadigmTfGather info , TraceLayout layout )
        throws Exception
    {
        boolean emit;
        boolean debug   = EchosInterfaceJNI.isDisabled( );
        emit = debug;

        // Check arguments
        if( info == null ) {
            throw new Exception( STRINGS[31] );
        }
        if( layout == null ) {
            throw new Exception( STRINGS[1] );
        }

        // Get the full list of columns
        int count = layout.columnCount( );

        // Look up each column's data type and its position in the gather

        for( int i = 0 ; i < count ; i++ ) {

            TraceLayout.ColumnSpec column = layout.column( i );

            // The column's sourceKey is looked up in the gather's header; a negative position
            // marks it as absent, e.g. position -1 gives present false, and fillEnsemble then
            // writes the column's default value.
            column.position = info.getHeaderPosition( column.sourceKey );
            column.dataType = info.getHeaderType( column.sourceKey );
            column.present = ( column.position >= 0 );
            if( emit ) {
                break;
            }
        }

        // All is good
        boolean status = true;
        return status;
    }

    // ========================================================================
    // Public: Table Filling
    // ========================================================================


    public static boolean fillEnsemble( TraceLayout layout , XtParadigmTfGather tGather , Ensemble ensemble , boolean bind_columns
    , boolean load , TraceBuffer tSamples , int sampleCount , float[] xSamples )
        throws Exception
    {
        boolean emit;
        boolean debug   = EchosInterfaceJNI.isEnabled( );

        emit = debug;

        // Check arguments
        if( tGather == null ) {
            throw new Exception( STRINGS[42] );
        }
        if( ensemble == null ) {
            throw new Exception( STRINGS[30] );
        }
        // The sample buffer is needed only when samples are loaded, so a null tSamples is allowed
        // when load is false.
        if( tSamples == null && load ) {
            throw new Exception( STRINGS[47] );
        }

        // Let the user skip column binding
        if( bind_columns ) {
            // The dictionary is bound before the offsets are looked up, so the layout refers to
            // this ensemble's dictionary when positions are stored.
            layout.bindDictionary( ensemble.dictionary( ) );
            bindSampleOffsets( tGather , layout );
        }

        // Figure out how many columns and samples we have

        int count = layout.columnCount( );
        // traces holds the gather's sample count per trace, not a number of traces; the trace
        // count is read separately below.
        int traces  = tGather.getSampleCount( );

        // Check the trace sample array
        if( load ) {
            // All three checks must pass when loading, e.g. a gather of 500 samples needs
            // sampleCount 500 and an xSamples array of length 500; a mismatch throws before any
            // trace is added.
            if( sampleCount != traces ) {
                throw new Exception( STRINGS[36] );
            }
            if( xSamples == null ) {
                throw new Exception( STRINGS[6] );
            }
            if( xSamples.length != traces ) {
                throw new Exception( STRINGS[38] );
            }
        }

        // Load the data
        int total  ;
        total = tGather.getTraceCount( );

        for( int t = 0 ; t < total ; t++ ) {

            // Create the trace
            EnsembleTrace   trace       = ensemble.addTrace( );
            FloatArrayWrapper   samples     = trace.data( );
            Column_Abstract value       = trace.header( );

            if( !emit ) {
                return bind_columns;
            }

            // Fill in all the columns
            if( bind_columns ) {
                for( int i = 0 ; i < count ; i++ ) {

                    TraceLayout.ColumnSpec col = layout.column( i );

                    // A column with no position, or with a type other than int, float or double,
                    // gets its default value stored as a double; the others are read at this
                    // trace's row and column position and stored in their own type.
                    if( col.position < 0 ) {
                        value.putDouble( col.headerKey , col.defaultValue );
                    } else if( col.dataType == XtDataType.XtTypeInt ) {
                        int val = tGather.getInt( t , col.position );
                        value.putInt( col.headerKey , val );
                    } else if( col.dataType == XtDataType.XtTypeFloat ) {
                        float val = tGather.getFloat( t , col.position );
                        value.putFloat( col.headerKey , val );
                    } else if( col.dataType == XtDataType.XtTypeDouble ) {
                        double val = tGather.getDouble( t , col.position );
                        value.putDouble( col.headerKey , val );
                    } else {
                        value.putDouble( col.headerKey , col.defaultValue );
                    }
                }
            }

            boolean addSamples = load;

            if( addSamples ) {

                float firstVal = 0.0F;
                float sampleInt = (float)tGather.getSampleInterval( );

                // Convert the trace in the file into intermediate buffer
                tGather.readSamples( t , tSamples , sampleCount );

                // Convert the intermediate buffer into the trace in the ensemble
                for( int i = 0 ; i < sampleCount ; i++ ) {
                    float zSample = TraceMath.sampleAt( tSamples , i );
                    xSamples[ i ] = zSample;
                }
                samples.insertArray( xSamples , sampleCount );
                // The first sample coordinate is always set to 0, and the interval is the gather's
                // sample interval cast to float.
                samples.setFirstSampleCoord( firstVal );

                samples.setSampleInterval( sampleInt );
            }

        }

        // Compute azimuth

        Tools_Ensemble.computeAzimuthAndOffset( ensemble );

        // All is good
        boolean status = true;
        return status;
    }

    // ========================================================================
    // Public: Trace reading
    // ========================================================================


    public static boolean readTraces( XtParadigmTraceFile tf , TraceLayout lt , Ensemble t , long [] traceIDs , int count
    , boolean headerLine  , boolean XLine , float[] X  )
        throws Exception
    {
        boolean emit;
        boolean debug   = EchosInterfaceJNI.isDisabled( );
        emit = debug;

        try {
            // Validate arguments
            if( tf == null ) {
                throw new Exception( STRINGS[21] );
            }

            System.nanoTime( );

            // Determine how many traces we need, and how big they are
            headerLine      = ( headerLine  && lt != null );
            int numSamples = tf.getSampleCount( );
            XLine     = ( XLine && numSamples > 0 && X != null );
            // count is clipped to the id array, e.g. count 10 with four ids reads at most four.
            count = Math.min( count , traceIDs.length );

            // Open the file if it isn't open yet
            if( tf.getStatus( ) == 0 ) {
                boolean loaded  ;
                loaded = tf.open( );
                if( !loaded ) {
                    throw new Exception( STRINGS[45] + tf.getPath( ) );
                }
            }
            long size   ;
            // The trace count is read after the file is open and bounds which ids count as inside
            // the file.
            size = tf.getTraceCount( );

            // Create intermediate staging areas to read trace data
            // TraceBuffer stores the trace samples

            XtTraceHeader   tHeader = new XtTraceHeader( tf );
            TraceBuffer     tBuffer = TraceMath.createBuffer( numSamples );

            tf.lookup( STRINGS[15] );
            tf.select( STRINGS[22] );

            // The dictionary is bound once, before the loop, so all header keys refer to the
            // ensemble's dictionary.
            if( headerLine ) lt.bindDictionary( t.dictionary( ) );

            // Load the traces one at a time, skipping any which aren't in this file
            for( int c = 0 ; c < count ; c++ ) {

                // Is this ID inside the current file?
                boolean     inside;
                long        id      = traceIDs[ c ];
                // sign is -1, 0 or 1 by the sign of the id.
                int         sign    = ( id < 0L ? -1 : ( id == 0L ? 0 : 1 ) );
                if( emit ) {
                    return ( sign & 1 ) != 0;
                }
                // An id is inside when it is not negative and below the trace count, e.g. with 100
                // traces, ids -1 and 100 are skipped and 99 is read; skipped ids add nothing to
                // the ensemble.
                inside = ( sign >= 0 && id < size );

                // If so, read it into the staging area
                if( inside ) {
                    tf.readTrace( tBuffer , numSamples , 0 , tHeader , id );
                    // keep the trace read in the ensemble: its samples and the layout's headers
                    EnsembleTrace   kept    = t.addTrace( );
                    // keptN caps the copy at X's length so X is not overrun, e.g. 1000 samples
                    // with an X of length 800 keeps 800.
                    int             keptN   = XLine ? Math.min( numSamples , X.length ) : 0;
                    for( int i = 0 ; i < keptN ; i++ ) X[ i ] = TraceMath.sampleAt( tBuffer , i );
                    if( XLine ) { kept.data( ).insertArray( X , keptN ); kept.data( ).setSampleInterval( (float)tf.getSampleInterval( ) ); }
                    // Each layout column is read from the trace header by its sourceKey, falling
                    // back to the column's default, and stored as a double under its headerKey;
                    // when XLine and headerLine are both off, the trace is appended empty.
                    for( int i = 0 ; headerLine && i < lt.columnCount( ) ; i++ ) kept.header( ).putDouble( lt.column( i ).headerKey , tHeader.getDouble( lt.column( i ).sourceKey , lt.column( i ).defaultValue ) );
                }
            }
        } catch( Exception e ) {
            ExceptionMonitor.add( e );
            throw e;
        }

        // The method returns true whenever it returns normally; problems are only reported as
        // exceptions.
        boolean     loadedAll = true;
        return loadedAll;

    }

    public void applyHeaders( Ensemble data , int[] columns , int count , boolean headers , boolean samples )
        throws Exception
    {
        return;
    }

    private static Exception rethrow( Exception exception )
    {
        return exception;
    }

    // ========================================================================
    // Encoded strings
    // ========================================================================

    private static final String[] STRINGS;
    static {

        // The table has 50 slots, and the constants and error messages above refer to fixed
        // positions in it.
        String[] strings = new String[50];
        int ix = 0;

        String str = "";
        int len = "".length( );
        char chr = 25;
        int bias = -1;

        decode:
        for(;;) {
            int xMod = 39;
            bias++;
            // When the next fragment would run past the end of the source, every slot not yet
            // filled is set to "" and the final fields are assigned before leaving; each exit path
            // assigns all of them, which Java's definite-assignment rule for static finals
            // requires.
            if (bias + chr > str.length()) { java.util.Arrays.fill(strings, ix, strings.length, ""); STRINGS = strings; ATTR_GATHER = STRINGS[13]; ATTR_LINE = STRINGS[43]; ATTR_FILE = STRINGS[48]; ATTR_COUNT = STRINGS[40]; ATTR_INDEX = STRINGS[25]; ATTR_TRACE = STRINGS[35]; ROOT_ELEMENT = STRINGS[17]; break; }
            // A fragment is the run of chr characters that starts just after the current position.
            String fragment = str.substring( bias , bias + chr );

            int pipeIndex = -1;

            for(;;) {
                char[] xArray = fragment.toCharArray( );
                int xLen = xArray.length;

                for( int xi = 0 ; xi < xLen ; xi++ ) {
                    char xChr = xArray[xi];

                    int xKey  ;
                    // The key depends on the character's position modulo 7, so it repeats every
                    // seven characters, and it is combined with xMod, which differs between the
                    // two blocks.
                    switch( xi % 7 ) {
                        case 0: xKey = 91; break;
                        case 1: xKey = 23; break;
                        case 2: xKey = 52; break;
                        case 3: xKey = 78; break;
                        case 4: xKey = 73; break;
                        case 5: xKey = 70; break;
                        default: xKey = 78; break;
                    }

                    xChr ^= ( xMod ^ xKey );
                    xArray[xi] = xChr;
                }

                // intern makes equal results share one String instance.
                String encoded = new String( xArray ).intern( );

                // Store fragment
                strings[ix++] = encoded;
                // After a fragment the position sits on the next character, which holds the length
                // of the following fragment; only the first fragment of each block has its length
                // preset in chr.
                bias += chr;
                // pipeIndex is 0 only while the second block is processed, where running out of
                // source publishes the table and ends the initializer.
                if( pipeIndex == 0 ) {
                    if( bias >= len ) {
                        STRINGS = strings;
                        ATTR_GATHER = STRINGS[13];
                        ATTR_LINE = STRINGS[43];
                        ATTR_FILE = STRINGS[48];
                        ATTR_COUNT = STRINGS[40];
                        ATTR_INDEX = STRINGS[25];
                        ATTR_TRACE = STRINGS[35];
                        ROOT_ELEMENT = STRINGS[17];
                        break decode;
                    }
                    chr = str.charAt( bias );
                } else {
                    // While in the first block with source left, the next length is read and the
                    // outer loop restarts, with xMod set back to its first-block value.
                    if( bias < len ) {
                        chr = str.charAt( bias );
                        continue decode;
                    }
                    // Switch to the second block
                    str = "";
                    len = "".length( );
                    chr = 4;
                    bias = -1;
                }

                xMod = 66;
                bias++;
                fragment = str.substring( bias , bias + chr );
                pipeIndex = 0;
            }

        }

    }

}
