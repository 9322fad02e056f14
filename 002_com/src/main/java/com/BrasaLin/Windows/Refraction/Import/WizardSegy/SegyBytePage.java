package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.awt.BorderLayout;
import java.nio.ByteOrder;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;

//------------------------------------------------------------------------------
// The byte layout of the SEG-Y files: what the first file's binary header
// tells (sample format, byte order, samples and interval), the bytes before
// the trace data (header offset), the byte order and whether the bytes are
// swapped. On the first entry the byte order is the first file's.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyBytePage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JLabel fileLabel = new JLabel( " " );
	protected final JTextField offsetField;
	protected final JComboBox<String> orderBox;
	protected final JCheckBox swapBox;
	protected String headerFile = null;

	public SegyBytePage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		offsetField = addField( "Header offset (bytes)", state.headerOffset );
		orderBox = addChoice( "Byte order", "Big endian", "Little endian" );
		swapBox = addCheck( "Swap bytes" );
		add( fileLabel, BorderLayout.CENTER );
	}

	@Override
	protected void load()
	{
		Segy segy = state.firstSegy();
		if( segy != null && !segy.fileName().equals( headerFile ) )
		{
			headerFile = segy.fileName();
			Segy_FileHeader header = segy.binaryHeader();
			state.byteOrder = header.byteOrder == ByteOrder.LITTLE_ENDIAN ? SegyWizardState.LITTLE_ENDIAN : SegyWizardState.BIG_ENDIAN;
			state.swapBytes = header.byteOrder == ByteOrder.LITTLE_ENDIAN;
			fileLabel.setText( "<html>" + segy.fileName() + "<br>sample format " + header.formatCode + ", " + header.byteOrder + ", "
					+ segy.samplesPerTrace() + " samples of " + segy.sampleInterval() + " ms, " + segy.traceCount() + " traces</html>" );
		}
		offsetField.setText( Integer.toString( state.headerOffset ) );
		orderBox.setSelectedIndex( state.byteOrder == SegyWizardState.LITTLE_ENDIAN ? 1 : 0 );
		swapBox.setSelected( state.swapBytes );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		int offset = integer( offsetField, "Header offset" );
		if( offset < 0 ) throw new Exception( "The header offset cannot be negative" );
		if( !apply ) return;
		state.headerOffset = offset;
		state.byteOrder = orderBox.getSelectedIndex() == 1 ? SegyWizardState.LITTLE_ENDIAN : SegyWizardState.BIG_ENDIAN;
		state.swapBytes = swapBox.isSelected();
	}
}
