package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.LinearFit;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImporter extends ActionBase {
	
	protected String basePath = "";
	protected String projectName = "";
	protected String outputPath = "";
	protected String traceDirectory = "";
	
	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected String binSizeName = "";
	protected String surveyName = "";
	
	protected long totalTraceCount = 0;
	protected long processedTraceCount = 0;
	
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	public Segy_Dictionary inputDictionary = null;

	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();

	protected Table_Abstract inlineTable = new Table_Memory();
	protected TableParser inlineParser;
	
	protected Table_Abstract crosslineTable = new Table_Memory();
	protected TableParser crosslineParser;
	
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIndexColumn;
	protected int fileNameColumn;
	protected int fileDirectoryColumn;
		
	protected TraceTable_Huge traceTable;
	
	protected long appendedTraceCount = 0;
	
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;
	
	protected int fileSequence = 999;
	protected long lastSequence = 999;
	
	double binSpacing = 20;

	protected ProjectCreator projectCreator = null;
	protected LinearFit linearFit = new LinearFit();

	private static final String[] STRINGS;

	static {
		// Decodes the string table.
		String[] decoded = new String[100];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while (true) {
			int key = 14;
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
			String chunk = data.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 108;
							break;
						case 1:
							mask = 117;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 86;
							break;
						case 5:
							mask = 3;
							break;
						default:
							mask = 127;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (phase) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}
						STRINGS = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0005';
						position = -1;
						break;
				}
				key = 37;
				position++;
				chunk = data.substring(position, position + chunkLength);
				phase = 0;
			}
		}
	}

	public SegyImporter() {
		title = STRINGS[10];
		flags = 1024;
	}
	
	@Override
	protected void prepare() {
	}
	
	protected boolean initTables() {
		try {
			fileTable.setName(STRINGS[4]);

		    fileIndexColumn 	= fileTable.column_append(STRINGS[95], DataType.Int);
		    fileNameColumn 		= fileTable.column_append(STRINGS[67], DataType.Text);
		    fileDirectoryColumn = fileTable.column_append(STRINGS[88], DataType.Text);
		    
		    traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[73]);
		    
			crosslineTable.setName(STRINGS[80]);
			crosslineParser = new TableParser(crosslineTable);
			
			inlineTable.setName(STRINGS[1]);
			inlineParser = new TableParser(inlineTable);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}

		return false;
	}
		
	protected boolean checkReady() {		
		return true;
	}
		
	protected boolean readGridSize() {		
		try {
			if (!parameters.string_exists(STRINGS[81])) {
				errorMessage = STRINGS[6];
				failed = true;
				return false;
			}

			try {
				binSizeName = parameters.string_get(STRINGS[98]);
				
				if (!binSizeName.equalsIgnoreCase(STRINGS[84])) {
					binSizeName = STRINGS[59];
				}
			} catch (Exception error) {
				throw error;
			}
			
			double binSize = Pecos.gridSize(binSizeName);
			gridConversion.setBinSize(binSize, binSize);
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		
		return false;
	} 
	
	protected boolean loadSegyFiles() {
		boolean bOk;
		
		try {		
			if (!parameters.stringList_exists(STRINGS[62])) {
				errorMessage = STRINGS[2];
				failed = true;
				return false;
			}
			
			fileNames = parameters.stringList_get(STRINGS[62]);
			
			for (String fileName : fileNames) {				
				Segy segy = new Segy();
		
				try {
					segy.setFileName(fileName);
					bOk = segy.isFileOK();
				
					if (bOk) {
						segy.setSegyDictionary(segyDictionary);					
						segyFiles.add(segy);						
						totalTraceCount += segy.traceCount();
					}
				} catch (Exception error) {
					throw error;
				}	
			}
			
			if (totalTraceCount < 1) {
				errorMessage = STRINGS[40];
				failed = true;
				return false;
			}
		
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		
		return false;
	}
	
	protected boolean readPaths() {	
		try {
			if (!parameters.string_exists(STRINGS[66])) {
				errorMessage = STRINGS[86];
				failed = true;
				return false;
			}

			basePath = parameters.string_get(STRINGS[70]);
			
			if (!Tools_FileSystem.exists_path(basePath)) {
				errorMessage = STRINGS[97];
				failed = true;
				return false;
			}

			outputPath = basePath + "" + projectName;//$NON-NLS-1$

			if (Tools_FileSystem.exists_path(outputPath)) {
				errorMessage = STRINGS[7];
				failed = true;
				return false;
			}
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}

		return false;
	}
	
	protected boolean loadDictionary() {		
		try {
			String fileName;
			
			try {
				if (inputDictionary != null) {
					segyDictionary = inputDictionary;
					
					return true;
				}
			} catch (Exception error) {
				throw error;	
			}

			try {
				if (!parameters.string_exists(STRINGS[82])) {
					errorMessage = STRINGS[69];
					failed = true;
					return false;
				}
			} catch (Exception error) {
				throw error;	
			}

			fileName = parameters.string_get(STRINGS[28]);
			segyDictionary.setOpenFileName(fileName);  				
			
			if (!segyDictionary.isFileNameValid()) {
				errorMessage = STRINGS[45];
				failed = true;
				return false;
		    }
		
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}

		return false;
	}
	
	protected boolean readProjectName() {		
		try {
			if (!parameters.string_exists(STRINGS[16])) {
				errorMessage = STRINGS[12];
				failed = true;
				return false;
			}

			projectName = parameters.string_get(STRINGS[42]);
			
			if (projectName.length() > 1) {
				return true;
			}
			
			errorMessage = STRINGS[29];
			failed = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}

		return false;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		boolean bIsValid;

		try {
			SharedApplicationData.singleton().setDatabaseDriver(STRINGS[24]);

			bIsValid = readGridSize();
	    	if (!bIsValid) return false;

	    	bIsValid = checkReady();
	    	if (!bIsValid) return false;

			bIsValid = loadDictionary();		
			if (!bIsValid) return false;
	
	    	bIsValid = loadSegyFiles();		
			if (!bIsValid) return false;

			bIsValid = readProjectName();
			if (!bIsValid) return false;
		
	    	bIsValid = readPaths();
	    	if (!bIsValid) return false;

	    	outputPath = Tools_FileSystem.confirmSubDirectoryExists(basePath, projectName);
		
			bIsValid = initTables();
	    	if (!bIsValid) return false;
			
			for (Segy segy : segyFiles) {
				try {
					if (!cancelled) {
						fitCoordinates(segy, progressMonitor);
					}
				} catch (Exception e) {
					throw e;
				}
			}
			
			linearFit.fit();
		
			for (Segy segy : segyFiles) {
				try {
					if (!cancelled) {
						importSegy(segy, progressMonitor);
					}
				} catch (Exception e) {
					throw e;
				}
			}

			if (traceTable != null) {
				traceTable.finishedAppending(null);
			}
			
			if (cancelled) {
				Tools_FileSystem.deletePathIfExists(outputPath);
				errorMessage = STRINGS[26];
				failed = true;
				return false;
			}
			
			traceTable = null;
			
			progressMonitor.setMessage_Level1(STRINGS[64]);
			new TraceTable_Huge_Wrapper(traceDirectory);
									
			progressMonitor.setMessage_Level1(STRINGS[14]);
			
			String ensembleDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[60]);
			String dataPath = Tools_FileSystem.confirmSubDirectoryExists(ensembleDirectory, STRINGS[18]);
			
			fileTable.saveToPath(outputPath);
			
			String databaseName = dataPath + "" + STRINGS[52];//$NON-NLS-1$
			
			DatabaseConnection connection = JdbcHelper.openDefaultDatabase(false, databaseName);

            long startTimestamp = System.currentTimeMillis();
            connection.createTable(inlineTable);
            connection.insertRows(inlineTable, 0);
            connection.createTable(crosslineTable);
            connection.insertRows(crosslineTable, 0);
            connection.createTable(fileTable);
            connection.insertRows(fileTable, 0);
            long endTimestamp = System.currentTimeMillis();
            
            System.out.println(STRINGS[37] + Long.toString(endTimestamp - startTimestamp));
            
			connection.addColumn(STRINGS[85], STRINGS[39], DataType.Bool);
			connection.execute(String.format(STRINGS[25], STRINGS[39]));

			connection.addColumn(STRINGS[21], STRINGS[39], DataType.Bool);
			connection.execute(String.format(STRINGS[77], STRINGS[39]));
			
			connection.addColumn(STRINGS[85], STRINGS[8], DataType.Double);
			connection.execute(String.format(STRINGS[5], STRINGS[27], STRINGS[20]));
			
			connection.addColumn(STRINGS[85], STRINGS[99], DataType.Double);
			connection.execute(String.format(STRINGS[51], STRINGS[72], STRINGS[44]));
			
			connection.addColumn(STRINGS[85], STRINGS[91], DataType.Double);
			connection.execute(String.format(STRINGS[51], STRINGS[61], STRINGS[76]));

			connection.addColumn(STRINGS[21], STRINGS[27], DataType.Double);
			connection.execute(String.format(STRINGS[75], STRINGS[27], STRINGS[38]));
			
			connection.addColumn(STRINGS[21], STRINGS[72], DataType.Double);
			connection.execute(String.format(STRINGS[32], STRINGS[72], STRINGS[44]));
			
			connection.addColumn(STRINGS[21], STRINGS[61], DataType.Double);
			connection.execute(String.format(STRINGS[32], STRINGS[61], STRINGS[76]));
			
			String dictionaryName = outputPath + "" + STRINGS[65] + Segy_Dictionary.fileExtension;//$NON-NLS-1$
			segyDictionary.setFileName(dictionaryName);

			String gridConversionFile = outputPath + "" + STRINGS[41];//$NON-NLS-1$
			
			gridConversion.save(gridConversionFile);
				
			ParameterTree seismicParameters = new ParameterTree();
				
			Date currentDate = new Date();				
			String timestamp = currentDate.toString();
				
			seismicParameters.string_put(STRINGS[93], STRINGS[24]);
			seismicParameters.string_put(STRINGS[98], binSizeName);
			seismicParameters.string_put(STRINGS[94], surveyName);
			seismicParameters.bool_put(STRINGS[89], true);
			seismicParameters.bool_put(STRINGS[33], true);
			seismicParameters.bool_put(STRINGS[3], true);
			seismicParameters.int_put(STRINGS[19], inlineTable.row_count());
			seismicParameters.int_put(STRINGS[31], crosslineTable.row_count());
			seismicParameters.long_put(STRINGS[48], appendedTraceCount);
			seismicParameters.string_put(STRINGS[43], STRINGS[13]);
			seismicParameters.string_put(STRINGS[28], dictionaryName);
			seismicParameters.string_put(STRINGS[11], timestamp);
			seismicParameters.string_put(STRINGS[79], timestamp);
			seismicParameters.string_put(STRINGS[57], timestamp);
			seismicParameters.int_put(STRINGS[53], maxHeaderValue);
			seismicParameters.int_put(STRINGS[74], minHeaderValue);

			String parms = outputPath + "" + STRINGS[90];//$NON-NLS-1$
			seismicParameters.save(parms);
			
			String inlineConflictFileName = outputPath + "" + STRINGS[63];//$NON-NLS-1$
			inlineParser.saveConflicts(inlineConflictFileName);
			
			String crosslineConflictFileName = outputPath + "" + STRINGS[58];//$NON-NLS-1$
			crosslineParser.saveConflicts(crosslineConflictFileName);
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
				
		return false;
	}
	
	protected void updateHeaderRange(Ensemble clConventional)	{   
		try {
			if (clConventional.dictionary().containsEntry(STRINGS[78], STRINGS[56]) == false) {
				return;
			}
			
			int nHeaderIndex = clConventional.dictionary().getEntryIndex(STRINGS[78], STRINGS[17]);
		          
			for (int i = 0; i < clConventional.traceCount(); i++) {
				EnsembleTrace clTrace = clConventional.trace(i);
				int nIndex = clTrace.header().getInt(nHeaderIndex);
		          
				try {
					maxHeaderValue = Math.max(maxHeaderValue, nIndex);
					minHeaderValue = Math.min(minHeaderValue, nIndex);
				} catch (Exception e) {
					throw e;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		      
	protected void processEnsemble(long nStartSegyTraceIndex, Ensemble clConventional) throws Exception {
		long nAppendLength;
				
		try {
			try {
				updateHeaderRange(clConventional);
		        
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[87], 0, 0, 0);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[35], 0, fileSequence, 0);
				Tools_Ensemble.setHeaderLong(clConventional, STRINGS[78], STRINGS[23], 0, nStartSegyTraceIndex, 1);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[54], 0, 0, 0);
				
				inlineParser.handleEnsemble(clConventional);
				crosslineParser.handleEnsemble(clConventional);
				
				if (segyDictionary.hasEntry(STRINGS[78], STRINGS[83]) == false) {
					Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[49], 0, -9999, 0);
				}  
			} catch (Exception error) {
				throw error;
			}

			try {
				if (clConventional.dictionary().containsEntry(STRINGS[78], STRINGS[49]) == false) {
					Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[49], 0, -9999, 0);
				}  
			} catch (Exception error) {
				throw error;
			}

			try {
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[34], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[71], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[50], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[0], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[47], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(clConventional, STRINGS[78], STRINGS[9], 0, -9999, 0);
				Tools_Ensemble.computeInlineCrossline(clConventional, gridConversion);
		        		        		        
				if (traceTable == null) {
					traceTable = new TraceTable_Huge(traceDirectory, STRINGS[78], clConventional, 6);
				}
			} catch (Exception error) {
				throw error;
			}
		        
			nAppendLength = traceTable.appendEnsemble(clConventional);			      
			appendedTraceCount += nAppendLength;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}	
	    
	protected void importSegy(Segy segy, IProgressMonitor progressMonitor) throws Exception {    	
		try {
			if (cancelled) {
				return;
			}
			
			String filePath = Tools_FileSystem.convertToUnixFileName(segy.fileName());
		    File file = new File(filePath);
	          			
    		fileSequence++;

        	int nRow = fileTable.row_increment();
        	fileTable.putInt(nRow, fileIndexColumn, fileSequence);
        	fileTable.putString(nRow, fileNameColumn, file.getName());
        	fileTable.putString(nRow, fileDirectoryColumn, file.getParent());

        	Ensemble clConventional = new Ensemble();
     		segyDictionary.prepareSeismicHeaderDictionary(clConventional.dictionary());
      		clConventional.dictionary().addEntry(STRINGS[30], STRINGS[35], DataType.Int);
      		
	    	long lTraceIndex = 0;
			int nChunkSize = 2000;
			
    		int nTraceBytes = segy.bytesPerTrace();

	    	int nChunkTraceCount = nChunkSize;
	    	int nTraceBufferSize = nTraceBytes * nChunkTraceCount;
	    	
			ByteBuffer bbTraceBuffer = ByteBuffer_Shared.buffer(0, nTraceBufferSize);
			bbTraceBuffer.order(segy.binaryHeader().byteOrder);

	        RandomAccessFile raIn = new RandomAccessFile(segy.fileName(), "");//$NON-NLS-1$
	        
	        while ((lTraceIndex < segy.traceCount()) && !cancelled) {
	        	long lStartTrace = lTraceIndex;
				long lEndTrace = lTraceIndex + nChunkSize - 1;
				
				lEndTrace = Math.min(lEndTrace, segy.traceCount() - 1);				
				long lChunkLength = (lEndTrace - lStartTrace) + 1;	    	
		    	
		    	try {
					if (lChunkLength > (long) Integer.MAX_VALUE) {
			    		throw new Exception(STRINGS[22]);
			    	}
		    	} catch (Exception error) {
		    		throw error;
		    	}
		    	
		    	nChunkTraceCount = (int) lChunkLength;			    	
		    	clConventional.clearTraces(false);
		    	
		    	if (nChunkTraceCount >= 1) {
		    		// trace data starts after the 3600-byte file header
			    	long nFirstByteIndex = 3600 + (lTraceIndex * nTraceBytes);	    	
			    	raIn.seek(nFirstByteIndex);

			        int nReadLen = nChunkTraceCount * nTraceBytes;
					raIn.read(bbTraceBuffer.array(), 0, nReadLen);

					for (int i = 0; i < nChunkTraceCount; i++) {
						EnsembleTrace clEnsembleTrace = clConventional.addTrace();
					
						int nStartByte = i * nTraceBytes;
						
						try {
							segyDictionary.fillTraceHeader(bbTraceBuffer, nStartByte, clEnsembleTrace.header());
						} catch (Exception error) {
							throw error;
						}
					}
				
					int nIndex;
					int nXIndex = clConventional.dictionary().getEntryIndex(STRINGS[21], STRINGS[68]);
					int nYIndex = clConventional.dictionary().getEntryIndex(STRINGS[21], STRINGS[36]);
					double dX;
					double dY;
					double dXDecimated;
					double dYDecimated;
					int nBinnedIndex;
					
					if (true) {
						nIndex = clConventional.dictionary().addEntry(STRINGS[21], STRINGS[55], DataType.Int);
					
						for (int i = 0; i < clConventional.traceCount(); i++) {
							EnsembleTrace clTrace = clConventional.trace(i);
							
							dX = clTrace.header().getDouble(nXIndex);
							dY = clTrace.header().getDouble(nYIndex);

							linearFit.project(dX, dY);
							
	     		             nBinnedIndex = (int) (0.5d + (linearFit.distance / binSpacing));
	     		             
	     		             double dNewLocation = nBinnedIndex * binSpacing;		
	     		             
	     		            dXDecimated = dNewLocation / Math.sqrt(1 + (linearFit.slope * linearFit.slope));
	     					dYDecimated = (linearFit.slope * dXDecimated) + linearFit.intercept;
	     					
	     					try {
	     						clTrace.header().putInt(nIndex, nBinnedIndex);
	     						clTrace.header().putDouble(nXIndex, dXDecimated);
								clTrace.header().putDouble(nYIndex, dYDecimated);
	     					} catch (Exception error) {
	     						throw error;
	     					}					
						}
					}
					
					nXIndex = clConventional.dictionary().getEntryIndex(STRINGS[85], STRINGS[44]);
					nYIndex = clConventional.dictionary().getEntryIndex(STRINGS[85], STRINGS[76]);
		     		
					for (int i = 0; i < clConventional.traceCount(); i++) {
						EnsembleTrace clTrace = clConventional.trace(i);
	     			    			
						dX = clTrace.header().getDouble(nXIndex);
						dY = clTrace.header().getDouble(nYIndex);
						
	     				try {
	     					linearFit.project(dX, dY);
	     				
	     					clTrace.header().putDouble(nXIndex, linearFit.projectedX);
	     					clTrace.header().putDouble(nYIndex, linearFit.projectedY);
	     				} catch (Exception error) {
	     					throw error;
	     				}					
					}
			    	
					processEnsemble(lTraceIndex, clConventional);
		    	}

		    	processedTraceCount += clConventional.traceCount();

		    	String message = String.format(STRINGS[92],
		    			processedTraceCount,   			
		    			inlineTable.row_count(),
		    			crosslineTable.row_count());
		    	
		    	progressMonitor.setMessage_Level1(message);
		    	message = String.format(STRINGS[15], inlineParser.totalConflicts(), crosslineParser.totalConflicts());
				progressMonitor.setMessage_Level2(message);
					
		    	double dPercentDone = 100.0 * processedTraceCount;
		    	dPercentDone = dPercentDone / (double) totalTraceCount;			
		    	progressMonitor.setPercentDone(dPercentDone);
		    	
		    	lTraceIndex += nChunkSize;
	        }
	        
	        raIn.close();
	        
			System.out.println(String.format(STRINGS[46],
	    			processedTraceCount,   			
	    			inlineTable.row_count(),
	    			crosslineTable.row_count()));

	        System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void fitCoordinates(Segy segy, IProgressMonitor progressMonitor) throws Exception {    	
		try {
			if (cancelled) {
				return;
			}
			
			String filePath = Tools_FileSystem.convertToUnixFileName(segy.fileName());
		    new File(filePath);
	          			
        	Ensemble clConventional = new Ensemble();
     		segyDictionary.prepareSeismicHeaderDictionary(clConventional.dictionary());
      		
	    	long lTraceIndex = 0;
			int nChunkSize = 2000;
			
    		int nTraceBytes = segy.bytesPerTrace();

	    	int nChunkTraceCount = nChunkSize;
	    	int nTraceBufferSize = nTraceBytes * nChunkTraceCount;
	    	
			ByteBuffer bbTraceBuffer = ByteBuffer_Shared.buffer(0, nTraceBufferSize);
			bbTraceBuffer.order(segy.binaryHeader().byteOrder);

	        RandomAccessFile raIn = new RandomAccessFile(segy.fileName(), "");//$NON-NLS-1$
	        
	        while ((lTraceIndex < segy.traceCount()) && !cancelled) {
	        	long lStartTrace = lTraceIndex;
				long lEndTrace = lTraceIndex + nChunkSize - 1;
				
				lEndTrace = Math.min(lEndTrace, segy.traceCount() - 1);				
				long lChunkLength = (lEndTrace - lStartTrace) + 1;	    	
		    	
		    	try {
					if (lChunkLength > (long) Integer.MAX_VALUE) {
			    		throw new Exception(STRINGS[96]);
			    	}
		    	} catch (Exception error) {
		    		throw error;
		    	}
		    	
		    	nChunkTraceCount = (int) lChunkLength;			    	
		    	clConventional.clearTraces(false);
		    	
		    	if (nChunkTraceCount >= 1) {
		    		// trace data starts after the 3600-byte file header
			    	long nFirstByteIndex = 3600 + (lTraceIndex * nTraceBytes);	    	
			    	raIn.seek(nFirstByteIndex);

			        int nReadLen = nChunkTraceCount * nTraceBytes;
					raIn.read(bbTraceBuffer.array(), 0, nReadLen);

					for (int i = 0; i < nChunkTraceCount; i++) {
						EnsembleTrace clEnsembleTrace = clConventional.addTrace();
					
						int nStartByte = i * nTraceBytes;
						
						try {
							segyDictionary.fillTraceHeader(bbTraceBuffer, nStartByte, clEnsembleTrace.header());
						} catch (Exception error) {
							throw error;
						}
					}
		    	}
					
				if (clConventional.traceCount() >= 1) {
					int nXIndex = clConventional.dictionary().getEntryIndex(STRINGS[85], STRINGS[44]);
					int nYIndex = clConventional.dictionary().getEntryIndex(STRINGS[85], STRINGS[76]);
					double dX;
					double dY;
					
					for (int i = 0; i < clConventional.traceCount(); i++) {
						EnsembleTrace clTrace = clConventional.trace(i);
						
						dX = clTrace.header().getDouble(nXIndex);
						dY = clTrace.header().getDouble(nYIndex);

						linearFit.addPoint(dX, dY);
					}
				}
				
				lTraceIndex += nChunkSize;
	        }
	        
	        raIn.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
