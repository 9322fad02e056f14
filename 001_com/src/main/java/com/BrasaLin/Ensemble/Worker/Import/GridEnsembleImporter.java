package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.StackInterpolator;
import com.BrasaLin.Stack.StackModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridEnsembleImporter extends EnsembleWorker_Base implements ItemListener {
	/**
	 * easy output of final ensemble.
	 */
	protected Ensemble outputEnsemble = null;
		
	/**
	 * ensemble count. set at start.
	 */
	protected long totalEnsembles = 0;
	protected long ensemblesDone = 0;
		
	/**
	 * the current ensemble.
	 */
	protected Ensemble currentEnsemble = new Ensemble();

	/**
	 * the current grid index, min, and max.
	 */
	protected int currentIndex;
	protected int minIndex = Integer.MAX_VALUE;
	protected int maxIndex = Integer.MIN_VALUE;
	
	/**
	 * the current inline, crossline, and their min/max.
	 */
	protected int currentInline;
	protected int currentCrossline;	
	
	protected int minInline = Integer.MAX_VALUE;
	protected int maxInline = Integer.MIN_VALUE;
	
	protected int minCrossline = Integer.MAX_VALUE;
	protected int maxCrossline = Integer.MIN_VALUE;
	
	protected long[] recentValues = new long[1000];
	
	/**
	 * Refraction session, aka the shared ensemble.
	 */
	protected RefractionSession refractionSource;
		
	/**
	 * interpolator and ensemble sampling params from widget.
	 */
	protected StackInterpolator sampleInterpolator;
	protected float sampleInterval = 4.0f;
	protected int sampleCount      = 500;
	
	//-----widget stuff
	protected LinearLayoutWidget editorPanel  = null;
	protected JTextField sampleIntervalField;
	protected JTextField sampleCountField;
	
	
	public GridEnsembleImporter(){
		super();
		try {
			workerName = lookupStrings[3];
			category = lookupStrings[10];
			workerDescription = lookupStrings[8];
			isSource = true;
			refractionSource = RefractionSession.getInstance();
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}	
	public String uniqueID(){
		return lookupStrings[0];
	}
	protected boolean computeInlineRange(){
		try {
			
		
			minIndex = Integer.MAX_VALUE;
			maxIndex = Integer.MIN_VALUE;
			
			ITraceTable traceTable = refractionSource.sharedEnsemble().traceTable();
			String idx = lookupStrings[6];
			int idxColumn = traceTable.column_indexOfColumn(idx);
			for (long i=0, n=traceTable.rowCount(); i < n; i++){
				int val = traceTable.getInt( i, idxColumn );
				maxIndex = Math.max(maxIndex, val);
				minIndex = Math.min(minIndex, val);
			}
			
			currentIndex = minIndex-1;
			totalEnsembles = maxIndex - minIndex + 1;
			return minIndex <= maxIndex;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	protected boolean computeGridRange(){
		try {
			minInline = Integer.MAX_VALUE;
			maxInline = Integer.MIN_VALUE;
			minCrossline = Integer.MAX_VALUE;
			maxCrossline = Integer.MIN_VALUE;
			
			ITraceTable traceTable = refractionSource.sharedEnsemble().traceTable();
			int idxCol = traceTable.column_indexOfColumn( lookupStrings[14] );
			int crlCol = traceTable.column_indexOfColumn( lookupStrings[11] );
			
			for (long i=0, n= traceTable.rowCount(); i < n;i++){
				int idx = traceTable.getInt(i, idxCol);
				int crl = traceTable.getInt(i, crlCol);
				
				maxInline = Math.max(maxInline, idx);
				minInline = Math.min(minInline, idx);
				
				maxCrossline = Math.max(maxCrossline, crl);
				minCrossline = Math.min(minCrossline, crl);
			}
			
			currentInline = minInline-1;
			currentCrossline = minCrossline;
			totalEnsembles = (long)(maxInline - minInline + 1) * (maxCrossline - minCrossline + 1);
			return minInline <= maxInline;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	public boolean hasMoreEnsembles() {
		try {
			boolean refresh = parameters.bool_get(lookupStrings[7], false);
			
			refractionSource.setNeedsRefresh(refresh);
			currentEnsemble.clearTraces(false);
			
			RefractionSession session = RefractionSession.getInstance();
			
			// lazily build the interpolator from the first stack layer.
			if (sampleInterpolator == null){
				sampleCount = parameters.int_get(lookupStrings[15], 500);
				sampleInterval = (float) parameters.double_get(lookupStrings[21], 4.0);
				
				StackModel stack = session.stackModel();
				
				String layer = stack.layerNames().get(0);
				sampleInterpolator = stack.interpolator( layer );
				
				sampleInterpolator.setSampling(0, sampleInterval, sampleCount);
			}
			
			
			//======now work the otuput ensemble.
			
			
			if (refractionSource.isGridMode()) {
				if (currentInline >= maxInline) {
					currentInline = minInline - 1;
					currentCrossline++;
				}
				
				if (currentCrossline > maxCrossline) {
					return false;
				}
				
				currentInline++;
				session.gridLocator().setInlineCrossline(currentInline, currentCrossline);

				double x = session.gridLocator().x;
				double y = session.gridLocator().y;
				float[] samples = sampleInterpolator.interpolate(x, y);
				
				currentEnsemble.clearTraces(false);
				EnsembleHeaderDictionary dict = currentEnsemble.dictionary();
				
				int idxFid = dict.addEntry(lookupStrings[19], lookupStrings[13], DataType.Int);
				int crlFid = currentEnsemble.dictionary().addEntry(lookupStrings[2], lookupStrings[22], DataType.Int);
				int clxFid = currentEnsemble.dictionary().addEntry(lookupStrings[2], lookupStrings[4], DataType.Double);
				int clyFid = currentEnsemble.dictionary().addEntry(lookupStrings[2], lookupStrings[5], DataType.Double);

				// ---------------------------------------build the ensemble-------------------------
				// one trace of interpolated samples, tagged with inline/crossline and x/y.
				EnsembleTrace trace = currentEnsemble.addTrace();
								
				try {
					trace.data().insertArray(samples, sampleCount);
					trace.data().setFirstSampleCoord(0);
					trace.data().setSampleInterval(sampleInterval);

					trace.header().putInt(idxFid, currentInline);
					trace.header().putInt(crlFid, currentCrossline);
					trace.header().putDouble(clxFid, x);
					trace.header().putDouble(clyFid, y);
				} catch (Exception e) {
					throw e;
				}
			}		
			else{				
				if (currentIndex >= maxIndex){
					return false;
				}
				currentIndex++;
			}
			
			refractionSource.setNeedsRefresh(false);
			ensemblesDone++;
			
			return true;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	// the ranges of the trace table's indexes, before the first ensemble
	@Override
	public boolean prepareSource() {
		ensemblesDone = 0;
		return refractionSource.isGridMode() ? computeGridRange() : computeInlineRange();
	}
	public long getTotalEnsembles() {
		return totalEnsembles;
	}
	public long getEnsemblesDone() {
		return ensemblesDone;
	}
	public double percentDone() {
		if (totalEnsembles > 0)
			return 100.0 * ensemblesDone / totalEnsembles;
		return 0;
	}	
	
	public Ensemble nextEnsemble(){
		return currentEnsemble;
	}
	
	
	/**
	 * pull sample interval/count from widget. rest is read-only.
	 */
	@Override
	public void getParametersFromWidget() {
		try {
			if (editorPanel == null)
				return;
			
			double interval = Tools_Widget.extractDouble(sampleIntervalField, 4.0, 1, 0);
			int count       = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);
			
			parameters.double_put(lookupStrings[12], interval);
			parameters.int_put(lookupStrings[17], count);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}	
	
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				editorPanel = LinearLayoutWidget.vert( 3, null );
				
				sampleCountField = new JTextField( parameters.string_get( lookupStrings[15], lookupStrings[20] ) );
				
				sampleIntervalField = new JTextField( parameters.string_get( lookupStrings[21], "" ));
				
				GridLayoutWidget grid = editorPanel.createGridLayoutWidget( 0, 0 );	
				grid.addSimple(0, new JLabel(lookupStrings[16]), sampleIntervalField);
				grid.addSimple(0, new JLabel( lookupStrings[1] ),     sampleCountField);
				
				editorPanel.addStretch(10);
				
				getParametersFromWidget();
			}
									
			return editorPanel;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}	
	
	@Override
	public void reloadEditorWidgetFromParams()
	{
		
	}
	
	public void itemStateChanged(ItemEvent event) {
		try {
			getParametersFromWidget();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}	

	//-----------keep the incoming ensemble as the output.
	@Override
	protected void work(Ensemble ensemble) throws Exception {
		try {
			outputEnsemble = ensemble;		
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int portNumber) throws Exception {
		try {
			if (portNumber != 0)
				return false;
			
			return outputEnsemble != null;
		}
		catch(Exception e) {
			throw e;
		}
	}
	public String outputName(int portNumber) throws Exception {
		try {
			if (portNumber == 0)
				return  lookupStrings[9];
		}
		catch(Exception e) {
			throw e;
		}
		
		return lookupStrings[18];
	}
	public Ensemble output(int portNumber) throws Exception {
		try {
			if (portNumber == 0)
				return outputEnsemble;
			
			return null;
		}
		catch(Exception e) {
			throw e;
		}
	}

	private static final String[] lookupStrings;

	// decodes the packed lookup strings.
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001b';
		int pos = -1;
		outer: while (true) {
			int key = 127;
			pos++;
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); lookupStrings = decoded; break; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int k = 0;
				while (true) {
					if (charCount <= k) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								lookupStrings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0004';
								pos = -1;
								break;
						}
						key = 82;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					char c = chars[k];
					int salt;
					switch (k % 7) {
						case 0:
							salt = 18;
							break;
						case 1:
							salt = 120;
							break;
						case 2:
							salt = 97;
							break;
						case 3:
							salt = 66;
							break;
						case 4:
							salt = 11;
							break;
						case 5:
							salt = 54;
							break;
						default:
							salt = 75;
							break;
					}
					chars[k] = (char) (c ^ (key ^ salt));
					k++;
				}
			}
		}
	}
}
