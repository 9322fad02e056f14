/*
 * Holds the one open project volume: its folder path, data and temp sub-directories, database
 * connection, polygon gate and action list. A caller opens a project through open or openProject.
 * Both store a path and run initialize, which checks the folder, creates the sub-directories and
 * opens the database. The getters then expose these results. Errors are logged to ExceptionMonitor
 * and, on the open paths, rethrown.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ActionListWindow;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

import java.awt.Color;

/**
 * Manages refraction professional projects.
 */
public class ProjectVolume
{
    protected String projectName = null;
    protected String volumePath;
    protected String dataDirectory;
    protected String tempDirectory;
    public DatabaseConnection getDatabase() { return database; }
    public PaintableGate getPolygons() { return polygons; }
    protected DatabaseConnection database;
    protected PaintableGate polygons = new PaintableGate();
    /**
     * Updates the gate with the current label before broadcasting, so ProjectPolygonModified
     * listeners receive the refreshed gate; failures are logged, not thrown.
     */
    public void broadcastPolygonModified() { try { polygons.update(label); Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    protected String label = "";
    public String description;
    /**
     * Set by the first getInstance call; every later call returns this same object.
     */
    protected static ProjectVolume instance;

    /** Encoded message strings. */
    private static final String[] strings;

    /**
     * Builds the message table once, at class load. Each segment is read as a run of chunks. The
     * first chunk's length comes from firstLengths, and each later length is the character just
     * after the previous chunk. When a chunk would run past the segment end, every entry not yet
     * filled is set to "", so no slot stays null.
     */
    static
    {
        // Decode the packed string segments.
        int[] mask = { 8, 116, 58, 84, 74, 51, 50 };
        String[] segments = { "", "" };
        int[] firstLengths = { 19, 16 };
        int[] keys = { 35, 85 };
        String[] decoded = new String[5];
        int count = 0;
        for (int segment = 0; segment < segments.length; ++segment)
        {
            String data = segments[segment];
            int length = firstLengths[segment];
            int position = -1;
            while (true)
            {
                ++position;
                if (position + length > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
                char[] chars = data.substring(position, position + length).toCharArray();
                for (int index = 0; index < chars.length; ++index)
                {
                    // Each character is XORed with the segment key combined with the mask entry at
                    // its index modulo 7, so the mask pattern repeats every seven characters.
                    chars[index] = (char) (chars[index] ^ (keys[segment] ^ mask[index % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += length;
                if (position >= data.length()) break;
                length = data.charAt(position);
            }
        }
        strings = decoded;
    }

    /**
     * Constructor, protected to implement singleton.
     */
    protected ProjectVolume()
    {
        try
        {
            // Half-transparent black fill: alpha 128 out of 255.
            polygons.fillColor = new Color(0, 0, 0, 128);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Gets singleton instance.
     * @return Singleton
     */
    public static ProjectVolume getInstance()
    {
        try
        {
            // Creates the instance lazily; the method returns null only if construction throws.
            if (instance == null)
            {
                instance = new ProjectVolume();
            }

            return instance;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Project actions.
     */
    protected ActionList actions = new ActionList();
    public ActionList getActions() { return actions; }
    public void registerActions()
    {
        try
        {
            new ActionListWindow(actions);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    public void applyAction(ActionBase action)
    {
        try
        {
            // Clearing first leaves the list holding only the new action, and registerActions then
            // hands that list to a new ActionListWindow.
            actions.reset();
            actions.add(action);
            registerActions();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public String getVolumePath() { return volumePath; }
    public String getDataDirectory() { return dataDirectory; }

    /**
     * Called after a project is opened.
     *
     * @throws Exception On database or file access failure.
     */
    protected void initialize() throws Exception
    {
        // Read before any setup. A nonzero state triggers the session report only when the block
        // below completes, because a thrown exception skips it.
        int counterState = TraceVolume.getCounterState();

        try
        {
            // Path.
            if (!Tools_FileSystem.exists_path(volumePath))
            {
                throw new Exception(strings[0]);
            }

            // Create missing sub-directories.
            dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[4]);
            // Each sub-directory is created if it is absent; the database file is placed inside
            // the temp directory.
            tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[2]);

            // Open database.
            String databasePath = tempDirectory + "" + strings[1];
            database = JdbcHelper.openDefaultDatabase(false, databasePath);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            throw ex;
        }

        if (counterState != 0)
        {
            RefractionSession.report("");
        }
    }

    /**
     * Creates or opens a project.
     */
    public void open(String volumeName, String volumePath) throws Exception
    {
        try
        {
            // Name.
            projectName = volumeName;
            // The name is stored before initialize runs, so it stays set even if initialize
            // throws.
            this.volumePath = volumePath;
            initialize();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            throw ex;
        }
    }

    /**
     * @throws Exception File does not exist.
     */
    public void openProject(String projectName) throws Exception
    {
        try
        {
            // Refuses to open a project while one is already named.
            if (this.projectName != null)
            {
                throw new Exception(strings[3]);
            }

            // The path is the shared project root joined with the name. The name is stored only
            // after initialize succeeds, so a failure leaves the instance unnamed and openable
            // again.
            volumePath = SharedApplicationData.singleton().volumeProjectPath() + "" + projectName;

            initialize();
            this.projectName = projectName;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            throw ex;
        }
    }
}
