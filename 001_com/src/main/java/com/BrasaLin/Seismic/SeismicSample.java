package com.BrasaLin.Seismic;

/**
 * One trace as a seismic line stores it in a station file: 16-bit samples
 * (amplitude * scale), the scale, and the channel, offset (bin) and fold
 * header values of its record.
 */
public class SeismicSample {
	public short[] amplitudes;
	public float scale = 1.0f;
	public int channel = 0;
	public int offset = 0;
	public int fold = 0;
}
