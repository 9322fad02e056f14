package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * Builds the velocity grids of one line from the offsets and pick times of the trace table.
 */
public class DelayTimeGridBuilder extends ActionBase {

    public DelayTimeGridBuilder() {
        askQuestions = true;
        grouping = STRINGS[1];
        usesHelpOverride = true;

        flags = 512;
        modifiesProject = true;
    }


    public boolean autoSetFlag = true;
    public int smoothPasses = 1;
    public boolean useFilter = false;
    public double maxVelocityRatio = 2.0;
    public boolean applyRange = false;
    public double rangeMin = 30.0;
    public double rangeMax = 30000.0;

    private static final String[] STRINGS;

    // decode the text table used by this action
    static {
        String[] strings = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '=';
        int position = -1;
        int key = 81;
        boolean lastPart = false;
        while (true) {
            position++;
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 109;
            lastPart = true;
        }
        STRINGS = strings;
    }


    @Override
    public boolean execute(IProgressMonitor pm) {

        try {

            RefractionSession session = RefractionSession.instance();

            double maxVelocity = 29000;
            double minVelocity = 400;
            if (!session.units_feet()) {
                maxVelocity /= 3.2808;
                minVelocity /= 3.2808;
            }

            TraceTable_Huge t = DelayTimeData.picks;

            parameters.string_get(STRINGS[5], STRINGS[4]);
            int lineNum = parameters.int_get(STRINGS[2], 1);

            if (lineNum < 1 || lineNum > DelayTimeData.lineCount) {
                errorMessage = STRINGS[3];
                failed = true;
                return false;
            }

            PlotData plot = DelayTimeData.workGrid;
            plot.clear();

            int rejectedCount  = 0;

            for (long i = 0; i < t.rowCount(); i++) {

                int traceLine = t.getInt(i, DelayTimeData.lineColumn);
                float ts = t.getFloat(i, DelayTimeData.timeColumn);
                float offset = t.getFloat(i, DelayTimeData.offsetColumn);
                int dead = t.getInt(i, DelayTimeData.deadColumn);

                if (dead != 0) continue;

                if (lineNum != traceLine) continue;

                if (!(ts >= .1f) || !(ts < 6000)) continue;

                if (!(offset >= 10.0f)) continue;

                // Now see if we can use this row or not.

                double vel = 1000.0 * offset / ts;
                if (!(vel >= minVelocity) || !(vel <= maxVelocity)) {
                    rejectedCount++;
                    continue;
                }

                int il = t.getInt(i, DelayTimeData.inlineColumn);
                int xl = t.getInt(i, DelayTimeData.crosslineColumn);
                plot.addSample(il, xl, offset, ts, 1.0f);

            }

            System.out.println(STRINGS[6] + rejectedCount);

            boolean doXlFill = this.autoSetFlag;

            if (doXlFill) {

                plot.interpolate(7.0, true);
                plot.smooth(5);
            } else {

                plot.interpolate(2.0, true);
                plot.smooth(smoothPasses);
            }

            float data[][] = plot.values();
            float tt[][] = plot.slowness;

            int numilines = plot.numInline();
            int numxlines = plot.numCrossline();

            // now fill the velocity grid
            for (int il = 0; il < numilines; ++il) {
                for (int xl = 0; xl < numxlines; ++xl) {
                    data[il][xl] = tt[il][xl] > 0.0f ? 1000.0f / tt[il][xl] : 0.0f;
                }
            }

            if (useFilter)
            {
                plot.filter(maxVelocityRatio);
            }

            if (this.applyRange)
                plot.clampRange((float) this.rangeMin, (float) this.rangeMax, PolygonUsage.NotUsed, null);

            // Fill both velocity grids.
            DelayTimeData.primaryVelocityGrids.setLine(plot, lineNum);
            DelayTimeData.secondaryVelocityGrids.setLine(plot, lineNum);

            DelayTimeData.primaryVelocityGrids.rebuild();
            DelayTimeData.secondaryVelocityGrids.rebuild();
            DelayTimeData.primaryVelocityGrids.write();
            DelayTimeData.secondaryVelocityGrids.write();

            session.project().save();
            DelayTimeData.primaryVelocityGrids.modified = true;
            DelayTimeData.secondaryVelocityGrids.modified = true;

            History hist = session.project().history();
            hist.addWithTime(STRINGS[0] + Integer.toString(lineNum));
            hist.save();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

}
