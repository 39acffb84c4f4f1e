/*
 * Base of the settings pickers: onCreate fills a plain list with the subclass's getChoices, and a
 * tap hands the row position to the subclass's choose and then finishes the activity, returning to
 * the screen that opened it.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.html.AppPrefs;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Lists the choices of a setting; a tap stores the choice and closes the list.
 */
public abstract class PickerActivity extends AppCompatActivity {

    public abstract List<String> getChoices();

    public abstract void choose(int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dark theme is set before setContentView so the inflated layout takes its styles; set
        // afterwards, the views would keep the default theme.
        if (AppPrefs.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_picker);

        ListView list = findViewById(R.id.picker_list);
        // The adapter shows the list as returned here, and subclasses map positions back through
        // their own lookups, so both must give the same order.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getChoices()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
                // choose runs first, so the setting is stored before the activity below resumes
                // and reads it again.
                finish();
            }
        });
    }
}
