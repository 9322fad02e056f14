package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Geometry.SurveyGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ActionPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;
import com.BrasaLin.Windows.Refraction.Database.DatabasePathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AvoProject
{
	public static class FileEntry
	{
		public String	shortName, directory;
		public String	fullPath;
		public int		ensembleId;
		public ISeismicFile dataFile;
		private static String marker;

		static
		{
			if (getCurrentMarker() == null)
				setCurrentMarker("");
		}

		public static void setCurrentMarker(String value)
		{
			marker = value;
		}

		public static String getCurrentMarker()
		{
			return marker;
		}
	}

	protected int					runCount	= 0;
	protected ParameterTree			parameters;
	protected String				settingsPath;
	protected int					selectedIndex = 0;
	protected int[]					headerIndexes = new int [50];
	protected DataType[]			columnTypes = new DataType [50];
	protected boolean[]				columnIsFloating = new boolean [50];

	protected Table_Abstract		fileTable;
	protected ArrayList<FileEntry>	fileEntries = new ArrayList<FileEntry> ();

	static protected AvoProject		instance;

	/** Survey geometry, read from the project directory. */
	protected SurveyGeometry		geometry = new SurveyGeometry();
	protected String				geometryPath;

	/** Polygons of the project, saved to the polygon file. */
	protected PaintableGate			polygonPaintable = new PaintableGate();
	protected String				polygonPath = "";

	/** Actions run from the refraction editor. */
	protected ActionList			actions = new ActionList();

	// Project information
	protected String				projectName = null;
	protected String 				projectDirectory;
	protected String 				dataDirectory;
	protected DatabaseConnection	database;
	protected TraceTable_Huge_Wrapper			traceTable;
	protected Table_Abstract		sourceTable;
	protected HashMap_Integer		idMap;
	public String					segyFileName;
	public Segy_FileHeader			segyBinaryHeader;
	public byte[]					ebcdicHeader;

	protected double				binSize;
	protected double[]				rawValues, smoothedValues;
	protected double				binInterval;
	protected double[]				coordValues, interpolatedValues;
	protected boolean				averageComputed = false;
	protected double				averageVelocity = 1.0;

	private static final String[]	strings;

	static
	{
		String[] decoded = new String[52];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		outer: while (true)
		{
			int key = 92;
			position++;
			if (position + partLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int n = 0;
				while (true)
				{
					if (charCount <= n)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < dataLength)
								{
									partLength = data.charAt(position);
									break;
								}
								strings = decoded;
								instance = null;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += partLength) < dataLength)
								{
									partLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								partLength = '\u0011';
								position = -1;
								break;
						}
						key = 45;
						position++;
						part = data.substring(position, position + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (n % 7)
					{
						case 0:
							mask = 18;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 100;
							break;
						case 3:
							mask = 37;
							break;
						case 4:
							mask = 106;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 121;
							break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
					n++;
				}
			}
		}
	}
	
	public ParameterTree getParameters()
	{
		return parameters;
	}
	
	public ArrayList<FileEntry> getFileEntries()
	{
		return fileEntries;
	}
	
	/**
	 * Get the path of a data file from it's ensemble ID.
	 * 
	 * @param ensembleId	The Id of the desired file.
	 * @return	The full path of the file.
	 * @exception	If the file could not be found.
	 */
	public String getFilePath(int ensembleId) throws Exception
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			for (FileEntry file : fileEntries)
			{
				if (file.ensembleId == ensembleId)
					return file.fullPath;
				if (markerName == null)
					break;
			}

			throw new Exception(strings[45] + ensembleId);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int getMaxSamplesPerTrace()
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			int result = 0;
			for (FileEntry file : fileEntries)
			{
				if (file.dataFile != null)
					result = Math.max(result, file.dataFile.samplesPerTrace());
				if (markerName == null)
					break;
			}
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	
	protected AvoProject()
	{
	}
	
	static public AvoProject getInstance()
	{
		try
		{
			if (instance == null)
				instance = new AvoProject();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public SurveyGeometry getGeometry()
	{
		return geometry;
	}

	public String getGeometryPath()
	{
		return geometryPath;
	}

	public PaintableGate getPolygonPaintable()
	{
		return polygonPaintable;
	}

	public void savePolygons()
	{
		try
		{
			polygonPaintable.save(polygonPath);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygonPaintable);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public ActionList getActions()
	{
		return actions;
	}


	public void showRefractionEditor()
	{
		try
		{
			IComponentManager dockSet = SharedApplicationData.singleton().getComponentManager();
			@SuppressWarnings("rawtypes")
			Class dialogClass = ActionPanel.class;
			Object component = dockSet.showAndLockComponent(dialogClass.getName(), strings[51], strings[43]);
			ActionPanel tabs = (ActionPanel)component;
			tabs.mode = ActionPanel.Mode.Refraction;
			tabs.initialize(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void runAction(ActionBase action)
	{
		try
		{
			actions.clear();
			actions.add(action);
			showRefractionEditor();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getProjectDirectory()
	{
		return projectDirectory;
	}
	
	public String getDataDirectory()
	{
		return dataDirectory;
	}
	
	public DatabaseConnection getDatabase()
	{
		return database;
	}

	public TraceTable_Huge_Wrapper getTraceTable()
	{
		return traceTable;
	}

	public void closeTraceTable()
	{
		traceTable = null;
	}

	public void openTraceTable()
	{
		try
		{
			String traceFileName = projectDirectory + "" + strings[6];
			traceTable = new TraceTable_Huge_Wrapper(traceFileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void runDefaultActions()
	{
		try
		{
			TraceTableTextExport exportMap = new TraceTableTextExport();
			ParameterTree pt = exportMap.parameters;
			pt.string_put(strings[44], strings[35]);

			CsvTraceImporter importer = new CsvTraceImporter();
			pt = importer.parameters;
			pt.string_put(strings[0], strings[14]);

			actions.clear();
			actions.add(exportMap);
			actions.add(importer);
			
			showRefractionEditor();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getSourceTable()
	{
		return sourceTable;
	}

	public HashMap_Integer getIdMap()
	{
		return idMap;
	}

	protected void registerColumns(Ensemble ensemble, Table_Abstract table)
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			if (headerIndexes.length <= table.column_count())
				headerIndexes = new int [20 + table.column_count()];
			if (columnTypes.length <= table.column_count())
				columnTypes = new DataType [20 + table.column_count()];
			if (columnIsFloating.length <= table.column_count())
				columnIsFloating = new boolean [20 + table.column_count()];
			String tableName = table.name();
			for (int c = 0; c < table.column_count(); c++)
			{
				String columnName = table.column_name(c);
				columnTypes[c] = table.column_type(c);
				headerIndexes[c] = ensemble.dictionary().addEntry(tableName, columnName, columnTypes[c]);
				if (markerName == null)
					return;
				columnIsFloating[c] = (columnTypes[c] == DataType.Double) || (columnTypes[c] == DataType.Float);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyCorrections(Ensemble ensemble)
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			if (!ensemble.dictionary().containsEntry(strings[27], strings[34]))
				return;

			EnsembleHeaderDictionary d = ensemble.dictionary();
			int traceDataIndex = d.getEntryIndex(strings[27], strings[5]);
			int mapIdIndex = ensemble.dictionary().addEntry(strings[15], strings[28], DataType.Int);
			registerColumns(ensemble, sourceTable);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				int dataRow = header.getInt(traceDataIndex);
				int shotPointIndex = idMap.get(dataRow);

				header.putInt(mapIdIndex, shotPointIndex);
				if (markerName == null)
					return;
				for (int c = 0; c < sourceTable.column_count(); c++)
				{
					int headerIndex = headerIndexes[c];
					boolean isFloating = columnIsFloating[c];
					if (isFloating)
						header.putDouble(headerIndex, sourceTable.getDouble(shotPointIndex, c));
					else
						header.putInt(headerIndex, sourceTable.getInt(shotPointIndex, c));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void prepareEnsemble(Ensemble ensemble, boolean unmuteTraces, boolean makeStack)
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				ensemble.trace(t).muted = false;
				ensemble.trace(t).dead = false;

				if (markerName == null)
					return;
			}
			applyCorrections(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void computeHeaderValues(Ensemble ensemble)
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			d.getEntryIndex(strings[32], strings[2]);
			int elevationIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[29]);
			int koffIndex = ensemble.dictionary().addEntry(strings[27], strings[3], DataType.Double);
			int koffCdpIndex = ensemble.dictionary().addEntry(strings[27], strings[16], DataType.Double);
			int externId = ensemble.dictionary().getEntryIndex(strings[27], strings[4]);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int row = trace.header().getInt(externId);
				if (markerName == null)
					return;
				double koff = 0.0, koffCdp = 0.0;
				if (row > 0)
				{
					koff = trace.data().getFirstSampleCoord_WithShifts() + row * trace.data().getSampleInterval();
					koffCdp = koff + 20;
				}
				else
				{
					double shotPoint = trace.header().getDouble(elevationIndex);
					int cdpIndex = (int)(shotPoint / binInterval);
					cdpIndex = Math.max(0, cdpIndex);
					cdpIndex = Math.min(cdpIndex, interpolatedValues.length - 1);
					koff = interpolatedValues[cdpIndex];

					cdpIndex = (int)(shotPoint / binSize);
					cdpIndex = Math.max(0, cdpIndex);
					cdpIndex = Math.min(cdpIndex, smoothedValues.length - 1);
					koffCdp = smoothedValues[cdpIndex];

				}
				trace.header().putDouble(koffIndex, koff);
				trace.header().putDouble(koffCdpIndex, koffCdp);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void loadEnsemble(Ensemble ensemble, int ensembleId, boolean getFileData)
	{
		try
		{
			long t1 = System.currentTimeMillis();
			ensemble.clearTraces(false);

			traceTable.populateEnsemble(ensemble, strings[5], ensembleId, ensembleId);
			prepareEnsemble(ensemble, true, true);
			if (getFileData)
				populateSegyEnsembles(ensemble, false, true);
			computeHeaderValues(ensemble);

			long t2 = System.currentTimeMillis();
			System.out.println(strings[37] + Long.toString(t2 - t1));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	public void populateSegyEnsembles(Ensemble ensemble, boolean unmuteTraces, boolean makeStack)
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			ensemble.sortLong(0, strings[27], strings[11], strings[27], strings[39]);
			for (FileEntry file : fileEntries)
			{
				if (markerName == null)
					return;
				if (file.dataFile != null)
				{
					if (file.dataFile instanceof Segy)
					{
						Segy segy = (Segy)file.dataFile;
						segy.readData = true;
						segy.populateEnsembleWithData(ensemble, file.ensembleId);
						segyBinaryHeader = segy.binaryHeader();
						segyFileName = segy.fileName();
						ebcdicHeader = segy.ebcdicBytes();
					}
					else
					{
						file.dataFile.populateEnsembleWithData(ensemble, file.ensembleId);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void openProject(String projectName) throws Exception
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			if (this.projectName != null)
				throw new Exception(strings[17]);
			String root = SharedApplicationData.avoProjectPath();
			projectDirectory = root + "" + projectName;
			if (!Tools_FileSystem.exists_path(projectDirectory))
				throw new Exception(strings[8]);

			settingsPath = projectDirectory + "" + strings[30];
			parameters = new ParameterTree();
			parameters.read(settingsPath);

			runCount = parameters.int_get(strings[33], 1);
			parameters.int_put(strings[38], runCount + 1);

			String driver = parameters.string_get(strings[24], strings[7]);
			SharedApplicationData.singleton().setDatabaseDriver(driver);

			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[12]);
			loadFileEntries(true);
	
			polygonPath = projectDirectory + "" + strings[31];
			polygonPaintable.load(polygonPath);


			String databasePath = projectDirectory + "" + strings[13];
			database = JdbcHelper.openDefaultDatabase(false, databasePath);
			loadSourceTable();

			String traceFileName = projectDirectory + "" + strings[46];
			traceTable = new TraceTable_Huge_Wrapper(traceFileName);


			String velocityFileName = strings[25];
			loadVelocityFile(velocityFileName, false);

			velocityFileName = strings[21];
			loadVelocityFile(velocityFileName, true);
			computeAverageVelocity();

			geometryPath = projectDirectory + "" + strings[41];
			geometry.read(geometryPath);
			this.projectName = projectName;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		if (markerName == null)
			RefractionSession.setCurrentMarker("");
	}

	protected void loadVelocityFile(String fileName, boolean isInterpolated)
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			String velocityFileName = projectDirectory + "" + fileName;
			BufferedReader reader = new BufferedReader(new FileReader(velocityFileName));
			String rawLine = reader.readLine();
			ArrayList<String> tokens = Tools_Strings.tokenizer_space(rawLine, false);
			int count = Integer.parseInt(tokens.get(0));
			double interval = Double.parseDouble(tokens.get(1));
			double [] coords = new double [count];
			double[] values = new double[count];
			int first = -9999, last = 0;
			for (int t = 0; (rawLine = reader.readLine()) != null; t++)
			{
				tokens = Tools_Strings.tokenizer_space(rawLine, false);
				coords[t] = Double.parseDouble(tokens.get(0));
				values[t] = Double.parseDouble(tokens.get(1));
				if (markerName == null)
					break;
				boolean isChange = values[t] > 0.5;
				if (isChange)
				{
					if (first < 0)
						first = t;
					last = t;
				}
			}
			reader.close();
			for (int t = last; t < values.length; t++)
				coords[t] = coords[last];
			for (int t = 0; t < first; t++)
				coords[t] = coords[first];
			// Fill gaps between the first and last valid points by linear interpolation.
			for (int t = first + 1; t < last; t++)
			{
				boolean isChange = values[t] < 0.5;
				if (isChange)
				{
					int t2 = t+1;
					while (values[t2] < 0.5)
						t2++;
					int t1 = t-1;
					while (values[t1] < 0.5)
						t1--;

					double slope = (coords[t2] - coords[t1]) / (t2 - t1);
					double intercept = coords[t2] - slope * t2;
					coords[t] = slope * t + intercept;
				}
				System.out.println(String.format(strings[19], t, (int)values[t], (float)coords[t]));
			}
			if (isInterpolated)
			{
				binInterval = interval;
				coordValues = values;
				interpolatedValues = coords;
			}
			else
			{
				binSize = interval;
				rawValues = values;
				smoothedValues = coords;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void loadFileEntries(boolean allowPathCorrections) throws Exception
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			fileEntries.clear();
			String inputFormat = parameters.string_get(strings[9]);
			inputFormat.equalsIgnoreCase(strings[22]);
			inputFormat.equalsIgnoreCase(strings[47]);

			fileTable = Table_Memory.readTable(projectDirectory, strings[26]);
			if (fileTable != null)
			{
				int ensembleIdCol = fileTable.column_indexOfColumn(strings[18]);
				int shortNameCol = fileTable.column_indexOfColumn(strings[0]);
				int directoryCol = fileTable.column_indexOfColumn(strings[23]);
				boolean reportMissing = false;
				for (int f = 0; f < fileTable.row_count(); f++)
				{
					FileEntry entry = new FileEntry();

					entry.ensembleId = fileTable.getInt(f, ensembleIdCol);
					entry.shortName = fileTable.getString(f, shortNameCol);
					entry.directory = fileTable.getString(f, directoryCol);
					entry.fullPath = entry.directory + "" + entry.shortName;
					boolean pathFound = Tools_FileSystem.exists_file(entry.fullPath);
					if (markerName == null)
					{
						reportMissing = pathFound;
						break;
					}

					if (pathFound)
					{
						Segy file = new Segy();
						file.setFileName(entry.fullPath);
						if (file.isFileOK())
							entry.dataFile = file;
					}
					fileEntries.add(entry);
				}
				if (!reportMissing)
					return;
				JOptionPane.showMessageDialog(null, strings[42], "", JOptionPane.ERROR_MESSAGE);

				if (! allowPathCorrections)
					return;
				
				new DatabasePathDialog();
				loadFileEntries(false);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	public void loadSourceTable()
	{
		try
		{
			sourceTable = database.readTable(strings[40], strings[50], 0);
			idMap = sourceTable.createMapID();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isAverageComputed()
	{
		return averageComputed;
	}

	public double getAverageVelocity()
	{
		return averageVelocity;
	}

	public void computeAverageVelocity()
	{
		String markerName = FileEntry.getCurrentMarker();
		try
		{
			averageComputed = false;
			if (! sourceTable.column_exists(strings[10]))
				return;

			sourceTable.column_indexOfColumn(strings[48]);
			sourceTable.column_indexOfColumn(strings[36]);
			int depthIndex = sourceTable.column_indexOfColumn(strings[49]);
			int timeIndex = sourceTable.column_indexOfColumn(strings[20]);
			int velIndex = sourceTable.column_indexOfColumn(strings[1]);
			double top = 0.0;
			double bottom = 1e-20;
			for (int r = 0; r < sourceTable.row_count(); r++)
			{
					double time = sourceTable.getDouble(r, timeIndex);
					double velocity = sourceTable.getDouble(r, velIndex);
					double thickness = sourceTable.getDouble(r, depthIndex);
					if (markerName == null)
						return;
					if ((time <= 0) || (velocity <= 0) || (thickness <= 0))
						continue;

					double delta = velocity * time;
					top += delta * thickness;
					bottom += delta;
			}
			averageVelocity = top / bottom;
			averageComputed = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
