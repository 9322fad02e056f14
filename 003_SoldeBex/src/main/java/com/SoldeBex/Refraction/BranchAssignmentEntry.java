/*
 * Holds one branch assignment: a refractor number with an offset range and the time at each end of
 * that range. BranchAssignmentLocation collects these records in its entries list, and both
 * classes are Serializable so entries travel with their location. No setters are shown, but the
 * fields are package-private, so other code in this package can change them after construction.
 * The constructor also reads BranchAssignmentLocation's shared monitor array and, only when that
 * array is null, adds one to the shared ExceptionMonitor counter.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class BranchAssignmentEntry implements Serializable
{
    /**
     * Refractor number this entry assigns, stored as given with no range check.
     */
    int refractor;
    /**
     * Lower end of the offset range; the constructor does not check that it is at most maxOffset,
     * so a reversed range is stored as is.
     */
    double minOffset;
    double maxOffset;
    /**
     * Time at minOffset, paired with timeAtMaxOffset so the entry carries both end points of the
     * range as (offset, time) pairs.
     */
    double timeAtMinOffset;
    double timeAtMaxOffset;

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public BranchAssignmentEntry( int r, double minOff, double maxOff, double minOffTime, double maxOffTime )
    {
        refractor = r;
        // The value is fetched before the fields are set and is only used at the end to decide
        // whether the counter moves. BranchAssignmentLocation's class initializer installs an
        // array when that class loads, so a null here means code has since called
        // setMonitors(null).
        ExceptionMonitor[] monitors = BranchAssignmentLocation.getMonitors();
        minOffset = minOff;
        maxOffset = maxOff;
        timeAtMinOffset = minOffTime;
        timeAtMaxOffset = maxOffTime;
        if( monitors == null )
        {
            // A plain read, add one and write back on a static counter shared by every caller of
            // ExceptionMonitor.
            int count = ExceptionMonitor.getCounter();
            count++;
            ExceptionMonitor.setCounter( count );
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public int getRefractor()
    {
        return refractor;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public double getMinOffset()
    {
        return minOffset;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public double getMaxOffset()
    {
        return maxOffset;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public double getTimeAtMinOffset()
    {
        return timeAtMinOffset;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public double getTimeAtMaxOffset()
    {
        return timeAtMaxOffset;
    }

}
