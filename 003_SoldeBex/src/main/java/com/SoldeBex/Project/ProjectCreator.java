package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {

    public boolean projectValid = false;  //True once the project is prepared for data, false again after done()
    public ArrayList<String> errorList = new ArrayList<String>();

    protected String projectPath;  //Chosen directory
    protected String projectName;  // Name
    protected String projectFileName;  // Name plus suffix
    protected String projectType; //Type of created project
    protected String projectDirectory;  // Full path + filename resulting in new directory

    protected boolean compressed = false;  //This is the compression flag
    protected float traceSpacing = 2000.0f;  //Divided by the sample interval to size the padded trace
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
    protected float[] interpolationBuffer;  //Holds values prepared by compression for writing
    protected int decimationFactor = 1;  //Number of traces per side of bin square (1= no decimation, 2= 2x2, etc)

    protected Logger logger;
    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
    protected String gridSize = decodedStrings[51];
    protected String binMode = decodedStrings[31];

    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
    protected boolean noiseKillEnabled = false;
    protected float noiseMax = 100.0f;  //Upper noise level
    protected float noiseMin = 10.0f;  //Lower noise level

    protected Table_Abstract shotTable = new Table_Memory();  //Holds shot station data
    protected TableParser shotParser;
    protected Table_Abstract receiverTable = new Table_Memory();  //Holds the receiver station data
    protected TableParser receiverParser;
    protected Table_Abstract metadataTable = new Table_Memory();  //Single row describing the compressed file

    protected int metaIntColumn;
    protected int fileNameColumn;
    protected int filePathColumn;

    protected TraceTable_Huge traceTable;  //Prepared on the first merged ensemble
    protected String traceTablePath = "";
    protected long appendedTraceCount = 0;  //Total number of traces appended so far (all ensembles)
    
    protected int fileTraceLimit = 999;
    protected long fileByteLimit = 999;

    protected SparseCmpGatherManager sparseGatherManager = null;  //Non-null when the sparse option is prepared

    //Compression fields
    protected int compressionTraces;  //Initial size of the scratch trace
    protected int blockSize = 10;  //Width of compression blocks
    protected int paddedSampleCount;  //Number of samples in padded trace
    protected int blocksPerTrace;  //Number of blocks in each trace
    protected int blockHeaderSize;  //Number of bytes in each block (scale float + samples)
    protected int bytesPerTrace;  //Number of bytes taken by each trace in the compressed file (header + data)
    protected float sampleInterval;  //sample interval in project base units
    protected float compressionTolerance;  //Passed to the interpolator, at least 0.1
    protected long writtenTraceCount = 0;  //Must match appendedTraceCount
    protected float[] floatScratch;  //For holding individual trace samples
    protected String compressedPath, dataPath;  //Compressed base path and data file for compressed traces

    public ProjectCreator(Logger logIt, String path, String name, String type,     //General
            boolean compressIt, float rowLengthM, int compressionTraceCount, float compressionError, //Compression
            EnsembleHeaderDictionary dictionary, boolean fineGrid, boolean altBins, //Grid
            boolean leaveOff, float sampleIntervalInMs) throws Exception {
        ExceptionMonitor[] monitors = getExceptionMonitors();
        try {
            sampleInterval = sampleIntervalInMs;
            sampleInterval = Math.max(2.0f, sampleInterval);
            logger = logIt;
            projectValid = false;

            //Set main name fields based on inputs
            projectPath = path;
            projectName = name;
            projectFileName = projectName + decodedStrings[91];
            projectType = Tools_Strings.removeCrap(type);
            compressed = compressIt;
            traceSpacing = rowLengthM;
            
            //If path does not exist then we cannot continue
            if (!Tools_FileSystem.exists_path(projectPath)) {
                errorList.add(decodedStrings[74] + projectPath);
                logger.log(Level.INFO, decodedStrings[18] + projectPath);
                return;
            }
            if (projectName.length() < 2) {
                errorList.add(decodedStrings[90] + projectName);
                logger.log(Level.INFO, decodedStrings[10] + projectName);
                return;
            }

            //The project directory may not exist yet, else abort
            //The data directory under the chosen location is added if needed
            String dataDirectoryPath = "";
            if (projectType.equalsIgnoreCase(decodedStrings[107]) ) {
                dataDirectoryPath = SharedApplicationData.staticsProjectPath();
                if (monitors != null) {
                    int counter = ExceptionMonitor.getCounter();
                    counter++;
                    ExceptionMonitor.setCounter(counter);
                    dataDirectoryPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, decodedStrings[79]);
                }
            } else
                dataDirectoryPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, decodedStrings[79]);
            
            projectDirectory = dataDirectoryPath + "" + projectName;
            String projectFilePathName = dataDirectoryPath + "" + projectFileName;

            //Check again that the folder does not yet exist (name was just provided!)
            if (Tools_FileSystem.exists_path(projectDirectory) || Tools_FileSystem.exists_path(projectFilePathName)) {
                errorList.add(decodedStrings[19] + projectName);
                logger.log(Level.INFO, decodedStrings[64] + projectName);
                throw new Exception(decodedStrings[99]);
            }
            logger.log(Level.INFO, decodedStrings[34] + projectDirectory);
            
            //Confirm required header entries
            if (!confirmHeader(dictionary, decodedStrings[49], decodedStrings[54])) {
                return;
            }
            if (!confirmHeader(dictionary, decodedStrings[49], decodedStrings[102])) {
                return;
            }
            if (!confirmHeader(dictionary, decodedStrings[49], decodedStrings[58])) {
                return;
            }
            if (!confirmHeader(dictionary, decodedStrings[49], decodedStrings[25])) {
                return;
            }

            if (!confirmHeader(dictionary, decodedStrings[0], decodedStrings[16])) {
                return;
            }
            if (!confirmHeader(dictionary, decodedStrings[0], decodedStrings[82])) {
                return;
            }
            if (!confirmHeader(dictionary, decodedStrings[0], decodedStrings[47])) {
                return;
            }
            if (!confirmHeader(dictionary, decodedStrings[0], decodedStrings[80])) {
                return;
            }

            logger.log(Level.INFO, decodedStrings[67]);

            //Further header entries are required for uncompressed projects
            if (!compressed) {
                if (!confirmHeader(dictionary, decodedStrings[15], decodedStrings[108])) {
                    return;
                }
                if (!confirmHeader(dictionary, decodedStrings[15], decodedStrings[36])) {
                    return;
                }
            }

            //Prepare compression options as needed
            if (compressed) {
                if (!prepareCompressionOptions(compressionTraceCount, compressionError)) {
                    return;
                }
                logger.log(Level.INFO, decodedStrings[86]);
            }
            
            //Prepare output directory for the project
            projectDirectory = Tools_FileSystem.confirmSubDirectoryExists(dataDirectoryPath, projectFileName);
            
            //Prepare tables for metadata
            if (!prepareTables()) {
                logger.log(Level.INFO, decodedStrings[61]);
                Tools_FileSystem.deletePathIfExists(projectDirectory);
                return;
            }
            if (compressed) {
                if (!prepareCompressionFile()) {
                    Tools_FileSystem.deletePathIfExists(projectDirectory);
                    return;
                }
            }
            
            //Set the grid size
            if (fineGrid) {
                gridSize = decodedStrings[98];
                if (monitors != null) {
                    gridSize = decodedStrings[7];
                }
            } else {
                gridSize = decodedStrings[7];
            }
            double binSide = Pecos.gridSize(gridSize);
            gridConverter.setBinSize(binSide, binSide);
            
            //Set the binning mode
            if (altBins) {
                binMode = decodedStrings[1];
                if (monitors != null) {
                    binMode = decodedStrings[93];
                }
            } else {
                binMode = decodedStrings[93];
            }
            
            //Project all variables are ready, and the file is ready for data
            projectValid = true;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[37] + e.getMessage());
            throw e;
        }
    }

    public boolean valid() {
        return projectValid;
    }

    public ArrayList<String> errorReasons() {
        return errorList;
    }

    public Table_Abstract shotTable() {
        return shotTable;
    }

    public TableParser shotParser() {
        return shotParser;
    }

    public Table_Abstract receiverTable() {
        return receiverTable;
    }

    public TableParser receiverParser() {
        return receiverParser;
    }

    //Enables marine decimation of receiver positions
    public void prepareReceiverMarineOptions(double stationSpacing, int decimation) {
        try {
            decimationFactor = decimation;
            receiverParser.marineMode = true;
            receiverParser.stationSpacing = stationSpacing;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[48] + e.getMessage());
        }
    }

    public void prepareSparseCmpOptions(double minOffset, double maxOffset) {
        try {
            String sparsePath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, decodedStrings[92]);
            sparseGatherManager = new SparseCmpGatherManager(sparsePath);
            sparseGatherManager.upperLimit = 100000;
            sparseGatherManager.lowerLimit = 0;
            sparseGatherManager.prepare(minOffset, maxOffset);
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[37] + e.getMessage());
        }
    }
    
    //Abort creation of the project
    public void abort() {
        try {
            System.out.println(decodedStrings[4]);
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[30] + e.getMessage());
        }
    }

    //Finish the project files after all ensembles are merged
    public void done() {
        try {
            logger.log(Level.INFO, decodedStrings[45]);

            System.out.println(decodedStrings[43]);
            if (!projectValid) {
                System.out.println(decodedStrings[14]);
                return;
            }
            projectValid = false;
            String projectLabel = decodedStrings[55];

            if (compressed) {
            }

            //Close the TraceTable and write the auxiliary files
            System.out.println(decodedStrings[28]);
            logger.log(Level.INFO, decodedStrings[68]);
            traceTable.finishedAppending(logger);
            traceTable = null;
            new TraceTable_Huge_Wrapper(traceTablePath);
            logger.log(Level.INFO, decodedStrings[83]);

            //Save the metadata table to the project directory and the metadata folder
            metadataTable.saveToPath(projectDirectory);
            String metaPath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, decodedStrings[5]);
            logger.log(Level.INFO, decodedStrings[109]);
            shotTable.saveToPath(metaPath);
            logger.log(Level.INFO, decodedStrings[39]);
            receiverTable.saveToPath(metaPath);
            logger.log(Level.INFO, decodedStrings[89]);
            metadataTable.saveToPath(metaPath);

            System.out.println(decodedStrings[32]);

            //Save the calculated grid conversion values
            String gridPath = projectDirectory + "" + decodedStrings[9];
            gridConverter.save(gridPath);
            System.out.println(decodedStrings[27]);

            //Save parameters in the ParameterTree file format
            ParameterTree paramTree = new ParameterTree();
            Date date = new Date();
            String dateString = date.toString();
            paramTree.string_put(decodedStrings[71], projectLabel);

            //Grid and bin data
            paramTree.string_put(decodedStrings[56], gridSize);
            paramTree.string_put(decodedStrings[100], binMode);
            
            paramTree.bool_put(decodedStrings[65], true);
            paramTree.bool_put(decodedStrings[33], true);
            paramTree.bool_put(decodedStrings[40], true);
            paramTree.bool_put(decodedStrings[73], compressed);
            paramTree.int_put(decodedStrings[62], shotTable.row_count());
            paramTree.int_put(decodedStrings[42], receiverTable.row_count());
            paramTree.long_put(decodedStrings[59], appendedTraceCount);
            paramTree.string_put(decodedStrings[57], projectType);
            paramTree.string_put(decodedStrings[29], dateString);
            paramTree.string_put(decodedStrings[17], ChangeLog_Flatirons.singleton().currentVersion());
            String paramPath = projectDirectory + "" + decodedStrings[50];
            paramTree.save(paramPath);

            //Save parser conflicts
            String shotConflictPath = projectDirectory + "" + decodedStrings[101];
            shotParser.saveConflicts(shotConflictPath);
            String recvConflictPath = projectDirectory + "" + decodedStrings[95];
            receiverParser.saveConflicts(recvConflictPath);

            //Flush the SparseCmpGatherManager
            if (sparseGatherManager != null) {
                sparseGatherManager.flush(true);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[66] + e.getMessage());
        }
    }

    //For marine projects, traces off the decimated receiver grid are killed and removed,
    //the remaining ones are moved onto the grid
    protected void marineDecimation(Ensemble ensemble) {
        ExceptionMonitor[] monitors = getExceptionMonitors();
        try {
            int oldCount = ensemble.traceCount();
            
            int xIndex = ensemble.dictionary().getEntryIndex(decodedStrings[0], decodedStrings[82]);
            int yIndex = ensemble.dictionary().getEntryIndex(decodedStrings[0], decodedStrings[47]);

            int killIndex = ensemble.dictionary().addEntry(decodedStrings[15], decodedStrings[24], DataType.Bool);

            for (int trace = 0; trace < ensemble.traceCount(); trace++) {
                EnsembleTrace tr = ensemble.trace(trace);
                double xValue = tr.header().getDouble(xIndex);
                double yValue = tr.header().getDouble(yIndex);
                int decimateY = (int) (0.5 + (yValue / receiverParser.stationSpacing));
                int decimateX = (int) (0.5 + (xValue / receiverParser.stationSpacing));
                
                int remainderY = decimateY % decimationFactor;
                if (monitors != null) {
                    return;
                }
                if ((remainderY != 0) || (decimateX % decimationFactor != 0)) //Not on the decimated grid
                {
                    tr.header().putBool(killIndex, true);
                } else {
                    tr.header().putBool(killIndex, false);
                    
                    //Place the station at the corrected position
                    tr.header().putDouble(xIndex, decimateX * receiverParser.stationSpacing);
                    tr.header().putDouble(yIndex, decimateY * receiverParser.stationSpacing);
                }
            }

            ensemble.removeKilledTraces();
            int newCount = ensemble.traceCount();
            int killCount = oldCount - newCount;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[52] + e.getMessage());
        }
    }

    //Compresses the traces of the ensemble and appends them to the data file
    //Called by mergeEnsemble() for compressed projects
    protected void appendData(Ensemble ensemble) {
        ExceptionMonitor[] monitors = getExceptionMonitors();
        try {
            if (ensemble.traceCount() < 1) {
                return;  //Do nothing if the ensemble is empty
            }
            //Confirm trace counts, reject if not
            if (writtenTraceCount != appendedTraceCount) {
                projectValid = false;
                return;
            }
            
            //Build the output buffer and compress into it all of the new traces
            int outputBufferSize = ensemble.traceCount() * bytesPerTrace;
            ByteBuffer output = ByteBuffer_Shared.buffer(1, outputBufferSize);
            byte[] outArray = output.array();
            
            //Prepare for all traces in the file
            for (int e = 0; e < ensemble.traceCount(); e++) {
                EnsembleTrace tr = ensemble.trace(e);
                FloatArrayWrapper data = tr.data();
                if (monitors != null) {
                    return;
                }
                if (floatScratch.length < data.length()) {
                    floatScratch = new float[data.length()];  //Grow only when needed
                }
                
                //Copy FloatArrayWrapper to local array
                data.copyToArray(floatScratch);
                interpolator.prepareInput(floatScratch, 0, compressionTolerance);
                interpolator.interpolate(interpolationBuffer, 0, sampleInterval);
                
                //Prepare for the store the compressed BLOCKS
                int outIndex = e * bytesPerTrace;  //Position of next byte in the output buffer
                output.putFloat(outIndex, 0.0f);  //Leading float of each trace is zero
                outIndex += 4;
                
                //Prepare for all compression blocks in the trace
                for (int block = 0; block < blocksPerTrace; block++) {
                    //Find largest absolute float in this block
                    float largest = 1e-20f;
                    for (int point = 0; point < blockSize; point++) {
                        float floatValue = interpolationBuffer[point + block * blockSize];
                        largest = Math.max(largest, Math.abs(floatValue));
                    }
                    
                    //Put the scale derived from the largest value (4 bytes)
                    float scale = 125.0f / largest;
                    output.putFloat(outIndex, scale);
                    outIndex += 4;
                    
                    //Normalize the block to the range of a single byte and save these
                    for (int sample = 0; sample < blockSize; sample++) {
                        float floatValue = interpolationBuffer[sample + block * blockSize];
                        int sampleInt = (int) (scale * floatValue);
                        outArray[outIndex++] = (byte) (sampleInt);
                    }
                }
                writtenTraceCount++;
            }
            RandomAccessFile raf = new RandomAccessFile(dataPath, decodedStrings[97]);

            //The file begins with a 100 byte header
            long startPos = raf.length();
            raf.seek(startPos);
            raf.write(output.array(), 0, outputBufferSize);
            long finalPos = raf.length();
            long expectedEnd = 100L + writtenTraceCount * bytesPerTrace;
            if (expectedEnd != finalPos) {
                System.out.println(decodedStrings[44]);
            }
            raf.close();
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[110] + e.getMessage());
            projectValid = false;
        }
    }

    //Set compression parameters
    protected boolean prepareCompressionOptions(int traceCount, float error) {
        try {
            if (traceCount < 5) {
                logger.log(Level.INFO, decodedStrings[6]);
                errorList.add(decodedStrings[78]);
                return false;
            }
            compressionTraces = traceCount;
            floatScratch = new float[compressionTraces];
            compressionTolerance = error;
            if (compressionTolerance < 0.10f) {
                compressionTolerance = 0.10f;
            }
            paddedSampleCount = (int) (0.5 + traceSpacing / sampleInterval);
            blocksPerTrace = paddedSampleCount / blockSize;
            blocksPerTrace = Math.max(blocksPerTrace, 1);  //Must always have at least one block
            paddedSampleCount = blockSize * blocksPerTrace;
            interpolationBuffer = new float[paddedSampleCount];  //Reused for each trace
            blockHeaderSize = 4 + blockSize;
            bytesPerTrace = 4 + blockHeaderSize * blocksPerTrace;  //Each trace has a leading float and then each block has 1 float + blockSize bytes
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[77] + e.getMessage());
            errorList.add(e.getMessage());
            return false;
        }
    }

    //Prepare the compressed data file and its metadata row
    protected boolean prepareCompressionFile() {
        ExceptionMonitor[] monitors = getExceptionMonitors();
        try {
            String outPath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, decodedStrings[13]);
            compressedPath = outPath + "" + projectName + decodedStrings[53];
            dataPath = compressedPath + decodedStrings[104];
            RandomAccessFile raf = new RandomAccessFile(dataPath, decodedStrings[2]);
            
            //The one-row metadata table describes the compressed file
            int row = metadataTable.row_increment();
            metadataTable.putInt(row, metaIntColumn, 1000);
            String name = "";
            if (projectName.endsWith(decodedStrings[8])) {
                int nameLen = projectName.length() - decodedStrings[91].length();
                name = projectName.substring(0, nameLen);
                if (monitors != null) {
                    name = projectName;
                }
            } else {
                name = projectName;
            }
            metadataTable.putString(row, fileNameColumn, name + decodedStrings[38]);
            metadataTable.putString(row, filePathColumn, outPath);

            //Write the 100 byte file header
            ByteBuffer header = ByteBuffer.allocate(100);
            int magic = 420024;
            int version = 1000;
            header.putInt(0, magic);
            header.putInt(4, version);
            header.putFloat(8, sampleInterval);
            header.putInt(12, blockSize);
            header.putInt(16, blocksPerTrace);
            raf.write(header.array(), 0, 100);
            raf.close();
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[103] + e.getMessage());
            errorList.add(e.getMessage());
            return false;
        }
    }

    //Once set on, noise traces are rejected
    public void killNoisyTraces(float maxLevel, float minLevel) {
        try {
            noiseKillEnabled = true;
            noiseMin = Math.max(minLevel, 0.5f);
            noiseMin = Math.min(noiseMin, 90.0f);
            noiseMax = Math.max(maxLevel, 50.0f);
            noiseMax = Math.min(noiseMax, 500.0f);
        } catch (Exception e) {
        }
    }

    //Adds an ensemble to the project - only valid after successful construction
    public void mergeEnsemble(Ensemble ensemble) {
        try {
            if (!projectValid) {
                logger.log(Level.INFO, decodedStrings[87]);
                return;
            }

            //Apply marine decimation to receiver positions, which removes traces off the decimated grid
            try {
                if (compressed) {
                    if (receiverParser.marineMode) {
                        if (decimationFactor >= 2) {
                            marineDecimation(ensemble);
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            //Append the compressed data if the project is compressed
            if (compressed) {
                Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[85], decodedStrings[108], 0, 1000, 0);
                Tools_Ensemble.setHeaderLong(ensemble, decodedStrings[15], decodedStrings[12], 0, appendedTraceCount, 1L);
                appendData(ensemble);
            }

            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[22], 0, 0, 0);
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[35], 0, 0, 0);
            
            //Default header values of -9999
            if (!ensemble.dictionary().containsEntry(decodedStrings[15], decodedStrings[26])) {
                Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[88], 0, -9999, 0);
            }
            
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[94], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[96], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[41], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[3], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[76], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[15], decodedStrings[60], 0, -9999, 0);

            //Provide plugin with the opportunity to add FBP values to the ensemble
            if (PluginManager.singleton().currentPlugin() != null) {
                PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
            }
            if (noiseKillEnabled) {
                try {
                    ensembleTools.computeNoiseLevel(ensemble, false, true, noiseMax, noiseMin, true);  //Sets any noise traces to kill status
                } catch (Exception e2) { //Can proceed with unchanged ensemble
                }
            }
            shotParser.ensembleMode = true;
            receiverParser.ensembleMode = true;
            shotParser.handleEnsemble(ensemble);
            receiverParser.handleEnsemble(ensemble);
            Tools_Ensemble.computeInlineCrossline(ensemble, gridConverter);

            //Prepare the traceTable during first use, after setting the generic headers
            if (traceTable == null) {
                ensemble.dictionary().addEntry(decodedStrings[15], decodedStrings[88], DataType.Float);
                ensemble.dictionary().addEntry(decodedStrings[15], decodedStrings[108], DataType.Int);
                ensemble.dictionary().addEntry(decodedStrings[15], decodedStrings[36], DataType.Long);
                
                int startingTraceCount = 6;
                traceTable = new TraceTable_Huge(traceTablePath, decodedStrings[15], ensemble, startingTraceCount);
            }
            
            int appended = traceTable.appendEnsemble(ensemble);
            
            int traceCount = ensemble.traceCount();
            if (appended != traceCount) {  //Should never occur, but allow to keep going anyway
                System.out.println(decodedStrings[11]);
            }
            try {
                if (sparseGatherManager != null) {
                    Tools_Ensemble.setHeaderLong(ensemble, decodedStrings[15], decodedStrings[63], 0, appendedTraceCount, 1L);
                    sparseGatherManager.append(ensemble);
                }
            } catch (Exception e) {
            }
            appendedTraceCount += appended;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[20] + e.getMessage());
        }
    }

    protected boolean prepareTables() {
        try {
            metadataTable.setName(decodedStrings[21]);

            //Add the column labels to metadataTable
            metaIntColumn = metadataTable.column_append(decodedStrings[81], DataType.Int);
            fileNameColumn = metadataTable.column_append(decodedStrings[106], DataType.Text);
            filePathColumn = metadataTable.column_append(decodedStrings[69], DataType.Text);

            //Set the path of the Trace table
            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, decodedStrings[105]);

            receiverTable.setName(decodedStrings[70]);
            receiverParser = new TableParser(receiverTable);

            shotTable.setName(decodedStrings[84]);
            shotParser = new TableParser(shotTable);
            return true;

        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[46] + e.getMessage());
            errorList.add(e.getMessage());
            if(ExceptionMonitor.getCounter() == 0)
               setExceptionMonitors(new ExceptionMonitor[2]); 
            return false;
        }
    }

    //Returns true if the passed header is present
    protected boolean confirmHeader(EnsembleHeaderDictionary dictionary, String groupName, String entryName) {
        try {
            if (dictionary.containsEntry(groupName, entryName)) {
                return true;
            }
            errorList.add(decodedStrings[75] + groupName + "" + entryName);
            logger.log(Level.INFO, decodedStrings[72] + groupName + "" + entryName);
            return false;
        } catch (Exception e) {
            logger.log(Level.INFO, decodedStrings[23] + e.getMessage());
            errorList.add(e.getMessage());
            return false;
        }
    }
    static private ExceptionMonitor exceptionMonitors[];
    //The names of a project's parts as this class writes them, for those that open the project
    public static String metadataSubdirectory() { return decodedStrings[5]; }
    public static String shotTableName() { return decodedStrings[84]; }
    public static String receiverTableName() { return decodedStrings[70]; }
    public static String traceTableSubdirectory() { return decodedStrings[105]; }
    public static String gridFileName() { return decodedStrings[9]; }
    public static String parameterFileName() { return decodedStrings[50]; }

    static public void setExceptionMonitors(ExceptionMonitor[] monitors) {
        exceptionMonitors = monitors;
    }
    static public ExceptionMonitor[] getExceptionMonitors() {
        return exceptionMonitors;
    }
    private static final String[] decodedStrings;

    //Decodes the string table from two encoded parts, each a run of length-prefixed segments
    static {
        String[] decoded = new String[111];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\b';
        int position = -1;
        setExceptionMonitors(null);
        int base = 104;
        boolean secondPart = false;
        while (true) {
            position++;
            if (position + segmentLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] seg = encoded.substring(position, position + segmentLength).toCharArray();
            for (int segIdx = 0; segIdx < seg.length; segIdx++) {
                int key;
                switch (segIdx % 7) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 71;
                        break;
                    case 4:
                        key = 64;
                        break;
                    case 5:
                        key = 69;
                        break;
                    default:
                        key = 73;
                        break;
                }
                seg[segIdx] = (char) (seg[segIdx] ^ (base ^ key));
            }
            decoded[count++] = new String(seg).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            segmentLength = ',';
            position = -1;
            base = 32;
        }
        decodedStrings = decoded;
    }
}
