/*
 * Wraps one configurable parameter as a Swing tree node and keeps its text value and activation
 * flag in step with a ParameterTree. Each constructor stores the node's settings, takes the given
 * value as the default, then calls initializeFromParameterTree, which reads the stored value and
 * flag when present or seeds the tree with the node's own otherwise. Values are held as text and
 * converted by DataType on the way in and out, and writeToParameterTree pushes the edited text and
 * flag back. The activation flag lives under the key plus a suffix from the static string table,
 * and tree failures go to ExceptionMonitor.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Parameter Tree Model Node class.
 */
public class ParameterTreeModelNode extends DefaultMutableTreeNode {

    /**
     * Filled once by the static block below; the constructors and tree methods index it for
     * default messages and key suffixes.
     */
    private static final String[] strings;

    // Decodes the encoded string table: each entry is a length char followed by
    // that many chars, XORed with a per-blob mask and a position-dependent salt.
    static {
        final String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int partLength = 13;
        int offset = -1;
        int mask = 77;
        boolean lastBlob = false;
        while (true) {
            offset++;
            // When the next part would run past the blob's end, every slot not yet filled gets an
            // empty string, so no later index reads null.
            if (offset + partLength > blob.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            final char[] chars = blob.substring(offset, offset + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 124;
                        break;
                    case 1:
                        salt = 50;
                        break;
                    case 2:
                        salt = 103;
                        break;
                    case 3:
                        salt = 119;
                        break;
                    case 4:
                        salt = 51;
                        break;
                    case 5:
                        salt = 121;
                        break;
                    default:
                        salt = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
            }
            decoded[count++] = new String(chars).intern();
            // After a part, offset sits on the next length char; once past the end, the loop
            // switches to the second blob with its own mask and part length, and running out of
            // that one ends decoding.
            if ((offset += partLength) < blobLength) {
                partLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = 10;
            offset = -1;
            mask = 65;
            lastBlob = true;
        }
        strings = decoded;
    }

    /**
     * Builds a node that carries a list of choices in options; its messages and deactivated text
     * come from the string table, not from parameters.
     */
    public ParameterTreeModelNode(final ParameterTree parameterTree, final ParameterTreeModelNodeType nodeType, final String key, final String label, final DataType dataType, final boolean visible, final boolean activated, final List<String> list, final String stringValue) {
        this.helpMessage = ParameterTreeModelNode.strings[4];
        this.errorMessage = ParameterTreeModelNode.strings[7];
        this.stringValue = "";
        this.defaultValue = "";
        this.deactivatedText = ParameterTreeModelNode.strings[5];
        this.nodeType = nodeType;
        this.label = label;
        this.key = key;
        this.dataType = dataType;
        this.visible = visible;
        this.stringValue = stringValue;
        // defaultValue is captured before initializeFromParameterTree runs, so it keeps the passed
        // value even when the tree later supplies another one.
        this.defaultValue = this.stringValue;
        this.options = list;
        this.activated = activated;
        this.initializeFromParameterTree(parameterTree);
    }
    /**
     * Like the list form but without options and with a caller-given deactivated text, which
     * replaces the table entry assigned above it.
     */
    public ParameterTreeModelNode(final ParameterTree parameterTree, final ParameterTreeModelNodeType nodeType, final String key, final String label, final DataType dataType, final boolean visible, final boolean activated, final String stringValue, final String deactivatedText) {
        this.helpMessage = ParameterTreeModelNode.strings[1];
        this.errorMessage = ParameterTreeModelNode.strings[0];
        this.stringValue = "";
        this.defaultValue = "";
        this.deactivatedText = ParameterTreeModelNode.strings[3];
        this.nodeType = nodeType;
        this.label = label;
        this.key = key;
        this.dataType = dataType;
        this.visible = visible;
        this.stringValue = stringValue;
        this.defaultValue = this.stringValue;
        this.options = null;
        this.activated = activated;
        this.deactivatedText = deactivatedText;
        this.initializeFromParameterTree(parameterTree);
    }
    /**
     * Variant without options that keeps the table's deactivated text.
     */
    public ParameterTreeModelNode(final ParameterTree parameterTree, final ParameterTreeModelNodeType nodeType, final String key, final String label, final DataType dataType, final boolean visible, final boolean activated, final String stringValue) {
        this.helpMessage = ParameterTreeModelNode.strings[1];
        this.errorMessage = ParameterTreeModelNode.strings[0];
        this.stringValue = "";
        this.defaultValue = "";
        this.deactivatedText = ParameterTreeModelNode.strings[3];
        this.nodeType = nodeType;
        this.label = label;
        this.key = key;
        this.dataType = dataType;
        this.visible = visible;
        this.stringValue = stringValue;
        this.defaultValue = this.stringValue;
        this.options = null;
        this.activated = activated;
        this.initializeFromParameterTree(parameterTree);
    }
    /**
     * A value already in the tree wins over the constructor's; if absent, the tree is seeded with
     * the node's value so both agree afterwards.
     */
    void initializeFromParameterTree(final ParameterTree parameterTree) {
        try {
            // The activation flag is handled before the value, so it is already stored even if
            // parsing the value fails below.
            final String string = this.key + ParameterTreeModelNode.strings[2];
            if (parameterTree.bool_exists(string)) {
                this.activated = parameterTree.bool_get(string);
            }
            else {
                parameterTree.bool_put(string, this.activated);
            }
            // For example, a Double node "rate" built with "1" takes "2.5" when the tree holds
            // 2.5, and otherwise stores 1.0 into the tree; a DataType not listed here leaves the
            // tree untouched.
            if (this.dataType == DataType.Bool) {
                if (parameterTree.bool_exists(this.key)) {
                    this.stringValue = Boolean.toString(parameterTree.bool_get(this.key));
                }
                else {
                    parameterTree.bool_put(this.key, Boolean.parseBoolean(this.stringValue));
                }
            }
            else if (this.dataType == DataType.Double) {
                if (parameterTree.double_exists(this.key)) {
                    this.stringValue = Double.toString(parameterTree.double_get(this.key));
                }
                else {
                    parameterTree.double_put(this.key, Double.parseDouble(this.stringValue));
                }
            }
            else if (this.dataType == DataType.Int) {
                if (parameterTree.int_exists(this.key)) {
                    this.stringValue = Integer.toString(parameterTree.int_get(this.key));
                }
                else {
                    // Integer.parseInt rejects text such as "3.5"; the exception lands in the
                    // catch below, leaving the node's text as passed and no int entry in the tree.
                    parameterTree.int_put(this.key, Integer.parseInt(this.stringValue));
                }
            }
            else if (this.dataType == DataType.Long) {
                if (parameterTree.long_exists(this.key)) {
                    this.stringValue = Long.toString(parameterTree.long_get(this.key));
                }
                else {
                    parameterTree.long_put(this.key, Long.parseLong(this.stringValue));
                }
            }
            else if (this.dataType == DataType.Text) {
                if (parameterTree.string_exists(this.key)) {
                    this.stringValue = parameterTree.string_get(this.key);
                }
                else {
                    parameterTree.string_put(this.key, this.stringValue);
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    /**
     * Reads a key's activation flag without needing a node, treating a missing entry as active;
     * unlike initialization and writing, it rethrows after recording.
     */
    public static boolean getIsParameterActive(final String s, final ParameterTree parameterTree) throws Exception {
        try {
            final String string = s + ParameterTreeModelNode.strings[6];
            boolean boolean1 = true;
            if (parameterTree.bool_exists(string)) {
                boolean1 = parameterTree.bool_get(string);
            }
            return boolean1;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }
    /**
     * Same lookup for this node's own key and suffix; a missing flag counts as active and nothing
     * is written to the tree.
     */
    public boolean getIsParameterActive(final ParameterTree parameterTree) throws Exception {
        try {
            final String string = this.key + ParameterTreeModelNode.strings[2];
            boolean boolean1 = true;
            if (parameterTree.bool_exists(string)) {
                boolean1 = parameterTree.bool_get(string);
            }
            return boolean1;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }
    public void writeToParameterTree(final ParameterTree parameterTree) {
        try {
            final String string = this.key + ParameterTreeModelNode.strings[2];
            // The flag is written on every call that reaches this line, even when the value below
            // is skipped.
            parameterTree.bool_put(string, this.activated);
            // Text equal to the deactivated text is a display placeholder, not a value, so the
            // stored value is left as it was.
            if (!this.stringValue.equals(this.getDeactivatedText())) {
                if (this.dataType == DataType.Bool) {
                    parameterTree.bool_put(this.key, Boolean.parseBoolean(this.stringValue));
                }
                else if (this.dataType == DataType.Double) {
                    parameterTree.double_put(this.key, Double.parseDouble(this.stringValue));
                }
                else if (this.dataType == DataType.Int) {
                    // Int and Long go through Double.parseDouble and a cast, so decimal text is
                    // accepted and truncated toward zero: "3.7" stores 3 and "-3.7" stores -3.
                    parameterTree.int_put(this.key, (int)Double.parseDouble(this.stringValue));
                }
                else if (this.dataType == DataType.Long) {
                    parameterTree.long_put(this.key, (long)Double.parseDouble(this.stringValue));
                }
                else if (this.dataType == DataType.Text) {
                    parameterTree.string_put(this.key, this.stringValue);
                }
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    public String getStringValue() {
        return this.stringValue;
    }
    /**
     * Changes only the node; the tree sees the new text only after writeToParameterTree.
     */
    public void setStringValue(final String stringValue) {
        this.stringValue = stringValue;
    }
    public String getDefaultValue() {
        return this.defaultValue;
    }
    public void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public boolean getActivated() {
        return this.activated;
    }
    /**
     * Like the value, the flag reaches the tree only through writeToParameterTree.
     */
    public void setActivated(final boolean activated) {
        this.activated = activated;
    }
    public String getDeactivatedText() {
        return this.deactivatedText;
    }
    public String getHelpMessage() {
        return this.helpMessage;
    }
    public void setHelpMessage(final String helpMessage) {
        this.helpMessage = helpMessage;
    }
    public String getErrorMessage() {
        return this.errorMessage;
    }
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }
    /**
     * The only public field left non-final, so it can be reassigned after construction.
     */
    public ParameterTreeModelNodeType nodeType;
    public final String label;
    public final String key;
    public final boolean visible;
    public final DataType dataType;
    /**
     * Set only by the list constructor; the other two leave it null.
     */
    public final List<String> options;
    String helpMessage;
    String errorMessage;
    /**
     * Value in text form for every DataType; converted to the typed tree entry on read and write.
     */
    String stringValue;
    String defaultValue;
    boolean activated;
    String deactivatedText;
}
