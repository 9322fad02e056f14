package com.BrasaLin.Windows.Refraction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.BrasaLin.Application.Launcher;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

//------------------------------------------------------------------------------
// The modal dialog that chooses the project to open: the projects of the
// statics projects folder (RefractionProjectListPanel) and whether the last
// window layout is restored. Open (with a project chosen) puts the chosen
// project's folder into the application's overrides under the launcher's
// project key and sets valid (a row without a name is no choice);
// restoreLast is the layout choice.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class RefractionStartup extends JDialog
{
	public boolean valid = false;
	public boolean restoreLast;

	protected final boolean debug;
	protected final RefractionProjectListPanel projectList = new RefractionProjectListPanel();
	protected final JCheckBox restoreBox = new JCheckBox( "Restore the last window layout" );
	protected final JLabel messageLabel = new JLabel( " " );
	protected final JButton openButton = new JButton( "Open" );
	protected final JButton cancelButton = new JButton( "Cancel" );

	public RefractionStartup( boolean restoreLast, boolean debug )
	{
		super( (Frame) null, "Open a project", true );
		this.restoreLast = restoreLast;
		this.debug = debug;
		try
		{
			restoreBox.setSelected( restoreLast );
			JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
			content.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
			content.add( new JLabel( SharedApplicationData.staticsProjectPath() ), BorderLayout.NORTH );
			content.add( projectList, BorderLayout.CENTER );
			JPanel south = new JPanel( new BorderLayout() );
			south.add( restoreBox, BorderLayout.NORTH );
			south.add( messageLabel, BorderLayout.CENTER );
			JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
			buttons.add( openButton );
			buttons.add( cancelButton );
			south.add( buttons, BorderLayout.SOUTH );
			content.add( south, BorderLayout.SOUTH );
			content.setPreferredSize( new Dimension( 900, 500 ) );
			setContentPane( content );
			setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
			openButton.addActionListener( e -> choose() );
			cancelButton.addActionListener( e -> dispose() );
			pack();
			setLocationRelativeTo( null );
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// the project chosen into the overrides; the dialog closes
	//--------------------------------------------------------------------------
	protected void choose()
	{
		String name = projectList.hasSelection() ? projectList.getSelectedName() : "";
		if( name.isEmpty() )
		{
			messageLabel.setText( "Choose a project" );
			return;
		}
		String path = new File( SharedApplicationData.staticsProjectPath(), name ).getPath();
		SharedApplicationData.singleton().overrides.put( Launcher.projectKey(), path );
		restoreLast = restoreBox.isSelected();
		valid = true;
		if( debug ) System.out.println( "project " + path );
		dispose();
	}
}
