package com.SoldeBex.Ensemble.Worker;

import java.util.ArrayList;

import javax.swing.JComponent;

import org.w3c.dom.Element;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_XML;

//------------------------------------------------------------------------------
// One step of a processing sequence. performWork runs the worker's work on an
// ensemble (workers edit it in place and hand it on as output 0). Its settings
// are one ParameterTree, which the worker's editor widget (built when first
// asked for) shows and edits; an edit is broadcast to the listeners (the
// sequence) with the worker as source. A worker that makes ensembles (isSource)
// is the first worker of a processing sequence: hasMoreEnsembles builds the
// next, nextEnsemble hands it out.
//------------------------------------------------------------------------------
public abstract class EnsembleWorker_Base extends GenericObjectListener
{
	/** the tag of the element that holds the parameters in a sequence file */
	public static final String XML_PARAMETERS = "parameters";

	/** a run's stop signal: once signalled, the workers that read it stop their pass */
	public static class RunGate
	{
		protected int[] signal = null;

		/** null while the run goes on */
		public String status(){ return signal == null ? null : ""; }
		public void signal( int[] value ){ signal = value; }
	}

	/** the worker's status text, shown with it in the sequence */
	public static class StatusText
	{
		protected String text = "";

		public String getText(){ return text; }
		public void setText( String value ){ text = value == null ? "" : value; }
	}

	/** how the worker runs: filtering asks the pickers to keep only the traces in their header window */
	public static class WorkerContext
	{
		public boolean filtering = false;
	}

	// what the add menu shows
	public String workerName = "";
	public String category = "";
	public String workerDescription = "";
	/** offered in the add menu (without "include disabled") */
	public boolean enabled = true;
	/** makes ensembles: the first worker of a processing sequence */
	public boolean isSource = false;
	/** shows and uses its advanced settings */
	public boolean advancedMode = false;

	// the result of the last performWork
	public boolean success = true;
	public String errorMessage = "";
	public boolean producedPick = false;
	public String pickName = "";
	/** a source's progress message */
	public String x = "";

	protected ParameterTree parameters = new ParameterTree();
	/** the sequence the worker is in (null when in none) */
	public EnsembleWorker_Sequence sequence = null;
	public final StatusText status = new StatusText();
	public final WorkerContext context = new WorkerContext();
	public final RunGate workerGate = new RunGate();

	//--------------------------------------------------------------------------
	// what each worker is
	//--------------------------------------------------------------------------
	/** the name a sequence file keeps the worker under */
	public abstract String uniqueID();
	protected abstract void work( Ensemble ensemble ) throws Exception;

	public abstract boolean hasEditorWidget();
	public abstract JComponent editorWidget() throws Exception;
	/** copies the editor's values into the parameters (nothing before the editor is built) */
	public abstract void getParametersFromWidget();
	public abstract void reloadEditorWidgetFromParams();

	public abstract int outputCount();
	public abstract boolean outputValid( int index ) throws Exception;
	public abstract String outputName( int index ) throws Exception;
	public abstract Ensemble output( int index ) throws Exception;

	/** the column a picking worker writes ("" for the others) */
	public String getColumnName(){ return ""; }

	//--------------------------------------------------------------------------
	// runs the worker on the ensemble with the editor's current values
	//--------------------------------------------------------------------------
	public void performWork( Ensemble ensemble ) throws Exception
	{
		success = true;
		errorMessage = "";
		producedPick = false;
		getParametersFromWidget();
		work( ensemble );
	}

	/** the end of a run: a worker that keeps a file open closes it here */
	public void finishWork()
	{
	}

	//--------------------------------------------------------------------------
	// a source of ensembles
	//--------------------------------------------------------------------------
	public boolean isEnsembleSource(){ return isSource; }
	/** readies a source to deliver its ensembles from the first; false when it cannot */
	public boolean prepareSource(){ return true; }
	public boolean hasMoreEnsembles(){ return false; }
	public Ensemble nextEnsemble(){ return null; }
	public double percentDone(){ return 0.0; }
	/** starts a source over */
	public void resetInputWorker(){ prepareSource(); }

	//--------------------------------------------------------------------------
	public ParameterTree parameterTree(){ return parameters; }

	/** the worker's label in menus and lists: its name, then its description */
	public String concat()
	{
		if( workerDescription == null || workerDescription.isEmpty() ) return workerName;
		return workerName + " - " + workerDescription;
	}

	/** whether the program runs inside GeoSpark (another host of these workers): never here */
	public boolean getIsRunningInGeoSpark(){ return false; }

	//--------------------------------------------------------------------------
	// the parameters in a sequence file: the text of the tree in a child element
	//--------------------------------------------------------------------------
	public void saveParametersInXmlNode( Element node ) throws Exception
	{
		getParametersFromWidget();
		Element child = node.getOwnerDocument().createElement( XML_PARAMETERS );
		child.setTextContent( parameters.toText() );
		node.appendChild( child );
	}

	public void readParametersFromXmlNode( Element node ) throws Exception
	{
		ArrayList<Element> children = Tools_XML.getChildListWithTagName( node, XML_PARAMETERS );
		parameters.clear();
		if( !children.isEmpty() ) parameters.fromText( children.get( 0 ).getTextContent() );
		reloadEditorWidgetFromParams();
	}
}
