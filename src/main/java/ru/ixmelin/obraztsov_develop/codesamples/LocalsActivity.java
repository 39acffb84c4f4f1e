package ru.ixmelin.obraztsov_develop.codesamples;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.model.Category;
import app.samples.db.DataManager;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Picks the locale of the sample descriptions from those of the database.
 */
public class LocalsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_picker);

        final List<Category> locales = DataManager.getCategories();
        List<String> names = new ArrayList<>();
        for (Category locale : locales) {
            names.add(locale.name);
        }
        ListView list = findViewById(R.id.picker_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppPrefs.setCategory(locales.get(position).id);
                AppHelper.selectedCategory = locales.get(position).id;
                finish();
            }
        });
    }
}
