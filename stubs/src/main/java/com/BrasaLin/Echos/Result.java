package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface (the Java side
// of a native interface that cannot be had here): the result of a call,
// a code (0 = ok) and a message.
//------------------------------------------------------------------------------
public class Result
{
	private final int code;
	private final String message;

	public Result( int code, String message )
	{
		this.code = code;
		this.message = message == null ? "" : message;
	}

	public int getCode(){ return code; }
	public String getMessage(){ return message; }
}
