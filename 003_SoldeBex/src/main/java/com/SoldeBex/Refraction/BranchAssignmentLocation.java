/*
 * Represents a point (x, y) that owns an ordered list of BranchAssignmentEntry records. Entries
 * are appended with addBranchAssignmentEntry and read back by index, by count or as the live list.
 * The class also holds a static ExceptionMonitor array shared by all instances and read by
 * BranchAssignmentEntry. A five-slot array is installed when the class loads, and each constructor
 * replaces it with a one-slot array whenever the ExceptionMonitor counter is zero.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class BranchAssignmentLocation implements Serializable
{
    double locationX;
    double locationY;
    /**
     * Keeps insertion order; add performs no checks, so duplicate and null entries are stored too.
     */
    ArrayList< BranchAssignmentEntry > entries = new ArrayList< BranchAssignmentEntry >();

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public BranchAssignmentLocation( double x, double y )
    {
        ExceptionMonitor[] monitors = getMonitors();
        locationX = x;
        locationY = y;
        // While the shared counter is zero, every new location installs a fresh one-slot array and
        // discards the previous one. Once the counter is nonzero, the existing array is kept.
        if( ExceptionMonitor.getCounter() == 0 )
        {
            setMonitors( new ExceptionMonitor[1] );
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public ArrayList< BranchAssignmentEntry > getEntries()
    {
        // Returns the live list rather than a copy, so adding or removing through it changes this
        // location's entries directly.
        return entries;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void addBranchAssignmentEntry( BranchAssignmentEntry entry )
    {
        // Appends at the end; getEntry(getEntryCount() - 1) returns the entry just added.
        entries.add( entry );
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public int getEntryCount()
    {
        return entries.size();
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public BranchAssignmentEntry getEntry( int i )
    {
        // Throws IndexOutOfBoundsException when i is negative or not below getEntryCount().
        return entries.get( i );
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public double getX()
    {
        return locationX;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public double getY()
    {
        return locationY;
    }



    /**
     * Sets the shared monitor array.
     * @param g ExceptionMonitor[]
     */
    public static void setMonitors(ExceptionMonitor[] g){
        // Replaces the array for every instance and for BranchAssignmentEntry at once; null is
        // accepted and later makes BranchAssignmentEntry's constructor bump the counter.
        monitors = g;

    }
    /**
     *
     * @return ExceptionMonitor[]
     */
    public static ExceptionMonitor[] getMonitors(){
        return monitors;
    }
    /**
     * Static, so it belongs to the class and is not written out when a location is serialized.
     */
    private static ExceptionMonitor[] monitors;
static{
    // When the class loads, the field has no value yet, so this always installs a five-element
    // array whose slots are all null.
    ExceptionMonitor[] m = getMonitors();
    if(m == null)setMonitors(new ExceptionMonitor[5]);
}
//--------------------------------------------------------------------------
}
