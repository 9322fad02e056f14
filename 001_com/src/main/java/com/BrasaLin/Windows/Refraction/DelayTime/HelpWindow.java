/*
 * Shows a fixed HTML help page for the delay-time method and its menu in a read-only, scrollable
 * editor pane.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;

//------------------------------------------------------------------------------
// The help page of the delay-time menu: the method, and what its windows do.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class HelpWindow extends JPanel implements ApplicationFrame2
{
	/**
	 * Static text with no link to the menu code, so renaming a menu item or changing an output
	 * column does not update it; this page must be edited by hand.
	 */
	protected static final String PAGE = "<html><body style='font-family:sans-serif;margin:8px'>"
			+ "<h2>Delay-time statics</h2>"
			+ "<p>The first-break picks are split into offset windows, one per branch: the direct wave of the surface layer, "
			+ "then one window per refractor. In the window of refractor <i>n</i> every pick is fitted as</p>"
			+ "<p style='margin-left:20px'><i>t</i> = <i>delay</i>(shot) + <i>delay</i>(receiver) + <i>offset</i> &middot; <i>s</i>(azimuth)</p>"
			+ "<p>by sparse least squares; picks far from the fit (in robust spreads of the residuals, see the pick filter) are rejected "
			+ "and the window is solved again. The depth of a refractor follows from its delay and the velocities above it: "
			+ "<i>h</i><sub>1</sub> = <i>delay</i> &middot; <i>v</i><sub>0</sub> <i>v</i><sub>1</sub> / &radic;(<i>v</i><sub>1</sub>&sup2; &minus; <i>v</i><sub>0</sub>&sup2;).</p>"
			+ "<p>The results per station and layer (Vel, DT, Elev, DtAnisAz, DtAnisMag, Error, Count) go into the shot and receiver tables "
			+ "and into the project's DelayTime/Solution folder.</p>"
			+ "<h3>The menu</h3><ul>"
			+ "<li><b>Picks / Traces</b>: the residuals of the stations on a refractor; Apply adds the chosen part of each station's correction to its delay time.</li>"
			+ "<li><b>Import</b>: takes the solution of another project, joined by station or interpolated by position.</li>"
			+ "<li><b>Delay mode, reference</b>: how shot delays are tied to receiver delays and uphole times; the reference (replacement) velocity of the statics.</li>"
			+ "<li><b>Layer velocities</b>: a constant velocity for a refractor.</li>"
			+ "<li><b>Run</b>: solves the picks; <b>Options</b> sets the delay mode and the pick column used.</li>"
			+ "<li><b>Calibration</b>: picks against offset with the travel times of the layered model. <b>Diagnostics</b>: the statistics of the solution.</li>"
			+ "<li><b>Models</b>: the delay-time models; a model turns the solution into statics to a datum, and draws profiles along lines dragged on its map.</li>"
			+ "</ul></body></html>";

	public HelpWindow()
	{
		super( new BorderLayout() );
		try
		{
			// The text/html content type makes the pane parse PAGE with Swing's HTML support,
			// which renders entities such as &radic; and the inline styles.
			JEditorPane page = new JEditorPane( "text/html", PAGE );
			// Read-only, so the help text cannot be altered in the window.
			page.setEditable( false );
			// Places the caret at the start so the page opens scrolled to its heading rather than
			// wherever loading left the view.
			page.setCaretPosition( 0 );
			add( new JScrollPane( page ), BorderLayout.CENTER );
		}
		catch( Exception e )
		{
			// A failure to build the pane is reported to ExceptionMonitor, and the panel stays
			// empty rather than failing to construct.
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "Delay-time help"; }
}
