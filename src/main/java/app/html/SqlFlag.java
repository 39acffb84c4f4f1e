/*
 * A three-state flag with the values None, Yes and No.
 */
package app.html;

public enum SqlFlag {
    None,
    Yes,
    No
}
