/*
 * Wraps a natively loaded service behind the plugin config interface. Class initialization builds
 * a five-entry message table, prints status lines around loading the native library, and sets the
 * static enabled flag; construction then marks the instance ready. Each lifecycle method needs
 * ready to be true, maps a native result of 1 to true, and sends any caught Exception to the
 * exception monitor while returning false.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

public class OmegaIoServer
  implements IPluginConfigService
{
  /**
   * Set only by the constructor after its print succeeds; every lifecycle method returns false
   * while it is false.
   */
  protected boolean ready = false;

  private static boolean enabled;

  private static final String[] messages;

  // Decodes the message table, then loads the native library.
  static {
    String[] decoded = new String[5];
    int count = 0;
    setEnabled(true);
    String packed = "";
    int packedLength = ""
        .length();
    int chunkLength = 11;
    int pos = -1;
    int key = 52;
    boolean secondPart = false;
    // Each pass XORs character j of the chunk at pos with key ^ mask (mask cycles on j % 7) and
    // stores it; the character after a chunk gives the next chunk length, which pos++ then skips.
    // When the first source runs out, the loop switches once to a second source with its own
    // length and key; a chunk past the end fills the remaining slots with "".
    while (true) {
      pos++;
      if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 51;
            break;
          case 1:
            mask = 111;
            break;
          case 2:
            mask = 85;
            break;
          case 3:
            mask = 93;
            break;
          case 4:
            mask = 57;
            break;
          case 5:
            mask = 42;
            break;
          default:
            mask = 44;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      packed = "";
      packedLength = ""
          .length();
      chunkLength = 38;
      pos = -1;
      key = 10;
    }
    messages = decoded;
    String libraryPrefix = messages[2];
    System.out.println(messages[1]);
    // A load failure throws an Error rather than an Exception, so class initialization fails and
    // the class cannot be used.
    System.loadLibrary(libraryPrefix + messages[0]);
    System.out.println(messages[4]);
  }

  public OmegaIoServer() {
    try { System.out.println(messages[3]);

      this.ready = true;
    } catch (Exception e) { ExceptionMonitor.add(e); }
  }

  public boolean start()
  {
    try {
      if (!this.ready) { return false;
      }
      final int ret = start0();
      if (ret != 1) { return false;
      }
      return true; } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }


  public boolean stop()
  {
    try {
      if (!this.ready) { return false;
      }
      final int ret = stop0();
      if (ret != 1) { return false;
      }
      return true; } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }


  public boolean checkConfig()
  {
    try {
      if (!this.ready) { return false;
      }
      // Start, run and stop are called in that order; the first failure ends the check and later
      // steps are not called.
      if (!start()) { return false;
      }
      if (!run())      { return false;
      }
      if (!stop()) { return false;
      }
      return true; } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  public boolean reset() {
    try {
      if (!this.ready) { return false;
      }
      // The stop result is ignored, so reset succeeds whenever the following start does.
      stop();
      return start(); } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }


  public boolean run()
  {
    try {
      if (!this.ready) { return false;
      }

      if (run0() != 1) { return false;
      }
      return true; } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  private static native int start0()
    throws Exception;

  private static native int stop0()
    throws Exception;

  private static native int run0()
    throws Exception;

  /**
   * Set true during class initialization; the lifecycle methods never read it.
   */
  public static void setEnabled(boolean enabled) { OmegaIoServer.enabled = enabled; }

  public static boolean isEnabled()
  {
    return enabled;
  }
  public static boolean isDisabled() { if (!isEnabled()) return true; return false; }
}
