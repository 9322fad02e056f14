package com.BrasaLin.Action.Import;

import java.util.ArrayList;
import java.util.logging.Logger;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.TraceGather;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.XtParadigmTraceFile;
import com.BrasaLin.Seismic.Echos.TraceLayout;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Imports the traces of an Echos survey into a new refraction project. The survey is opened through
 * the Echos interface (its study folder and name); the traces of one file record, or of the records
 * firstLine to lastLine when no record is chosen, are read with their geometry headers
 * ({@link TraceGather}), thinned to the traces firstTrace to lastTrace in traceStep steps and to the
 * offsets offsetMin to offsetMax (and each limit's offsets over its records), their amplitudes scaled
 * by ampScale and clipped at ampLimit, and merged shot by shot into the project that
 * {@link ProjectCreator} makes in the folder, under the name and of the type that the job's
 * parameters give ({@link #PROJECT_FOLDER}, {@link #PROJECT_NAME}, {@link #PROJECT_TYPE}).
 * The byte layout, filter and stacking settings of the import wizard have no part in reading traces
 * through the interface; they are kept with the job.
 */
public class EchosImportAction extends ActionBase
{
	/** the keys of the parameters naming the project made */
	public static final String PROJECT_FOLDER = "ProjectFolder";
	public static final String PROJECT_NAME = "ProjectName";
	public static final String PROJECT_TYPE = "ProjectType";

	/** the study (folder) and name of the Echos survey */
	public final String sourceName;
	public final String sourceKind;
	/** the file record imported; -1: the records firstLine to lastLine */
	public final int fileIndex;

	public int headerOffset = 0;
	public int byteOrder = 0;
	public boolean swapBytes = false;
	/** the file records imported when none is chosen; lastLine -1: to the last */
	public int firstLine = 0;
	public int lastLine = -1;
	/** the traces of each record imported; lastTrace -1: to the last */
	public int firstTrace = 0;
	public int lastTrace = -1;
	public int traceStep = 1;
	/** the offsets imported when offsetMax is above offsetMin */
	public double offsetMin = 0.0;
	public double offsetMax = 0.0;
	public double offsetStep = 0.0;
	public boolean useFilter = false;
	public int fold = 0;
	public int foldStep = 0;
	public int stackCount = 0;
	public int stackMode = 0;
	/** the factor on every sample; the largest absolute sample kept (none when not above 0) */
	public double ampScale = 1.0;
	public double ampLimit = 0.0;

	/** offset limits (lowLimit to highLimit) over the records startLine to endLine */
	protected final ArrayList<ImportLimit> limits = new ArrayList<ImportLimit>();

	public EchosImportAction(String sourceName, String sourceKind, int fileIndex)
	{
		this.sourceName = sourceName;
		this.sourceKind = sourceKind;
		this.fileIndex = fileIndex;
		title = "Echos import " + sourceName + sourceKind;
		flags = IMPORT;
		modifiesProject = true;
	}

	public void addLimit(ImportLimit limit)
	{
		limits.add(limit);
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		ProjectCreator creator = null;
		try {
			String projectName = parameters.string_get(PROJECT_NAME);
			if (projectName.isEmpty())
				throw new Exception("Echos import: no project named to import into");

			XtParadigmSurvey survey = EchosNativeBridge.openSurvey(sourceName, sourceKind, 0);
			XtParadigmFileRecList records = survey.getFileRecList();
			int first = fileIndex >= 0 ? fileIndex : Math.max(0, firstLine);
			int last = fileIndex >= 0 ? fileIndex : (lastLine < 0 ? records.size() - 1 : Math.min(lastLine, records.size() - 1));
			if (first > last || last >= records.size())
				throw new Exception("Echos import: no file record " + first + " in survey " + sourceName + sourceKind);

			for (int r = first; r <= last && !cancelled; r++) {
				if (monitor != null) {
					monitor.setMessage_Level1(title);
					monitor.setPercentDone(100.0 * (r - first) / (last - first + 1));
				}
				XtParadigmFileRec record = records.get(r);
				Ensemble shot = new Ensemble();
				new TraceGather(new TraceLayout(), new XtParadigmTraceFile(record), sourceName, sourceKind, record.getLine(),
						record.getId(), last - first + 1, record.getIndex()).fillEnsemble(shot);
				select(shot, r);
				if (shot.traceCount() == 0)
					continue;
				if (creator == null) {
					float interval = shot.trace(0).data().getSampleInterval();
					creator = new ProjectCreator(Logger.getLogger(EchosImportAction.class.getName()),
							parameters.string_get(PROJECT_FOLDER), projectName, parameters.string_get(PROJECT_TYPE),
							false, 0.0f, 0, 0.0f, shot.dictionary(), false, false, false, interval);
					if (!creator.valid())
						throw new Exception("Echos import: " + String.join(" ", creator.errorReasons()));
				}
				creator.mergeEnsemble(shot);
			}
			if (creator == null)
				throw new Exception("Echos import: no traces to import from survey " + sourceName + sourceKind);
			if (cancelled) {
				creator.abort();
				errorMessage = "Echos import cancelled";
				return false;
			}
			creator.done();
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			if (creator != null)
				creator.abort();
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	// keeps the traces chosen by index, offset and limits; scales and clips the samples
	protected void select(Ensemble shot, int record)
	{
		int offsetEntry = shot.dictionary().getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET);
		int step = Math.max(1, traceStep);
		for (int i = shot.traceCount() - 1; i >= 0; i--) {
			boolean keep = i >= firstTrace && (lastTrace < 0 || i <= lastTrace) && (i - firstTrace) % step == 0;
			double offset = offsetEntry < 0 ? 0.0 : Math.abs(shot.trace(i).header().getDouble(offsetEntry));
			if (offsetMax > offsetMin)
				keep &= offset >= offsetMin && offset <= offsetMax;
			for (ImportLimit limit : limits)
				if (record >= limit.startLine && record <= limit.endLine)
					keep &= offset >= limit.lowLimit && offset <= limit.highLimit;
			if (!keep) {
				shot.removeTrace(i);
				continue;
			}
			FloatArrayWrapper samples = shot.trace(i).data();
			for (int s = 0; s < samples.length(); s++) {
				float value = (float) (samples.get(s) * ampScale);
				if (ampLimit > 0.0)
					value = (float) Math.max(-ampLimit, Math.min(ampLimit, value));
				samples.put(s, value);
			}
		}
	}
}
