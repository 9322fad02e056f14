package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Messenger.Message;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BoundsSelector;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelLoader;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelOpenDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWrapperNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterEditDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepThreePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepTwoPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepOnePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepFourPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimePanel extends JSplitPane implements ApplicationFrame2,
		ActionListener, Messenger.Listener, GenericObjectListener.Listener,
		ItemListener, ChangeListener, MouseListener,
		com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChangeListener {

	// ============================== 常量与编码数据 ==============================
	private static final String[] lookupStrings;
	// 解码字符串表
	static {
		String[] decoded = new String[63];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0019';
		int position = -1;
		outer: while (true) {
			int key = 124;
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); lookupStrings = decoded; break; }
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 55;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 47;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						break;
					}
					lookupStrings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u000b';
					position = -1;
					break;
				}
				key = 121;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	// ============================== 字段 ==============================
	com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardContext wizardState;

	com.BrasaLin.Windows.Wizard.WizardDialog wizard;

	protected com.BrasaLin.Windows.Java2D.BasemapCanvas primaryGraph;

	protected com.BrasaLin.Windows.Java2D.BasemapCanvas secondaryGraph;

	protected JTree modelTree;

	protected com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelViewPanel bottomPanel = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelViewPanel(
			true, false);

	protected com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelViewPanel sideTabPanel = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelViewPanel(
			false, true);

	protected com.BrasaLin.Windows.Java2D.UserEventHandler.BoundsSelector userEventHandler = new BoundsSelector();

	protected com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListPanel modelList = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListPanel(
			3);

	com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel currentModel;

	com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel treeModel;

	protected JButton newModelButton;

	protected ComboStringListWrapper modelSelector = new ComboStringListWrapper();

	protected boolean updating = true;

	JScrollPane treeScroll;

	JButton showAsciiButton;

	JButton wizardButton;

	JButton renameButton;

	JButton resetButton;

	protected JButton runButton;

	protected ButtonGroup radioGroup = new ButtonGroup();

	protected JRadioButton firstRadio = new JRadioButton(lookupStrings[50]);

	protected JRadioButton secondRadio = new JRadioButton(lookupStrings[37]);

	protected JRadioButton thirdRadio = new JRadioButton(lookupStrings[31]);

	protected JLabel statusLabel = new JLabel(" ");

	protected JTextField nameField = new JTextField(lookupStrings[38]);

	protected JTextField secondValueField = new JTextField(lookupStrings[39]);

	protected JTextField thirdValueField = new JTextField(lookupStrings[33]);

	protected JTextField firstValueField = new JTextField(lookupStrings[53]);

	protected JTextField minField = new JTextField(lookupStrings[17]);

	protected JTextField maxField = new JTextField(lookupStrings[1]);

	protected JCheckBox firstCheck = new JCheckBox(lookupStrings[43]);

	protected JCheckBox secondCheck = new JCheckBox(lookupStrings[0]);

	protected JTextField secondTextField = new JTextField("");

	protected JCheckBox thirdCheck = new JCheckBox(lookupStrings[45]);

	protected JTextField thirdTextField = new JTextField(lookupStrings[9]);

	protected JRadioButton firstModeRadio = new JRadioButton(lookupStrings[13]);

	protected JRadioButton secondModeRadio = new JRadioButton(lookupStrings[54]);

	protected ButtonGroup modeGroup = new ButtonGroup();

	protected JTextField toleranceField = new JTextField(lookupStrings[8]);

	protected int maxCount = 4;

	protected int currentIndex = 0;

	protected JComboBox<String> indexCombo = new JComboBox<String>();

	protected JCheckBox extraCheckBox = new JCheckBox(lookupStrings[19]);

	// ============================== 公共接口实现 ==============================
	@Override
	public String getTitle() {
		return lookupStrings[7];
	}

	@Override
	public String getHelpKey() {
		return lookupStrings[40];
	}

	@Override
	public String getIconName() {
		return lookupStrings[59];
	}

	@Override
	public boolean isDockable() {
		return false;
	}

	// ============================== 构造函数 ==============================
	public DelayTimePanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			// 布局初始化
			setRightComponent(this.createRightTabs());
			setLeftComponent(this.createLeftTabs());

			Messenger.singleton().addListener(this);
			reloadModelNames();
			loadSelectedModel();
			modelList.setCount(indexCombo.getSelectedIndex() + 1);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void showAsciiComponent() throws Exception {
		try {
			// 获取全局 ComponentManager 并显示 AsciiViewer 组件
			com.SoldeBex.Windows.Shared.IComponentManager manager =
					com.SoldeBex.Shared.SharedApplicationData.singleton().getComponentManager();
			manager.showComponent(com.BrasaLin.Windows.ASCII.AsciiViewer.class.getName(),
					lookupStrings[29], lookupStrings[57], false);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void loadSelectedModel() {
		try {
			// 从组合框读取选中的模型名称
			String modelName = this.modelSelector.getSelectedString();
			if (modelName == null)
				return;
			if (modelName.length() < 1)
				return;
			// 加载并切换到该模型
			DelayModel loadedModel = new DelayModel(modelName);
			setCurrentModel(loadedModel);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void recalculateAll() {
		try {
			// 遍历所有模型条目，使用当前基准模型重新计算
			int totalModels = this.modelList.entries.size();
			double toleranceMs = Tools_Widget.extractDouble(
					this.toleranceField, 100.0, 1.0, 10000.0);
			for (int idx = 0; idx < totalModels; idx++) {
				ModelEntry entry = this.modelList.entries.get(idx);
				entry.compute(this.currentModel, entry.x1, entry.y1, entry.x2,
						entry.y2, this.secondModeRadio.isSelected(),
						toleranceMs);
				this.modelList.panels.get(idx).getCanvas().updateView();
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void runNextModel() {
		try {
			// 若索引为负，从0开始
			while (this.currentIndex < 0) {
				this.currentIndex++;
			}
			if (this.currentIndex > this.indexCombo.getSelectedIndex()) {
				this.currentIndex = 0;
			}
			ModelEntry entry = this.modelList.entries.get(this.currentIndex);
			double toleranceMs = Tools_Widget.extractDouble(
					this.toleranceField, 100.0, 1.0, 10000.0);
			entry.compute(this.currentModel, this.userEventHandler.x1,
					this.userEventHandler.y1, this.userEventHandler.x2,
					this.userEventHandler.y2, this.secondModeRadio.isSelected(),
					toleranceMs);
			this.modelList.panels.get(this.currentIndex).getCanvas().updateView();
			this.refreshSelectedModels();
			this.currentIndex++;
			this.bottomPanel.viewPanel.getCanvas().repaint();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	public void handleGenericObjectListener(Object sender, Object argument) {
		try {
			// 当模型选择组合框变更时，加载新选中的模型
			if (sender == this.modelSelector) {
				if (this.updating) {
					return;
				}
				this.loadSelectedModel();
			}
			// 响应鼠标事件监听器，用于在底部绘图区运行下一个模型
			else if (sender == this.userEventHandler
					&& !this.userEventHandler.dragging && !this.userEventHandler.cancelled) {
				this.runNextModel();
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	void loadCurrentProjectModel() {
		try {
			new ModelLoader(null, lookupStrings[28]);
			String projectName = SharedApplicationData.singleton().projectName;
			if (DelayModel.exists(projectName)) {
				DelayModel delayModel = new DelayModel(projectName);
				setCurrentModel(delayModel);
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void setCurrentModel(DelayModel model) {
		try {
			if (model == this.currentModel) {
				return;
			}
			if (this.currentModel != null) {
				this.currentModel.dispose();
			}
			this.wizard = null;
			this.wizardState = null;
			this.currentModel = model;
			this.treeModel = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel(this.currentModel);
			this.currentModel.setFlag(0, true);
			this.currentModel.addChangeListener(this);
			this.modelTree.setModel(this.treeModel);
			this.bottomPanel.setModel(model);
			this.sideTabPanel.setModel(model);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void createNewModel() {
		try {
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog dialog = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog();
			dialog.showDialog();
			if (dialog.isAccepted()) {
				DelayModel newModel = new DelayModel(dialog.getModelName());
				this.selectModelName(newModel.getName());
				this.setCurrentModel(newModel);
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
	}

	protected void refreshSelectedModels() {
		try {
			ArrayList<ModelEntry> selectedModels = new ArrayList<>();
			for (int i = 0; i <= this.indexCombo.getSelectedIndex(); i++) {
				ModelEntry entry = this.modelList.entries.get(i);
				selectedModels.add(entry);
			}
			this.bottomPanel.setEntries(selectedModels);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			if (event.getSource() == this.indexCombo) {
				this.currentIndex = 0;
				this.modelList.setCount(this.indexCombo.getSelectedIndex() + 1);
				this.refreshSelectedModels();
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected DatabaseConnection getProjectData() {
		try {
			return RefractionSession.getInstance().getDatabase();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	public void handleMessenger(Message message, Object sender, Object data) {
		try {
			if (message == Message.ProjectPolygonModified) {
				this.bottomPanel.refresh();
				this.sideTabPanel.refresh();
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	// 动作事件处理：包括新建模型、显示ASCII、启动向导、复位、重命名等
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (this.newModelButton == event.getSource()) {
				this.createNewModel();
				return;
			}
			if (event.getSource() == this.showAsciiButton) {
				this.showAsciiComponent();
			}
			if (event.getSource() == this.wizardButton) {
				this.runModelWizard();
			}
			if (event.getSource() == this.resetButton) {
				RefractionSession.getInstance().getPolygonSet().reset();
				RefractionSession.getInstance().refreshPolygons();
				Messenger.broadcast(Message.ProjectPolygonModified, this, null);
			}
			if (event.getSource() == this.extraCheckBox) {
				this.modelList
						.setExtraEnabled(this.extraCheckBox.isSelected());
			}
			if (event.getSource() == this.renameButton) {
				ModelOpenDialog renameDialog = new ModelOpenDialog(
						this.currentModel);
				renameDialog.showDialog();
				if (renameDialog.isAccepted()) {
					String oldName = renameDialog.getOldName();
					String newName = renameDialog.getNewName();
					this.currentModel.setNames(oldName, newName);
					this.selectModelName(this.currentModel.getName());
				}
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	// 左侧面板（包含模型树和索引标签页）
	protected JComponent createLeftTabs() {
		try {
			JTabbedPane tabPane = new JTabbedPane();
			// 创建模型树标签页
			tabPane.addTab(lookupStrings[27], this.createTreePanel());
			// 创建索引标签页
			tabPane.addTab(lookupStrings[22], this.createIndexPanel());
			return tabPane;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	// 右侧面板（包含模型视图和模型列表标签页）
	protected JComponent createRightTabs() {
		try {
			JTabbedPane tabPane = new JTabbedPane();
			// 添加模型视图面板
			tabPane.addTab(lookupStrings[16], this.sideTabPanel);
			this.sideTabPanel.viewPanel.getCanvas()
					.initView();
			// 创建模型列表面板
			int rows = 0;
			this.modelList = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListPanel(
					4);

			tabPane.addTab(lookupStrings[26],this.modelList);
			return tabPane;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	protected JComponent createParameterPanel() {
		try {
			LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(0, null);
			this.radioGroup.add(this.firstRadio);
			this.radioGroup.add(this.secondRadio);
			this.radioGroup.add(this.thirdRadio);
			this.firstRadio.setSelected(true);
			this.firstRadio.addActionListener(this);
			this.secondRadio.addActionListener(this);
			this.thirdRadio.addActionListener(this);
			GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget(3,
					lookupStrings[6], 0);
			int column = 0;
			gridLayout.addSimple(column++, this.firstRadio, this.firstValueField);
			gridLayout.addSimple(column++, this.secondRadio,
					this.secondValueField);
			gridLayout.addSimple(column++, this.thirdRadio, this.thirdValueField);

			this.firstValueField.setEnabled(this.firstRadio.isSelected());
			this.secondValueField.setEnabled(this.secondRadio.isSelected());
			this.thirdValueField.setEnabled(this.thirdRadio.isSelected());
			gridLayout = mainLayout.createGridLayoutWidget(0,
					lookupStrings[49], 0);
			column = 0;
			gridLayout.addSimple(column++, new JLabel(lookupStrings[46]), this.minField);
			gridLayout.addSimple(column++, new JLabel(lookupStrings[58]), this.maxField);
			String label = lookupStrings[52];
			LinearLayoutWidget firstLayout = mainLayout.createVertical(0,
					lookupStrings[24], 0);
			firstLayout.addComponent(new JLabel(label, 0), 0);
			firstLayout.addComponent(this.secondCheck, 0);
			this.secondCheck.setSelected(true);
			firstLayout.addHorzPair(new JLabel(lookupStrings[4]), 0, this.secondTextField, 10);
			label = lookupStrings[44];

			LinearLayoutWidget secondLayout = mainLayout.createVertical(0,
					lookupStrings[56], 0);
			secondLayout.addComponent(new JLabel(label, 0), 0);
			secondLayout.addComponent(this.thirdCheck, 0);
			this.thirdCheck.setSelected(false);
			secondLayout.addHorzPair(new JLabel(lookupStrings[30]), 0, this.thirdTextField, 10);
			mainLayout.addHorzPair(new JLabel(lookupStrings[32]), 0, this.nameField, 10);
			mainLayout.addComponent(this.firstCheck, 0);
			
			this.runButton = mainLayout.createButton(lookupStrings[21],this, 0);
			mainLayout.addComponent(this.statusLabel, 0);
			mainLayout.addStretch(10);
			return mainLayout;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	protected JComponent createIndexPanel() {
		try {
			JPanel indexPanel = new JPanel();
			indexPanel.setLayout(new BorderLayout());
			LinearLayoutWidget indexLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);
			int i = 1;
			while (i <= this.maxCount) {
				String indexLabel = Integer.toString(i) + lookupStrings[60];
				this.indexCombo.addItem(indexLabel);
				i++;
			}
			this.indexCombo.setSelectedIndex(2);
			this.indexCombo.addItemListener(this);
			indexLayout.addComponent(this.indexCombo, 0);
			indexLayout.addComponent(this.extraCheckBox, 0);
			this.extraCheckBox.setSelected(true);
			this.extraCheckBox.addActionListener(this);
			GridLayoutWidget gridLayout = indexLayout.createGridLayoutWidget(3,
					lookupStrings[23], 0);
			int column = 0;
			gridLayout.addSimple(column++, this.firstModeRadio,
					this.secondModeRadio);
			gridLayout.addSimple(column++, new JLabel(lookupStrings[47]), this.toleranceField);
			this.modeGroup.add(this.firstModeRadio);
			this.modeGroup.add(this.secondModeRadio);
			this.secondModeRadio.setSelected(true);
			Tools_FontChanger.changeSizeOfFont(indexLayout, -2, null, true);
			indexPanel.add(indexLayout, lookupStrings[36]);
			return indexPanel;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	protected JComponent createTreePanel() {
		try {
			JSplitPane splitPane = new JSplitPane(0);
			LinearLayoutWidget leftLayout = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget horzLayout = leftLayout.createHorizontal(0,lookupStrings[11], 0);
			horzLayout.addComponent(this.modelSelector, 10);
			this.modelSelector.listener()
					.addListener(this);
			this.newModelButton = horzLayout.createButton(lookupStrings[3], this, 0);
			LinearLayoutWidget buttonLayout = LinearLayoutWidget.horz(0, null);

			this.showAsciiButton = buttonLayout.createButton(lookupStrings[2], this, 1);
			this.wizardButton = buttonLayout.createButton(lookupStrings[12], this, 1);
			this.renameButton = buttonLayout.createButton(lookupStrings[48], this, 1);
			this.resetButton = buttonLayout.createButton(lookupStrings[18],this, 0);
			leftLayout.addComponent(buttonLayout, 0);
			JLabel topLabel = new JLabel(lookupStrings[62], 2);
			topLabel.setForeground(Color.blue);
			topLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			leftLayout.addComponent(topLabel, 0);
			JLabel bottomLabel = new JLabel(lookupStrings[51], 2);
			bottomLabel.setForeground(Color.blue);
			bottomLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			leftLayout.addComponent(bottomLabel, 0);
			DelayModel tempModel = new DelayModel();
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel tempTreeModel = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel(
					tempModel);
			this.modelTree = new JTree();
			this.modelTree.setModel(tempTreeModel);
			this.modelTree.addMouseListener(this);
			this.treeScroll = new JScrollPane(this.modelTree);
			leftLayout.addComponent(this.treeScroll, 10);
			splitPane.setTopComponent(leftLayout);
			splitPane.setBottomComponent(this.bottomPanel);
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(0.5);
			this.bottomPanel.viewPanel.getCanvas()
					.initView();
			this.bottomPanel.viewPanel.getCanvas()
					.setEventHandler(this.userEventHandler);
			this.userEventHandler.addListener(this);
			return splitPane;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	protected void reloadModelNames() {
		try {
			this.updating = true;
			ArrayList<String> modelNames = DelayModel.listModelNames();
			this.modelSelector.setStringArray(modelNames);
			this.updating = false;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	// lists the model names again and selects the model's (without loading it again)
	protected void selectModelName(String name) {
		this.reloadModelNames();
		this.updating = true;
		this.modelSelector.setPreferredSelected(name);
		this.updating = false;
	}

	protected void runModelWizard() {
		try {
			if (this.wizard == null) {
				this.wizardState = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.WizardContext(
						this.currentModel);
				ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Page> pageDefinitions = new ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Page>();
				StepOnePage stepOnePage = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepOnePage(
						this.wizardState);
				StepTwoPage stepTwoPage = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepTwoPage(
						this.wizardState);
				StepThreePage stepThreePage = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepThreePage(
						this.wizardState);
				StepFourPage stepFourPage = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepFourPage(
						this.wizardState);
				pageDefinitions
						.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(
								stepOnePage, lookupStrings[42], lookupStrings[15]));
				pageDefinitions
						.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(
								stepTwoPage, lookupStrings[20], lookupStrings[34]));
				pageDefinitions
						.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(
								stepThreePage, lookupStrings[61], lookupStrings[10]));
				pageDefinitions
						.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(
								stepFourPage, lookupStrings[25], lookupStrings[5]));
				this.wizard = new com.BrasaLin.Windows.Wizard.WizardDialog(
						pageDefinitions, lookupStrings[55], 600, 550);
			} else {
				this.wizardState.reset();
				this.wizardState.loadFromModel();
			}
			this.wizard.showDialog();
			if (!this.wizard.accepted) {
				return;
			}
			this.wizardState.apply();
			this.sideTabPanel.setModel(this.currentModel);
			this.bottomPanel.setModel(this.currentModel);
			this.currentModel.setNames(this.wizardState.modelName,this.wizardState.modelName);
			this.selectModelName(this.currentModel.getName());
			RefractionSession.getInstance()
					.getProject()
					.getHistory()
					.addWithTime(lookupStrings[35] + this.wizardState.modelName);
			RefractionSession.getInstance()
					.getProject()
					.getHistory().add(this.wizardState.describeModel());
			RefractionSession.getInstance()
					.getProject()
					.getHistory().add(this.wizardState.describeLayers());
			RefractionSession.getInstance()
					.getProject()
					.getHistory().add(this.wizardState.describeOptions());
			if (this.wizardState.referenceMode == com.BrasaLin.Refraction.DelayTime.DelayTimeData2.ReferenceMode.ZeroMean) {
				RefractionSession.getInstance()
						.getProject()
						.getHistory().add(lookupStrings[14]);
			}
			if (this.wizardState.referenceMode == com.BrasaLin.Refraction.DelayTime.DelayTimeData2.ReferenceMode.TieToAnother) {
				RefractionSession.getInstance()
						.getProject()
						.getHistory().add(lookupStrings[41] + this.wizardState.tiedModelName);
			}
			RefractionSession.getInstance().getProject().getHistory().save();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	// 鼠标点击处理：点击树节点时编辑其参数
	@Override
	public void mouseClicked(MouseEvent event) {
		try {
			Point position = event.getLocationOnScreen();
			position = event.getPoint();
			ModelNode selectedNode = null;
			TreePath path = this.modelTree.getClosestPathForLocation(
					position.x, position.y);
			Object lastComponent = path.getLastPathComponent();
			if (lastComponent == null)
				return;
			if (lastComponent instanceof ModelNode) {
				selectedNode = (ModelNode) lastComponent;
			}
			if (lastComponent instanceof ModelWrapperNode) {
				ModelWrapperNode wrapperNode = (ModelWrapperNode) lastComponent;
				selectedNode = wrapperNode.getNode();
			}
			if (selectedNode == null)
				return;
			// 仅允许编辑高程和速度参数
			if (selectedNode.getParameterType() != com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterType.Elevation
					&& selectedNode.getParameterType() != com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterType.Velocity)
				return;
			ParameterEditDialog dialog = new ParameterEditDialog(
					selectedNode, this.currentModel);
			dialog.showDialog();
			if (dialog.isAccepted()) {
				double newValue = dialog.getValue();
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelCurve parentCurve = selectedNode.getCurve();
				com.BrasaLin.Refraction.DelayTime.DelayTimeResult result = dialog.getResult();
				this.currentModel.updateNode(result, parentCurve, selectedNode,
						newValue);
				this.sideTabPanel.viewPanel.repaint();
				this.bottomPanel.viewPanel.repaint();
				this.recalculateAll();
				this.currentModel.save(this.currentModel.getName(),
						true);
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void expandAllRows(Object treeObj, String label) {
		try {
			this.modelTree.setModel(this.treeModel);
			int rowCount = this.modelTree.getRowCount();
			int row = 0;
			while (row < rowCount) {
				this.modelTree.expandRow(row);
				row++;
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

}
