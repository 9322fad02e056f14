package com.BrasaLin.Math;

import java.awt.geom.Point2D;

/**
 * Numbers the bins of a 2-D project: a world point (x, y) falls into bin index
 * pointToIndex(x, y), and indexToX/indexToY give the world position of a bin.
 * LatticeGrid is the implementation (bins every spacing along a rotated axis).
 *
 * The callers use several names for the same operations; they are the default
 * methods below, each a one-line delegation.
 */
public interface BinIndexer {

	BinIndexer clone();

	void save(String path);

	void load(String path);

	void resetBounds();

	void expandBounds(double x, double y, double radius);

	void refresh(boolean clearBounds);

	double indexToX(int index);

	double indexToY(int index);

	int pointToIndex(double x, double y);

	double getSpacing();

	/** direction of the bin axis, radians counter-clockwise from the x axis */
	void setAngle(double radians);

	void setOrigin(double x, double y);

	void setSpacing(double spacing);

	// bin of a world point
	default int binAt(double x, double y) { return pointToIndex(x, y); }

	default int binIndexAt(double x, double y) { return pointToIndex(x, y); }

	default int indexOf(double x, double y) { return pointToIndex(x, y); }

	default int findBin(double x, double y) { return pointToIndex(x, y); }

	default int nearestBin(double x, double y) { return pointToIndex(x, y); }

	// world position of a bin
	default double getX(int index) { return indexToX(index); }

	default double getY(int index) { return indexToY(index); }

	default double binX(int index) { return indexToX(index); }

	default double binY(int index) { return indexToY(index); }

	default double getBinX(int index) { return indexToX(index); }

	default double getBinY(int index) { return indexToY(index); }

	// setters under the names the import code uses
	default void setRotation(double radians) { setAngle(radians); }

	default void setOrigin(Point2D origin) { setOrigin(origin.getX(), origin.getY()); }

	/** the bins run along one axis: the along-axis spacing is the one used, the across-axis size has no role */
	default void setSpacing(double alongAxis, double acrossAxis) { setSpacing(alongAxis); }
}
