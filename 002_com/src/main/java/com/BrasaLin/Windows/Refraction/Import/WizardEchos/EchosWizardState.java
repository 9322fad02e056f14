package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import java.util.ArrayList;

import com.BrasaLin.Windows.Echos.EchoDataSource;
import com.BrasaLin.Windows.Echos.EchoRecord;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardState;

//------------------------------------------------------------------------------
// What the Echos import wizard gathers, for the Echos import job the
// launcher makes after the wizard: the survey (an EchoRecord: its folder in
// notes, the open survey, the line chosen in surveyIndex, the title), the
// study folder and survey name it is opened by (sourceName, sourceKind),
// the new project (name, type, folder), and which records, traces and
// offsets are read, with amplitude scale and clip. The byte layout, filter
// and stacking settings are those of the SEG-Y wizards, kept with the job.
// The file and header pages are kept for what the launcher asks of them.
//------------------------------------------------------------------------------
public class EchosWizardState extends EchoRecord
{
	public String sourceName = "";
	public String sourceKind = "";
	public String projectName = "";
	public String dataType = "";
	public String folder = "";
	public ArrayList<String> fileNames = new ArrayList<String>();
	public EchosFilePage filePage = null;
	public EchosHeaderPage headerPage = null;

	public int headerOffset = 0;
	public int byteOrder = 0;
	public boolean swapBytes = false;
	/** the file records read when no single record is chosen; lastLine -1: to the last */
	public int firstLine = 0;
	public int lastLine = -1;
	/** the traces of each record read; lastTrace -1: to the last */
	public int firstTrace = 0;
	public int lastTrace = -1;
	public int traceStep = 1;
	/** the offsets read when offsetMax is above offsetMin */
	public double offsetMin = 0.0;
	public double offsetMax = 0.0;
	public double offsetStep = 0.0;
	public boolean useFilter = false;
	public int fold = 0;
	public int foldStep = 0;
	public int stackCount = 0;
	public int stackMode = 0;
	public double ampScale = 1.0;
	public double ampLimit = 0.0;

	/** offset limits (lowLimit to highLimit, stepLimit) over the records startLine to endLine */
	public ArrayList<SegyWizardState.SegyImportRange> ranges = new ArrayList<SegyWizardState.SegyImportRange>();

	/** the tables the wizard's pages look at: the open project's */
	public final EchoDataSource source = new EchoDataSource();
}
