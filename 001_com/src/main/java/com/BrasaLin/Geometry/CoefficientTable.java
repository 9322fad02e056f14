package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

public class CoefficientTable
{
    public CoefficientTable() {}

    public CoefficientTable(int rowCount)
    {
        allocate(rowCount);
        if (RefractionSession.getInstances() == null)
        {
            SessionRegistry.setInstances(new RefractionSession[getRefractionSessionCount]);
        }
    }

    public int getPolyOrder()           { return polyOrder; }
    public float[][] getCoeffsA()       { return coeffsA; }
    public float[][] getCoeffsB()       { return coeffsB; }
    public float[] getValues()          { return values; }
    public float[] getWeights()         { return weights; }
    public float[] getMargins()         { return margins; }
    public double[] getXs()             { return xs; }
    public double[] getYs()             { return ys; }
    public boolean[] getFlags()         { return flags; }
    public int[] getIds()               { return ids; }

    final void allocate(int capacity)
    {
        pointCount      = capacity;
        xs              = new double[pointCount];
        ys              = new double[pointCount];
        zs              = new double[pointCount];
        values          = new float[pointCount];
        ids             = new int[pointCount];
        flags           = new boolean[pointCount];
        rowIndex        = null;
        weights         = new float[pointCount];
        margins         = new float[pointCount];
    }

    public CoefficientTable(Table_Abstract table) throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();

