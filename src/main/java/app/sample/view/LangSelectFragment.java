package app.sample.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.view.model.Language;
import app.html.AppHelper;
import app.html.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Language picker: a tap toggles a language's selection and the row's handle drags rows to reorder
 * them. The selection is saved after every tap.
 */
public class LangSelectFragment extends Fragment {
    public RecyclerView recyclerView;
    public LanguageAdapter adapter;
    /**
     * Holds language ids, not positions. It is replaced by the stored selection when the view is
     * built.
     */
    public List<Integer> selectedIds = new ArrayList<>();
    public List<Language> languages = AppPrefs.getLanguages();
    public ItemTouchHelper touchHelper;
    /**
     * Holder whose row is highlighted as picked up, or null when no row is. The drag callback and
     * both touch listeners share it.
     */
    public RecyclerView.ViewHolder draggingHolder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lang_select, container, false);

        selectedIds = AppPrefs.getOfflineLanguages();
        adapter = new LanguageAdapter();

        recyclerView = rootView.findViewById(R.id.lang_select_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView1, RecyclerView.ViewHolder viewHolder) {
                // Besides returning the flags, this highlights the row and records it so the touch
                // listeners can clear it later.
                viewHolder.itemView.setBackgroundColor(LangSelectFragment.this.getResources().getColor(R.color.colorLightGray));
                draggingHolder = viewHolder;
                // drag up and down, no swipe
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView1, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                languages.add(to, languages.remove(from));
                adapter.notifyItemMoved(from, to);
                saveSelection(LangSelectFragment.this);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        touchHelper = new ItemTouchHelper(callback);

        // attach the touch helper to the list
        touchHelper.attachToRecyclerView(recyclerView);

        return rootView;
    }

    /**
     * Ids are saved in the order of languages, not the order they were picked, so a drag reorder
     * also reorders the saved selection. Example: languages 3,1,2 with selectedIds 2,3 saves 3,2.
     * Ids with no matching language are dropped.
     */
    public static void saveSelection(LangSelectFragment fragment) {
        List<Integer> ids = new ArrayList<>();
        for (Language lang : fragment.languages) {
            if (fragment.selectedIds.contains(lang.id)) ids.add(lang.id);
        }
        AppPrefs.saveSelectedIds(ids);
        AppPrefs.saveLanguages(fragment.languages);
    }

    /**
     * darkMode is read once when the holder is built, so a holder keeps the theme that was active
     * then.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final Boolean darkMode = AppPrefs.isDarkTheme();
        public final CheckedTextView checkedText;
        public Language language;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            checkedText = itemView.findViewById(R.id.checked_text);

            ImageButton moveButton = itemView.findViewById(R.id.move_button);
            moveButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing the handle of the row already highlighted only clears the highlight
                    // and starts no drag. Another row's highlight is cleared before this one
                    // starts.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Another item is currently being dragged?
                        if (draggingHolder != null) {
                            draggingHolder.itemView.setBackgroundColor(Color.TRANSPARENT); // void the selection
                            LangSelectFragment fragment = getFragment();
                            RecyclerView.ViewHolder previous = fragment.draggingHolder;
                            // The selection is void
                            fragment.draggingHolder = null;
                            // The dragged item is the current one?
                            if (previous == LanguageViewHolder.this) return false;
                        }
                        // Start the dragging
                        getFragment().touchHelper.startDrag(LanguageViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // A tap never removes the last selected id, and phones allow at most five while
            // tablets have no limit. Example: with five picked on a phone, a sixth tap only shows
            // the toast.
            if (selectedIds.contains(language.id)) {
                if (selectedIds.size() > 1) {
                    // The cast selects remove(Object), so the id value is removed rather than the
                    // element at that index.
                    selectedIds.remove((Integer) language.id);
                } else {
                    Toast.makeText(LangSelectFragment.this.getActivity(), AppHelper.getString(R.string.min_one_lang), Toast.LENGTH_LONG).show();
                }
            } else {
                boolean isTablet = LangSelectFragment.this.getResources().getBoolean(R.bool.is_tablet);
                if ((selectedIds.size() < 5) || isTablet) {
                    selectedIds.add(language.id);
                } else {
                    Toast.makeText(LangSelectFragment.this.getActivity(), AppHelper.getString(R.string.max_five_lang), Toast.LENGTH_LONG).show();
                }
            }

            // This runs even when a toast rejected the change, rewriting the same selection.
            saveSelection(LangSelectFragment.this);

            adapter.notifyItemRangeChanged(0, languages.size());
        }

        private LangSelectFragment getFragment() {
            return LangSelectFragment.this;
        }

    }

    /**
     * Set on each row's item view. Returning false leaves the touch to the view's own handling, so
     * the row's click listener still fires.
     */
    public final class MoveTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(Color.TRANSPARENT); // void the selection
                draggingHolder = null;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (draggingHolder != null) {
                    touchHelper.startDrag(draggingHolder);
                }
            }
            return false;
        }
    }

    public class LanguageAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LangSelectFragment.this.getActivity()).inflate(R.layout.list_item_checked, parent, false);
            view.setOnTouchListener(new MoveTouchListener());
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LanguageViewHolder viewHolder = (LanguageViewHolder) holder;

            Language language = languages.get(position);
            viewHolder.language = language;

            String text = language.name;
            // Unavailable languages stay listed and can still be selected; only a marker is
            // appended.
            if (!language.ready) {
                text += " [ " + AppHelper.getString(R.string.under_development) + " ]";
            }

            viewHolder.checkedText.setText(text);

            // Only selected rows get a check mark, and the drawable is chosen by the holder's
            // theme.
            if (selectedIds.contains(language.id)) {
                int res = (viewHolder.darkMode)
                    ? R.drawable.ic_check_dark
                    : R.drawable.ic_check_light;
                viewHolder.checkedText.setCheckMarkDrawable(res);
            } else {
                viewHolder.checkedText.setCheckMarkDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
