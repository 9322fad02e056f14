package com.SoldeBex.Math;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/*
 * Conversion between world coordinates (x, y) and the cells of a regular, possibly rotated, 3-D bin grid.
 *
 * The inline axis points at inlineAngle degrees counter-clockwise from the world x axis, the crossline
 * axis 90 degrees further. The origin (originX, originY) is the centre of the bin numbered
 * (inlineAtOrigin, crosslineAtOrigin); inline numbers count bins of inlineBinSize along the inline axis,
 * crossline numbers bins of crosslineBinSize along the crossline axis.
 *
 * setWorldLocation(x, y) leaves the bin holding the point in P (inline) and Q (crossline);
 * setInlineCrossline(inline, crossline) leaves the world position of the bin centre in J (x) and K (y).
 * binI/binJ are the same numbers as P/Q, and x/y the same position as J/K, under the names other callers use.
 */
public class Grid3D_Conversion implements Cloneable
{
	public int P = 0, Q = 0;			// inline, crossline of the last world location
	public int binI = 0, binJ = 0;		// = P, Q
	public double J = 0.0, K = 0.0;		// world x, y of the last inline/crossline
	public double x = 0.0, y = 0.0;		// = J, K

	protected double originX = 0.0, originY = 0.0;
	protected double inlineAngle = 0.0;			// degrees
	protected double inlineBinSize = 1.0, crosslineBinSize = 1.0;
	protected int inlineAtOrigin = 0, crosslineAtOrigin = 0;

	protected double cos = 1.0, sin = 0.0;

	public Grid3D_Conversion()
	{
	}

	public void setBinSize(double inlineSize, double crosslineSize)
	{
		if (!(inlineSize > 0.0) || !(crosslineSize > 0.0))
			throw new IllegalArgumentException("bin sizes must be positive: " + inlineSize + ", " + crosslineSize);
		inlineBinSize = inlineSize;
		crosslineBinSize = crosslineSize;
	}

	public double inlineBinSize()
	{
		return inlineBinSize;
	}

	public double crosslineBinSize()
	{
		return crosslineBinSize;
	}

	public void setOrigin(double worldX, double worldY)
	{
		originX = worldX;
		originY = worldY;
	}

	public double originX()
	{
		return originX;
	}

	public double originY()
	{
		return originY;
	}

	public void setInlineAngle(double degrees)
	{
		inlineAngle = degrees;
		double radians = Math.toRadians(degrees);
		cos = Math.cos(radians);
		sin = Math.sin(radians);
	}

	public double inlineAngle()
	{
		return inlineAngle;
	}

	public void setInlineAtOrigin(int inline)
	{
		inlineAtOrigin = inline;
	}

	public int inlineAtOrigin()
	{
		return inlineAtOrigin;
	}

	public void setCrosslineAtOrigin(int crossline)
	{
		crosslineAtOrigin = crossline;
	}

	public int crosslineAtOrigin()
	{
		return crosslineAtOrigin;
	}

	// bin of the world point -> P, Q (binI, binJ)
	public void setWorldLocation(double worldX, double worldY)
	{
		double dx = worldX - originX;
		double dy = worldY - originY;

		double alongInline = dx * cos + dy * sin;
		double alongCrossline = -dx * sin + dy * cos;

		P = inlineAtOrigin + (int)Math.floor(alongInline / inlineBinSize + 0.5);
		Q = crosslineAtOrigin + (int)Math.floor(alongCrossline / crosslineBinSize + 0.5);
		binI = P;
		binJ = Q;
	}

	// world centre of the bin -> J, K (x, y)
	public void setInlineCrossline(int inline, int crossline)
	{
		double alongInline = (inline - inlineAtOrigin) * inlineBinSize;
		double alongCrossline = (crossline - crosslineAtOrigin) * crosslineBinSize;

		J = originX + alongInline * cos - alongCrossline * sin;
		K = originY + alongInline * sin + alongCrossline * cos;
		x = J;
		y = K;
	}

	// writes the grid definition as a properties text file
	public void save(String path) throws IOException
	{
		Properties p = new Properties();
		p.setProperty("originX", Double.toString(originX));
		p.setProperty("originY", Double.toString(originY));
		p.setProperty("inlineAngle", Double.toString(inlineAngle));
		p.setProperty("inlineBinSize", Double.toString(inlineBinSize));
		p.setProperty("crosslineBinSize", Double.toString(crosslineBinSize));
		p.setProperty("inlineAtOrigin", Integer.toString(inlineAtOrigin));
		p.setProperty("crosslineAtOrigin", Integer.toString(crosslineAtOrigin));

		try (OutputStream out = new FileOutputStream(path))
		{
			p.store(out, "Grid3D_Conversion");
		}
	}

	// reads a grid definition written by save(); entries missing from the file keep their values
	public void load(String path) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			p.load(in);
		}

		setOrigin(read(p, "originX", originX), read(p, "originY", originY));
		setInlineAngle(read(p, "inlineAngle", inlineAngle));
		setBinSize(read(p, "inlineBinSize", inlineBinSize), read(p, "crosslineBinSize", crosslineBinSize));
		setInlineAtOrigin((int)read(p, "inlineAtOrigin", inlineAtOrigin));
		setCrosslineAtOrigin((int)read(p, "crosslineAtOrigin", crosslineAtOrigin));
	}

	protected static double read(Properties p, String key, double fallback)
	{
		String value = p.getProperty(key);
		return (value == null) ? fallback : Double.parseDouble(value.trim());
	}

	@Override
	public Grid3D_Conversion clone()
	{
		try
		{
			return (Grid3D_Conversion)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
