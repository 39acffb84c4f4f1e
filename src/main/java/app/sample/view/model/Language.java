/*
 * A language of the sample database, with its sample counts, page text and the repository it comes
 * from; every field is set once in the constructor.
 */
package app.sample.view.model;

import app.samples.db.ExampleRepository;

/**
 * A language of the sample database.
 */
public class Language {
    /**
     * The number AppPrefs stores in its comma-separated language order and language selection.
     */
    public final int id;
    public final String name;
    public final boolean ready;
    public final int samplesCount;
    public final int freeCount;
    public final String page;
    public final ExampleRepository repository;

    public Language(int id, String name, boolean ready, int samplesCount, int freeCount, String page, ExampleRepository repository) {
        this.id = id;
        this.name = name;
        this.ready = ready;
        this.samplesCount = samplesCount;
        this.freeCount = freeCount;
        this.page = page;
        this.repository = repository;
    }
}
