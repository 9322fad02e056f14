package com.SoldeBex.Windows.Shared;

/**
 * Receives the progress of a long job: a main message, a detail message and
 * the part done in percent (0 .. 100).
 */
public interface IProgressMonitor
{
	public void setMessage_Level1(String message);

	public void setMessage_Level2(String message);

	public void setPercentDone(double percent);
}
