package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes (columns of the shot or receiver table) an Echos report or import carries for
 * the shots (primary) or the receivers (secondary). A response starts empty; the wizard page
 * adds the attributes chosen.
 */
public class EchoResponse
{
	private final ArrayList<ResponseAttribute> attributes = new ArrayList<ResponseAttribute>();

	public static EchoResponse createPrimary() { return new EchoResponse(); }
	public static EchoResponse createSecondary() { return new EchoResponse(); }
	public static EchoResponse defaultPrimary() { return createPrimary(); }
	public static EchoResponse defaultSecondary() { return createSecondary(); }

	public List<ResponseAttribute> getAttributes() { return attributes; }

	/** Adds an attribute by name; a name already there is not added twice. */
	public void addAttribute(String name)
	{
		for (ResponseAttribute a : attributes)
			if (a.getName().equals(name)) return;
		attributes.add(new ResponseAttribute(name));
	}
}
