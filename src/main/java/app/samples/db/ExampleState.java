package app.samples.db;

public class ExampleState {

    // no sample is selected in the current list
    public static boolean isBlank() {
        // Zero and negative ids both count.
        return DataManager.getCurrent().topicId <= 0;
    }
}
