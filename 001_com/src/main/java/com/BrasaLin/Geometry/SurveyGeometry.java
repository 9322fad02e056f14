package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.HashSet;

/**
 * The inline/crossline grid of a post-stack survey.
 * <ul>
 * <li>Each trace gives its grid indexes (inline and crossline index) and its inline
 * and crossline numbers.
 * <li>complete fits number = origin + step * index in each direction (least squares)
 * and counts the grid cells that hold traces.
 * <li>save and read keep the result in a parameter file.
 * </ul>
 */
public class SurveyGeometry
{
    protected long expectedTraceCount = 0;
    protected long traceCount = 0;
    protected long duplicateTraceCount = 0;

    protected int minInlineIndex, maxInlineIndex, minCrosslineIndex, maxCrosslineIndex;
    protected double inlineOrigin = 0.0, inlineStep = 1.0;
    protected double crosslineOrigin = 0.0, crosslineStep = 1.0;
    protected long liveCellCount = 0;

    // sums of the two fits: index, number, index squared, index times number
    protected double[] inlineSums = new double[4];
    protected double[] crosslineSums = new double[4];
    protected HashSet<Long> cells = new HashSet<Long>();

    /**
     * Starts a new grid.
     * @param totalTraces number of traces that will be added
     */
    public void initialize(long totalTraces)
    {
        expectedTraceCount = totalTraces;
        traceCount = 0;
        duplicateTraceCount = 0;
        minInlineIndex = Integer.MAX_VALUE;
        maxInlineIndex = Integer.MIN_VALUE;
        minCrosslineIndex = Integer.MAX_VALUE;
        maxCrosslineIndex = Integer.MIN_VALUE;
        inlineOrigin = crosslineOrigin = 0.0;
        inlineStep = crosslineStep = 1.0;
        liveCellCount = 0;
        inlineSums = new double[4];
        crosslineSums = new double[4];
        cells.clear();
    }

    /**
     * @param inlineIndex    grid index in the inline direction
     * @param crosslineIndex grid index in the crossline direction
     * @param inline         inline number of the trace
     * @param crossline      crossline number of the trace
     */
    public void addTrace(int inlineIndex, int crosslineIndex, double inline, double crossline)
    {
        traceCount++;
        minInlineIndex = Math.min(minInlineIndex, inlineIndex);
        maxInlineIndex = Math.max(maxInlineIndex, inlineIndex);
        minCrosslineIndex = Math.min(minCrosslineIndex, crosslineIndex);
        maxCrosslineIndex = Math.max(maxCrosslineIndex, crosslineIndex);
        accumulate(inlineSums, inlineIndex, inline);
        accumulate(crosslineSums, crosslineIndex, crossline);
        if (!cells.add(((long) inlineIndex << 32) ^ (crosslineIndex & 0xffffffffL)))
        {
            duplicateTraceCount++;
        }
    }

    protected static void accumulate(double[] sums, int index, double value)
    {
        sums[0] += index;
        sums[1] += value;
        sums[2] += (double) index * index;
        sums[3] += index * value;
    }

    /** Fits the line numbers to the indexes and counts the live cells. */
    public void complete()
    {
        liveCellCount = cells.size();
        double[] inlineFit = fit(inlineSums, traceCount);
        inlineOrigin = inlineFit[0];
        inlineStep = inlineFit[1];
        double[] crosslineFit = fit(crosslineSums, traceCount);
        crosslineOrigin = crosslineFit[0];
        crosslineStep = crosslineFit[1];
    }

    /** @return origin and step of number = origin + step * index; step 1 when the indexes do not vary */
    protected static double[] fit(double[] sums, long n)
    {
        if (n < 1)
        {
            return new double[] { 0.0, 1.0 };
        }
        double meanIndex = sums[0] / n;
        double meanValue = sums[1] / n;
        double varIndex = sums[2] / n - meanIndex * meanIndex;
        if (varIndex <= 1.0e-12)
        {
            return new double[] { meanValue - meanIndex, 1.0 };
        }
        double step = (sums[3] / n - meanIndex * meanValue) / varIndex;
        return new double[] { meanValue - step * meanIndex, step };
    }

    /** Writes the grid to a parameter file. */
    public void save(String path) throws Exception
    {
        ParameterTree tree = new ParameterTree();
        tree.long_put("expectedTraces", expectedTraceCount);
        tree.long_put("traces", traceCount);
        tree.long_put("duplicateTraces", duplicateTraceCount);
        tree.long_put("liveCells", liveCellCount);
        tree.int_put("minInlineIndex", minInlineIndex);
        tree.int_put("maxInlineIndex", maxInlineIndex);
        tree.int_put("minCrosslineIndex", minCrosslineIndex);
        tree.int_put("maxCrosslineIndex", maxCrosslineIndex);
        tree.double_put("inlineOrigin", inlineOrigin);
        tree.double_put("inlineStep", inlineStep);
        tree.double_put("crosslineOrigin", crosslineOrigin);
        tree.double_put("crosslineStep", crosslineStep);
        tree.save(path);
    }

    /** Reads a grid that save wrote; an empty grid when the file is missing. */
    public void read(String path) throws Exception
    {
        initialize(0);
        if (!Tools_FileSystem.exists_file(path))
        {
            return;
        }
        try
        {
            ParameterTree tree = new ParameterTree();
            tree.read(path);
            expectedTraceCount = tree.long_get("expectedTraces", 0);
            traceCount = tree.long_get("traces", 0);
            duplicateTraceCount = tree.long_get("duplicateTraces", 0);
            liveCellCount = tree.long_get("liveCells", 0);
            minInlineIndex = tree.int_get("minInlineIndex", minInlineIndex);
            maxInlineIndex = tree.int_get("maxInlineIndex", maxInlineIndex);
            minCrosslineIndex = tree.int_get("minCrosslineIndex", minCrosslineIndex);
            maxCrosslineIndex = tree.int_get("maxCrosslineIndex", maxCrosslineIndex);
            inlineOrigin = tree.double_get("inlineOrigin", 0.0);
            inlineStep = tree.double_get("inlineStep", 1.0);
            crosslineOrigin = tree.double_get("crosslineOrigin", 0.0);
            crosslineStep = tree.double_get("crosslineStep", 1.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
