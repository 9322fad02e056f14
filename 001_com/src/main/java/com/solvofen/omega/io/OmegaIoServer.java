/*
 * Wraps a native I/O server behind the plugin config service interface. Class initialization
 * builds a five-entry string table, prints two of its entries around loading a native library
 * named by two others, and stores a four-slot handler array in static state. Each instance method
 * refuses to act until the constructor has set the initialized flag, then calls one native
 * routine, treats a return of 1 as success and reports any exception to ExceptionMonitor instead
 * of throwing. checkConfig runs start, run and stop in that order; reset runs stop and then start.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

public class OmegaIoServer implements IPluginConfigService
{
    protected boolean initialized = false;
    /**
     * Static, so every instance shares one array; class initialization sets it to four null slots
     * through setHandlers.
     */
    private static com.BrasaLin.Refraction.RefractionSession[] handlers;
    /**
     * The start, stop and run natives share one convention: the Java wrappers count only a return
     * of exactly 1 as success.
     */
    private native static int start0() throws Exception;
    private native static int stop0() throws Exception;
    private native static int run0() throws Exception;
    /**
     * Assigned once during class initialization; entries 0 and 1 form the library name, and
     * entries 2, 3 and 4 are printed.
     */
    private static final java.lang.String[] lookupStrings;

    static
    {
        // Holds up to five entries; any slots still unfilled are set to empty strings if the data
        // runs short.
        String[] decoded = new String[5];
        int count = 0;
        com.BrasaLin.Refraction.RefractionSession[] initialHandlers = new com.BrasaLin.Refraction.RefractionSession[4];
        String data = "";
        int dataLength = "".length();
        OmegaIoServer.setHandlers(initialHandlers);
        int chunkLength = 5;
        // Starts at -1 because each outer pass increments the offset before cutting a chunk.
        int offset = -1;
        // decode the obfuscated string table, then load the native library
        outer:
        while (true)
        {
            // The first stage uses key 30 and the second uses key 87; the key is combined with a
            // position-dependent mask.
            int key = 30;
            offset++;
            // Stops early when the next chunk would run past the end of the data, leaving the
            // library unloaded.
            if (offset + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); lookupStrings = decoded; break; }
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int pos = 0;
                while (true)
                {
                    if (length <= pos)
                    {
                        // Interning makes equal entries share a single String instance.
                        String value = new String(chars).intern();
                        switch (stage)
                        {
                            // Stage 0 marks the second block; after its last chunk is stored, the
                            // table is published and the library is loaded.
                            case 0:
                            {
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength)
                                {
                                    // The character after each chunk gives the next chunk's
                                    // length, so the data is a run of length-prefixed chunks.
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                lookupStrings = decoded;
                                String[] strings = OmegaIoServer.lookupStrings;
                                String libraryPrefix = strings[0];
                                System.out.println(strings[2]);
                                // System.loadLibrary maps the name to the platform's file naming;
                                // if it throws, class initialization fails and the class cannot be
                                // used.
                                System.loadLibrary(libraryPrefix + strings[1]);
                                System.out.println(strings[4]);
                                break outer;
                            }
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                // When the first block runs out, decoding moves to a second block
                                // with a chunk length of 38.
                                data = "";
                                dataLength = "".length();
                                chunkLength = 38;
                                offset = -1;
                                break;
                        }
                        key = 87;
                        offset++;
                        chunk = data.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[pos];
                    int mask;
                    // The mask cycles with a period of seven. For example, position 9 gives 9 % 7
                    // = 2, so the mask is 83; under key 30 each character is XORed with 30 ^ 83 =
                    // 77.
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 33;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 35;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 112;
                            break;
                        default:
                            mask = 11;
                            break;
                    }
                    chars[pos] = (char) (current ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }

    /**
     * The initialized flag becomes true only if printing entry 3 does not throw.
     */
    public OmegaIoServer()
    {
        try
        {
            System.out.println(lookupStrings[3]);
            this.initialized = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public boolean start()
    {
        try
        {
            if (!this.initialized) return false;
            int rc = OmegaIoServer.start0();
            if (rc != 1) return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public boolean stop()
    {
        try
        {
            if (!this.initialized) return false;
            int rc = OmegaIoServer.stop0();
            if (rc != 1) return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Stops at the first failure, so if run fails, stop is skipped and the server is left started.
     */
    public boolean checkConfig()
    {

        try
        {
            if (!this.initialized) return false;

            // startup ...
            if (!start()) return false;

            // run ...
            if (!run()) return false;

            // shutdown ...
            if (!stop()) return false;

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * The result of stop is ignored, so reset reports success whenever start succeeds.
     */
    public boolean reset()
    {
        try
        {
            if (!this.initialized) return false;
            stop();
            return start();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Follows the same guard-and-return-code pattern as start and stop.
     */
    public boolean run()
    {
        try
        {
            if (!this.initialized) return false;
            if (OmegaIoServer.run0() != 1) return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * @param handlers the handlers to set
     */
    public static void setHandlers(com.BrasaLin.Refraction.RefractionSession[] handlers)
    {
        OmegaIoServer.handlers = handlers;
    }

    /**
     * @return the handlers
     */
    public static com.BrasaLin.Refraction.RefractionSession[] getHandlers()
    {
        return handlers;
    }
}
