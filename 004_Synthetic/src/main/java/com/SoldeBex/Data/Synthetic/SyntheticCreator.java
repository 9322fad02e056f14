package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Creates synthetic data geometry and synthetic data traces.
 */
public class SyntheticCreator
{

	private static int[] guard;
	
	// Geometry tables and layout values
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected HashMap_Integer shotMap;
	protected HashMap_Integer receiverMap;
	protected int shotCount;
	protected int receiverCount;
	protected int receiversPerShot;
	protected long totalTraces;
	protected double shotSpacingX;
	protected double shotSpacingY;
	protected double receiverSpacingX;
	protected double receiverSpacingY;
	protected int shotColumns;
	protected int receiverColumns;
	protected int shotRows;
	protected int receiverRows;
	protected double shotOriginX;
	protected double shotOriginY;
	protected double receiverOriginX;
	protected double receiverOriginY;
	protected double offsetX;
	protected double offsetY;
	protected double shotSpanY;
	protected double shotSpanX;
	protected double receiverSpanX;
	protected double receiverSpanY;
	protected int windowColumns;
	protected int windowRows;
	protected double maxOffset;
	
	// Velocity model thickness
	protected double thickness1;
	protected double thickness2;
	protected double thickness3;
	
	// Velocity model velocity
	protected double velocity1;
	protected double velocity2;
	protected double velocity3;
	protected double velocity4;
	
	// Default values for parameters
	public final static int DEFAULT_SHOT_COUNT = 1000;
	public final static int DEFAULT_RECEIVER_COUNT = 2000;
	public final static int DEFAULT_RECEIVERS_PER_SHOT = 500;
	public final static double DEFAULT_SHOT_SPACING_X = 100.0;
	public final static double DEFAULT_SHOT_SPACING_Y = 800.0;
	public final static double DEFAULT_RECEIVER_SPACING_X = 100.0;
	public final static double DEFAULT_RECEIVER_SPACING_Y = 800.0;
	public final static double DEFAULT_GEOMETRY_LIMIT = 2000.0;
	public final static double DEFAULT_OFFSET_X = 100000.0;
	public final static double DEFAULT_OFFSET_Y = 100000.0;
	public final static double DEFAULT_THICKNESS_1 = 300.0;
	public final static double DEFAULT_THICKNESS_2 = 300.0;
	public final static double DEFAULT_THICKNESS_3 = 300.0;
	public final static double DEFAULT_VELOCITY_1 = 3000.0;
	public final static double DEFAULT_VELOCITY_2 = 5000.0;
	public final static double DEFAULT_VELOCITY_3 = 7000.0;
	public final static double DEFAULT_VELOCITY_4 = 9000.0;
	
	public SyntheticCreator()
	{
		shotTable = new Table_Memory();
		receiverTable = new Table_Memory();
		if(ExceptionMonitor.getCounter() != 0)
		{
			setGuard(new int[4]);
		}
	}
	
