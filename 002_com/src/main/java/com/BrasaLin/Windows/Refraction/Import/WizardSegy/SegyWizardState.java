package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.util.ArrayList;

import com.SoldeBex.Seismic.Segy.Segy;

//------------------------------------------------------------------------------
// What the SEG-Y import wizards gather on their pages, for the import job the
// launcher makes after the wizard: the new project (name, type, folder of its
// files), the SEG-Y files, their byte layout, the traces and shots (FFIDs)
// taken, the offset, filter, fold and stacking settings, the amplitude
// scale and clip, and ranges of traces per file. The file name page the
// wizard shows is kept (fileNamePage) for what the launcher asks of it.
//------------------------------------------------------------------------------
public class SegyWizardState
{
	/** the traces of one file taken from startTrace on, whose FFIDs lie in startLine to endLine;
	 *  (an Echos import reads lowLimit to highLimit in stepLimit steps as the offsets of those records) */
	public static class SegyImportRange
	{
		public int fileIndex = 0;
		public long startTrace = 0;
		public double startLine = 0.0;
		public double endLine = 0.0;
		public double lowLimit = 0.0;
		public double highLimit = 0.0;
		public double stepLimit = 0.0;
	}

	public String projectName = "";
	public String dataType = "";
	public String folder = "";
	public ArrayList<String> fileNames = new ArrayList<String>();
	public SegyFileNamePage fileNamePage = null;

	public int headerOffset = 0;
	public int byteOrder = 0;
	public boolean swapBytes = false;
	public float firstLine = 0.0f;
	public float lastLine = 0.0f;
	public int firstTrace = 0;
	public int lastTrace = -1;
	public int traceStep = 1;
	public boolean offsetMin = false;
	public float offsetMax = 0.0f;
	public float offsetStep = 0.0f;
	public boolean useFilter = false;
	public float fold = 0.0f;
	public float foldStep = 0.0f;
	public int stackCount = 0;
	public int stackMode = 0;
	public float ampScale = 1.0f;
	public float ampLimit = 0.0f;

	public ArrayList<SegyImportRange> ranges = new ArrayList<SegyImportRange>();

	/** byteOrder values */
	public static final int BIG_ENDIAN = 0;
	public static final int LITTLE_ENDIAN = 1;

	//--------------------------------------------------------------------------
	// the first SEG-Y file chosen, opened; null when there is none or it is
	// no SEG-Y file
	//--------------------------------------------------------------------------
	public Segy firstSegy()
	{
		if( fileNames.isEmpty() ) return null;
		Segy segy = new Segy();
		segy.setFileName( fileNames.get( 0 ) );
		return segy.isFileOK() ? segy : null;
	}
}
