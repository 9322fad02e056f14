package com.BrasaLin.Refraction.HybridGLI;

import java.io.File;

import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;

//------------------------------------------------------------------------------
// The hybrid GLI / delay-time model of a project: the delay-time zones that
// give each trace its refractor branch. A project made for the hybrid model
// keeps its own zones file (HybridGLI/zones.txt); without it the zones are
// those of the project's delay-time solution.
//------------------------------------------------------------------------------
public class HybridGLIModel
{
	public static final String FOLDER = "HybridGLI";

	protected final String projectPath;
	protected DelayTimeData delayTimeData = null;

	public HybridGLIModel( String projectPath )
	{
		this.projectPath = projectPath;
	}

	public String projectPath(){ return projectPath; }

	public DelayTimeData getDelayTimeData()
	{
		if( delayTimeData != null ) return delayTimeData;
		File own = projectPath == null ? null : new File( new File( projectPath, FOLDER ), DelayTimeManager.ZONES_FILE );
		if( own != null && own.isFile() )
		{
			delayTimeData = new DelayTimeData();
			delayTimeData.load( own.getPath() );
			return delayTimeData;
		}
		return DelayTimeManager.getInstance().getCurrent();
	}
}
