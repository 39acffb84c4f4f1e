/*
 * Lists the names of DataManager's categories as picker choices; choosing one stores that
 * category's id, not its shown name, both in AppPrefs and in AppHelper.selectedCategory.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import java.util.ArrayList;
import java.util.List;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.model.Category;
import app.samples.db.DataManager;

/**
 * Picks the locale of the sample descriptions from those of the database.
 */
public class LocalsActivity extends PickerActivity {

    @Override
    public List<String> getChoices() {
        List<String> names = new ArrayList<>();
        for (Category locale : DataManager.getCategories()) {
            names.add(locale.name);
        }
        return names;
    }

    @Override
    public void choose(int position) {
        // The row position is looked up in a second call to getCategories, so it only names the
        // tapped row while the list keeps the order it had when the picker was shown.
        String locale = DataManager.getCategories().get(position).id;
        AppPrefs.setCategory(locale);
        AppHelper.selectedCategory = locale;
    }
}
