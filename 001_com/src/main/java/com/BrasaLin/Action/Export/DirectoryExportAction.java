/*
 * Exports every refraction session found under the project path by running a SessionExportAction
 * for each one. The session names come from listing the project directory's subdirectories, or
 * from subdirectoryNames when that list has entries. Each name whose path exists becomes a
 * RefractionSession, and that session is written into its own subdirectory under outputDirectory.
 * The first exception stops the walk, is recorded with ExceptionMonitor, and makes execute return
 * false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;
import java.util.Iterator;

public class DirectoryExportAction extends ActionBase
{
    /**
     * Parent folder of the export; each session gets its own subfolder beneath it, named after the
     * session.
     */
    public String outputDirectory;
    /**
     * When non-empty, these names replace the directory listing; execute normalises each one
     * before use and leaves the field itself unchanged.
     */
    public ArrayList<String> subdirectoryNames;
    private static final String[] strings;

    // decodes the packed string table
    static
    {
        String[] decoded = new String[4];
        // The second call starts at the count returned by the first, so both runs fill one
        // consecutive table of four entries.
        int count = decode ("", 6, 112, decoded, 0);
        decode ("", '#', 8, decoded, count);
        strings = decoded;
    }

    public DirectoryExportAction ()
    {
        usesParameters = false;
        title = strings[3];
        undoable = false;
        flags = 512;
    }

    @Override
    public boolean execute (IProgressMonitor monitor)
    {
        try
        {
            String directory = SharedApplicationData.staticsProjectPath ();
            ArrayList<String> subdirectoryNames = Tools_FileSystem.subdirectories (directory, false);
            Iterator<String> i;
            boolean hasNext;

            // The local list shadows the field. It is replaced only when the field has entries, so
            // a null or empty field falls back to every listed subdirectory.
            if (this.subdirectoryNames != null && this.subdirectoryNames.size () > 0)
            {
                subdirectoryNames.clear ();
                for (String s : this.subdirectoryNames)
                {
                    // Names already ending in strings[0] are kept as given; all others get
                    // strings[1] appended, so the later strip step finds that suffix.
                    if (s.endsWith (strings[0]))
                    {
                        subdirectoryNames.add (s);
                    }
                    else
                    {
                        subdirectoryNames.add (s + strings[1]);
                    }
                }
            }
            i = subdirectoryNames.iterator ();
            hasNext = i.hasNext ();
            while (hasNext)
            {
                String subdirectoryName = i.next ();
                System.out.println (strings[2] + subdirectoryName);
                // The two parts are joined with no separator inserted between them.
                String subdirectoryPath = directory + "" + subdirectoryName;
                boolean exists = Tools_FileSystem.exists_path (subdirectoryPath);
                // Names with no matching path are skipped; they are only printed.
                if (exists)
                {
                    if (subdirectoryName.endsWith (strings[1]))
                    {
                        // The strip step turns the name back into a bare session name. For
                        // example, a 10-character name with a 3-character suffix gives endIndex 7.
                        int endIndex = subdirectoryName.length () - strings[1].length ();
                        subdirectoryName = subdirectoryName.substring (0, endIndex);
                    }

                    RefractionSession shot = new RefractionSession (subdirectoryName, true);
                    SessionExportAction shotExport = new SessionExportAction ();
                    shotExport.session = shot;
                    shotExport.selectedOnly = false;
                    shotExport.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists (outputDirectory, subdirectoryName);
                    // Every session export shares the caller's monitor. The loop moves on to the
                    // next name whatever execute returns.
                    shotExport.execute (monitor);
                }

                hasNext = i.hasNext ();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add (ex);
            return (false);
        }

        return (true);
    }

    /**
     * Splits packed into length-prefixed parts and XORs each character with key combined with a
     * mask chosen by its position modulo 7. Each part goes into target from index onward, and the
     * method returns the next free index.
     */
    private static int decode (String packed, int firstLength, int key, String[] target, int index)
    {
        int length = packed.length ();
        int partLength = firstLength;
        int position = 0;
        while (true)
        {
            // When a part would run past the end, every remaining slot is set to "" and decoding
            // stops.
            if (position + partLength > length) { java.util.Arrays.fill (target, index, target.length, ""); return index; }
            char[] chars = packed.substring (position, position + partLength).toCharArray ();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            target[index++] = new String (chars).intern ();
            position += partLength;
            if (position >= length)
            {
                return index;
            }
            // After the first part, each part's length is read from the single character that
            // precedes it.
            partLength = packed.charAt (position);
            position++;
        }
    }
}
