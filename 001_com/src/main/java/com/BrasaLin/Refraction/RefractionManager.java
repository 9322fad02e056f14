package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeView;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindow;
import com.BrasaLin.Windows.Refraction.Picking.PickingDialog;
import com.BrasaLin.Windows.Shared.ShellRequest;

public class RefractionManager {
    public static boolean enabled = true;

    // singleton
    protected static RefractionManager instance;

    // message builder	
    protected MessageBuilder builder = new MessageBuilder();

    // string table, unpacked once from length-prefixed, xor-masked chunks
    private static final String[] STRINGS;

    static {
        String[] packed = { "", "" };
        char[] firstLengths = { '-', '\u001d' };
        int[] keys = { 6, 82 };
        int[] mask = { 62, 95, 17, 17, 56, 43, 65 };
        String[] table = new String[18];
        int count = 0;
        for (int source = 0; source < packed.length; source++) {
            String text = packed[source];
            int length = text.length();
            int chunkLength = firstLengths[source];
            int pos = -1;
            while (true) {
                pos++;
                if (pos + chunkLength > length) { java.util.Arrays.fill(table, count, table.length, ""); break; }
                char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (keys[source] ^ mask[j % 7]));
                }
                table[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = text.charAt(pos);
            }
        }
        STRINGS = table;
    }

    // protected constructor for singleton 
    protected RefractionManager() {
        try {
            boolean setting = SharedApplicationData.singleton().getParameterTree().bool_get(STRINGS[4], true);
            enabled = setting;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // call to get instance of singleton 
    public static RefractionManager getInstance() {
        try {
            if (instance == null) {
                instance = new RefractionManager();
            }
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void refresh() {
    }

    public void processDelayTime() {
        try {
            if (!enabled) {
                return;
            }

            RefractionSession.isEstimateFX();

            DelayTimeData dt = RefractionSession.getModel().getDelayTimeData();
            int ndummyOrDatum = dt.getCount();
            if (ndummyOrDatum < 1) {
                return;
            }

            ShellRequest.Choices choices = new ShellRequest.Choices();
            String command = STRINGS[0];
            String cancel = STRINGS[12];
            String value = STRINGS[1];
            choices.add(STRINGS[10], value, command);
            choices.add("", null, cancel);
            String title = null;
            ShellRequest instance = new ShellRequest(title, null, STRINGS[7], choices);
            if (instance.command.equalsIgnoreCase(command)) {
                DelayTimeManager.getInstance().refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void processPicks() {
        try {
            if (!enabled) {
                return;
            }

            RefractionSession.isEstimateFX();

            DelayTimeData dt = RefractionSession.getModel().getDelayTimeData();
            int ndummyOrDatum = dt.getCount();

            ShellRequest.Choices choices = new ShellRequest.Choices();
            String command = STRINGS[17];
            String refreshCommand = STRINGS[14];
            String cancel = STRINGS[15];

            String value = STRINGS[13];
            if (ndummyOrDatum >= 1) {
                value = STRINGS[9];
            }
            choices.add(STRINGS[5], value, command);
            if (ndummyOrDatum >= 1) {
                value = STRINGS[2];
                choices.add(STRINGS[7], value, refreshCommand);
            }
            choices.add("", null, cancel);
            String title = STRINGS[6];
            ShellRequest instance = new ShellRequest(title, null, STRINGS[7], choices);
            if (instance.command.equalsIgnoreCase(command)) {
                new DelayTimeWindow(DelayTimeView.DelayTimeEvent.Picks, false);
            }

            if (instance.command.equalsIgnoreCase(refreshCommand)) {
                DelayTimeManager.getInstance().refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void updatePicks(String column) {
        // update changes made to Picks with Picking.PickingDialog
        try {
            if (!enabled) {
                return;
            }

            ShellRequest.Choices choices = new ShellRequest.Choices();
            String command = STRINGS[3];
            String cancel = STRINGS[15];
            String value = String.format(STRINGS[11], column);
            choices.add(STRINGS[16], value, command);
            choices.add("", null, cancel);
            ShellRequest instance = new ShellRequest(null, null, STRINGS[8], choices);
            if (instance.command.equalsIgnoreCase(command)) {
                PickingDialog dialog = PickingDialog.getInstance();
                dialog.showWithColumn(column);
                if (dialog.completed) {
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected class MessageBuilder {

        // string table, unpacked once from length-prefixed, xor-masked chunks
        private static final String[] PARTS;

        static {
            String[] packed = { "", "" };
            char[] firstLengths = { '\u0004', '\u0005' };
            int[] keys = { 102, 47 };
            int[] mask = { 30, 108, 122, 104, 31, 33, 76 };
            String[] table = new String[6];
            int count = 0;
            for (int source = 0; source < packed.length; source++) {
                String text = packed[source];
                int length = text.length();
                int chunkLength = firstLengths[source];
                int pos = -1;
                while (true) {
                    pos++;
                    if (pos + chunkLength > length) { java.util.Arrays.fill(table, count, table.length, ""); break; }
                    char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        chars[j] = (char) (chars[j] ^ (keys[source] ^ mask[j % 7]));
                    }
                    table[count++] = new String(chars).intern();
                    pos += chunkLength;
                    if (pos >= length) {
                        break;
                    }
                    chunkLength = text.charAt(pos);
                }
            }
            PARTS = table;
        }

        protected String text = PARTS[2];
        protected boolean dirty = true;

        public void reset() {
            text = PARTS[3];
            dirty = false;
        }

        public String finish() {
            if (dirty) {
                reset();
            }
            text = text + PARTS[5];
            dirty = true;
            return text;
        }

        public String append(String value, boolean finish) {
            try {
                if (dirty) {
                    reset();
                }

                text = text + value + PARTS[0];

                if (finish) {
                    return finish();
                } else {
                    return PARTS[1];
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return PARTS[4];
            }
        }
    }
}
