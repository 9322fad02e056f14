package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DatabaseConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TraceFileImport extends ActionBase
{
    protected String baseDir = "";
    protected String projectName = "";
    protected String outputDir = "";
    protected String traceDir = "";
    protected ArrayList<String> fileNames = null;
    protected String gridSize = "";
    protected String importMode = "";
    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
    //Point table*
    protected Table_Abstract pointTable = new Table_Memory();
    protected HashMap_Integer nodeIndex = new HashMap_Integer();
    protected int pointRowColumn;
    protected int pointNodeColumn;
    protected int pointFileColumn;
    protected int pointTypeColumn;
    protected int pointXColumn;
    protected int pointYColumn;
    protected int pointValue1Column;
    protected int pointValue2Column;
    protected int pointValue3Column;
    //Node table*
    protected Table_Abstract nodeTable = new Table_Memory();
    protected HashMap_Integer nodeLookup = new HashMap_Integer();
    protected int nodeIdColumn;
    protected int nodeCodeColumn;
    protected int nodeTypeColumn;
    protected int nodeFlagColumn;
    protected int nodeXColumn;
    protected int nodeYColumn;
    protected int nodeZColumn;
    //File table*
    protected Table_Abstract fileTable = new Table_Memory();
    protected int fileIdColumn;
    protected int fileNameColumn;
    protected int filePathColumn;
    //Trace table*
    protected Table_Abstract traceTable = new Table_Memory();
    protected int traceIdColumn;
    protected int traceSeqColumn;
    protected int traceFileColumn;
    protected int traceIndexColumn;
    protected int traceNodeColumn;
    protected int traceGridXColumn;
    protected int traceGridYColumn;
    protected int traceValueColumn;
    //Trace points*
    protected int recordCount = 0;
    protected TraceTable_Huge traceWriter;

    //Trace computation*
    protected int lastTraceIndex; 
    protected double lastX; 
    protected double lastY;
    protected int fileCounter = 999;
    protected int traceCounter = 999;
    protected int pointCounter = 999;
    private static final String[] strings;

    static
    {
        // Each encoded block is a run of chunks; every chunk after the first is preceded by its length character
        String[] decoded = new String[96];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 10;
        boolean secondBlock = false;
        while (true)
        {
            position++;
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chunk.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chunk[index] = (char) (chunk[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chunk).intern();
            position += chunkLength;
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 34;
            secondBlock = true;
        }
        strings = decoded;
    }

    public TraceFileImport()
    {
        title = strings[12];
        flags = 1024;
    }

    @Override
    protected void prepare(){}

    protected boolean createTables()
    {
        try
        {
            fileTable.setName(strings[49]);
            fileIdColumn = fileTable.column_append(strings[10], DataType.Int);
            fileNameColumn = fileTable.column_append(strings[50], DataType.Text);
            filePathColumn = fileTable.column_append(strings[69], DataType.Text);

            traceTable.setName(strings[35]);
            traceIdColumn = traceTable.column_append(strings[14],DataType.Int);
            traceSeqColumn = traceTable.column_append(strings[3],DataType.Int);
            traceFileColumn = traceTable.column_append(strings[68],DataType.Int);
            traceIndexColumn = traceTable.column_append(strings[33],DataType.Int);
            traceNodeColumn = traceTable.column_append(strings[26],DataType.Int);
            traceGridXColumn = traceTable.column_append(strings[89],DataType.Int);
            traceGridYColumn = traceTable.column_append(strings[51],DataType.Int);
            traceValueColumn = traceTable.column_append(strings[47],DataType.Float);
            traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[94]);
            traceWriter = new TraceTable_Huge(traceDir, strings[48], traceTable, 8);

            nodeTable.setName(strings[95]);
            nodeIdColumn = nodeTable.column_append(strings[7],DataType.Int);
            nodeCodeColumn = nodeTable.column_append(strings[11],DataType.Int);
            nodeTypeColumn = nodeTable.column_append(strings[64],DataType.Int);
            nodeFlagColumn = nodeTable.column_append(strings[90],DataType.Int);
            nodeXColumn = nodeTable.column_append(strings[1],DataType.Double);
            nodeYColumn = nodeTable.column_append(strings[74],DataType.Double);
            nodeZColumn = nodeTable.column_append(strings[44],DataType.Double);

        	pointTable.setName(strings[34]);
        	pointRowColumn = pointTable.column_append(strings[45], DataType.Int);
            pointNodeColumn  = pointTable.column_append(strings[38], DataType.Int);
            pointFileColumn= pointTable.column_append(strings[42], DataType.Int);
            pointTypeColumn = pointTable.column_append(strings[13], DataType.Int);
            pointXColumn = pointTable.column_append(strings[1], DataType.Double);
            pointYColumn = pointTable.column_append(strings[74], DataType.Double);
            pointValue1Column = pointTable.column_append(strings[44], DataType.Double);
            pointValue2Column = pointTable.column_append(strings[55], DataType.Double);
            pointValue3Column = pointTable.column_append(strings[29], DataType.Double);

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean readImportMode()
    {
        try
        {
            if (!parameters.string_exists(strings[23]))
            {
                errorMessage = strings[91];
                failed = true;
                return false;
            }
            importMode = parameters.string_get(strings[23]);
            if (!importMode.equalsIgnoreCase(strings[41])) { importMode = strings[73]; }
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }


    protected boolean readGridSize()
    {
        try
        {
            if (!parameters.string_exists(strings[28]))
            {
                errorMessage = strings[46];
                failed = true;
                return false;
            }
            gridSize = parameters.string_get(strings[28]);

            if (!gridSize.equalsIgnoreCase(strings[62])) { gridSize = strings[37]; }
            
            double squareSize = Pecos.gridSize(gridSize);
            gridConverter.setBinSize(squareSize, squareSize);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean readFileList()
    {
        try
        {
            if (!parameters.stringList_exists(strings[21]))
            {
                errorMessage = strings[59];
                failed = true;
                return false;
            }
            fileNames = parameters.stringList_get(strings[49]);
            if (fileNames.size() < 1)
            {
                errorMessage = strings[2];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean checkOutputPath()
    {
        try
        {
        	if (!parameters.string_exists(strings[83])){
	            errorMessage = strings[54];
	            failed = true;
	            return false;
	        }
            baseDir = parameters.string_get(strings[75]);
            if (!Tools_FileSystem.exists_path(baseDir))
            {
                errorMessage = strings[85];
                failed = true;
                return false;
            }

            String projectTempPath = baseDir + "" + projectName;
            outputDir = baseDir + "" + projectName + strings[56];
            //Verify that extract sub-project does not exist*
            if (Tools_FileSystem.exists_path(outputDir))
            {
                errorMessage = strings[76];
                failed = true;
                return false;
            }
            //Verify that temporary project name does not exist*
            if (Tools_FileSystem.exists_path(projectTempPath))
            {
                errorMessage = strings[18];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean readProjectName()
    {
        try
        {
            if (!parameters.string_exists(strings[4]))
            {
                errorMessage = strings[27];
                failed = true;
                return false;
            }
            projectName = parameters.string_get(strings[9]);
            if (projectName.length() < 2)
            {
                errorMessage = strings[92];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            DatabaseConnection bec;
            String t;
            Iterator fNames;
            int fCounter;
            String bpp, fName;
            ParameterTree paramTree;
            String node2GridMapPath;
            String backEndDriver = strings[53];
            
            SharedApplicationData.singleton().setDatabaseDriver(backEndDriver);
            
            //Read and verify input arguments*
            if (!readGridSize())
            {
                 return false;
            }
            if (!readImportMode()) { return false; }
            if (!readFileList()) { return false; }
            if (!readProjectName()) { return false; }
            if (!checkOutputPath()) { return false; }

            //Construct project directory name*
            bpp = projectName + strings[5];
            
            outputDir = Tools_FileSystem.confirmSubDirectoryExists(baseDir, bpp);

            if (!createTables())
            {
                return false;
            }

            //Process the files one by one, with the fields keeping track of the trace point counts*
            lastTraceIndex = -999999;
            lastX = -999999.0;
            lastY = -999999.0;

            fCounter = 1000;
            fNames = fileNames.iterator();
            
            while (fNames.hasNext())
            {
                fName = (String)fNames.next();
                
                try
                {
                    if (!cancelled)
                    {
                        importFile(fCounter, fName, monitor);
                        fCounter++;
                    }
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
            traceWriter.finishedAppending(null);
            traceWriter = null;

            t = strings[82];
            monitor.setMessage_Level1(t);
            new TraceTable_Huge_Wrapper(traceDir);

            t = strings[30];
            monitor.setMessage_Level1(t);
            String nofDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[40]);
            String bTPath = Tools_FileSystem.confirmSubDirectoryExists(nofDir, strings[86]);
            fileTable.saveToPath(outputDir);

            //write to database*
            String backEndPath = bTPath + "" + strings[8];

            bec = DatabaseConnectionFactory.connect(false, backEndPath);

            long beforeTime = System.currentTimeMillis();
            bec.createTable(pointTable);
            bec.insertRows(pointTable, 0);
            bec.createTable(nodeTable);
            bec.insertRows(nodeTable, 0);
            bec.createTable(fileTable);
            bec.insertRows(fileTable, 0);
            long afterTime = System.currentTimeMillis();
            long diff = afterTime - beforeTime;
            System.out.println(strings[77] + Long.toString(diff));

            bec.addColumn(strings[31], strings[70], DataType.Bool);
            bec.executeSql(String.format(strings[57], strings[14]));
            bec.addColumn(strings[65], strings[14], DataType.Bool);
            bec.executeSql(String.format(strings[24], strings[14]));
            bec.addColumn(strings[34], strings[52], DataType.Double);
            bec.executeSql(String.format(strings[36], strings[60], strings[15]));
            bec.addColumn(strings[34], strings[58], DataType.Double);
            bec.executeSql(String.format(strings[22], strings[79], strings[61]));
            bec.addColumn(strings[34], strings[78], DataType.Double);
            bec.executeSql(String.format(strings[22], strings[66], strings[16]));
            bec.addColumn(strings[95], strings[60], DataType.Double);
            bec.executeSql(String.format(strings[43], strings[60], strings[44]));
            bec.addColumn(strings[95], strings[79], DataType.Double);
            bec.executeSql(String.format(strings[67], strings[79], strings[1]));
            bec.addColumn(strings[95], strings[66], DataType.Double);
            bec.executeSql(String.format(strings[67], strings[66], strings[74]));

            //Write grid transformation
            node2GridMapPath = outputDir + "" + strings[25];
            gridConverter.save(node2GridMapPath);

            //save parameter file*
            paramTree = new ParameterTree();
            Date now = new Date();
            String dtStamp = now.toString();
            paramTree.string_put(strings[80], backEndDriver);
            paramTree.string_put(strings[72], gridSize);
            paramTree.string_put(strings[63], importMode);
            paramTree.bool_put(strings[93], false);
            paramTree.bool_put(strings[19], true);
            paramTree.bool_put(strings[32], true);
            paramTree.int_put(strings[87], pointTable.row_count());
            paramTree.int_put(strings[6], nodeTable.row_count());
            paramTree.int_put(strings[71], recordCount);
            paramTree.string_put(strings[81], strings[84]);
            paramTree.string_put(strings[88], dtStamp);
            String paramFilePath = outputDir + "" + strings[39];
            paramTree.save(paramFilePath);

            bec.close();
            bec = null;
            System.gc();

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected void importFile(int fileId, String fileName, IProgressMonitor monitor) throws Exception
    {
        try
        {
            if (!Tools_FileSystem.exists_file(fileName)) { return; }

            File fInfo;
            int rowNum;
            ArrayList<String> words;
            int nodeId, tTypeId;
            double x, y;
            double stationVal, gaugeVal, otherVal, traceValue, grx, gry;
            int pX2, pY2;
            String t;

            String unixFileName = Tools_FileSystem.convertToUnixFileName(fileName);
            fInfo = new File(unixFileName);

            //Record the file in the file table*
            fileCounter++;
            rowNum = fileTable.row_increment();
            fileTable.putInt(rowNum, fileIdColumn, fileCounter);
            fileTable.putString(rowNum, fileNameColumn, fInfo.getName());
            fileTable.putString(rowNum, filePathColumn, fInfo.getParent());

            String nodeIndicator = strings[0];
            String pointIndicator = strings[20];
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String record = br.readLine();
            while (record != null)
            {
                if (cancelled) { break; }
                words = Tools_Strings.tokenizer(record);
                if((words.size() >= 7) && (words.get(0).equalsIgnoreCase(nodeIndicator)))
                {
                    pointCounter++;
                    lastTraceIndex = pointCounter;
                    nodeId = Integer.parseInt(words.get(1));
                    lastX = Double.parseDouble(words.get(2));
                    lastY = Double.parseDouble(words.get(3));
                    stationVal = Double.parseDouble(words.get(4));
                    gaugeVal = Double.parseDouble(words.get(5));
                    otherVal = Double.parseDouble(words.get(6));
                    rowNum = pointTable.row_increment();

                    pointTable.putInt(rowNum, pointRowColumn, pointCounter);
                    pointTable.putInt(rowNum, pointNodeColumn, nodeId);
                    pointTable.putInt(rowNum, pointFileColumn, fileCounter);

                    tTypeId = 1;
                    pointTable.putInt(rowNum, pointTypeColumn, tTypeId);
                    pointTable.putDouble(rowNum, pointXColumn, lastX);
                    pointTable.putDouble(rowNum, pointYColumn, lastY);
                    pointTable.putDouble(rowNum, pointValue1Column, stationVal);
                    pointTable.putDouble(rowNum, pointValue2Column, gaugeVal);
                    pointTable.putDouble(rowNum, pointValue3Column, otherVal);

                    //Update progress monitor*
                    t = String.format(strings[17], Integer.valueOf(recordCount), Integer.valueOf(pointTable.row_count()), Integer.valueOf(nodeTable.row_count()));
                    monitor.setMessage_Level1(t);
                }
                if((words.size()>= 6) && (words.get(0).equalsIgnoreCase(pointIndicator)))
                {
                    //Indices will be ID, nodeNum, xValue, yValue, zvalue, traceValue
                    nodeId = Integer.parseInt(words.get(1));
                    x = Double.parseDouble(words.get(2));
                    y = Double.parseDouble(words.get(3));
                    stationVal = Double.parseDouble(words.get(4));
                    traceValue = Double.parseDouble(words.get(5));
                    //Each node is stored only once*
                    if(!nodeLookup.containsKey(nodeId))
                    {
                        rowNum = nodeTable.row_increment();
                        nodeTable.putInt(rowNum, nodeIdColumn, nodeId);
                        nodeTable.putInt(rowNum, nodeCodeColumn, nodeId);
                        nodeTable.putInt(rowNum, nodeTypeColumn, 1);
                        nodeTable.putInt(rowNum, nodeFlagColumn, 1);
                        nodeTable.putDouble(rowNum, nodeXColumn, x);
                        nodeTable.putDouble(rowNum, nodeYColumn, y);
                        nodeTable.putDouble(rowNum, nodeZColumn, stationVal);
                        nodeLookup.put(nodeId, rowNum);
                    }
                    //Grid cell of the midpoint between this node and the last point*
                    grx = (x + lastX) * 0.5;
                    gry = (y + lastY) * 0.5;
                    gridConverter.setWorldLocation(grx, gry);
                    pX2 = gridConverter.P;
                    pY2 = gridConverter.Q;
                    traceCounter++;
                    rowNum = traceTable.row_increment();
                    traceTable.putInt(rowNum, traceIdColumn, 0);
                    traceTable.putInt(rowNum, traceSeqColumn, traceCounter);
                    traceTable.putInt(rowNum, traceFileColumn, fileCounter);
                    traceTable.putInt(rowNum, traceIndexColumn, lastTraceIndex);
                    traceTable.putInt(rowNum, traceNodeColumn, nodeId);
                    traceTable.putInt(rowNum, traceGridXColumn, pX2);
                    traceTable.putInt(rowNum, traceGridYColumn, pY2);
                    traceTable.putFloat(rowNum, traceValueColumn, (float)traceValue);
                    if (traceTable.row_count() > 5000)
                    {
                        traceWriter.appendTable(traceTable);
                        traceTable.row_clear(false);
                    }
                    recordCount++;
                }
                record = br.readLine();
            }
            if (traceTable.row_count()>0)
            {
                traceWriter.appendTable(traceTable);
                traceTable.row_clear(false);
            }
            br.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

}
