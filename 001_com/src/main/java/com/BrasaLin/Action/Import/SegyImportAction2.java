/*
 * Imports a SEG-Y file into a new output directory as a database table, plus a geometry file for
 * post-stack data and a parameter file. execute runs four validators in a fixed order. Each reads
 * keys from the inherited parameters and stops at the first problem by setting errorMessage and
 * failed. execute then creates the output directories. importSegy reads the file in batches of
 * 2000 traces into one reused Ensemble and passes each batch to writeEnsemble, which opens the
 * database on the first batch, inserts the rows and feeds the geometry. The fields carry state
 * from step to step, so the methods rely on being called in the order execute uses.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.SurveyGeometry;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.JDBC.DatabaseFactory;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class SegyImportAction2 extends ActionBase{

	protected String sourceDirectory = ""; 
	protected String outputName = ""; 
	protected String outputDirectory = ""; 
	protected String subDirectory = ""; 
	/**
	 * Replaced by the parameter value in validateStackParameters; isPostStack is derived from it
	 * there.
	 */
	protected String stackType = STRINGS[49]; 
	protected boolean isPostStack = true; 
	protected String segyFileName; 

	// --- composites ---
	protected Segy segy = new Segy(); 

	// --- segy import statistics ---
	protected long totalTraces = 0; 
	/**
	 * Counted in importSegy for progress reporting, while processedTraces is counted in
	 * writeEnsemble and saved to the parameter file.
	 */
	protected long tracesWritten = 0; 
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary(); 
	protected SurveyGeometry geometry = new SurveyGeometry(); 
	protected long processedTraces = 0; 

	// --- database ---
	protected String databaseDirectory;
	protected String databasePath;
	/**
	 * Stays null until writeEnsemble receives its first ensemble, because the table schema is
	 * built from that ensemble's header dictionary.
	 */
	protected Database database;
	protected Table_Abstract table;
	/**
	 * Starts at 1 and advances by each ensemble's trace count, so it keeps increasing across
	 * batches.
	 */
	protected long ensembleSequence = 1; 

	/**
	 * Filled once in the static block and read by index for the title, error messages, parameter
	 * keys, header names and file names.
	 */
	private static final String[] STRINGS;

	// --- the string table is packed as length-prefixed, xor-masked chunks ---
	static {
		// The second call continues at the slot count returned by the first call, with its own
		// first chunk length and key.
		String[] values = new String[53];
		int count = decodeStrings("", '\n', 86, values, 0);
		decodeStrings("", '\t', 111, values, count);
		STRINGS = values;
	}

	/**
	 * Splits packed into consecutive chunks. The first chunk's length is firstLength, and every
	 * later chunk is preceded by one char holding its length. Each char is XORed with key ^ mask(i
	 * % 7), where i is its index within the chunk. The result is interned and stored at
	 * values[count]. The method returns the updated count.
	 */
	private static int decodeStrings ( String packed, int firstLength, int key, String[] values, int count ) {
		int chunkLength = firstLength;
		int position = 0;
		while ( true ) {
			// If a chunk would run past the end, every remaining slot from count onward is set to
			// "" so no entry of the array is left null.
			if ( position + chunkLength > packed.length() ) { java.util.Arrays.fill(values, count, values.length, ""); return count; }
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for ( int i = 0; i < chars.length; i++ ) {
				// Index 9 of a chunk uses mask(2), because 9 % 7 is 2.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
			}
			values[count++] = new String(chars).intern();
			position += chunkLength;
			if ( position >= packed.length() ) return count;
			chunkLength = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Callers pass i % 7, so only positions 0 through 6 occur, and 6 falls to the default branch.
	 */
	private static int mask ( int position ) {
		switch ( position ) {
			case 0:
				return 21;
			case 1:
				return 66;
			case 2:
				return 116;
			case 3:
				return 20;
			case 4:
				return 20;
			case 5:
				return 118;
			default:
				return 43;
		}
	}

	// -------------------------------------------------------------------------------------
	// SegyImportAction2()
	// -------------------------------------------------------------------------------------
	public SegyImportAction2 ( ) {
		super ( ) ;
		title = STRINGS[14] ;
		flags = 1024; 
	}

	/**
	 * Nothing to prepare for this action
	 */
	@Override
	protected void prepare ( ) {
	}
	
	/**
	 * Create the output directory
	 */
	protected boolean createOutputDirectory ( ) {
		try {
			// Creates the subdirectory under outputDirectory, so this must follow the line in
			// execute that sets outputDirectory.
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[25]); 
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage(); 
			failed = true; 
			return false; 
		}
		return true; 
	}

	/**
	 * validate the SEGY file 
	 */
	protected boolean validateSegyFile ( ) {
		// Every validator follows the same pattern: record any exception with ExceptionMonitor,
		// set errorMessage and failed, and return false so that execute stops.
		try {
			// --- SEG-Y file name ---
			if ( !parameters.string_exists(STRINGS[37]) ) {
				errorMessage = STRINGS[21] ; 
				failed = true;
				return false ;
			}		
			segyFileName = parameters.string_get(STRINGS[24]);
			segy.setFileName(segyFileName); 
			if ( !segy.isFileOK() ) {
				errorMessage = STRINGS[1] ; 
				failed = true;
				return false ;
			}
			// The count is later used both to size the geometry and as the denominator of the
			// progress percentage.
			totalTraces = segy.traceCount(); 
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage() ; 
    		failed = true;
    		return false ;
		}
		return true; 
	}

	/**
	 * validate the schema directory 
	 */
	protected boolean validateDirectories ( ) {
		try {
			// --- validate source directory ---
			if ( !parameters.string_exists(STRINGS[11]) ) {
				errorMessage = STRINGS[40] ; 
				failed = true;
				return false ;
			}		
			sourceDirectory = parameters.string_get(STRINGS[17]);
			if ( !Tools_FileSystem.exists_path(sourceDirectory) ) {
				errorMessage = STRINGS[26] ; 
				failed = true;
				return false ;
			}
			
			// --- validate output directory ---
			outputDirectory = sourceDirectory  + "" + outputName; 
			// An existing output directory is rejected, so one import never writes into an earlier
			// one.
			if ( Tools_FileSystem.exists_path(outputDirectory) ) {
				errorMessage = STRINGS[16] ; 
				failed = true;
				return false ;
			}
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage() ; 
    		failed = true;
    		return false ;
		}
		return true; 
	}
	
	protected boolean validateStackParameters ( ) {
		try {
			// --- stack type ---
			if ( !parameters.string_exists(STRINGS[7]) ) {
				errorMessage = STRINGS[13] ; 
				failed = true;
				return false ;
			}		
			stackType = parameters.string_get(STRINGS[19]);
			// The match ignores case; any other stack type value counts as pre-stack.
			isPostStack = stackType.equalsIgnoreCase(STRINGS[45]); 

			// --- validate the SEG-Y dictionary ---
			if ( !parameters.string_exists(STRINGS[8]) ) {
				errorMessage = STRINGS[42] ; 
				failed = true;
				return false ;
			}		
			String dictionaryPathName = parameters.string_get(STRINGS[41]);
			segyDictionary.setOpenFileName(dictionaryPathName); 
			if ( !segyDictionary.isFileNameValid() ) {
				errorMessage = STRINGS[48] ; 
				failed = true;
				return false ;
			}
			
			// --- confirm the SEG-Y dictionary matches the stack type ---
			if ( !segyDictionary.isValidPostStack(isPostStack) ) {
				errorMessage = STRINGS[5] ; 
				failed = true; 
				return false ;
			}
			
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage() ; 
    		failed = true;
    		return false ;
		}
		return true; 
	}
	
	protected boolean validateOutputName ( ) {
		try {
			if ( !parameters.string_exists(STRINGS[51]) ) {
				errorMessage = STRINGS[34] ; 
				failed = true;
				return false ;
			}		
			outputName = parameters.string_get(STRINGS[44]);
			// Empty and one-character names are rejected: "A" fails and "AB" passes.
			if ( outputName.length() <= 1 ) {
				errorMessage = STRINGS[6]; 
				failed = true;
				return false ;
			}
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage() ; 
    		failed = true;
    		return false ;
		}
		return true; 
	}

	@Override
	public boolean execute ( IProgressMonitor monitor ) {
		try {
			if ( !validateStackParameters() ) return false;
			if ( !validateSegyFile() ) return false;
			if ( !validateOutputName() )  return false ;
		    if ( !validateDirectories() )  return false ;
			// Reassigns outputDirectory to the path that confirmSubDirectoryExists returns for the
			// new directory.
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(sourceDirectory, outputName);
			if ( !createOutputDirectory() ) return false; 

			try {
				// The geometry must be sized before importSegy calls addTrace. complete runs only
				// after all traces are added.
				geometry.initialize(totalTraces);
				importSegy(segy, monitor); 
				if ( isPostStack ) geometry.complete();
			} catch ( Exception e ) {
				// The exception is passed on to the outer catch, which records it and marks the
				// action failed.
				throw e; 
			}
		  
			if (cancelled) { 
				// A cancelled import may have written part of the database, so the whole output
				// directory is removed.
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				errorMessage = STRINGS[18]; 
				failed = true; 
				return false; 
			}
					
			// --- save geometry for post-stack data ---
			monitor.setMessage_Level1(STRINGS[3]);
			if ( isPostStack ) {
				String geometryPathName = outputDirectory + "" + STRINGS[12];
				geometry.save(geometryPathName); 
			}
			
			// --- write parameter file ---
			String segyDictionaryName = outputDirectory + "" + STRINGS[20] + Segy_Dictionary.fileExtension;
			// The dictionary path is pointed inside the output directory, and that path is what
			// the parameter file stores.
			segyDictionary.setFileName(segyDictionaryName);
			ParameterTree parameterList = new ParameterTree(); 
			Date currentDate = new Date(); 
			String dateString = currentDate.toString(); 
			// Stores processedTraces, so a cancelled or partial run cannot reach this line with a
			// misleading count.
			parameterList.long_put(STRINGS[32], processedTraces);
			parameterList.string_put(STRINGS[15], STRINGS[24]);
			parameterList.string_put(STRINGS[41], segyDictionaryName);
			parameterList.string_put(STRINGS[22], dateString);
			parameterList.string_put(STRINGS[19], stackType);
			parameterList.string_put(STRINGS[24], segyFileName);
			parameterList.int_put(STRINGS[27], segy.samplesPerTrace());
			parameterList.double_put(STRINGS[43], segy.sampleInterval());
			String pathName = outputDirectory + "" + STRINGS[38]; 
			parameterList.save(pathName);
			
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage() ; 
    		failed = true;
    		return false ;
		}
		return true; 
	}

	
	protected void writeEnsemble ( long sequenceStart, Ensemble ensemble ) throws Exception {
		try {
			// --- set sequence data in header ---
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[31], STRINGS[10], 0, sequenceStart, 1L); 
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[29], STRINGS[50], 0, ensembleSequence, 1L); 
			ensembleSequence += ensemble.traceCount(); 
			
			// --- write ensemble to database ---
			if ( database == null ) {
				// --- create table schema for ensemble ---
				table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[29]) ; 
				databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[23]);
				databasePath = databaseDirectory + "" + STRINGS[46];
				database = DatabaseFactory.open(false, databasePath);
				database.createTable(table); 
				
				// Post-stack output gets two indexes, while pre-stack output gets a single index
				// on a different key.
				if ( isPostStack ) {
					database.createIndex(STRINGS[29], STRINGS[2]);
					database.createIndex(STRINGS[29], STRINGS[4]);
				} else {
					database.createIndex(STRINGS[29], STRINGS[9]);
				}
			}
			// The same table object is refilled for each ensemble before the insert.
			table.populateFromEnsemble(ensemble); 
			database.insertTable(table, 0); 

			if ( isPostStack ) {
				// --- update geometry data ---
				EnsembleHeaderDictionary dictionary = ensemble.dictionary(); 
				int inlineIndex = dictionary.getEntryIndex(STRINGS[29],  STRINGS[30]); 
				int crosslineIndex = dictionary.getEntryIndex(STRINGS[29],  STRINGS[39]); 
				int inlineIndexIndex = dictionary.getEntryIndex(STRINGS[29],  STRINGS[36]); 
				int crosslineIndexIndex = dictionary.getEntryIndex(STRINGS[29],  STRINGS[52]); 
				for ( int t = 0; t < ensemble.traceCount(); t++ ) {
					Column_Abstract header = ensemble.trace(t).header(); 
					double inlineValue = header.getDouble(inlineIndex); 
					double crosslineValue = header.getDouble(crosslineIndex); 
					int inlineIndexValue = header.getInt(inlineIndexIndex); 
					int crosslineIndexValue = header.getInt(crosslineIndexIndex); 
					// Each trace adds its two integer indices together with its two coordinate
					// values to the geometry.
					geometry.addTrace(inlineIndexValue, crosslineIndexValue, inlineValue, crosslineValue); 
				}
			}
			
			processedTraces += ensemble.traceCount(); 
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * import the SEGY data into the schema database
	 * @param inputSegy
	 * @param monitor
	 */
	protected void importSegy ( Segy inputSegy, IProgressMonitor monitor ) throws Exception {
		try {
			// If the action was already cancelled, importSegy returns without reading anything.
			if (cancelled) return; 
			segy.setSegyDictionary(segyDictionary); 
			Ensemble ensemble = new Ensemble(); 
			// The header dictionary is set up once, and then the ensemble is cleared and refilled
			// for every batch.
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			ensemble.dictionary().addEntry(STRINGS[29],STRINGS[28], DataType.Int);

			// --- read all traces ---
			int ensembleSize = 2000; 
			int startTrace = 0; 
			long[] traceNumbers = new long[ensembleSize]; 
			int traceSize = inputSegy.bytesPerTrace(); 
			// One buffer holds a full batch. With 4240-byte traces it is 2000 × 4240 = 8,480,000
			// bytes.
			int bufferSize =  ensembleSize * traceSize; 
			ByteBuffer inputBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
			ByteOrder order = inputSegy.binaryHeader().byteOrder; 
			// Multi-byte values are read in the byte order given by the SEG-Y binary header.
			inputBuffer.order(order); 
			RandomAccessFile fileChannel = new RandomAccessFile(inputSegy.fileName(), "");
			// The start trace advances by 2000 per pass, so 5000 traces take three passes starting
			// at 0, 2000 and 4000.
			while ( startTrace < inputSegy.traceCount() ) {
				// Cancelling stops the loop between batches, never in the middle of one. execute
				// then removes the output.
				if (cancelled) break; 
				for ( int t = 0; t < ensembleSize; t++ ) {
					traceNumbers[t] = startTrace + t; 
				}
				ensemble.clearTraces(false);
				inputSegy.populateEnsemble(ensemble, traceNumbers, ensembleSize, true, true); 
				// Both amplitude values are computed for the whole batch before writeEnsemble
				// stores it.
				Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[47]);
				Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[35]);
				
				// --- write output trace ---
				writeEnsemble(startTrace, ensemble); 
				tracesWritten += ensemble.traceCount(); 
				String progress = String.format ( STRINGS[33], tracesWritten ); 
				monitor.setMessage_Level1(progress);
				// The percentage is the share of all traces written so far; 2000 of 5000 gives 40.
				monitor.setPercentDone(tracesWritten*100d/(double)totalTraces);	
				startTrace += ensembleSize;  
			}
			fileChannel.close(); 
			String message = String.format ( STRINGS[0], tracesWritten ) ; 
			System.out.println ( message );
			System.gc(); 
		} catch ( Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

}
