package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Stack.StackParameters;

// The section of the stacking view: the linear-moveout velocity scan of a
// gather peaks at the gather's velocity and intercept.
public class StackSectionPanelTest
{
	@Test
	public void velocityScanPeaksAtTheGathersVelocity()
	{
		StackSectionPanel panel = new StackSectionPanel( null );
		StackParameters p = panel.getStackParameters();
		p.setOffsetRange( 0.0, 5000.0 );
		p.setSpeedRange( 1000.0, 4000.0 );
		p.setSampleCount( 61 );
		p.setSmoothingRadius( 10.0 );
		panel.setEnsemble( StackProjects.gather( 2500.0 ) );
		panel.rebuildImage();
		assertEquals( 2500.0, panel.peakVelocity, 1e-9 );
		assertEquals( 20.0, panel.peakTime, 2.0 );
		assertEquals( 61, panel.scan.length );
	}
}
