package com.BrasaLin.Windows.Action;

//------------------------------------------------------------------------------
// The queue panel under the name the 002 projects use: update() is
// initialize() with the component's mode.
//------------------------------------------------------------------------------
public class RefractionComponent extends ActionPanel
{
	public enum ComponentMode
	{
		Refraction
	}

	public ComponentMode mode = ComponentMode.Refraction;

	public void update( Object source )
	{
		super.mode = ActionPanel.Mode.valueOf( mode.name() );
		initialize( source );
	}
}
