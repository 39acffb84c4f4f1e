/*
 * The kinds of sample content; DataManager and Config.updateUrls are keyed by them.
 */
package app.html;

public enum DisplayMode {
    None,
    _1C,
    Java,
    CSharp,
    CPlus,
    Swift,
    Python,
    PHP,
    JavaScript,
    Golang,
    Kotlin,
    SQL,
    SqlEN,
    Universal
}
