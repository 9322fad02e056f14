package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// The picking options (PickingOptionsDialog with its two modes) kept in the
// project: the second mode is the session's advanced picking, the first
// option its partial picking; the other two options are kept under their
// own keys. showDialog() shows the project's values; apply() stores the
// user's.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class PickSettingsDialog extends PickingOptionsDialog
{
	public static final String OPTION_TWO_KEY = "Picking.OptionTwo";
	public static final String OPTION_THREE_KEY = "Picking.OptionThree";

	public PickSettingsDialog()
	{
		super( true );
	}

	@Override
	public void showDialog()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ParameterTree parameters = session.getParameters();
			altModeRadio.setSelected( session.isAdvanced() );
			modeRadio.setSelected( !session.isAdvanced() );
			optionOneBox.setSelected( session.isPartial() );
			optionTwoBox.setSelected( parameters.bool_get( OPTION_TWO_KEY, false ) );
			optionThreeBox.setSelected( parameters.bool_get( OPTION_THREE_KEY, false ) );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		super.showDialog();
	}

	public void apply()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			session.setAdvanced( altModeRadio.isSelected() );
			session.setPartial( optionOneBox.isSelected() );
			session.getParameters().bool_put( OPTION_TWO_KEY, optionTwoBox.isSelected() );
			session.getParameters().bool_put( OPTION_THREE_KEY, optionThreeBox.isSelected() );
			session.persist();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}