	/**
	 * Create Ensemble from SyntheticShotTable and SyntheticReceiverTable
	 * @param reComputePath whether to create full waveforms or only first break picks
	 */
	public void createEnsemble(Ensemble e, int SYNTHETIC_SHOT_ID, boolean reComputePath)
	{
		try
		{
			// Setup header entries
			int e00 = e.dictionary().addEntry(strings[2], strings[8], DataType.Int);
			int e01 = e.dictionary().addEntry(strings[2], strings[48], DataType.Int);
			int e02 = e.dictionary().addEntry(strings[2], strings[30], DataType.Int);
			int e03 = e.dictionary().addEntry(strings[2], strings[5], DataType.Double);
			int e04 = e.dictionary().addEntry(strings[2], strings[6], DataType.Double);
			int e05 = e.dictionary().addEntry(strings[2], strings[34], DataType.Double);
			int e06 = e.dictionary().addEntry(strings[2], strings[18], DataType.Int);
			int e07 = e.dictionary().addEntry(strings[2], strings[44], DataType.Bool);
			
			int e08 = e.dictionary().addEntry(strings[41], strings[8], DataType.Int);
			int e09 = e.dictionary().addEntry(strings[41], strings[48], DataType.Int);
			int e10 = e.dictionary().addEntry(strings[41], strings[30], DataType.Int);
			int e11 = e.dictionary().addEntry(strings[41], strings[5], DataType.Double);
			int e12 = e.dictionary().addEntry(strings[41], strings[6], DataType.Double);
			int e13 = e.dictionary().addEntry(strings[41], strings[34], DataType.Double);
			int e14 = e.dictionary().addEntry(strings[41], strings[44], DataType.Bool);
			
			int e15 = e.dictionary().addEntry(strings[21], strings[27], DataType.Int);
			
			int e16 = e.dictionary().addEntry(strings[35], strings[45], DataType.Double);
			int e17 = e.dictionary().addEntry(strings[35], strings[24], DataType.Double);
			int e18 = e.dictionary().addEntry(strings[35], strings[16], DataType.Int);
			int e19 = e.dictionary().addEntry(strings[35], strings[26], DataType.Int);
			
			int e20 = e.dictionary().addEntry(strings[35], strings[25], DataType.Int);
			
			// CreateEnsemble Traces
			int row1 = shotMap.get(SYNTHETIC_SHOT_ID);
			int c0 = shotTable.column_indexOfColumn(strings[8]);
			int c1 = shotTable.column_indexOfColumn(strings[48]);
			int c2 = shotTable.column_indexOfColumn(strings[30]);
			int c3 = shotTable.column_indexOfColumn(strings[5]);
			int c4 = shotTable.column_indexOfColumn(strings[6]);
			int c5 = shotTable.column_indexOfColumn(strings[18]);
			int c6 = shotTable.column_indexOfColumn(strings[44]);
			
			int c7 = receiverTable.column_indexOfColumn(strings[8]);
			int c8 = receiverTable.column_indexOfColumn(strings[48]);
			int c9 = receiverTable.column_indexOfColumn(strings[30]);
			int c10 = receiverTable.column_indexOfColumn(strings[5]);
			int c11 = receiverTable.column_indexOfColumn(strings[6]);
			int c12 = receiverTable.column_indexOfColumn(strings[44]);
			
			for(int row2 : findReceivers(SYNTHETIC_SHOT_ID))
			{
				EnsembleTrace ET = e.addTrace();
				
				int row3 = receiverMap.get(row2);
				
				int shotID = shotTable.getInt(row1, c0);
				int shotLine = shotTable.getInt(row1, c1);
				int shotStation = shotTable.getInt(row1, c2);
				double sx = shotTable.getDouble(row1, c3);
				double sy = shotTable.getDouble(row1, c4);
				int shotUphole = shotTable.getInt(row1, c5);
				boolean shotUsed = shotTable.getBool(row1, c6);
				
				int recID = receiverTable.getInt(row3, c7);
				int recLine = receiverTable.getInt(row3, c8);
				int recStation = receiverTable.getInt(row3, c9);
				double rx = receiverTable.getDouble(row3, c10);
				double ry = receiverTable.getDouble(row3, c11);
				boolean recUsed = receiverTable.getBool(row3, c12);
				
				ET.header().putInt(e15, 1);
				
				// Shot Header values
				ET.header().putInt(e00, shotID);
				ET.header().putInt(e01, shotLine);
				ET.header().putInt(e02, shotStation);
				ET.header().putDouble(e03, sx);
				ET.header().putDouble(e04, sy);
				ET.header().putDouble(e05, 100.0);
				ET.header().putInt(e06, shotUphole);
				ET.header().putBool(e07, shotUsed);
				
				// Receiver Header values
				ET.header().putInt(e08, recID);
				ET.header().putInt(e09, recLine);
				ET.header().putInt(e10, recStation);
				ET.header().putDouble(e11, rx);
				ET.header().putDouble(e12, ry);
				ET.header().putDouble(e13, 100.0);
				ET.header().putBool(e14, recUsed);
				
				// Header Math Values
				double mx = (sx + rx)/2;	// x-midpoint
				double my = (sy + ry)/2;
				int binX = (int) (mx/100.0);
				int binY = (int) (my/100.0);
				try
				{
					ET.header().putDouble(e16, mx);
					ET.header().putDouble(e17, my);
					ET.header().putInt(e18, binX);
					ET.header().putInt(e19, binY);
				}
				catch(Exception ex)
				{
					throw passThrough(ex);
				}
				
			}
			Tools_Ensemble.computeAzimuthAndOffset(e);
			
			// --------------------------------------------------------------------------------------
			
			// Compute first break times from the velocity model
			int index = e.dictionary().getEntryIndex(strings[35], strings[12]);
			
			if(reComputePath) // creating full waveforms
			{
				double maxTime = maxOffset;
				double sampleRate = 4.0;
				int SMP_CNT = (int) (0.5 + (maxTime/sampleRate));
				float[] trace = new float[SMP_CNT];
				
				for(int i = 0; i < e.traceCount(); i++)
				{
					EnsembleTrace ET = e.trace(i);
					double OH = ET.header().getDouble(index);	// Offset Header
					
					// direct arrival;
					Arrays.fill(trace, 0);
					
					double Ttr0 = (1000*OH)/velocity1;
					{
						for(int x = 0; x < trace.length; x++)
						{
							float t = (float) Math.abs(0.001*(Ttr0 - (x*sampleRate)));
							trace[x] += 100.0f * (float) (Math.cos(t/0.007f)*Math.exp(0 - (t/0.012f))); // Damped cosine wavelet
						}
						
					}
					
					// Traveltime, one layer
					double Ttr1 = (1000*2*thickness1*Math.sqrt((velocity2*velocity2)-(velocity1*velocity1)))/(velocity2*velocity1) + (1000*OH)/velocity2;
					{
						for(int x = 0; x < trace.length; x++)
						{
							float t = (float) Math.abs(0.001*(Ttr1 - (x*sampleRate)));
							trace[x] += 100.0f * (float) (Math.cos(t/0.007f)*Math.exp(0 - (t/0.012f)));
						}	
						
					}
					
					// Traveltime, two layers
					double Ttr2 = (1000*2*thickness1*Math.sqrt((velocity3*velocity3)-(velocity1*velocity1)))/(velocity3*velocity1) + (1000*2*thickness2*Math.sqrt((velocity3*velocity3)-(velocity2*velocity2)))/(velocity3*velocity2) + (1000*OH)/velocity3;
					{
						for(int x = 0; x < trace.length; x++)
						{
							float t = (float) Math.abs(0.001*(Ttr2 - (x*sampleRate)));
							trace[x] += 100.0f * (float) (Math.cos(t/0.007f)*Math.exp(0 - (t/0.012f)));
						}	
						
					}
					
					// Traveltime, three layers
					double Ttr3 = (1000*2*thickness1*Math.sqrt((velocity4*velocity4)-(velocity1*velocity1)))/(velocity4*velocity1) + (1000*2*thickness2*Math.sqrt((velocity4*velocity4)-(velocity2*velocity2)))/(velocity4*velocity2) + (1000*2*thickness3*Math.sqrt((velocity4*velocity4)-(velocity3*velocity3)))/(velocity4*velocity3) + (1000*OH)/velocity4;
					{
						for(int x = 0; x < trace.length; x++)
						{
							float t = (float) Math.abs(0.001*(Ttr3 - (x*sampleRate)));	
							trace[x] += 100.0f * (float) (Math.cos(t/0.007f)*Math.exp(0 - (t/0.012f)));
						}						
					}
					
					double FBpick = Math.min(Math.min(Ttr0, Ttr1),Math.min(Ttr2,Ttr3));
					
					ET.header().putInt(e20, (int) FBpick);
					ET.data().insertArray(trace, SMP_CNT);
					ET.data().setSampleInterval((float)sampleRate);
					ET.data().setFirstSampleCoord(0f);
				}
			}
			else 	// only creating picks file
			{

				for(int i = 0; i < e.traceCount(); i++)
				{
					EnsembleTrace ET = e.trace(i);
					
					float[] complex = new float[1];

					double offset = ET.header().getDouble(index);
					
					// direct arrival
					double Ttr0 = (1000*offset)/(velocity1);
					
					// Traveltime, one layer; each time multiplied by 1000 is the conversion to milliseconds
					double Ttr1 = (1000*2*thickness1*Math.sqrt((velocity2*velocity2)-(velocity1*velocity1)))/(velocity2*velocity1) + (1000*offset)/velocity2;
					
					// Traveltime, two layers
					double Ttr2 = (1000*2*thickness1*Math.sqrt((velocity3*velocity3)-(velocity1*velocity1)))/(velocity3*velocity1) + (1000*2*thickness2*Math.sqrt((velocity3*velocity3)-(velocity2*velocity2)))/(velocity3*velocity2) + (1000*offset)/velocity3;
					// Traveltime, three layers
					double Ttr3 = (1000*2*thickness1*Math.sqrt((velocity4*velocity4)-(velocity1*velocity1)))/(velocity4*velocity1) + (1000*2*thickness2*Math.sqrt((velocity4*velocity4)-(velocity2*velocity2)))/(velocity4*velocity2) + (1000*2*thickness3*Math.sqrt((velocity4*velocity4)-(velocity3*velocity3)))/(velocity4*velocity3) + (1000*offset)/velocity4;
			
					double FBpick = Math.min(Math.min(Ttr0, Ttr1),Math.min(Ttr2,Ttr3));
					
					ET.header().putInt(e20, (int) FBpick);
					ET.data().insertArray(complex, 1);
					ET.data().setSampleInterval(4.0f);
					ET.data().setFirstSampleCoord(0f);
				}
			
			}

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Populate shot table and receiver table with synthetic data based on the
	 * given parameters or default values.
	 */
	public void createGeometry(ParameterTree p)
	{
		try
		{
			shotCount = p.int_get(strings[1], DEFAULT_SHOT_COUNT);
			receiverCount = p.int_get(strings[13], DEFAULT_RECEIVER_COUNT);
			receiversPerShot = p.int_get(strings[19], DEFAULT_RECEIVERS_PER_SHOT);
			shotSpacingX = p.double_get(strings[3],  DEFAULT_SHOT_SPACING_X);
			shotSpacingY = p.double_get(strings[0],  DEFAULT_SHOT_SPACING_Y);
			receiverSpacingX = p.double_get(strings[33],  DEFAULT_RECEIVER_SPACING_X);
			receiverSpacingY = p.double_get(strings[37],  DEFAULT_RECEIVER_SPACING_Y);
			
			// Center coordinates of the acquisition area
			offsetX = p.double_get(strings[20], DEFAULT_OFFSET_X);
			offsetY = p.double_get(strings[36], DEFAULT_OFFSET_Y);
			
			totalTraces = shotCount*receiversPerShot;
			maxOffset = p.double_get(strings[28], 3000.0);
			
			shotTable.setName(strings[31]);
			receiverTable.setName(strings[17]);

			int si0 = shotTable.column_append(strings[11], DataType.Int);
			int si1 = shotTable.column_append(strings[50], DataType.Int);
			int si2 = shotTable.column_append(strings[51], DataType.Int);
			int si3 = shotTable.column_append(strings[32], DataType.Int);
			int si4 = shotTable.column_append(strings[5], DataType.Double);
			int si5 = shotTable.column_append(strings[6], DataType.Double);
			int si6 = shotTable.column_append(strings[40], DataType.Double);
			int si7 = shotTable.column_append(strings[23], DataType.Int);
			int si8 = shotTable.column_append(strings[7], DataType.Bool);
			
			int ri0 = receiverTable.column_append(strings[14], DataType.Int);
			int ri1 = receiverTable.column_append(strings[48], DataType.Int);
			int ri2 = receiverTable.column_append(strings[8], DataType.Int);
			int ri3 = receiverTable.column_append(strings[30], DataType.Int);
			int ri4 = receiverTable.column_append(strings[5], DataType.Double);
			int ri5 = receiverTable.column_append(strings[6], DataType.Double);
			int ri6 = receiverTable.column_append(strings[34], DataType.Double);
			int ri7 = receiverTable.column_append(strings[44], DataType.Bool);
			
			// ----------------------------------------------------------------------
			// Create shot table
			double densityShot = shotCount*(shotSpacingY/shotSpacingX);
			double rootS = Math.sqrt(densityShot);
			shotColumns = (int) Math.sqrt(densityShot);
			
			double densityRec = receiverCount*(receiverSpacingY/receiverSpacingX);
			double rootR = Math.sqrt(densityRec);
			receiverColumns = (int) Math.sqrt(densityRec);
			
			shotRows = (int) Math.ceil(shotCount/rootS);
			receiverRows = (int) Math.ceil(receiverCount/rootR);
			
			shotSpanY = (shotRows - 1)*shotSpacingY;
			shotSpanX = (shotColumns - 1)*shotSpacingX;
			
			receiverSpanX = (receiverColumns - 1)*receiverSpacingX;
			receiverSpanY = (receiverRows - 1)*receiverSpacingY;
			
			// Check for conflict between Shot and receiver span to determine absolute position of acquisition
			double testX = Math.max(shotSpanY, receiverSpanX);
			double testY = Math.max(shotSpanX, receiverSpanY);
			
			try
			{
				if(testX/2 >= offsetX)
				{
					offsetX += testX/2;
				}
			}
			catch(Exception ex)
			{
				throw passThrough(ex);
			}
			
			try
			{
				if(testY/2 >= offsetY)
				{
					offsetY += testY/2;
				}
			}
			catch(Exception ex)
			{
				throw passThrough(ex);
			}
			
			shotOriginX = offsetX - (shotSpanY/2);
			shotOriginY = offsetY - (shotSpanX/2);
			
			receiverOriginX = offsetX - (receiverSpanX/2);
			receiverOriginY = offsetY - (receiverSpanY/2);
			
			// Generate the shot table. indVal is a shot index; line and station numbers
			// start at 100, coordinates are laid out on a grid from the shot origin,
			// elevation is a constant 100.0 and the uphole is the index plus one.
			for(int indVal = 0; indVal < shotCount; indVal++)
			{
				int shotID = 1000 + indVal;
				
				// Fill the grid row by row, like the floors of a parking garage
				int shotInd1 = indVal/shotColumns;	// Shot index 1, floor
				int shotInd2 = indVal%shotColumns;	// Shot index 2, parking space
				
				int shotLine = 100 + shotInd1;
				int shotStation = 100 + shotInd2;
				
				// Equations to compute the shot X and Y coordinates based on offset and shot spacing
				double shotX = shotOriginX + (shotSpacingY * shotInd1);
				double shotY = shotOriginY + (shotSpacingX * shotInd2);
				
				double shotElevation = 100.0;
				int shotUphole = indVal + 1;
				
				int i = shotTable.row_increment();
				try
				{
					shotTable.putInt(i, si0, shotID);
					shotTable.putInt(i, si1, shotLine);
					shotTable.putInt(i, si2, shotStation);
					shotTable.putInt(i, si3, 1);
					shotTable.putDouble(i, si4, shotX);
					shotTable.putDouble(i, si5, shotY);
					shotTable.putDouble(i, si6, shotElevation);
					shotTable.putInt(i, si7, shotUphole);
					shotTable.putBool(i, si8, false);
				}
				catch(Exception ex)
				{
					throw passThrough(ex);
				}
			}
			
			shotMap = shotTable.createMapID();
			
			// -----------------------------------------------------------------------------------------
			// Create receiver table
			for(int indVal = 0; indVal < receiverCount; indVal++)
			{
				int recvID = 1000 + indVal;
				
				// Equations to compute the receiver line and station numbers
				int recvInd1 = indVal/receiverColumns;
				int recvInd2 = indVal%receiverColumns;
				
				int recvLine = 100 + recvInd1;
				int recvStation = 100 + recvInd2;
				
				// Equations to compute the receiver X and Y coordinates based on offset and receiver spacing
				double recvX = receiverOriginX + (receiverSpacingX * recvInd2);
				double recvY = receiverOriginY + (receiverSpacingY * recvInd1);
				
				double recvElev = 100.0; // Created elevation
				
				// Put the actual values into the column of this receiver index (row)
				int i = receiverTable.row_increment();
				try
				{
					receiverTable.putInt(i, ri0, recvID); 		// Receiver identifier
					receiverTable.putInt(i, ri1, recvLine);		// Line number
					receiverTable.putInt(i, ri2, recvStation);	// Station number
					receiverTable.putInt(i, ri3, 1);
					receiverTable.putDouble(i, ri4, recvX);		// Receiver X coordinate
					receiverTable.putDouble(i, ri5, recvY);		// Receiver Y coordinate
					receiverTable.putDouble(i, ri6, recvElev);	// Created receiver elevation
					receiverTable.putBool(i, ri7, false);
				}
				catch(Exception ex)
				{
					throw passThrough(ex);
				}
			}
			
			receiverMap = receiverTable.createMapID();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Finds receivers for this particular shot.
	 * 
	 * @param shotID is the identifier for the synthetic shot.
	 * @return the identifiers of the synthetic receivers to load for this shot, or null on error.
	 */
	public int[] findReceivers(int shotID)
	{
		try
		{
			double densityRec = receiversPerShot*(receiverSpacingY/receiverSpacingX);
			windowColumns = (int) Math.sqrt(densityRec);
			
			densityRec = receiversPerShot*(receiverSpacingX/receiverSpacingY);
			windowRows = (int) Math.sqrt(densityRec);
			
			int[] indexArray = new int[receiversPerShot];
			
			// Find the center X and Y point to start our search
			int row = shotMap.get(shotID);
			int c0 = shotTable.column_indexOfColumn(strings[47]);
			int c1 = shotTable.column_indexOfColumn(strings[15]);
						
			double sx = shotTable.getDouble(row, c0);
			double sy = shotTable.getDouble(row, c1);
			
			row = (int) ((sy - receiverOriginY)/(receiverSpacingY));
			int col = (int) ((sx - receiverOriginX)/(receiverSpacingX));
			
			int startRow = (int) (row - (windowRows/2) );
			int endRow = (int) (row + (windowRows/2) );
			int startCol = (int) (col - (windowColumns/2) );
			int endCol = (int) (col + (windowColumns/2) );
			
			// Search is out of bounds
			if(endRow >= receiverRows)
			{
				startRow = receiverRows - windowRows - 1;
				endRow = receiverRows - 1;
			}
			if(endCol >= receiverColumns)
			{
				startCol = receiverColumns - windowColumns - 1;
				endCol = receiverColumns - 1;
			}
			if(startRow < 0)
			{
				startRow = 0;
			}
			if(startCol < 0)
			{
				startCol = 0;
			}
			
			if(receiversPerShot > receiverCount)
			{
				receiversPerShot = receiverCount;
			
				startCol = 0;
				startRow = 0;
				
				windowColumns = receiverColumns;
				windowRows = receiverRows;
				
			}
			
			int count = 0;

			for(int i = 0; i < receiversPerShot; i++)
			{
				int parsedRow = (int) (i/windowColumns);
				int row1 = startRow + parsedRow;
				
				int parsedCol = (int) (i%windowColumns);
				int col1 = startCol + parsedCol;
	            
				int index = col1 + (row1*receiverColumns);
				
				try
				{
					if(index < 0) throw new Exception(strings[4] + index);
				}
				catch(Exception ex)
				{
					throw passThrough(ex);
				}

				if(index >= receiverCount)
				{
					// Past the end of the grid: take receivers from just outside the search window
					if(startRow > 0)
					{
						int row2 = startRow - 1;
						int col2 = startCol + count;
						
						index = col2 + (row2*receiverColumns);
						{
							indexArray[i] = index + 1000;
							count++;
						}
					}
					
					else if(startCol > 0)
					{
						int row2 = startRow + count;
						int col2 = startCol - 1;
						
						index = col2 + (row2*receiverColumns);
						if(row2 < receiverRows)
						{
							indexArray[i] = index + 1000;
							count++;
						}
						else
						{
							row2 = startRow + count - receiverRows;
							col2 = endCol + 1;
							
							index = col2 + (row2*receiverColumns);
							indexArray[i] = index + 1000;
							count++;
						}
					}
					else 
					{
						int row2 = startRow + count;
						int col2 = endCol + 1;
						
						index = col2 + (row2*receiverColumns);
						indexArray[i] = index + 1000;
						count++;
					}

				}
				else
				{
					indexArray[i] = index + 1000;
				}
			}
			
			return indexArray;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return null;
	}
	
	/**
	 * Create binary pick info.
	 * Saves first break pick as shotID, receiverID, and first break traveltime in ms
	 * 
	 * @param bytes buffer used to stage each pick
	 * @param out channel the picks are written to
	 * @throws Exception
	 */
	public void createBinaryPicks(ByteBuffer bytes, FileChannel out) throws Exception
	{
		try
		{
			long counter = 0;
			long written = 0;
			long latePickCount = 0;
			
			int c0 = shotTable.column_indexOfColumn(strings[10]);
			int c1 = shotTable.column_indexOfColumn(strings[5]);
			int c2 = shotTable.column_indexOfColumn(strings[6]);
			
			int c3 = receiverTable.column_indexOfColumn(strings[5]);
			int c4 = receiverTable.column_indexOfColumn(strings[6]);
			
			for(int row1 = 0; row1 < shotTable.row_count(); row1++)
			{
				// Using index of shot to find shot ID, and shot X and Y
				int shotID = shotTable.getInt(row1, c0);
				double sx = shotTable.getDouble(row1, c1);
				double sy = shotTable.getDouble(row1, c2);
				
				for(int row2 : findReceivers(shotID))
				{
					int row3 = receiverMap.get(row2);
					
					// Using index of receiver to find receiver X and Y
					double rx = receiverTable.getDouble(row3, c3);
					double ry = receiverTable.getDouble(row3, c4);
					
					double distance = Math.sqrt(((sx-rx)*(sx-rx)) + ((sy-ry)*(sy-ry)));
					double Tdir = (1000*distance)/(velocity1);
					double Trac1 = (1000*2*thickness1*Math.sqrt((velocity2*velocity2)-(velocity1*velocity1)))/(velocity2*velocity1) + (1000*distance)/velocity2;
					double Trac2 = (1000*2*thickness1*Math.sqrt((velocity3*velocity3)-(velocity1*velocity1)))/(velocity3*velocity1) + (1000*2*thickness2*Math.sqrt((velocity3*velocity3)-(velocity2*velocity2)))/(velocity3*velocity2) + (1000*distance)/velocity3;
					double Trac3 = (1000*2*thickness1*Math.sqrt((velocity4*velocity4)-(velocity1*velocity1)))/(velocity4*velocity1) + (1000*2*thickness2*Math.sqrt((velocity4*velocity4)-(velocity2*velocity2)))/(velocity4*velocity2) + (1000*2*thickness3*Math.sqrt((velocity4*velocity4)-(velocity3*velocity3)))/(velocity4*velocity3) + (1000*distance)/velocity4;
					double FB = Math.min(Math.min(Tdir, Trac1),Math.min(Trac2, Trac3));
					
					if(FB > 0) // skip null picks
					{
						bytes.putInt(shotID);
						bytes.putInt(row2);
						bytes.putFloat( (float)FB);
						
						if(FB > 1200.0) latePickCount++;
						
						counter++;							
						if(counter > 5000000)
						{
							written += 5000000;
							System.out.println(strings[49] + written);
							counter -= 5000000;
						}
						
						bytes.flip();
						out.write(bytes);
						bytes.clear();
					}
						
				}
			}
			System.out.println(strings[29] + latePickCount);
		}
		catch(Exception ex)
		{
			throw ex;
		}



	}
	
	/**
	 * Sets values for simple velocity model. A velocity model represents interfaces between
	 * layers of different velocities within the earth.
	 * 
	 * @param p is a parameter tree which potentially contains velocity model information.
	 */
	public void setVelocityModel(ParameterTree p)
	{
		try
		{
			thickness1 = p.double_get(strings[42], DEFAULT_THICKNESS_1);
			thickness2 = p.double_get(strings[46], DEFAULT_THICKNESS_2);
			thickness3 = p.double_get(strings[9], DEFAULT_THICKNESS_3);
			
			velocity1 = p.double_get(strings[39], DEFAULT_VELOCITY_1);
			velocity2 = p.double_get(strings[38], DEFAULT_VELOCITY_2);
			velocity3 = p.double_get(strings[22], DEFAULT_VELOCITY_3);
			velocity4 = p.double_get(strings[43], DEFAULT_VELOCITY_4);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/*
	 * String table, decoded in the static block below.
	 */
	private static final String[] strings;
	
	/*
	 * Decodes the string table: each chunk is XORed with a key and a
	 * position-dependent mask.
	 */
	static
	{
		String[] decoded = new String[52];
		int[] initialGuard = new int[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000f';
		setGuard(initialGuard);
		int pos = -1;
		
		decodeAll:
		while(true)
		{
			int key = 63;
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int charIndex = 0; charIndex < chars.length; charIndex++)
				{
					int mask;
					switch(charIndex % 7)
					{
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 125;
						break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				}
				
				String value = new String(chars).intern();
				
				if(mode == 0)
				{
					decoded[count++] = value;
					pos += chunkLength;
					if(pos >= dataLength)
					{
						break decodeAll;
					}
					chunkLength = data.charAt(pos);
				}
				else
				{
					decoded[count++] = value;
					pos += chunkLength;
					if(pos < dataLength)
					{
						chunkLength = data.charAt(pos);
						continue decodeAll;
					}
					// Switch to the second block of data
					data = "";
					dataLength = "".length();
					chunkLength = '\n';
					pos = -1;
				}
				
				key = 109;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
		
		// Store the strings
		strings = decoded;
	}
	
	public int shotCount()
	{
		return shotCount;
	}
	
	public Table_Abstract getShotTable() {
		return shotTable;
	}
	
	public Table_Abstract getReceiverTable() {
		return receiverTable;
	}
	
	/**
	 * Sets the static guard array.
	 * @param guard the new guard array
	 */
	public static void setGuard(int[] guard) {
		SyntheticCreator.guard = guard;
	}

	/**
	 * Gets the static guard array.
	 * @return the static guard array
	 */
	public static int[] getGuard() {
		return SyntheticCreator.guard;
	}
	
	/**
	 * Pass the exception
	 * 
	 */
	private static Exception passThrough(Exception e){
		
		return e;
	}
		
}
