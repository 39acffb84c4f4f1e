package app.sample.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sample.util.StringUtils;
import app.samples.db.DataManager;
import app.sample.view.model.Category;
import app.html.AppHelper;
import app.html.AppPrefs;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples.FontsActivity;
import ru.ixmelin.obraztsov_develop.codesamples.LocalsActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Settings screen. Zoom, theme and toggles are written to preferences as soon as they change.
 */
public class SettingsFragment extends Fragment {
    public SeekBar zoomBar;
    public boolean darkMode;
    public Switch darkSwitch;
    public TextView fontSizeLabel;
    public Button languageButton;
    public Button fontButton;
    /**
     * Shared with ZoomRepeatTask: the touch listener sets both and the task reads them while it
     * runs.
     */
    public boolean repeating = false;
    public int repeatDelay = 200; // milliseconds

    /**
     * Both labels are rebuilt from stored values, so a choice made in LocalsActivity or
     * FontsActivity shows once this runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateLanguageLabel();
        updateFontLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        fontSizeLabel = rootView.findViewById(R.id.font_size_label);
        updateFontSizeLabel();

        zoomBar = rootView.findViewById(R.id.seek_bar_zoom);
        // Progress 0..270 maps to zoom 30..300. Example: zoom 100 sits at progress 70.
        zoomBar.setMax(270);
        // Set before the listener is attached, so the initial position does not write zoom back.
        zoomBar.setProgress(AppPrefs.getTextZoom() - 30);

        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // This also fires for setProgress calls from ZoomRepeatTask, so every repeated
                // step is saved.
                AppPrefs.setTextZoom(progressValue + 30);
                updateFontSizeLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final ImageButton plusButton = rootView.findViewById(R.id.plus_button);
        final ImageButton minusButton = rootView.findViewById(R.id.minus_button);
        View.OnTouchListener zoomButtonListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Down starts a new repeating task per press; Up, or a cancelled touch, stops it.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    repeating = true;
                    repeatDelay = 200;

                    // The task takes its direction from which button was pressed.
                    new ZoomRepeatTask().execute(v == plusButton);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    repeating = false;
                    break;
                }
                return false;
            }
        };

        minusButton.setOnTouchListener(zoomButtonListener);
        plusButton.setOnTouchListener(zoomButtonListener);

        darkMode = AppPrefs.isDarkTheme();
        if (darkMode) {
            minusButton.setImageResource(R.drawable.ic_minus_dark);
            plusButton.setImageResource(R.drawable.ic_plus_dark);
        }

        this.languageButton = rootView.findViewById(R.id.select_local_button);
        updateLanguageLabel();
        this.languageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent localsIntent = new Intent(getActivity(), LocalsActivity.class);
                getActivity().startActivity(localsIntent);
            }
        });

        this.fontButton = rootView.findViewById(R.id.select_font_button);
        updateFontLabel();
        this.fontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent localsIntent = new Intent(getActivity(), FontsActivity.class);
                getActivity().startActivity(localsIntent);
            }
        });

        Button updateButton = rootView.findViewById(R.id.update_button);
        updateButton.setAllCaps(false);
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DataManager.update(true);
            }
        });

        this.darkSwitch = rootView.findViewById(R.id.dark_switch);
        this.darkSwitch.setChecked(AppPrefs.isDarkTheme());
        this.darkSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean dark = false;
                // Turning the switch on without a purchase or unlock offers the dialog and sets
                // the switch back to off. That setChecked(false) does not call this listener again:
                // CompoundButton skips calls made from within its own listener.
                if (darkSwitch.isChecked()) {
                    if (AppHelper.isPurchased() || AppPrefs.isThemeUnlocked()) {
                        applyTheme(SettingsFragment.this, R.style.AppThemeDark);
                        dark = true;
                    }else{

                        AppHelper.showConfirmDialog("",  AppHelper.getString(R.string.dark_theme_qestion),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        AboutActivity activity = (AboutActivity)getActivity();
                                        // The tab index is one higher when hasMultipleLanguages is
                                        // true; applyTheme shifts its index the same way.
                                        int i = (AboutActivity.hasMultipleLanguages()) ? 2 : 1;
                                        activity.tabHost.setCurrentTab(i);
                                    }
                                }, null);

                        darkSwitch.setChecked(false);
                        return;
                    }
                } else {
                    applyTheme(SettingsFragment.this, R.style.AppTheme);
                }

                AppPrefs.setDarkTheme(dark);
            }
        });

        Switch lastIdTopicSwitch = rootView.findViewById(R.id.last_id_topic_switch);
        // A stored topic id of -1 means off.
        lastIdTopicSwitch.setChecked(AppPrefs.getLastTopicId() > -1);
        lastIdTopicSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = - 1;
                if (lastIdTopicSwitch.isChecked()) {
                    value = DataManager.getCurrent().parentId;
                }

                StringUtils.saveInt("lastIdTopic", value);
            }
        });

        final Switch backButtonSwitch = rootView.findViewById(R.id.back_button_switch);
        backButtonSwitch.setChecked(AppPrefs.isShowBackButton());
        backButtonSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isShow = backButtonSwitch.isChecked();

                SharedPreferences.Editor sharedPrefsEdit = AppPrefs.getPreferences().edit();
                // This key string must stay exactly as written, or values already stored under it
                // are no longer found.
                sharedPrefsEdit.putBoolean("showBackBotton", isShow);
                sharedPrefsEdit.apply();
            }
        });

        return rootView;
    }

    /**
     * Steps the zoom bar by one while a zoom button is held, speeding up as it goes.
     */
    public class ZoomRepeatTask extends AsyncTask<Boolean, Integer, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {

