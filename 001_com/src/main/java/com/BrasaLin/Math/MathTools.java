package com.BrasaLin.Math;

/**
 * Numerical helpers of the synthetic trace worker, which holds one
 * (SyntheticTraceWorker.generator) and calls none of its members yet.
 */
public class MathTools {
}
