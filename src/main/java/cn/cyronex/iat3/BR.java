package cn.cyronex.iat3;

/**
 * A generated class to help keep track of important information for the
 * data binding framework. You are not expected to modify this file
 * manually.
 * BR is a class that contains mappings of variable keys to their key Ids.
 * Each variable defined in a layout for data binding gets an entry in this BR class.
 * <p>
 * Each entry has a <code>public static final int</code> value that determines the ID
 * of a given layout variable. This ID is passed to <code>setVariable(int variableId,
 * Object value)</code> in binding classes and can be used for
 * conditional logic.
 * <br><br>
 */
public class BR {
    /**
     * Id 0 is kept for the "_all" key. No other entry exists, so no layout declares binding
     * variables.
     */
    public static final int _all = 0;

}
