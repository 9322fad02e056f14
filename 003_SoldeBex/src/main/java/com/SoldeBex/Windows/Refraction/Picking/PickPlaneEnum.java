package com.SoldeBex.Windows.Refraction.Picking;

/**
 * The gather plane picks are made in.
 */
public enum PickPlaneEnum
{
	Shot,
	Receiver,
	Bin,
	Sparse,
	Offset
}
