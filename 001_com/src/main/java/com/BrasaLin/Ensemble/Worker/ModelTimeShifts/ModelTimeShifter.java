package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShifter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	//=========================== public interface ==================================

	public ModelTimeShifter()
	{
		try
		{

			workerName = strings[11];
			category = strings[13];
			workerDescription = strings[17];

		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// GenericObjectListener.Listener
	public void handleGenericObjectListener(Object sender, Object obj)
	{
		try
		{
			if (sender != modelList) { return; }
			if (refreshing) { return; }
			String newName = modelList.getSelectedString();
			parameters.string_put(strings[20], newName);
			loadModel();
			broadcast(this, strings[26]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() { return strings[18]; }

	// Messenger.Listener

	public void handleMessenger(Messenger.Message evt, Object sender, Object obj)
	{
	}

	//=========================== private interface ==================================

	// input data
	protected Ensemble ensemble = null;

	protected float [] shifts = null;

	// editor panel
	protected LinearLayoutWidget editorPanel;
	protected ComboStringListWrapper modelList;
	protected JButton refreshButton;

	// need these data to handle model refreshes
	protected EikonalModel model = null;
	protected boolean refreshing = true;
	protected int shotIndex = -9999;

	// string table, decoded once at class load
	private static final String[] strings;

	static
	{
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		outer: while (true)
		{
			int key = 61;
			pos++;
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0: mask = 69; break;
						case 1: mask = 86; break;
						case 2: mask = 118; break;
						case 3: mask = 39; break;
						case 4: mask = 36; break;
						case 5: mask = 52; break;
						default: mask = 106; break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(pos);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\b';
						pos = -1;
						break;
				}
				key = 64;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}


	protected void refreshModelList()
	{
		try
		{
			// ignore straggler item selected changes
			refreshing = true;

			// get list of model directories
			String dirName = RefractionSession.instance().directory(strings[5]);
			ArrayList<String> names = Tools_FileSystem.subdirectories(dirName, false);

			// put names into widget
			modelList.setStringArray(names);
			String preferredModel = parameters.string_get(strings[12], "");
			if (preferredModel.length() > 1) { modelList.setPreferredSelected(preferredModel); }
			if (modelList.getItemCount() >= 1 && model == null)
			{
				String newName = modelList.getSelectedString();
				parameters.string_put(strings[20], newName);
				loadModel();
				broadcast(this, strings[23]);
			}

			// done refreshing
			refreshing = false;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected void loadModel()
	{
		try
		{
			model = null;
			shotIndex = -9999;
			String modelName = parameters.string_get(strings[20], "");
			if (modelName.length() < 1) { return; }
			model = new EikonalModel(modelName);
			if (!model.isValid()) { model = null; }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent obj)
	{
		try
		{
			refreshModelList();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	// IParameterWidgetListener

	public void reloadEditorWidgetFromParams() { }

	public void handleParameterWidgetChanged(Object sender)
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorPanel==null) { return; }
			if (modelList.getItemCount() < 1) { return; }
			String modelName = modelList.getSelectedString();
			parameters.string_put(strings[20], modelName);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorPanel == null)
			{
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				modelList = new ComboStringListWrapper();
				modelList.listener().addListener(this);
				editorPanel.addComponent(new JLabel(strings[8]), 0);
				editorPanel.createGapLabel(15);
				editorPanel.addComponent(modelList, 0);
				refreshButton = editorPanel.createButton(strings[15], this, 0);
				editorPanel.addStretch(10);
				refreshModelList();
				loadModel();
				Messenger.singleton().addListener(this);
			}
			return(editorPanel);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	// EnsembleWorker_Base override
	protected void work(Ensemble _ensemble) throws Exception
	{
		int abortState = C_AbortCheck.state();
		try
		{
			// save data
			ensemble = _ensemble;
			if (ensemble.traceCount() < 1) { return; }

			// bail if we don't have session
			if (!RefractionSession.instance().isOpen()) { return; }

			// if no model, bail
			if (model == null) { loadModel(); }
			if (model == null) { errorMessage = strings[4]; success = false; return; }

			// insure it's a shot ensemble
			int shotIndex = Tools_Ensemble.isShotEnsemble(_ensemble);
			if (shotIndex < 0) { errorMessage = strings[7]; success = false; return; }

			// get needed items out of ensemble
			int shotXCoordIndex = ensemble.dictionary().getEntryIndex(strings[9], strings[24]);
			int shotYCoordIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[25]);
			int shotElevIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[1]);
			int shotDepthIndex = -9999;
			if (ensemble.dictionary().containsEntry(strings[6], strings[14])) { shotDepthIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[19]); }
			int recvXCoordIndex = ensemble.dictionary().getEntryIndex(strings[16], strings[22]);
			int recvYCoordIndex = ensemble.dictionary().getEntryIndex(strings[10], strings[21]);
			int recvElevIndex = ensemble.dictionary().getEntryIndex(strings[10], strings[2]);

			// get info to correlate with model
			double shotX = ensemble.trace(0).header().getDouble(shotXCoordIndex);
			double shotY = ensemble.trace(0).header().getDouble(shotYCoordIndex);
			double shotElev = ensemble.trace(0).header().getDouble(shotElevIndex);
			double shotDepth = 0.0; if (shotDepthIndex >= 0) { shotDepth = ensemble.trace(0).header().getDouble(shotDepthIndex); }

			// link the shot to the model
			double maxOffset = Tools_Ensemble.maximumOffset(_ensemble);
			try
			{
				model.setSource(-9999, shotX, shotY, shotElev, shotDepth, maxOffset);
				// remember the current shot
				if (shotIndex != this.shotIndex)
				{
					this.shotIndex = shotIndex;
				}
			}
			catch(Exception e) { throw passThrough(e); }

			// compute and apply the shifts
			for(int i=0; i<ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double recX = trace.header().getDouble(recvXCoordIndex);
				double recY = trace.header().getDouble(recvYCoordIndex);
				double recElev = trace.header().getDouble(recvElevIndex);
				float timeShift = model.travelTime(-9999, recX, recY, recElev);
				if (abortState != 0) { return; }
				if (timeShift < 20000.0F)
				{
					trace.data().addShiftToFirstSampleCoord(-timeShift);
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); }
	}

	// number of outputs and if they are available
	public int outputCount() { return(1); }
	public boolean outputValid(int idx) throws Exception
	{
		try
		{
			if (idx != 0) { return(false); }
			return(ensemble != null);
		}
		catch(Exception e) { throw passThrough(e); }
	}

	// names for outputs
	public String outputName(int idx) throws Exception
	{
		try
		{
			if (idx == 0) { return(strings[3]); }
		}
		catch(Exception e) { throw passThrough(e); }
		return(strings[0]);
	}

	// get outputs
	@Override
	public Ensemble output(int idx) throws Exception
	{
		try
		{
			if (idx == 0) { return(ensemble); }
			return(null);
		}
		catch(Exception e) { throw passThrough(e); }
	}

	private static Exception passThrough(Exception e)
	{
		return e;
	}
}
