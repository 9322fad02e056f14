package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.PickingWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PeakPickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

	protected Ensemble inputEnsemble = null;
	protected float[] values = null;
	
	//UI elements
	protected JTabbedPane tabPane;
    protected SliderWidget thresholdSlider;
    protected JTextField pickNameField;
    protected PickingWidget pickingWidget;
	protected JButton actionButton;
	
	protected JCheckBox flagCheck;
	
	protected JCheckBox enableCheck;
	protected JTextField widthField;
	
	protected JCheckBox limitCheck;
	protected JTextField limitField;;
	
	protected JCheckBox showCheck;
	protected JTextField toleranceField;
	protected JTextField minSpacingField;
	
	//special vars
	public boolean runPending = false;
	
	//Other settings
    protected String title = STRINGS[38];

	private static RefractionSession[] sharedParams;
	private static final String[] STRINGS;

	// Decodes the packed string table; the second segment uses a different seed.
	static {
		String[] table = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u000f';
		int position = -1;
		setSharedParams(null);
		int seed = 107;
		boolean lastSegment = false;
		while (true) {
			position++;
			if (position + chunkLength > packed.length()) { java.util.Arrays.fill(table, count, table.length, ""); break; }
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 74;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 70;
						break;
					case 5:
						mask = 105;
						break;
					default:
						mask = 24;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			position = -1;
			seed = 5;
			lastSegment = true;
		}
		STRINGS = table;
	}
	
	public PeakPickWorker() {
		
		super();
		
		try {
			
			workerName = STRINGS[39];
			workerDescription = STRINGS[44];
			category = STRINGS[12];
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	
	@Override
	public String uniqueID() {
		return STRINGS[49];
	}
	
	public void handleParameterWidgetChanged(Object sender) {
		
		try {
			saveParams(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		
		try {
			
			if(tabPane == null) {
				return;
			}
			
			saveParams(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}	}


	
	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		
		RefractionSession[] chosenParams = getSharedParams();
		RefractionSession rs = null;
		
		try{
			
			if(tabPane == null) {
				
				rs = RefractionSession.current();
				
				boolean inRefractionContext = rs.isActive();
				
				tabPane = new JTabbedPane();
				
				LinearLayoutWidget pickTab = LinearLayoutWidget.vert(3,null);
				tabPane.addTab(STRINGS[53], pickTab);
	
				double threshold = parameters.double_get(STRINGS[13], 0.80);
				thresholdSlider = new SliderWidget(this, null, STRINGS[13],0,threshold,0.01,1.0);
				thresholdSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
				pickTab.addComponent(thresholdSlider,0);
				
				LinearLayoutWidget linearLayout;
				
				pickNameField = new JTextField(STRINGS[21]);
				pickNameField.addActionListener(this);
				pickNameField.setEnabled(false);
				
				pickingWidget = new PickingWidget();
				pickingWidget.events().addListener(this);
				
				linearLayout = pickTab.createLinearLayoutWidget(Direction.Vertical,0,STRINGS[2],0);
				
				LinearLayoutWidget row = linearLayout.createLinearLayoutWidget(Direction.Horizontal,0,null,0);
				row.addComponent(new JLabel(STRINGS[45]),0);
				row.addComponent(pickNameField, 10);
				
				row.addComponent(new JLabel(STRINGS[55]),0);
				row.addComponent(pickingWidget, 0);
				
				String buttonLabel = "";
								
				
				if(inRefractionContext) {
					
					buttonLabel = STRINGS[56];
					if(chosenParams != null) {
						buttonLabel = STRINGS[40];
					}
					
				}
				else {
					buttonLabel = STRINGS[40];
				}
				
				actionButton = pickTab.createButton(buttonLabel, this, 0);				
				
				pickTab.addStretch(10);	
				
				if(inRefractionContext) {
					
					LinearLayoutWidget pickSettingsTab = LinearLayoutWidget.vert(3,null);
					tabPane.addTab(STRINGS[28], pickSettingsTab);
		
					enableCheck = new JCheckBox(STRINGS[50]);
					boolean enabled = parameters.bool_get(STRINGS[57], false);
					enableCheck.setSelected(enabled);
					enableCheck.addActionListener(this);
					
					double width = parameters.double_get(STRINGS[19], 200.0);
					widthField = new JTextField(Double.toString(width));
					widthField.addActionListener(this);
					
					linearLayout = pickSettingsTab.createLinearLayoutWidget(Direction.Horizontal, 0, STRINGS[47], 0);
					linearLayout.addComponent(new JLabel(STRINGS[35]),0);					
					linearLayout.addComponent(widthField, 10);
					linearLayout.addComponent(enableCheck, 0);
					
					
					limitCheck = new JCheckBox(STRINGS[32]);
					limitCheck.addActionListener(this);
					boolean limit = parameters.bool_get(STRINGS[36], false);
					limitCheck.setSelected(limit);
					
					limitField = new JTextField();
					limitField.addActionListener(this);
					limitField.setText(STRINGS[22]);
					if(parameters.double_exists(STRINGS[0])){
						double rangeMeters = parameters.double_get(STRINGS[0], 100.0);
						limitField.setText(Double.toString(rangeMeters));
					}
							
					row = pickSettingsTab.createLinearLayoutWidget(Direction.Horizontal, 0, STRINGS[4], 0);
					row.addComponent(limitCheck, 0);
					row.addComponent(limitField, 10);
									
					limitField.setEditable(limitCheck.isSelected());
					limitField.setEnabled(limitCheck.isSelected());
					
					
					
					linearLayout = pickSettingsTab.createLinearLayoutWidget(Direction.Vertical,0,STRINGS[15],0);
					flagCheck = new JCheckBox(STRINGS[41]);
					boolean attenuationFlagged = parameters.bool_get(STRINGS[9], false);
					flagCheck.setSelected(attenuationFlagged);
					flagCheck.addActionListener(this);
					linearLayout.addComponent(flagCheck,0);
					linearLayout.addComponent(new JLabel(STRINGS[33]), 0);
					
					pickSettingsTab.addStretch(10);
					
				}//if the ui is embedded within a refraction context
				
				
				
				
				
				pickTab = LinearLayoutWidget.vert(3,null);
				tabPane.addTab(STRINGS[17], pickTab);
				
				GridLayoutWidget gridLayoutWidget = pickTab.createGridLayoutWidget(0, STRINGS[42], 0);
				
				int row2 = 0;
				showCheck = new JCheckBox(STRINGS[1]);
				boolean show = parameters.bool_get(STRINGS[7], false);
				showCheck.setSelected(show);
				gridLayoutWidget.addComponent(showCheck, row2, 1, 1.0, 10.0);
				row2++;
				
				String tolerance = parameters.string_get(STRINGS[8], "");
				toleranceField = new JTextField(tolerance);
				
				String spacing = parameters.string_get(STRINGS[5], STRINGS[58]);
				minSpacingField = new JTextField(spacing);
				
				gridLayoutWidget.addSimple(row2++,new JLabel(STRINGS[51]),toleranceField);	
				gridLayoutWidget.addSimple(row2++,new JLabel(STRINGS[37]),minSpacingField);	
				
				pickTab.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
				
			}
						
			return tabPane;
			
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void saveSettings() {
		
		try {
			parameters.bool_put(STRINGS[54], true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object sender, Object arg) {

		try {
			
			if(sender != pickingWidget) {
				return;
			}
			
			if(RefractionContext.current().active) {				
				broadcast(this,STRINGS[34]);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void saveParams(boolean broadcast) {
		
		try {
			
			try{
				
				parameters.double_put(STRINGS[13], thresholdSlider.getDoubleValue());
				parameters.string_put(STRINGS[20], pickNameField.getText());
				
				parameters.bool_put(STRINGS[7], showCheck.isSelected());
				
				double tolerance = Tools_Widget.extractDouble(toleranceField, 0.0, 0.0, 1000000.0);
				parameters.double_put(STRINGS[8], tolerance);
				
				double minSPacing = Tools_Widget.extractDouble(minSpacingField, 0.0, 0.0, 1000000.0);
				parameters.double_put(STRINGS[5], minSPacing);

				if(flagCheck != null) {					
					parameters.bool_put(STRINGS[9], flagCheck.isSelected());
				}
				
				
			}catch(Exception e){ throw wrapException(e);}
			
		
			try{
				
				if(enableCheck != null) {					
					parameters.bool_put(STRINGS[57], enableCheck.isSelected());		
				}
				
			}catch(Exception e){ throw wrapException(e);}
			
		
			try{	
				
				if( widthField != null ) {
					double width = Tools_Widget.extractDouble(widthField, 200.0, 1.0, 1000.0);
					parameters.double_put(STRINGS[19], width);
				}
				
			}catch(Exception e){ throw wrapException(e);}
			
		
			try{
				
				if( limitCheck != null ) {
					parameters.bool_put(STRINGS[36], limitCheck.isSelected());
					double rangeMeters = Tools_Widget.extractDouble(limitField, 100.0, 0.0, 200000.0);
					parameters.double_put(STRINGS[0], rangeMeters);
					
					limitField.setEditable(limitCheck.isSelected());
					limitField.setEnabled(limitCheck.isSelected());
				}
				
			}catch(Exception e){ throw wrapException(e);}
		
			try{
				
				if(broadcast) {
					broadcast(this,STRINGS[31]);		
				}
				
			}catch(Exception e){ throw wrapException(e);}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getColumnName() {
		
		try {
			return STRINGS[21];
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return "";
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		
		try {
			saveParams(true);
		}
		catch(Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			if( actionButton == e.getSource() ) {
				runPending = false;
				saveParams(false);
				broadcast(this,STRINGS[11]);
				return;
			}
			
			saveParams(true);
		}
		catch(Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	protected void work(Ensemble ensemble) throws Exception {
		
		try {
						
			boolean pickWindow = false;
			double minPickWindow = 0.0;
			double maxPickWindow = 100000.0;
			
			boolean inRefractionContext = getIsRunningInGeoSpark();
			
			try{
				
				if(context.filtering) {
					
					
					pickWindow = parameters.bool_get(STRINGS[23], false);
					minPickWindow = parameters.double_get(STRINGS[24], 0.0);
					maxPickWindow = parameters.double_get(STRINGS[25], 0.0);
					
					if(pickWindow) {						
						ensemble.filter(STRINGS[48], STRINGS[3], minPickWindow, maxPickWindow);
					}
				}	
				
			}catch(Exception e){ throw wrapException(e);}
			
			boolean activeRefraction = false;
			if( !inRefractionContext ) {
				RefractionSession rs = RefractionSession.current();
				activeRefraction = rs.isActive();
			}
			
			inputEnsemble = ensemble;
			
			boolean show = parameters.bool_get(STRINGS[6], false);			
			double threshold = parameters.double_get(STRINGS[10], 0.80);
			threshold = Math.max(threshold, 0.01);
			threshold = Math.min(threshold, 0.99);
			
			String pickName = STRINGS[30];
				
			parameters.string_get(STRINGS[29], PickType.Peak.name());
			parameters.bool_get(STRINGS[26], false);
			boolean attenuationFlagged = parameters.bool_get(STRINGS[14], false);
			double alpha = 0.0;
			
			double width = parameters.double_get(STRINGS[43], 200.0);
			
			PickType pickType = RefractionContext.current().getPickType();
				
			try{				
				
				EnsembleOps.pick(ensemble, pickName, pickType, (float)threshold, attenuationFlagged, (float)alpha, (float)width, pickWindow, minPickWindow, maxPickWindow);
				
				if(show) {
					EnsembleOps.markPicked(ensemble,pickName,pickType);
				}
				
			}catch(Exception e){ throw wrapException(e);}
			

			boolean enforceMinimumSpacing = parameters.bool_get(STRINGS[46], false);
			if( enforceMinimumSpacing ) {
				
				double minimumSpacing = parameters.double_get(STRINGS[16], 100.0);
				EnsembleOps.enforceSpacing(ensemble, pickName, 0.0f, (float) minimumSpacing);
				
			}

			
			try{
				
				ensemble.pickPlotData().addRequiredPick(pickName);
				
				if( !activeRefraction ) {
						
					ensemble.pickPlotData().add(pickName, Color.RED, 9, Java2D_PointSymbol.FilledOval);
				}
				
			}catch(Exception e){ throw wrapException(e);}

			this.producedPick = true;
			this.pickName = pickName;
			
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

	public boolean outputValid(int i) throws Exception {
		try {
			if(i != 0) {
				return false;
			}
			
			return inputEnsemble != null;
		}
		catch(Exception e){ throw wrapException(e);}

	}

	public String outputName(int i) throws Exception {
		try {
			
			if(i == 0) {
				return STRINGS[18];
			}
		}
		catch(Exception e){ throw wrapException(e);}

		
		return STRINGS[27];
	}

	@Override
	public Ensemble output(int i) throws Exception {
		try{
			if(i == 0) {
				return inputEnsemble;
			}
			return null;
		}
		catch(Exception e){ throw wrapException(e);}

	}

	@Override
	public void reloadEditorWidgetFromParams() { }

	public static void setSharedParams(RefractionSession[] params) {
		PeakPickWorker.sharedParams = params;
	}

	public static RefractionSession[] getSharedParams() {
		return sharedParams;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

}
