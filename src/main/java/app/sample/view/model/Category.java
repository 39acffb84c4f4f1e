/*
 * Holds a description locale's id, display name and ready flag, all set once;
 * DataManager.getCategories returns these.
 */
package app.sample.view.model;

/**
 * A locale of the sample descriptions.
 */
public class Category {
    public final String id;
    public final String name;
    public final boolean ready;

    public Category(String id, String name, boolean ready) {
        this.id = id;
        this.name = name;
        this.ready = ready;
    }
}
