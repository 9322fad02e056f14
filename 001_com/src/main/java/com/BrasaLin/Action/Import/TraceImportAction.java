/*
 * Reads a whitespace-tokenized text file into in-memory tables of stations, links, routes,
 * segments, interpolated points and nodes, keyed by the record tag in each line's first token.
 * execute first validates grid size, mode, input file and run name, derives and checks the output
 * directory, and defines the table columns. It then imports the file, saves the tables to folders
 * and to two databases, and pairs nodes with points into grid-located trace rows that go to a
 * chunked trace writer. It ends by saving the grid converter and an options summary. The column
 * index fields and the two coordinate indexes are shared state, so the methods must run in that
 * order.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs as an action; the inherited parameters, errorMessage, failed and cancelled fields carry
 * input, error state and cancellation between the caller and these methods.
 */
public class TraceImportAction extends ActionBase
{
	protected String inputDir = "";
	protected String runName = "";
	protected String outputDir = "";
	protected String traceDir = "";
	/**
	 * Stays null until readInputFile succeeds; importData opens this path, so it needs that check
	 * first.
	 */
	protected String inputFile = null;
	protected String gridSize = "";
	protected String outputMode = "";

	/**
	 * Bin size is set in readGridSize; addTracePoint converts each trace midpoint into grid
	 * indexes P and Q through it, and execute saves it beside the outputs.
	 */
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();

	/**
	 * Each table below has its column index fields assigned by createTables from the return of
	 * column_append; they are invalid until then.
	 */
	protected Table_Abstract stationTable = new Table_Memory();
	protected int stationKeyCol;
	protected int stationXCol;
	protected int stationYCol;
	protected int stationValueCol;
	protected int stationTypeCol;

	protected Table_Abstract linkTable = new Table_Memory();
	protected int linkKeyCol;
	protected int linkFromCol;
	protected int linkToCol;
	protected int linkLengthCol;
	protected int linkTypeCol;
	protected int linkLabelCol;

	protected Table_Abstract segmentTable = new Table_Memory();
	protected int segmentRouteCol;
	protected int segmentStartCol;
	protected int segmentEndCol;
	protected int segmentStepCol;
	protected int segmentWidthCol;

	/**
	 * Filled by importData as cluster id, route id, start sequence, end sequence and width, in the
	 * columns named id, start, end, node and width.
	 */
	protected Table_Abstract routeTable = new Table_Memory();
	protected int routeIdCol;
	protected int routeStartCol;
	protected int routeEndCol;
	protected int routeNodeCol;
	protected int routeWidthCol;

	protected Table_Abstract nodeTable = new Table_Memory();
	protected HashMap_Integer nodeIdMap = new HashMap_Integer();
	/**
	 * Maps a (route, sequence) pair to a nodeTable row; filled at the start of writeOutput and
	 * read by addTracePoint.
	 */
	protected HashMap_Integers<Integer> nodeCoordIndex = new HashMap_Integers<Integer>();
	protected int nodeIdCol;
	protected int nodeSeqCol;
	protected int nodeRouteCol;
	protected int nodeFlagCol;
	protected int nodeXCol;
	protected int nodeYCol;
	protected int nodeValueCol;

	protected Table_Abstract pointTable = new Table_Memory();
	protected HashMap_Integer pointIdMap = new HashMap_Integer();
	/**
	 * Same lookup for pointTable rows; a pair that appears twice keeps whichever row the map
	 * retains on the later put.
	 */
	protected HashMap_Integers<Integer> pointCoordIndex = new HashMap_Integers<Integer>();
	protected int pointIdCol;
	protected int pointSeqCol;
	protected int pointRouteCol;
	protected int pointFlagCol;
	protected int pointXCol;
	protected int pointYCol;
	protected int pointValueCol;
	

	/**
	 * Holds trace rows only until they are handed to traceWriter, so at any time it contains at
	 * most one chunk, not the whole output.
	 */
	protected Table_Abstract outputTable = new Table_Memory();
	protected int outputSeqCol;
	protected int outputFromNodeCol;
	protected int outputToNodeCol;
	protected int outputGridXCol;
	protected int outputGridYCol;
	protected int outputValueCol;

