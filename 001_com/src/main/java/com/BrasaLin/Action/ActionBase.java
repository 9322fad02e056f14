package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// A job on the project (an import, an export, a table job) that an
// ActionManager queues and an ActionRunner runs with a progress monitor.
// A subclass sets its label and kind in its constructor, may prepare itself in
// prepare(), and does its work in execute(), export() or exportAll() (execute
// reaches whichever it overrides). It reports a failure by returning false,
// with errorMessage telling why; the runner sets cancelled when the user
// cancels, and the job stops at its next check of that flag.
// BaseAction, Action_Abstract and Action are other names of this class.
//------------------------------------------------------------------------------
public class ActionBase
{
	/** flags: the kind of job */
	public static final int EXPORT = 512;
	public static final int IMPORT = 1024;

	/** the label shown for the job */
	public String title = "";
	/** the job's settings, by key */
	public ParameterTree parameters = new ParameterTree();
	/** why the job failed */
	public String errorMessage = "";
	/** set when the job failed */
	public boolean failed = false;
	/** set by the runner when the user cancels; the job stops when it sees it */
	public volatile boolean cancelled = false;
	/** the kind of job: EXPORT, IMPORT or 0 */
	public int flags = 0;
	/** a disabled job is skipped by the runner */
	public boolean enabled = true;
	/** the job runs behind a modal progress dialog */
	public boolean modal = true;
	/** the job can be undone */
	public boolean undoable = false;
	/** the user may cancel the job */
	public boolean cancelable = true;
	/** the job reports its progress in percent */
	public boolean reportsProgress = true;
	/** the job is listed in the queue windows */
	public boolean visible = true;
	/** the job changes the project's data */
	public boolean modifiesProject = false;
	/** the job takes its settings from parameters */
	public boolean usesParameters = true;
	/** the job asks the user before it changes something */
	public boolean askQuestions = false;
	/** the job has its own help entry */
	public boolean usesHelpOverride = false;
	/** the job may use several threads */
	public boolean parallel = false;
	/** the job prints what it does */
	public boolean debug = false;
	/** the job is selected in a queue window */
	public boolean selected = false;
	/** the job is running */
	public volatile boolean running = false;
	/** the group the job is listed under */
	public String grouping = "";

	//--------------------------------------------------------------------------
	// Called before the job runs; a subclass prepares its state here.
	//--------------------------------------------------------------------------
	protected void prepare()
	{
	}

	//--------------------------------------------------------------------------
	// The job. A subclass overrides one of execute, export and exportAll;
	// each of these hands on to the next, and the last has nothing to do.
	//--------------------------------------------------------------------------
	public boolean execute( IProgressMonitor monitor )
	{
		return export( monitor );
	}

	public boolean export( IProgressMonitor monitor )
	{
		return exportAll( monitor );
	}

	public boolean exportAll( IProgressMonitor monitor )
	{
		return true;
	}

	//--------------------------------------------------------------------------
	// Runs the job once: clears the state of an earlier run, prepares and
	// executes it. An exception counts as a failure with its message.
	// Returns whether the job succeeded.
	//--------------------------------------------------------------------------
	public boolean run( IProgressMonitor monitor )
	{
		cancelled = false;
		failed = false;
		errorMessage = "";
		running = true;
		try
		{
			prepare();
			boolean ok = execute( monitor );
			if( !ok ) failed = true;
			return ok && !failed;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
			failed = true;
			return false;
		}
		finally
		{
			running = false;
		}
	}

	//--------------------------------------------------------------------------
	// the label, or the class name when the job has none
	//--------------------------------------------------------------------------
	public String label()
	{
		return title == null || title.isEmpty() ? getClass().getSimpleName() : title;
	}

	@Override
	public String toString()
	{
		return label();
	}
}
