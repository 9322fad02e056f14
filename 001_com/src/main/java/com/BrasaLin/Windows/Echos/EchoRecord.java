package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoResponse;
import com.BrasaLin.Echos.XtParadigmSurvey;

/**
 * Record describing an {@link XtParadigmSurvey}.
 */

public class EchoRecord
{
	// Members
	//////////
	
	public String title = "";					// The title of the survey
	public String description = "";				// The description of the survey
	public int paradigmIndex = -1;				// The index of the paradigm the survey uses
	public XtParadigmSurvey survey;				// The survey associated with this record
	public int surveyIndex = -1;				// The index of the survey
	public String notes = "";					// Any notes about the survey
	
	EchoResponse primaryResponse;
	EchoResponse secondaryResponse;
	
	// Shared Class Members
	///////////////////////
	
	private static int sharedArray[];					// single int array shared by all records
	
	static{if(getSharedArray() == null) setSharedArray(new int[2]);}
	
	/**
	 * Sets the int array shared by all {@link EchoRecord}s.
	 * @param array The shared array.
	 */
	
	public static void setSharedArray(int[] array){sharedArray = array;}
	
	/**
	 * Gets the int array shared by all {@link EchoRecord}s.
	 * @return The shared array.
	 */
	
	public static int[] getSharedArray() {return sharedArray;}
}