            // repeating is checked only before sleeping, so a release during the sleep still lets
            // that step run.
            while (repeating) {
                // wait before the next step
                try {
                    Thread.sleep(repeatDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // need to be faster each time
                if (repeatDelay > 50) {
                    // Sleeps run 200, 190, ... 60 ms, then 50 ms for every later step.
                    repeatDelay -= 10;
                }

                final Boolean parameter = params[0];
                // The bar is changed on the UI thread. SeekBar clamps progress to 0..max, so
                // holding past either end changes nothing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (parameter) {
                            zoomBar.setProgress(zoomBar.getProgress() + 1);
                        } else {
                            zoomBar.setProgress(zoomBar.getProgress() - 1);
                        }
                    }
                });
            }
            return null;
        }
    }

    public final void updateFontSizeLabel() {
        // The multiply is done in int and the divide in double. Example: zoom 100 gives 12.00, and
        // the bar's range gives 3.60 to 36.00.
        double percent = AppPrefs.getTextZoom() * 12 / 100.00;
        fontSizeLabel.setText(AppHelper.getString(R.string.font_size) + "  " + String.format("%.2f", percent));
    }

    public final void updateLanguageLabel() {
        Category category = AppHelper.findCurrentCategory();

        // Falls back to English when no current category is found.
        String localName = "English";
        if (category != null) {
            localName = category.name;
        }

        this.languageButton.setText(localName + " >");
    }

    public final void updateFontLabel() {
        String fontName = AppPrefs.getFontInfo().name;
        this.fontButton.setText(fontName + " >");

        Typeface currentTypeFace = Typeface.create(fontName, Typeface.NORMAL);
        this.fontButton.setTypeface(currentTypeFace);
    }

    /**
     * Restarts the host activity on the matching tab with the new theme: finish first, then startActivity with
     * the new intent.
     */
    public static void applyTheme(SettingsFragment fragment, int theme){
        fragment.getActivity().setTheme(theme);

        final AboutActivity activity = (AboutActivity)fragment.getActivity();
        int i = (AboutActivity.hasMultipleLanguages()) ? 1 : 0;
        Intent intent = AboutActivity.createIntentForTab(fragment.getContext(), i);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        fragment.getActivity().finish();
        // Transitions are zeroed after finish and again after startActivity, so the restart shows no
        // animation.
        fragment.getActivity().overridePendingTransition(0, 0);
        fragment.startActivity(intent);
        fragment.getActivity().overridePendingTransition(0, 0);
    }

}