	/**
	 * Counts rows added by addTracePoint; writeOutput resets it, and execute stores it in the
	 * options file.
	 */
	protected int outputCount = 0;
	/**
	 * Starts at 999 and is incremented before use, so the first trace row gets id 1000.
	 */
	protected int nextOutputId = 999;
	/**
	 * Created in createTables with outputTable as its layout and set to null once writeOutput
	 * finishes, so createTables must run again before another writeOutput.
	 */
	protected TraceTable_Huge traceWriter;

	private static final String[] strings;

	// Decodes the table of names, parameter keys and messages used by this action.
	static
	{
		// Has 91 slots; every index used by this class must be below that.
		String[] decoded = new String[91];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first part is 24 characters long; the length of each later part is read from the
		// character that follows the part before it.
		char partLength = '\u0018';
		int index = -1;
		int salt = 77;
		boolean secondPart = false;

		while (true)
		{
			index++;
			// When the remaining data cannot hold a full part, every slot not yet filled is set to
			// an empty string, so no entry is left null.
			if (index + partLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring (index, index + partLength).toCharArray ();

			for (int k = 0; k < chars.length; k++)
			{
				int mask;

				// The mask cycles through seven constants by position within the part, and each is
				// combined with the current pass's salt.
				switch (k % 7)
				{
					case 0: mask = 77; break;
					case 1: mask = 103; break;
					case 2: mask = 85; break;
					case 3: mask = 113; break;
					case 4: mask = 40; break;
					case 5: mask = 35; break;
					default: mask = 71; break;
				}

				chars[k] = (char) (chars[k] ^ (salt ^ mask));
			}

			decoded[count++] = new String (chars).intern ();

			index += partLength;

			if (index < dataLength)
			{
				partLength = data.charAt (index);
				continue;
			}

			// After the second pass has run out of data the loop stops; otherwise it restarts once
			// with new data, part length and salt.
			if (secondPart) break;

			data = "";
			dataLength = "".length();
			partLength = '\n';
			index = -1;
			salt = 110;
			secondPart = true;
		}

		strings = decoded;
	}

	public TraceImportAction ()
	{
		super ();		

		title = strings[0];
		// Flag value is passed to the base class unchanged.
		flags = 1024;
	}

	@Override protected void prepare() {}

	/**
	 * Defines the columns of every table and creates the trace writer, catching any failure into
	 * errorMessage and failed. It needs outputDir from checkOutputPath, because the trace folder
	 * is created under it.
	 */
	protected boolean createTables()
	{
		try
		{	
			linkTable.setName(strings[30]);
			linkKeyCol = linkTable.column_append(strings[70], DataType.Int);
			linkFromCol = linkTable.column_append(strings[39], DataType.Int);
			linkToCol = linkTable.column_append(strings[24], DataType.Int);
			linkLengthCol = linkTable.column_append(strings[82], DataType.Float);
			linkTypeCol = linkTable.column_append(strings[71], DataType.Int);
			linkLabelCol = linkTable.column_append(strings[3], DataType.Text);
                        
			stationTable.setName(strings[60]);
			stationKeyCol = stationTable.column_append(strings[27], DataType.Int);
			stationXCol = stationTable.column_append(strings[52], DataType.Int);
			stationYCol = stationTable.column_append(strings[79], DataType.Int);
			stationValueCol = stationTable.column_append(strings[40], DataType.Float);
			stationTypeCol = stationTable.column_append(strings[77], DataType.Int);

			segmentTable.setName(strings[61]);
			segmentRouteCol = segmentTable.column_append(strings[34], DataType.Int);
			segmentStartCol = segmentTable.column_append(strings[27], DataType.Int);
			segmentEndCol = segmentTable.column_append(strings[52], DataType.Int);
			segmentStepCol = segmentTable.column_append(strings[79], DataType.Int);
			segmentWidthCol = segmentTable.column_append(strings[40], DataType.Float);

			routeTable.setName(strings[87]);
			routeIdCol = routeTable.column_append(strings[34], DataType.Int);
			routeStartCol = routeTable.column_append(strings[27], DataType.Int);
			routeEndCol = routeTable.column_append(strings[52], DataType.Int);
			routeNodeCol = routeTable.column_append(strings[79], DataType.Int);
			routeWidthCol = routeTable.column_append(strings[40], DataType.Float);


			outputTable.setName(strings[37]);
			outputSeqCol = outputTable.column_append(strings[44], DataType.Int);
			outputFromNodeCol = outputTable.column_append(strings[86], DataType.Int);
			outputToNodeCol = outputTable.column_append(strings[13], DataType.Int);
			outputGridXCol = outputTable.column_append(strings[35], DataType.Int);
			outputGridYCol = outputTable.column_append(strings[72], DataType.Int);
			outputValueCol = outputTable.column_append(strings[68], DataType.Float);

			// Makes sure the trace subfolder exists under outputDir before the writer is pointed
			// at it.
			traceDir = Tools_FileSystem.confirmSubDirectoryExists (outputDir, strings[31]);
			// Built after outputTable's columns exist, because the writer takes that table as its
			// row layout.
			traceWriter = new TraceTable_Huge (traceDir, strings[5], outputTable, 8);

			pointTable.setName(strings[32]);
			pointIdCol = pointTable.column_append(strings[15], DataType.Int);
			pointSeqCol = pointTable.column_append(strings[63], DataType.Int);
			pointRouteCol = pointTable.column_append(strings[69], DataType.Int);
			pointFlagCol = pointTable.column_append(strings[54], DataType.Int);
			pointXCol = pointTable.column_append(strings[25], DataType.Double);
			pointYCol = pointTable.column_append(strings[66], DataType.Double);
			pointValueCol = pointTable.column_append(strings[18], DataType.Double);

			nodeTable.setName(strings[12]);
			nodeIdCol = nodeTable.column_append(strings[49], DataType.Int);
			nodeSeqCol = nodeTable.column_append(strings[83], DataType.Int);
			nodeRouteCol = nodeTable.column_append(strings[89], DataType.Int);
			nodeFlagCol = nodeTable.column_append(strings[23], DataType.Int);
			nodeXCol = nodeTable.column_append(strings[45], DataType.Double);
			nodeYCol = nodeTable.column_append(strings[56], DataType.Double);
			nodeValueCol = nodeTable.column_append(strings[16], DataType.Double);

		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage();
			failed = true;
			return false;			
		}
				
		return true;
	}
	
	/**
	 * Builds outputDir by joining the input directory and runName directly, with no separator
	 * added, so runName must already be set by readRunName. An output path that already exists is
	 * rejected, so one run never writes into an earlier run's folder.
	 */
	protected boolean checkOutputPath()
	{
		try
		{
			if (! parameters.string_exists(strings[90])) {
				
				errorMessage = strings[67];
				failed = true;
				return false;
			}
			
			inputDir = parameters.string_get(strings[62]);
			
			if (! Tools_FileSystem.exists_path (inputDir)) {
				
				errorMessage = strings[20];
				failed = true;
				return false;				
			}
			
			outputDir = inputDir + "" + runName;
			
			if (Tools_FileSystem.exists_path (outputDir)) {
				
				errorMessage = strings[85];
				failed = true;
				return false;								
			}
						
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage();
			failed = true;
			return false;			
		}
		
	
		return true;
	}
	
	/**
	 * Stores the output mode, normalised to one of two values: the one accepted
	 * case-insensitively, or the fallback for anything else.
	 */
	protected boolean readMode()
	{
		try
		{	
			if (! parameters.string_exists(strings[46])) {
				
				errorMessage = strings[26];
				failed = true;
				return false;		
			}
			
			try {
			
				outputMode = parameters.string_get(strings[33]);

				if (! outputMode.equalsIgnoreCase(strings[10])) {
				
					outputMode = strings[81];
				}						
			}
			catch (Exception ee) {
			
				// Rethrown to the outer catch, which records it and fails the action.
				throw ee;
			};
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage();
			failed = true;
			return false;			
		}
		
	
		return true;
	}

	/**
	 * Reads the grid size text, normalises it to one of two values, and sets the converter's bin
	 * size on both axes from it.
	 */
	protected boolean readGridSize()
	{
		try
		{	
			if (! parameters.string_exists(strings[14])) {
				
				errorMessage = strings[2];
				failed = true;
				return false;		
			}
			
			try {
			
				gridSize = parameters.string_get(strings[14]);

				if (! gridSize.equalsIgnoreCase(strings[57])) {
				
					gridSize = strings[43];
				}						
			}
			catch (Exception ee) {
			
				throw ee;
			};

			// Pecos.gridSize turns the normalised text into a numeric bin size; any exception it
			// throws fails the action through the catch below.
			double binSize = Pecos.gridSize (gridSize);
			
			gridConverter.setBinSize (binSize, binSize);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage();
			failed = true;
			return false;			
		}
		
	
		return true;
	}

	/**
	 * Requires the input file parameter and that the named file exists as a file, not just as a
	 * path.
	 */
	protected boolean readInputFile()
	{
		try
		{
			if (! parameters.string_exists(strings[64])) {
				
				errorMessage = strings[51];
				failed = true;
				return false;
			}
			
			inputFile = parameters.string_get(strings[59]);
						
			if (! Tools_FileSystem.exists_file (inputFile)) {
				
				errorMessage = strings[80];
				failed = true;
				return false;				
			}
						
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage();
			failed = true;
			return false;			
		}
		
	
		return true;
	}

	
	/**
	 * Rejects a missing run name and any run name shorter than two characters, e.g. a one-letter
	 * name fails.
	 */
	protected boolean readRunName()
	{
		try
		{
			if (! parameters.string_exists(strings[38])) {
				
				errorMessage = strings[84];
				failed = true;
				return false;
			}
			
			runName = parameters.string_get(strings[55]);
		
			if (runName.length() < 2) {
				
				errorMessage = strings[19];
				failed = true;
				return false;					
			}
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage();
			failed = true;
			return false;			
		}
		
		return true;
	}

	/**
	 * Each reader sets errorMessage and failed itself, so a false return just stops the run. Grid
	 * size and mode are read before any file checks, and checkOutputPath must follow readRunName
	 * because it builds outputDir from runName.
	 */
	@Override public boolean execute (IProgressMonitor pm)
	{
		try
		{
			if (! readGridSize ()) return false;
			if (! readMode ()) return false;

			if (! readInputFile ()) return false;
			if (! readRunName ()) return false;
			if (! checkOutputPath ()) return false;
			if (! createTables ()) return false;

			// Must finish before anything is saved, because the saves and writeOutput read the
			// filled tables.
			importData (pm);

			// The set folder and its stats subfolder are created under outputDir; node and point
			// tables go into the stats folder, and the other four tables go into outputDir itself.
			String setDir = Tools_FileSystem.confirmSubDirectoryExists (outputDir, strings[6]);
			String statsDir = Tools_FileSystem.confirmSubDirectoryExists (setDir, strings[74]);

			routeTable.saveToPath (outputDir);
			segmentTable.saveToPath (outputDir);
			stationTable.saveToPath (outputDir);
			linkTable.saveToPath (outputDir);

			nodeTable.saveToPath (statsDir);
			pointTable.saveToPath (statsDir);

			String dsfFileName = outputDir + "" + strings[47];
			// The first database, inside outputDir, receives the route, segment, station and link
			// tables; insertRows starts at row 0 so every row is written.
			DatabaseConnection conn = JdbcHelper.openDefaultDatabase (false, dsfFileName);

			conn.createTable (routeTable);
			conn.insertRows (routeTable, 0);

			conn.createTable (segmentTable);
			conn.insertRows (segmentTable, 0);

			conn.createTable (stationTable);
			conn.insertRows (stationTable, 0);

			conn.createTable (linkTable);
			conn.insertRows (linkTable, 0);

			dsfFileName = statsDir + "" + strings[7];
			// The second database, inside the stats folder, receives the larger node and point
			// tables, and the time those inserts take is printed in milliseconds.
			conn = JdbcHelper.openDefaultDatabase (false, dsfFileName);

			long s1 = System.currentTimeMillis();

			conn.createTable (nodeTable);
			conn.insertRows (nodeTable, 0);

			conn.createTable (pointTable);
			conn.insertRows (pointTable, 0);

			long s2 = System.currentTimeMillis();

			System.out.println (strings[53] + Long.toString(s2 - s1));

			// Runs after the node and point tables are complete, because it indexes their rows
			// before pairing them.
			writeOutput (pm);

			String gridFileName = outputDir + "" + strings[42];
			gridConverter.save (gridFileName);

			// Options record the grid size, mode, fixed flags, row counts for nodes and points,
			// the trace row count and the run time as Date.toString text.
			ParameterTree optionList = new ParameterTree ();

			Date currentTime = new Date ();
			String dateString = currentTime.toString ();

			optionList.string_put (strings[9], gridSize);
			optionList.string_put (strings[33], outputMode);
			optionList.bool_put (strings[4], false);
			optionList.bool_put (strings[11], true);
			optionList.bool_put (strings[1], true);
			optionList.int_put (strings[76], nodeTable.row_count ());
			optionList.int_put (strings[65], pointTable.row_count ());
			optionList.int_put (strings[17], outputCount);
			optionList.string_put (strings[28], strings[48]);
			optionList.string_put (strings[75], dateString);

			String optionsName = outputDir + "" + strings[73];
			optionList.save (optionsName);

			return true;
		}
		catch (Exception err)
		{
			ExceptionMonitor.add (err);
			
			errorMessage = err.getMessage();
			failed = true;
			return false;			
		}
	}

	/**
	 * Looks up the node row for (fromRoute, fromSeq) and the point row for (toRoute, toSeq),
	 * returning with no row added if either pair is missing. The trace row holds both ids, the
	 * grid cell of the midpoint between the two locations, and a value of -9999.
	 */
	protected void addTracePoint (int fromRoute, int fromSeq, int toRoute, int toSeq) throws Exception
	{
		try
		{
			if (! nodeCoordIndex.containsKey (fromRoute, fromSeq)) return;
			if (! pointCoordIndex.containsKey (toRoute, toSeq)) return;

			int nodeRow = nodeCoordIndex.get (fromRoute, fromSeq);
			int pointRow = pointCoordIndex.get (toRoute, toSeq);

			int nodeKey = nodeTable.getInt(nodeRow, nodeIdCol);
			int pointKey = pointTable.getInt(pointRow, pointIdCol);

			double nodeX = nodeTable.getDouble(nodeRow, nodeXCol);
			double nodeY = nodeTable.getDouble(nodeRow, nodeYCol);

			double pointX = pointTable.getDouble(pointRow, pointXCol);
			double pointY = pointTable.getDouble(pointRow, pointYCol);

			// Midpoint of node and point; for example, a node at (10, 20) and a point at (30, 40)
			// give (20, 30).
			double x = 0.5 * (nodeX + pointX);
			double y = 0.5 * (nodeY + pointY);

			gridConverter.setWorldLocation (x,y);

			// P and Q are read right after setWorldLocation, so they hold the indexes for this
			// midpoint only.
			int tx = gridConverter.P;
			int ty = gridConverter.Q;
			int valueInt = -9999;

			++nextOutputId;
			++outputCount;

			int row = outputTable.row_increment ();

			try
			{
				outputTable.putInt (row, outputSeqCol, nextOutputId);
				outputTable.putInt (row, outputFromNodeCol, nodeKey);
				outputTable.putInt (row, outputToNodeCol, pointKey);
				outputTable.putInt (row, outputGridXCol, tx);
				outputTable.putInt (row, outputGridYCol, ty);
				outputTable.putFloat (row, outputValueCol, (float)valueInt);

				// Once the buffer holds more than 5000 rows it is appended to the trace writer and
				// cleared, which bounds memory; writeOutput flushes the last partial chunk.
				if (outputTable.row_count () > 5000) {

					traceWriter.appendTable (outputTable);
					outputTable.row_clear (false);
				}
			}
			catch (Exception e) {

				throw e;
			};
		}
		catch (Exception err)
		{
			ExceptionMonitor.add (err);
			throw err;
		}

	}

	/**
	 * Builds the two coordinate indexes, then, for each route row, walks every segment row whose
	 * route column matches the route's cluster id. Every stepped node sequence on the route is
	 * paired with every stepped point sequence on the segment through addTracePoint. Each route
	 * row scans the whole segment table, so work grows with routes times segments times the
	 * sequences stepped.
	 */
	protected void writeOutput (IProgressMonitor pm) throws Exception
	{
		try
		{
			pm.setMessage_Level1 (strings[50]);

			// Reset so ids and counts start fresh for this pass, whatever earlier calls left
			// behind.
			nextOutputId = 999;
			outputCount= 0;

			for (int row=0; row < nodeTable.row_count (); row++) {

				int routeId = nodeTable.getInt (row, nodeRouteCol);
				int seq = nodeTable.getInt (row, nodeSeqCol);

				try {

					nodeCoordIndex.put (Integer.valueOf(row), routeId, seq);
				}
				catch (Exception e) {

					throw e;
				};
			}

			for (int row=0; row < pointTable.row_count (); row++) {

				int routeId = pointTable.getInt (row, pointRouteCol);
				int seq = pointTable.getInt (row, pointSeqCol);

				try {

					pointCoordIndex.put (Integer.valueOf(row), routeId, seq);
				}
				catch (Exception e) {

					throw e;
				};
			}


			for (int row=0; row < routeTable.row_count (); row++) {

				double progress = 100.0 * row / routeTable.row_count();
				pm.setPercentDone (progress);

				int routeId = routeTable.getInt (row, routeIdCol);
				int routeLine = routeTable.getInt (row, routeStartCol);
				// Columns are read back in the layout importData used: the start column holds the
				// route id, the end column holds the start sequence, and the node column holds the
				// end sequence.
				int startSeq = routeTable.getInt (row, routeEndCol);
				int endSeq = routeTable.getInt (row, routeNodeCol);
				float routeWidth = routeTable.getFloat (row, routeWidthCol);

				// Rounding then raising to at least 1 keeps the step positive, so a width of 0.3
				// still steps by 1 and the loop ends.
				int pointWidth = Math.round (routeWidth);
				pointWidth = Math.max (pointWidth, 1);

				for (int segRow=0; segRow < segmentTable.row_count (); segRow++)
				{
					int segRouteId = segmentTable.getInt (segRow, segmentRouteCol);

					// Segments carry the branch id set in importData, and routes carry the cluster
					// id, so only segments whose branch id equals the route's cluster id are
					// paired.
					if (segRouteId != routeId) continue;

					int coordSeq = segmentTable.getInt (segRow, segmentStartCol);
					int trimStart = segmentTable.getInt (segRow, segmentEndCol);
					int trimEnd = segmentTable.getInt (segRow, segmentStepCol);
					float segmentWidth = segmentTable.getFloat (segRow, segmentWidthCol);

					int segmentWidthInt = Math.round (segmentWidth);
					segmentWidthInt = Math.max (segmentWidthInt, 1);

					// With startSeq 1, endSeq 5 and step 2, i takes 1, 3 and 5; if endSeq is below
					// startSeq the loop does not run.
					for (int i = startSeq; i <= endSeq; i+=pointWidth) {

						for (int j = trimStart; j <= trimEnd; j+=segmentWidthInt) {

							// The node side uses the route's line id and sequence i, and the point
							// side uses the segment's line id and sequence j.
							addTracePoint (routeLine, i, coordSeq, j);
						}
					}
				}

				// Since ids start at 1000, 1 + nextOutputId - 1000 equals the number of trace rows
				// so far; after three rows nextOutputId is 1002 and the message shows 3.
				String status = String.format(strings[78], Integer.valueOf(1 + nextOutputId - 1000));

				System.out.println (status);
				pm.setMessage_Level2 (status);
			}

			try
			{
				// Flushes whatever is left under the 5000-row threshold so no trace rows are lost.
				if (outputTable.row_count () > 0) {

					traceWriter.appendTable (outputTable);
					outputTable.row_clear (false);
				}
			}
			catch (Exception e) {

				throw e;
			};

			// Writer is closed for appending and dropped, so further addTracePoint calls would
			// fail until createTables runs again.
			traceWriter.finishedAppending (null);
			traceWriter = null;

			pm.setMessage_Level1 (strings[36]);

			new TraceTable_Huge_Wrapper (traceDir);

		}
		catch (Exception err)
		{
			ExceptionMonitor.add (err);
			throw err;
		}
	}
	
	/**
	 * Reads the file line by line, tokenizes each line, and dispatches on the first token. The
	 * tests are independent ifs, and each needs a minimum token count, so a line too short for its
	 * tag is ignored. Cluster and branch lines set current ids that later route and segment lines
	 * take, so the file order matters; rows before the first such line get -9999. Any parse error
	 * aborts the whole import.
	 */
	protected void importData (IProgressMonitor pm) throws Exception
	{
		try
		{
			BufferedReader reader = new BufferedReader (new FileReader (inputFile));
			String line = reader.readLine ();

			int routeBranchId = -9999;
			int routeClusterId = -9999;

			// Separate counters, each starting at 999, so the first node and the first point both
			// get id 1000.
			int nodeId = 999;
			int pointId = 999;

			while (line != null)
			{
				// Checked once per line, so a cancel leaves the tables holding only the lines read
				// so far.
				if (cancelled) break;

				ArrayList<String> inputList = Tools_Strings.tokenizer (line);

				try
				{
					if (inputList.size() >= 6 && inputList.get(0).equalsIgnoreCase(strings[88])) {

						int lineId = Integer.parseInt (inputList.get (1));
						int x = Integer.parseInt (inputList.get (2));
						int y = Integer.parseInt (inputList.get (3));
						float value = Float.parseFloat (inputList.get (4));
						int lineType = Integer.parseInt (inputList.get (5));

						int row = stationTable.row_increment ();

						stationTable.putInt (row, stationKeyCol, lineId);
						stationTable.putInt (row, stationXCol, x);
						stationTable.putInt (row, stationYCol, y);
						stationTable.putFloat (row, stationValueCol, value);
						stationTable.putInt (row, stationTypeCol, lineType);
					}

					if (inputList.size() >= 7 && inputList.get(0).equalsIgnoreCase(strings[29])) {

						int linkId = Integer.parseInt (inputList.get (1));
						int from = Integer.parseInt (inputList.get (2));
						int to = Integer.parseInt (inputList.get (3));
						float length = Float.parseFloat (inputList.get (4));
						int linkType = Integer.parseInt (inputList.get (5));
						String linkLabel = inputList.get (6);

						int row = linkTable.row_increment ();

						linkTable.putInt (row, linkKeyCol, linkId);
						linkTable.putInt (row, linkFromCol, from);
						linkTable.putInt (row, linkToCol, to);
						linkTable.putFloat (row, linkLengthCol, length);
						linkTable.putInt (row, linkTypeCol, linkType);
						linkTable.putString (row, linkLabelCol, linkLabel);
					}

					if (inputList.size() >= 2 && inputList.get(0).equalsIgnoreCase(strings[8])) {

						routeClusterId = Integer.parseInt(inputList.get(1));
					}

					if (inputList.size() >= 5 && inputList.get(0).equalsIgnoreCase(strings[21])) {

						int routeId = Integer.parseInt(inputList.get(1));
						int startSeq = Integer.parseInt(inputList.get(2));
						int endSeq = Integer.parseInt(inputList.get(3));
						float width = Float.parseFloat(inputList.get(4));

						int row = routeTable.row_increment();

						// Takes the cluster id from the most recent cluster line, not from this
						// line.
						routeTable.putInt(row, routeIdCol, routeClusterId);
						routeTable.putInt(row, routeStartCol, routeId);
						routeTable.putInt(row, routeEndCol, startSeq);
						routeTable.putInt(row, routeNodeCol, endSeq);
						routeTable.putFloat(row, routeWidthCol, width);
					}

					if (inputList.size() >= 2 && inputList.get(0).equalsIgnoreCase(strings[34])) {

						routeBranchId = Integer.parseInt(inputList.get(1));

					}

					if (inputList.size() >= 5 && inputList.get(0).equalsIgnoreCase(strings[22])) {

						int lineId = Integer.parseInt(inputList.get(1));
						int row = Integer.parseInt(inputList.get(2));
						int column = Integer.parseInt(inputList.get(3));
						float shade = Float.parseFloat(inputList.get(4));

						int row2 = segmentTable.row_increment();

						// Takes the branch id from the most recent branch line.
						segmentTable.putInt(row2, segmentRouteCol, routeBranchId);
						segmentTable.putInt(row2, segmentStartCol, lineId);
						segmentTable.putInt(row2, segmentEndCol, row);
						segmentTable.putInt(row2, segmentStepCol, column);
						segmentTable.putFloat(row2, segmentWidthCol, shade);
					}

					// Expands one line into evenly spaced points from startSeq to endSeq,
					// interpolating the location linearly between (x1, y1) and (x2, y2). All
					// points from the line share its value.
					if (inputList.size() >= 10 && inputList.get(0).equalsIgnoreCase(strings[58])) {

						int routeId = Integer.parseInt(inputList.get(1));
						int startSeq = Integer.parseInt(inputList.get(2));
						int endSeq = Integer.parseInt(inputList.get(3));
						float width = Float.parseFloat(inputList.get(4));
						int pointWidth = Math.round(width);
						pointWidth = Math.max(pointWidth, 1);
						double x1 = Double.parseDouble(inputList.get(5));
						double y1 = Double.parseDouble(inputList.get(6));
						double x2 = Double.parseDouble(inputList.get(7));
						double y2 = Double.parseDouble(inputList.get(8));
						double value = Double.parseDouble(inputList.get(9));

						double slopeX = 0;
						double slopeY = 0;

						// Slopes stay zero when endSeq is not greater than startSeq, so every
						// generated point sits at (x1, y1).
						if (endSeq > startSeq) {

							slopeX = (x2 - x1) / ((double) (endSeq - startSeq));
							slopeY = (y2 - y1) / ((double) (endSeq - startSeq));
						}

						// Integer division truncates; start 0, end 10 and step 3 give 4 points at
						// 0, 3, 6 and 9, with x at 0, 3, 6 and 9 if x runs from 0 to 10. Start 5,
						// end 2 and step 1 give a negative count, so no points are made.
						int cycles = 1 + (endSeq - startSeq) / pointWidth;

						for (int i = 0; i < cycles; i++) {

							++pointId;

							int p = startSeq + i * pointWidth;

							double x = x1 + slopeX * (p - startSeq);
							double y = y1 + slopeY * (p - startSeq);

							int row = pointTable.row_increment();

							try
							{
								pointTable.putInt(row, pointIdCol, pointId);
								pointTable.putInt(row, pointSeqCol, p);
								pointTable.putInt(row, pointRouteCol, routeId);
								pointTable.putInt(row, pointFlagCol, 1);
								pointTable.putDouble(row, pointXCol, x);
								pointTable.putDouble(row, pointYCol, y);
								pointTable.putDouble(row, pointValueCol, value);
							}
							catch (Exception e) {

								throw e;
							};
						}
					}

					// Same expansion as the point records, but into nodeTable with its own id
					// counter; addTracePoint later pairs these nodes with points by route and
					// sequence.
					if (inputList.size() >= 10 && inputList.get(0).equalsIgnoreCase(strings[41])) {

						int routeId = Integer.parseInt(inputList.get(1));
						int startSeq = Integer.parseInt(inputList.get(2));
						int endSeq = Integer.parseInt(inputList.get(3));
						float width = Float.parseFloat(inputList.get(4));
						int pointWidth = Math.round(width);
						pointWidth = Math.max(pointWidth, 1);
						double x1 = Double.parseDouble(inputList.get(5));
						double y1 = Double.parseDouble(inputList.get(6));
						double x2 = Double.parseDouble(inputList.get(7));
						double y2 = Double.parseDouble(inputList.get(8));

						double value = Double.parseDouble(inputList.get(9));

						double slopeX = 0;
						double slopeY = 0;

						if (endSeq > startSeq) {

							slopeX = (x2 - x1) / ((double) (endSeq - startSeq));
							slopeY = (y2 - y1) / ((double) (endSeq - startSeq));
						}

						// Equal start and end sequences give exactly one node, at (x1, y1).
						int cycles = 1 + (endSeq - startSeq) / pointWidth;

						for (int i = 0; i < cycles; i++) {

							++nodeId;

							int p = startSeq + i * pointWidth;

							double x = x1 + slopeX * (p - startSeq);
							double y = y1 + slopeY * (p - startSeq);

							int row = nodeTable.row_increment();

							try
							{
								nodeTable.putInt(row, nodeIdCol, nodeId);
								nodeTable.putInt(row, nodeSeqCol, p);
								nodeTable.putInt(row, nodeRouteCol, routeId);
								nodeTable.putInt(row, nodeFlagCol, 1);
								nodeTable.putDouble(row, nodeXCol, x);
								nodeTable.putDouble(row, nodeYCol, y);
								nodeTable.putDouble(row, nodeValueCol, value);
							}
							catch (Exception e) {

								throw e;
							};
						}
					}
				}
				catch (Exception e) {

					throw e;
				};

				line = reader.readLine ();
			}

			// Reached only after the last line or a cancel; an exception skips straight to the
			// catch below.
			reader.close ();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add (err);
			throw err;
		}
	}
	
}