        try
        {
            String tableName = table.name();
            final String colID = tableName + stringTable[29];
            final String colY = stringTable[25];
            final String colX = stringTable[11];
            final String colZ = stringTable[0];
            final String colFlag = stringTable[9];
            final String colFlagName = stringTable[24];
            final String colLong2 = stringTable[23];
            final String colValue = stringTable[27];
            final String colLong1 = stringTable[22];
            final String colWeight = stringTable[8];
            final String colLong7 = stringTable[1];
            final String colMargin = stringTable[13];
            int rowCount;
            int rowIndex;
            int colIndexID = -1;
            int colIndexX = -1;
            int colIndexY = -1;
            int colIndexZ = -1;
            int colIndexFlag = -1;
            int colIndexValue = -1;
            int colIndexWeight = -1;
            int colIndexMargin = -1;

            colIndexID = table.column_indexOfColumn(colID);
            colIndexY = table.column_indexOfColumn(colY);
            colIndexX = table.column_indexOfColumn(colX);
            colIndexZ = table.column_indexOfColumn(colZ);
            if (table.column_exists(colFlag))
                colIndexFlag = table.column_indexOfColumn(colFlagName);
            if (table.column_exists(colLong2))
                colIndexValue = table.column_indexOfColumn(colValue);
            if (table.column_exists(colLong1))
                colIndexWeight = table.column_indexOfColumn(colWeight);
            if (table.column_exists(colLong7))
                colIndexMargin = table.column_indexOfColumn(colMargin);

            rowCount = table.row_count();
            allocate(rowCount);
            for (rowIndex = 0; rowIndex < rowCount; rowIndex++)
            {
                int pointID = table.getInt(rowIndex, colIndexID);
                double x = table.getDouble(rowIndex, colIndexX);
                double y = table.getDouble(rowIndex, colIndexY);
                double z = table.getDouble(rowIndex, colIndexZ);

                float value = 0f;
                float weight = 0f;
                float margin = 0f;
                boolean flag = false;
                if (callbacks == null)
                    return;
                if (colIndexValue >= 0)
                    value = table.getFloat(rowIndex, colIndexValue);
                if (colIndexFlag >= 0)
                    flag = table.getBool(rowIndex, colIndexFlag);
                if (colIndexWeight >= 0)
                    weight = table.getFloat(rowIndex, colIndexWeight);
                if (colIndexMargin >= 0)
                    margin = table.getFloat(rowIndex, colIndexMargin);

                this.xs[rowIndex] = x;
                this.ys[rowIndex] = y;
                this.zs[rowIndex] = z;
                this.values[rowIndex] = value;
                this.weights[rowIndex] = weight;
                this.margins[rowIndex] = margin;
                this.flags[rowIndex] = flag;
                this.ids[rowIndex] = pointID;
            } // for each row
        }
        catch (Exception objException)
        {
            ExceptionMonitor.add(objException);
            throw objException;
        }

    } // constructor(Table_Abstract)

    public int indexOfId(int pointID)
    {
        int rowIndex = -1;

        if (this.rowIndex == null)
        {
            // build the lookup from point ID to row, -1 where an ID is absent
            int largestID = 0;
            int rowIndex2;
            for (rowIndex2 = 0; rowIndex2 < pointCount; rowIndex2++)
            {
                int pointID2 = ids[rowIndex2];
                if (pointID2 >= largestID)
                    largestID = pointID2;
            }

            this.rowIndex = new int[largestID + 1];

            for (rowIndex2 = 0; rowIndex2 < (largestID + 1); rowIndex2++)
                this.rowIndex[rowIndex2] = -1;

            for (rowIndex2 = 0; rowIndex2 < pointCount; rowIndex2++)
                this.rowIndex[ids[rowIndex2]] = rowIndex2;
        }

        if ((pointID >= 0) && (pointID < this.rowIndex.length))
            rowIndex = this.rowIndex[pointID];

        return rowIndex;

    } // indexOfId()

    public double getX(int rowIndex) { return xs[rowIndex]; }
    public void setX(int rowIndex, double newValue) { xs[rowIndex] = newValue; }

    public double getY(int rowIndex) { return ys[rowIndex]; }
    public void setY(int rowIndex, double newValue) { ys[rowIndex] = newValue; }

    public double getZ(int rowIndex) { return zs[rowIndex]; }
    public void setZ(int rowIndex, double newValue) { zs[rowIndex] = newValue; }

    public float getValue(int rowIndex) { return values[rowIndex]; }
    public void setValue(int rowIndex, float newValue) { values[rowIndex] = newValue; }

    public float getMargin(int rowIndex) { return margins[rowIndex]; }
    public void setMargin(int rowIndex, float newValue) { margins[rowIndex] = newValue; }

    public float getWeight(int rowIndex) { return weights[rowIndex]; }
    public void setWeight(int rowIndex, float newValue) { weights[rowIndex] = newValue; }

    public int getId(int rowIndex) { return ids[rowIndex]; }
    public void setId(int rowIndex, int newValue) { ids[rowIndex] = newValue; this.rowIndex = null; }

    public boolean isFlag(int rowIndex) { return flags[rowIndex]; }
    public void setFlag(int rowIndex, boolean newValue) { flags[rowIndex] = newValue; }

    public int getCount() { return pointCount; }

    public float getCoeffA(int order, int rowIndex) { return coeffsA[rowIndex][order]; }
    public void setCoeffA(int order, int rowIndex, float newValue) { coeffsA[rowIndex][order] = newValue; }

    public float getCoeffB(int order, int rowIndex) { return coeffsB[rowIndex][order]; }
    public void setCoeffB(int order, int rowIndex, float newValue) { coeffsB[rowIndex][order] = newValue; }

    public float evaluate(int order, int rowIndex, double x, boolean isOutputEnabled, boolean isInputEnabled)
    {
        if (isOutputEnabled == false)
            return coeffsB[rowIndex][order];
        else
        {
            float coeff = coeffsB[rowIndex][order];
            float phase = phases[rowIndex][order];
            float amplitude = amplitudes[rowIndex][order];
            double delta = amplitude * Math.cos(2 * (x - phase));
            return coeff + (float) delta;

        } // else

    } // evaluate()

    public void loadCoefficients(
        int polyOrder,
        int[] pointIDs,
        float coeffsA[][],
        float[][] coeffsB,
        float[][] phases,
        float[][] amplitudes,
        float[][] outputA,
        float[][] outputB)
        throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();
        try
        {
            if (pointIDs == null)
                throw new Exception(stringTable[18]);
            if (coeffsA == null)
                throw new Exception(stringTable[15]);
            if (coeffsB == null)
                throw new Exception(stringTable[5]);
            if (phases == null)
                throw new Exception(stringTable[17]);
            if (amplitudes == null)
                throw new Exception(stringTable[19]);
            if (outputA == null)
                throw new Exception(stringTable[26]);
            if (outputB == null)
                throw new Exception(stringTable[16]);

            int pointCount = pointIDs.length;
            if (pointCount != this.pointCount)
                throw new Exception(
                    stringTable[6] +
                    Integer.toString(this.pointCount) +
                    stringTable[21] +
                    Integer.toString(pointCount));

            if (this.polyOrder != polyOrder || this.coeffsA == null)
            {
                this.polyOrder = polyOrder;
                this.coeffsA = new float[this.pointCount][this.polyOrder + 1];
                this.coeffsB = new float[this.pointCount][this.polyOrder + 1];
                this.phases = new float[this.pointCount][this.polyOrder + 1];
                this.amplitudes = new float[this.pointCount][this.polyOrder + 1];
                this.outputA = new float[this.pointCount][this.polyOrder + 1];
                this.outputB = new float[this.pointCount][this.polyOrder + 1];
            } // if

            for (int rowIndex = 0; rowIndex < pointCount; rowIndex++)
            {
                int pointID = pointIDs[rowIndex];
                int colIndex;
                int newRowIndex = this.indexOfId(pointID);
                if (callbacks == null)
                    return;
                if (newRowIndex >= 0)
                {
                    for (colIndex = 0; colIndex <= polyOrder; colIndex++)
                    {
                        float newCoeffA = coeffsA[rowIndex][colIndex];
                        float newCoeffB = coeffsB[rowIndex][colIndex];
                        float newPhase = phases[rowIndex][colIndex];
                        float newAmplitude = amplitudes[rowIndex][colIndex];
                        float newOutputA = outputA[rowIndex][colIndex];
                        float newOutputB = outputB[rowIndex][colIndex];

                        this.coeffsA[newRowIndex][colIndex] = newCoeffA;
                        this.coeffsB[newRowIndex][colIndex] = newCoeffB;
                        this.phases[newRowIndex][colIndex] = newPhase;
                        this.amplitudes[newRowIndex][colIndex] = newAmplitude;
                        this.outputA[newRowIndex][colIndex] = newOutputA;
                        this.outputB[newRowIndex][colIndex] = newOutputB;
                    } // for each order
                }
                else
                    throw new Exception(stringTable[20] + Integer.toString(pointID));

            } // for each row

        }
        catch (Exception objException)
        {
            ExceptionMonitor.add(objException);
            throw objException;
        }

    } // loadCoefficients()

    public void readCoeffsB(
        int polyOrder,
        int[] pointIDs,
        float[][] coeffs,
        double[] xs,
        double[] ys)
        throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();
        int rowIndex;
        int pointCount = pointIDs.length;

        // 1. confirm input data
        if (pointCount != this.pointCount)
            throw new Exception(
                stringTable[30] +
                Integer.toString(pointCount) +
                stringTable[7] +
                Integer.toString(this.pointCount));

        if (this.polyOrder != polyOrder)
            throw new Exception(stringTable[2]);

        for (rowIndex = 0; rowIndex < pointCount; rowIndex++)
        {
            // 2. copy coefficients from this instance's row ordering into the caller's
            int pointID = pointIDs[rowIndex];
            int colIndex;
            int newRowIndex = this.indexOfId(pointID);
            if (newRowIndex < 0)
                throw new Exception(stringTable[3] + Integer.toString(pointID));

            double x = xs[rowIndex];
            double y = ys[rowIndex];
            double newX = this.xs[newRowIndex];
            double newY = this.ys[newRowIndex];

            // 2.1 Confirm that x and y match
            if (!((x == newX) && (y == newY)))
                throw new Exception(stringTable[28]);

            for (colIndex = 0; colIndex <= polyOrder; colIndex++)
            {
                float coeff = coeffsB[newRowIndex][colIndex];
                coeffs[rowIndex][colIndex] = coeff;
                if (callbacks == null)
                    return;
            } // for each column

        } // for each point ID

    } // readCoeffsB()

    public void readCoeffsA(
        int polyOrder,
        int[] pointIDs,
        float[][] coeffs,
        double[] xs,
        double[] ys)
        throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();

        int rowIndex;
        int pointCount = pointIDs.length;

        // 1. confirm input data
        if (pointCount != this.pointCount)
            throw new Exception(
                stringTable[12] +
                Integer.toString(pointCount) +
                stringTable[4] +
                Integer.toString(this.pointCount));

        if (this.polyOrder != polyOrder)
            throw new Exception(stringTable[14]);

        for (rowIndex = 0; rowIndex < pointCount; rowIndex++)
        {
            // 2. copy coefficients from this instance's row ordering into the caller's
            int pointID = pointIDs[rowIndex];
            int colIndex;
            int newRowIndex = this.indexOfId(pointID);
            if (newRowIndex < 0)
                throw new Exception(stringTable[3] + Integer.toString(pointID));

            double x = xs[rowIndex];
            double y = ys[rowIndex];
            double newX = this.xs[newRowIndex];
            double newY = this.ys[newRowIndex];

            // 2.1 Confirm that x and y match
            if (!((x == newX) && (y == newY)))
                throw new Exception(stringTable[10]);

            for (colIndex = 0; colIndex <= polyOrder; colIndex++)
            {
                float coeff = coeffsA[newRowIndex][colIndex];
                coeffs[rowIndex][colIndex] = coeff;
                if (callbacks == null)
                    return;
            } // for each column
        } // for each point ID

    } // readCoeffsA()

    public void addToColumn(int colIndex, double delta) throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();

        try
        {
            int rowIndex;
            for (rowIndex = 0; rowIndex < pointCount; rowIndex++)
            {
                coeffsB[rowIndex][colIndex] = coeffsB[rowIndex][colIndex] + (float) delta;
                if (callbacks == null)
                    return;

            } // for each row
        }
        catch (Exception objException)
        {
            ExceptionMonitor.add(objException);
            throw objException;
        }

    } // addToColumn()

    public boolean enforceMonotonic() throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();

        boolean hasChanged = false;
        try
        {
            int rowIndex;
            for (rowIndex = 0; rowIndex < pointCount; rowIndex++)
            {
                int colIndex;
                int colIndexPrev;
                if (callbacks == null)
                    return false;
                // from column 2 on, each coefficient must exceed the previous one by at least 1
                for (colIndex = 2; colIndex <= polyOrder; colIndex++)
                {
                    colIndexPrev = colIndex - 1;
                    double coeffPrev = coeffsB[rowIndex][colIndexPrev];
                    double coeff = coeffsB[rowIndex][colIndex];
                    if (coeff < (coeffPrev + 1.0))
                    {
                        coeffsB[rowIndex][colIndex] = coeffsB[rowIndex][colIndexPrev] + 1.0f;
                        hasChanged = true;
                    } // if

                } // for each column

            } // for each row
        }
        catch (Exception objException)
        {
            ExceptionMonitor.add(objException);
            throw objException;
        }
        return hasChanged;

    } // enforceMonotonic()

    public void clearOutputB() throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();

        try
        {
            int colIndex;
            for (colIndex = 0; (colIndex <= polyOrder) && (callbacks != null); colIndex++)
            {
                int rowIndex;
                for (rowIndex = 0; rowIndex < pointCount; rowIndex++)
                {
                    outputB[rowIndex][colIndex] = 0.0f;
                } // for each row

            } // for each column

        }
        catch (Exception objException)
        {
            ExceptionMonitor.add(objException);
            throw objException;
        }

    } // clearOutputB()

    public void clearOutputA() throws Exception
    {
        RefractionSession callbacks[] = SessionRegistry.getInstances();
        try
        {
            int colIndex;
            for (colIndex = 0; (colIndex <= polyOrder) && (callbacks != null); colIndex++)
            {
                int rowIndex;
                for (rowIndex = 0; rowIndex < pointCount; rowIndex++)
                {
                    outputA[rowIndex][colIndex] = 0.0f;

                } // for each row

            } // for each column

        }
        catch (Exception objException)
        {
            ExceptionMonitor.add(objException);
            throw objException;
        }

    } // clearOutputA()

    int pointCount = 0;
    double xs[] = null;
    double ys[] = null;
    double zs[] = null;
    float[] values = null;
    boolean[] flags = null;
    int[] ids = null;

    float coeffsA[][] = null;
    float coeffsB[][] = null;
    float[][] phases = null;
    float[][] amplitudes = null;
    public float[][] outputA = null;
    public float[][] outputB = null;
    float[] weights = null;
    float[] margins = null;

    int polyOrder = 0;
    transient int rowIndex[] = null;

    private static final String stringTable[];
    private static final int getRefractionSessionCount = 3;

    static
    {
        String[] strings = new String[31];
        int count = 0;
        String key = "";
        int keyLen = "".length();
        char fragLen = '\t';
        int keyIdx = -1;
        compute:
        while (true)
        {
            int seed = 32;
            keyIdx++;
            if (keyIdx + fragLen > key.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); stringTable = strings; break; }
            String frag = key.substring(keyIdx, keyIdx + fragLen);
            int section = -1;
            while (true)
            {
                char[] chars = frag.toCharArray();
                for (int i = 0; i < chars.length; i++)
                {
                    int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 36;
                            break;
                        case 1:
                            mask = 14;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 123;
                            break;
                        default:
                            mask = 44;
                            break;
                    } // switch
                    chars[i] = (char) (chars[i] ^ (seed ^ mask));
                } // for each character

                String decoded = new String(chars).intern();
                if (section == 0)
                {
                    strings[count++] = decoded;
                    if ((keyIdx += fragLen) < keyLen)
                    {
                        fragLen = key.charAt(keyIdx);
                    }
                    else
                    {
                        stringTable = strings;
                        break compute;
                    }
                }
                else
                {
                    strings[count++] = decoded;
                    if ((keyIdx += fragLen) < keyLen)
                    {
                        fragLen = key.charAt(keyIdx);
                        continue compute;
                    }
                    key = "";
                    keyLen = "".length();
                    fragLen = '\u0002';
                    keyIdx = -1;
                }
                seed = 96;
                keyIdx++;
                frag = key.substring(keyIdx, keyIdx + fragLen);
                section = 0;
            } // for each fragment
        } // compute each string

    } // static block
}
