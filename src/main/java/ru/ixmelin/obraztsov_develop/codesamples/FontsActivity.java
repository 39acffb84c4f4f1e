/*
 * Offers the names in the fonts string-array resource as picker choices and stores the tapped name
 * with AppPrefs.setFont.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import java.util.Arrays;
import java.util.List;

import app.html.AppPrefs;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Picks the font of the sample page.
 */
public class FontsActivity extends PickerActivity {

    @Override
    public List<String> getChoices() {
        return Arrays.asList(getResources().getStringArray(R.array.fonts));
    }

    @Override
    public void choose(int position) {
        // The position indexes a fresh read of the same resource array that filled the list, so it
        // names the row that was tapped.
        AppPrefs.setFont(getChoices().get(position));
    }
}
