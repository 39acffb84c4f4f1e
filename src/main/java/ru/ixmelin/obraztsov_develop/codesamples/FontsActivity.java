package ru.ixmelin.obraztsov_develop.codesamples;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.html.AppPrefs;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Picks the font of the sample page.
 */
public class FontsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_picker);

        final String[] fonts = getResources().getStringArray(R.array.fonts);
        ListView list = findViewById(R.id.picker_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fonts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppPrefs.setFont(fonts[position]);
                finish();
            }
        });
    }
}
