package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Math.LatticeGrid;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BoundsSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class RebinPanel extends JPanel implements ActionListener, GenericObjectListener.Listener 
{
	public interface NavigationListener
	{
		void onBackRequested(RebinPanel panel);
		void onRebinFinished(RebinPanel panel);
	}

	protected BasemapCanvas basemap = new BasemapCanvas(false);
	protected BoundsSelector selector = new BoundsSelector();
	protected Java2DCanvas shotCanvas = new Java2DCanvas();
	protected Java2DCanvas receiverCanvas = new Java2DCanvas();
	protected JButton rebinButton;
	protected JButton backButton;
	protected JButton resetButton;
	protected JButton statsButton;
	protected JProgressBar progressBar = new JProgressBar();

	protected boolean showBack;
	protected boolean shiftEnabled;
	protected Grid3D_Conversion geometry;
	protected BinIndexer indexer;
	protected WeakReference<NavigationListener> navigationListener;
	protected Timer pulseTimer = new Timer(300, this);
	protected int tickCount = 0;


	public RebinPanel(boolean showBackButton, NavigationListener navigationListener, boolean auto)
	{
		super();
		try
		{
			if(navigationListener != null) this.navigationListener = new WeakReference<RebinPanel.NavigationListener>(navigationListener);

			shiftEnabled = RefractionSession.getSession().hasGeometry();
			showBack = showBackButton;

			basemap.setInteractive(false);

			geometry = ModelNameChecker.currentGeometry().clone();
			ModelNameChecker.check(geometry);
			indexer = RefractionSession.getSession().getIndexer().clone();

			{

				LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				if(showBack) backButton = buttons.createButton(strings[25], this, 0);
				if(RefractionSession.getSession().hasGeometry())
				{
					resetButton = buttons.createButton(strings[29], this, 0);
					statsButton = buttons.createButton(strings[31], this, 0);
				}
				rebinButton = buttons.createButton(strings[24], this, 0);
				buttons.addComponent(progressBar, 10);

				String title = strings[17];
				JLabel label = new JLabel(title, JLabel.CENTER);
				label.setBorder(BorderFactory.createRaisedBevelBorder());

				setLayout(new BorderLayout());
				add(label, strings[37]);
				add(basemap, strings[23]);
				add(buttons, strings[32]);
			}

			// configure canvases
			RefractionSession session = RefractionSession.getSession();
			{
				shotCanvas.setTable(session.shotTable());
				shotCanvas.drawLines = false;
				shotCanvas.pointSize = 3;
				shotCanvas.color = Color.RED;
				shotCanvas.symbol = Java2D_PointSymbol.X;
				shotCanvas.setTitle(strings[6]);
				shotCanvas.setCaption(strings[3]);

				receiverCanvas.setTable(session.receiverTable());
				receiverCanvas.drawLines = false;
				receiverCanvas.pointSize = 3;
				receiverCanvas.color = Color.BLUE;
				receiverCanvas.symbol = Java2D_PointSymbol.Plus;
				receiverCanvas.setTitle(strings[26]);
				receiverCanvas.setCaption(strings[4]);

				basemap.getTrack().reset();
				basemap.getTrack().addUserEventHandler(selector);
				selector.addListener(this);

				refreshCanvases();

				if(auto) pulseTimer.start();
			}
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	protected void refreshCanvases()
	{
		try
		{
			ChartTrack track = basemap.getTrack();
			track.beginUpdate();

			if(shiftEnabled)
			{
				PlotData shiftPlot = new PlotData(geometry);
				shiftPlot.drawBorder = false;
				shiftPlot.drawFill = true;
				track.addPaintable(shiftPlot, -9999);
			}

			track.addPaintable(receiverCanvas, -9999);
			track.addPaintable(shotCanvas, -9999);
			track.getPaintModes().setMode(PaintModes.RenderMode.Basemap);
			track.endUpdate();
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			if(sender != selector) return;
			
			int binSize = (int)selector.z;
			double angle = selector.y * 180.0 / Math.PI;
			if(selector.m) return;
			
			basemap.getTrack().repaint();
			if(selector.x) return;

			if(RefractionSession.getSession().hasGeometry()){
				new ShiftBinning(geometry, angle, selector.t, selector.u);
				ModelNameChecker.check(geometry);
			}else if(indexer instanceof LatticeGrid){
				new LatticeBinning(geometry, (LatticeGrid)indexer, angle, selector.t, selector.u);
			}
			refreshCanvases();
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void resetGrid(){
		try {
			new GeometryReset(geometry, true);
			ModelNameChecker.check(geometry);
			refreshCanvases();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			try {
				JOptionPane.showMessageDialog(null, strings[10], strings[1], JOptionPane.ERROR_MESSAGE);
			} catch (Exception e2) {
				ExceptionMonitor.add(e2);
			}
		}
	}

	public void rebin(boolean showConfirmation)
	{
		try
		{
			RefractionSession session = RefractionSession.getSession();
			session.prepare();

			boolean rebin = session.needsRebin();

			BinIndexer actualIndexer = session.getIndexer();
			Grid3D_Conversion actualGeom = session.getWorkingGeometry();

			if(rebin)
			{
				session.setIndexer(indexer);
				actualIndexer = session.getIndexer();
			}

			actualGeom.setBinSize(geometry.inlineBinSize(), geometry.crosslineBinSize());
			actualGeom.setOrigin(geometry.originX(),geometry.originY());
			actualGeom.setInlineAngle(geometry.inlineAngle());
			actualGeom.setCrosslineAtOrigin(geometry.crosslineAtOrigin());
			actualGeom.setInlineAtOrigin(geometry.inlineAtOrigin());
			ModelNameChecker.check(actualGeom);

			session.rebinTraces();
			
			PlotData plotData = session.getPlotData();
			plotData.fill(0.0F);
			float[][] nxbyn = plotData.getValues();

			int plotErrors = 0;

			ITraceTable traces = session.getTraceData().traceTable();
			progressBar.setMaximum((int)(traces.rowCount() / 1000));

			int cdpxPosn = traces.column_indexOfColumn(strings[5]);
			int cdpyPosn = traces.column_indexOfColumn(strings[2]);

			// grab several fields from traceData
			int sourceIdPosn = traces.column_indexOfColumn(strings[16]);
			int receiverIdPosn = traces.column_indexOfColumn(strings[38]);
			int binnumPosn = -9999;
			if(rebin) binnumPosn = traces.column_append(strings[9], DataType.Int);
			
			// grab parameters from the shot table
			Table_Abstract shotTable = session.shotTable();
			HashMap_Integer shotIndexMap = session.getShotIndex();
			int sourceXPosn = shotTable.column_indexOfColumn(strings[26]);
			int sourceYPosn = shotTable.column_indexOfColumn(strings[4]);
			int shotSkipPosn = shotTable.column_indexOfColumn(strings[33]);

			// grab parameters from receiver table
			Table_Abstract receiverTable = session.receiverTable();
			HashMap_Integer receiverIndexMap = session.getReceiverIndex();
			int receiverXPosn = receiverTable.column_indexOfColumn(strings[26]);
			int receiverYPosn = receiverTable.column_indexOfColumn(strings[4]);
			int recievSkipPosn = receiverTable.column_indexOfColumn(strings[28]);

			int maxOffset = 0;
			int minOffset = Integer.MAX_VALUE;

			for(long rowPosn = 0; rowPosn < traces.rowCount(); rowPosn++)
			{
				int shotId = traces.getInt(rowPosn, sourceIdPosn);
				int receiverId = traces.getInt(rowPosn, receiverIdPosn);

				if(!shotIndexMap.containsKey(shotId) || !receiverIndexMap.containsKey(receiverId)) continue;

				int shotRow = shotIndexMap.get(shotId);
				int receiverRow = receiverIndexMap.get(receiverId);

				double sourceX = shotTable.getDouble(shotRow, sourceXPosn);
				double sourceY = shotTable.getDouble(shotRow, sourceYPosn);
				boolean sourceSkip = shotTable.getBool(shotRow, shotSkipPosn);

				double receivX = receiverTable.getDouble(receiverRow, receiverXPosn);
				double receivY = receiverTable.getDouble(receiverRow, receiverYPosn);
				boolean receivSkip = receiverTable.getBool(receiverRow, recievSkipPosn);

				double cdpX = 0.5 * (sourceX + receivX);
				double cdpY = 0.5 * (sourceY + receivY);

				double deltaX = receivX - sourceX;
				double deltaY = receivY - sourceY;
				int offset = (int)Math.sqrt(0.001 + deltaX * deltaX + deltaY * deltaY);
				maxOffset = Math.max(maxOffset, offset);
				minOffset = Math.min(minOffset, offset);

				actualGeom.setWorldLocation(cdpX, cdpY);
				traces.putInt(rowPosn, cdpxPosn, actualGeom.P);
				traces.putInt(rowPosn, cdpyPosn, actualGeom.Q);

				boolean skipTrace = sourceSkip || receivSkip;

				if(!skipTrace)
				{
					try
					{
						plotData.setWorldLocation(cdpX, cdpY);
						int row = plotData.R;
						int column = plotData.S;
						nxbyn[row][column]++;
					}
					catch(Exception x)
					{
						++plotErrors;
						if(plotErrors < 10) x.printStackTrace();
					}
				}

				if(rebin)
				{
					int binIndex = actualIndexer.indexOf(cdpX, cdpY);

					traces.putInt(rowPosn, binnumPosn, binIndex);
				}

				if(rowPosn % 100000 == 0)
				{
					progressBar.setValue((int)(rowPosn / 1000));
					progressBar.paintImmediately(0, 0, 1200, 25);
				}
			}

			progressBar.setValue(0);
			traces.saveCurrentSection();

			session.getParameters().string_put(strings[18], Integer.toString(maxOffset));
			session.getParameters().string_put(strings[35], Integer.toString(minOffset));
			session.persist();

			double cdpArea = (actualGeom.inlineBinSize() / 1000.0) * (actualGeom.crosslineBinSize() / 1000.0);
			if(session.units_feet())
			{
				cdpArea = (actualGeom.inlineBinSize() / 5280.0) * (actualGeom.crosslineBinSize() / 5280.0);
			}

			String binFile = session.projectPath() + "" + strings[20];
			BufferedWriter out = null;

			try
			{
				out = new BufferedWriter(new FileWriter(binFile));
				out.write(strings[41]);
				out.write(Integer.toString(shotTable.row_count()));
				out.newLine();
				out.write(strings[22]);
				out.write(Integer.toString(receiverTable.row_count()));
				out.newLine();
				out.write(strings[19]);
				out.newLine();

				boolean doFoldLogging = true;

				for(int threshold = 1; doFoldLogging; threshold++)
				{
					float gt = (float)(threshold - 0.5);
					int count = 0;

					for(int x = 0; x < nxbyn.length; x++)
					{
						for(int y = 0; y < nxbyn[x].length; y++)
						{
							if(nxbyn[x][y] > gt) count++;
						}
					}

					double area = count * cdpArea;
					String str = String.format(strings[27], threshold, count, (float)area);
					out.write(str);
					out.newLine();
					
					if(threshold == 1)
					{
						int ta = (int)(area * 1000.0);
						area = ta / 1000.0;
						session.getParameters().string_put(strings[15], Double.toString(area));
						session.persist();
					}

					if(count < 1) doFoldLogging = false;
				}
			}
			catch(Exception x){ x.printStackTrace(); }
			finally{ try{ if(out != null) { out.flush(); out.close();} }catch(Exception x){ ExceptionMonitor.add(x);} }

			if(showConfirmation)
			{
				JOptionPane.showMessageDialog(null, strings[12], " ", JOptionPane.INFORMATION_MESSAGE);
			}

			if(navigationListener != null) navigationListener.get().onRebinFinished(this);

			navigationListener = null;
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	protected void estimateVelocity(){
		try {
            DatabaseConnection conn = RefractionSession.getSession().getDatabase();
            String query = strings[30];
            Table_Abstract table = conn.query(strings[11], query, Pecos.B);

            System.out.println(strings[36] + table.row_count());
            double totalOffset = 0;
            double totalSpacing  = 0;
            double estimatedSpacing = 0;
	        double velocityX = 0;
            double velocityY = 0;

            int shotPositionPosn = table.column_indexOfColumn(strings[34]);
            int channelPosn = table.column_indexOfColumn(strings[0]);
            int offsetXPosn = table.column_indexOfColumn(strings[26]);
            int offsetYPosn = table.column_indexOfColumn(strings[4]);

            double minVelocity = 1 * 1e-20; // prevent divide by ZERO
            
            for(int row1=0; row1 < table.row_count(); row1++){
            		
                double channelX = table.getDouble(row1, offsetXPosn);
                double channelY = table.getDouble(row1, offsetYPosn);
                
                double absPosition = table.getInt(row1, shotPositionPosn);
                int curChannel = table.getInt(row1, channelPosn);


                int lastChannelRow = Math.min(row1+10,table.row_count()-1);
                for(int row2=row1+1; row2 <=lastChannelRow; row2++)
                {
                    double absPosition2 = table.getInt(row2, shotPositionPosn);
                    if(absPosition > absPosition2) continue;
                    else if(absPosition == absPosition2){
                    	int curChannel2 = table.getInt(row2, channelPosn);

                    	int deltaCurrentChannel = curChannel2 - curChannel;
                    	if(deltaCurrentChannel >= 1 && deltaCurrentChannel < 10){
                    		estimatedSpacing = (table.getDouble(row2, offsetXPosn) -  channelX) / (curChannel2 - curChannel);
                    		totalSpacing     = (table.getDouble(row2, offsetYPosn) -  channelY) / (curChannel2 - curChannel);
                    		velocityX += estimatedSpacing;
                    		velocityY += totalSpacing;
                    		minVelocity++;
                    	}
                    }
                }
            }
            velocityX = velocityX / minVelocity;
            velocityY = velocityY / minVelocity;
            System.out.println(strings[21] + velocityX);
            System.out.println(strings[7] + velocityY);
            double estVel = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            System.out.println(strings[14] + estVel);
            
            double previousSpaceX = 0.20 * Math.abs(velocityX);
            double previousSpaceY = 0.20 * Math.abs(velocityY);
            totalOffset = 0;
            totalSpacing  = 0;
            estimatedSpacing = 0;
            minVelocity = 1 * 1e-20; // prevent divide by ZERO
            
            for(int row1=0; row1 < table.row_count(); row1++){
            		
                double channelX = table.getDouble(row1, offsetXPosn);
                double channelY = table.getDouble(row1, offsetYPosn);
                
                double absPosition = table.getInt(row1, shotPositionPosn);
                int curChannel = table.getInt(row1, channelPosn);


                int lastChannelRow = Math.min(row1+10,table.row_count()-1);
                for(int row2=row1+1; row2 <=lastChannelRow; row2++)
                {
                    double absPosition2 = table.getInt(row2, shotPositionPosn);
                    if(absPosition > absPosition2) continue;
                    else if(absPosition == absPosition2){
                    	int curChannel2 = table.getInt(row2, channelPosn);

                    	int deltaCurrentChannel = curChannel2 - curChannel;
                    	if(deltaCurrentChannel >= 1 && deltaCurrentChannel < 10){
                    		estimatedSpacing = (table.getDouble(row2, offsetXPosn) -  channelX) / (curChannel2 - curChannel);
                    		double spacingY  = (table.getDouble(row2, offsetYPosn) -  channelY) / (curChannel2 - curChannel);
	                		double deltaEstimatedX = Math.abs(estimatedSpacing - velocityX);
	                		double deltaTotalSpacing = Math.abs(spacingY - velocityY);
                    		
                    		if(deltaEstimatedX < previousSpaceX && deltaTotalSpacing < previousSpaceY){
		                		totalOffset         += estimatedSpacing;
		                		totalSpacing        += spacingY;
		                		minVelocity++;
		                	}
	                	}
                    }
                }
            }
            velocityX = totalOffset / minVelocity;
            velocityY = totalSpacing / minVelocity;
            System.out.println(strings[39] + velocityX);
            System.out.println(strings[42] + velocityY);
            estVel = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            System.out.println(strings[40] + estVel);
            double estimatedAngle = Math.atan2(velocityY, velocityX);

		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if(ae.getSource() == pulseTimer)
			{
				System.out.println(strings[13]);
				tickCount++;
				if(tickCount == 2)
				{
					pulseTimer.stop();
					System.out.println(strings[8]);
					rebin(false);
				}
			}
			else if(ae.getSource() == statsButton)
			{
				estimateVelocity();
			}
			else if(ae.getSource() == resetButton)
			{
				resetGrid();
			}
			else if(ae.getSource() == rebinButton)
			{
				rebin(true);
				if(showBack) Messenger.broadcast(Messenger.Message.Rebinned, null, null);
			}
			else if(ae.getSource() == backButton)
			{
				if(navigationListener != null) navigationListener.get().onBackRequested(this);
			}
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	private static final String[] strings;

	static
	{
		String[] decoded = new String[43];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while(true)
		{
			int key = 53;
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while(true)
			{
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						String value = new String(chars).intern();
						switch(currentStage)
						{
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\r';
								position = -1;
								break;
						}
						key = 87;
						position++;
						chunk = data.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 108;
							break;
						case 1:
							mask = 103;
							break;
						case 2:
							mask = 100;
							break;
						case 3:
							mask = 108;
							break;
						case 4:
							mask = 103;
							break;
						case 5:
							mask = 69;
							break;
						default:
							mask = 110;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
