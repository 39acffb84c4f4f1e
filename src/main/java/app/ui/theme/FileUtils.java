/*
 * Static helpers for a sample-code viewer's UI. setupTabs builds up to eight or ten TabHost tabs
 * from the offline languages that pass its filter, styles each tab with an icon found by name, and
 * then calls selectSavedTab to restore the language held in AppHelper. The theme helpers all go
 * through resolveThemeValue and differ only in what they do when an attribute is unresolved:
 * return a default or throw. The TypedArray helpers try AppCompatResources before the array's own
 * value. Other methods handle Material shape elevation, grouped and reveal animations, a feedback
 * email gated by consumeCopyCredit's free-use counter, zip extraction into an app folder, and a
 * reversible character transform shared by encodeText and unwrapText.
 */
package app.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.CopyRequirementListener;
import app.html.DisplayMode;
import app.html.ProductCatalog;
import app.html.SqlFlag;
import app.sample.view.model.Language;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Helpers for the language tabs, theme attributes, drawables, animations and files.
 */
public final class FileUtils {

  public static void setupTabs(TabHost tabHost, Context context) {

    final int default_tabs_count = 8;
    final float scale = tabHost.getContext().getResources().getDisplayMetrics().density;
    // getWidth is in pixels and is 0 before the host is laid out, which gives 0 dp and the smaller
    // cap. A 1080 px host at density 3 is 360 dp and gets 8 tabs; above 600 dp it gets 10.
    float dpWidth  = tabHost.getWidth() / scale;
    final int tab_count = (dpWidth <= 600) ? default_tabs_count : default_tabs_count + 2;

    List<Language> allLanguages = AppPrefs.getLanguages();
    List<Integer> offlineLangs = AppPrefs.getOfflineLanguages();
    List<Language> list2show = new ArrayList<Language>();

    // A language is kept only if its id is in offlineLangs. Once the cap is reached, further
    // matches are still found but no longer added.
    for (Language language: allLanguages) {
      for (int languageId: offlineLangs) {
        // A language is shown if it is enabled or if its count exceeds 150. Tabs follow the order
        // of allLanguages, not the order of offlineLangs.
        if (language.id == languageId  &&
                (language.ready || language.samplesCount > 150)) {
          if (list2show.size() < tab_count)
            list2show.add(language);
          // This stops after the first matching language, so a repeated id in offlineLangs never
          // adds a language twice.
          break;
        }
      }
    }
    // This requires at least one language, because get(0) throws on an empty list.
    if (list2show.size() == 0)
      list2show.add(allLanguages.get(0));

    // With a single language the tab strip is hidden, though that one tab is still created below.
    tabHost.getTabWidget().setVisibility(list2show.size() == 1 ? View.GONE: View.VISIBLE);
    TabHost.TabSpec tabSpec;

    int tabWidgetHeight = 0;
    // The height is read before clearAllTabs and reused for every new tab's height and title
    // width.
    tabWidgetHeight = tabHost.getTabWidget().getMeasuredHeight();
    tabHost.clearAllTabs();
    // Every tab spec points at this one container id, so all tabs share the same content view.
    LinearLayout linearLayout = new LinearLayout(tabHost.getContext());
    linearLayout.setId(R.id.tab_container);
    tabHost.getTabContentView().addView(linearLayout);

    int index = 0;

    for (Language language: list2show) {
      // For example, "Objective-C" shows as "Obj-C".
      String tabName = language.name.replace("Objective", "Obj").replace("JavaScript", "JS ES6");

      // The tab tag is the language id as text.
      tabSpec = tabHost.newTabSpec(language.id + "");
      tabSpec.setContent(linearLayout.getId());

      tabSpec.setIndicator(tabName);
      tabHost.addTab(tabSpec);

      // Tablets and portrait phones get the icon-over-text layout. Landscape phones only get the
      // tab_bar_height dimension in the else branch.
      if (AppHelper.isTablet() || !AppHelper.isLandscape()) {
        // getChildAt(index) is the indicator just added, because index counts the tabs added in
        // this loop.
        TextView title = tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);

        // the icon drawable is named after the first word of the language name
        int mPos = language.name.indexOf(' ');
        if (mPos > 0)
          tabName = language.name.substring(0, mPos).toLowerCase();
        // "C++" becomes "cplus", "C#" becomes "csharp", and the shortened "Obj-C" becomes "obj_c".
        // A name containing a space is reduced to its first word before these replacements.
        tabName = tabName.toLowerCase().replace("#", "sharp").replace("++", "plus").replace("obj-c", "obj_c").replace("js es6", "java_script");
        if (AppPrefs.isDarkTheme())
          tabName += "_dark";
        // getIdentifier returns 0 when no drawable has that name, and the title then keeps its
        // default background.
        int imageId = context.getResources().getIdentifier(tabName, "drawable",
                context.getPackageName());
        if (imageId != 0)
          title.setBackgroundResource(imageId);
        int color = ContextCompat.getColor(context, AppPrefs.isDarkTheme() ? R.color.colorWhite : R.color.colorBlack);
        title.setTextColor(color);
        // The title is 74% as wide as the tab strip is tall.
        title.setWidth((int) (tabWidgetHeight * 0.74));

        tabHost.getTabWidget().getChildAt(index).getLayoutParams().height = tabWidgetHeight;
        final float scale2 = context.getResources().getDisplayMetrics().density;
        int h = tabHost.getTabWidget().getMeasuredHeight();
        boolean is_landscape = AppHelper.isLandscape();
        // d is a bottom margin in dp: 8 in portrait, 5.5 in landscape, and 8.5 for a tablet in
        // landscape.
        double d = is_landscape ? 5.5f : 8f;
        if (is_landscape && AppHelper.isTablet())
          d += 3;

        int font_size = is_landscape ? 11 : 12;
        // measure a sample line of text to place the title below the icon
        TextView textView = new TextView(AppHelper.context);
        // "Hg" has both an ascender and a descender, so the measured height covers a full line of
        // text.
        textView.setText("Hg");
        textView.setTextSize(font_size);

        WindowManager wm = (WindowManager) AppHelper.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Width is capped at the display width and height is left unconstrained, so the result is
        // the height of one line at font_size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        int textHeight = textView.getMeasuredHeight();

        // Example: h = 168, textHeight = 45, d = 8 and density 3 give 168 − 45 − 24 = 99 px of top
        // padding, which puts the text near the bottom of the tab, below the icon background.
        int paddingd = (int) (h - textHeight - (d * scale2)) ;

        title.setPadding(0, paddingd, 0, 0);
        title.setAllCaps(false);
        title.setHeight((int) (h * 0.85));
        title.setTextSize(font_size);
        title.setTypeface(null, Typeface.NORMAL);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
      }
      else
      {
        int newHeight = (int)AppHelper.context.getResources().getDimension(R.dimen.tab_bar_height);
        tabHost.getTabWidget().getChildAt(index).getLayoutParams().height = newHeight;
      }
      ++index;
    }

    // clearAllTabs dropped the previous selection, so it is restored once the tabs are rebuilt.
    selectSavedTab(tabHost);
  }

  public static void selectSavedTab(TabHost tabHost)
  {
    List<Integer> offlineLangs = AppPrefs.getOfflineLanguages();

    // When SQL mode is Yes and no language is selected yet (selectedLanguage ≤ 0), the search is
    // skipped and the first tab is used.
    if (AppHelper.getSqlMode() != SqlFlag.Yes || AppHelper.selectedLanguage > 0)
      for (int i = 0; i < offlineLangs.size(); ++i)
      {
        int tabNumber = offlineLangs.get(i).intValue();
        if (tabNumber == AppHelper.selectedLanguage)
        {
          // tabs are tagged with their language id and leave out disabled languages
          tabHost.setCurrentTabByTag(tabNumber + "");
          // If no tab carries this tag, the current tag still differs, so the loop goes on and
          // ends at the tab-0 fallback.
          if ((tabNumber + "").equals(tabHost.getCurrentTabTag()))
            return;
        }
      }
    // In Universal mode the selected language becomes the first offline id, and an empty offline
    // list throws there. Other modes use AppHelper.getLanguageId().
    tabHost.setCurrentTab(0);
    AppHelper.selectedLanguage = (AppHelper.getSampleType() == DisplayMode.Universal) ?
            offlineLangs.get(0) : AppHelper.getLanguageId();
  }

  public static Drawable getDrawableCompat(
          @NonNull Context context, @NonNull TypedArray attributes, int index) {
    // An attribute that holds a resource reference is loaded through AppCompatResources. An inline
    // value has resource id 0 and falls through to TypedArray.getDrawable, which returns null for
    // an unset attribute.
    if (attributes.hasValue(index)) {
      @DrawableRes int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0) {
        @Nullable Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
        if (drawable != null) {
          return drawable;
        }
      }
    }
    return attributes.getDrawable(index);
  }

  public static ColorStateList getColorStateList(
          @NonNull Context context, @NonNull TypedArray attributes, @StyleableRes int index) {
    // This is the same pattern for colors: an inline color literal has no resource id and is read
    // directly from the array.
    if (attributes.hasValue(index)) {
      @ColorRes int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }

    return attributes.getColorStateList(index);
  }

  public static boolean isExtraLargeFont(Context context) {
    // A font scale of 1.5 counts as large but not extra large; extra large starts at 2.0.
    return context.getResources().getConfiguration().fontScale >= 2;
  }

  public static boolean isLargeFont(Context context) {
    return context.getResources().getConfiguration().fontScale >= 1.3F;
  }

  public static float lerp(float a, float b, float alpha) {
    // alpha 0 gives a and 1 gives b, so lerp(10, 20, 0.25) = 12.5. alpha is not clamped, so alpha
    // 2 gives 30.
    return (1f - alpha) * a + alpha * b;
  }

  public static int blendColorAlpha(int backgroundColor, int overlayColor, float alpha) {
    // The overlay's own alpha is scaled: overlay alpha 200 at alpha 0.5 becomes 100, and the
    // result is then composited over the background.
    int argb = ColorUtils.setAlphaComponent(overlayColor, Math.round(alpha * (float) Color.alpha(overlayColor)));
    return ColorUtils.compositeColors(argb, backgroundColor);
  }

  public static void updateElevation(@NonNull View view, @NonNull MaterialShapeDrawable materialShapeDrawable) {
    // Nothing is computed unless the drawable's elevation overlay is on.
    if (materialShapeDrawable.isElevationOverlayEnabled()) {
      // sum of the elevations of all parent views
      float absoluteElevation = 0.0F;

      // The walk stops at the first parent that is not a View, the top of the view tree. The
      // view's own elevation is not included.
      for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
        absoluteElevation += ViewCompat.getElevation((View) parent);
      }

      materialShapeDrawable.setParentAbsoluteElevation(absoluteElevation);
    }
  }

  public static void setElevation(@NonNull View view, float elevation) {
    Drawable background = view.getBackground();
    // Backgrounds of any other type are left alone, and the view's own elevation property is never
    // changed here.
    if (background instanceof MaterialShapeDrawable) {
      MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) background;
      shapeDrawable.setElevation(elevation);
    }
  }

  public static float distance(float x1, float y1, float x2,
                               float y2) {
    // Euclidean distance: (0,0) to (3,4) gives 5.
    return (float) Math.hypot(x2 - x1, y2 - y1);
  }

  public static boolean isRtl(@NonNull View view) {
    return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Plays the animations together, preceded by an empty animator lasting as long as the longest
   * of them (start delay included).
   */
  public static void playTogetherWithDuration(
          @NonNull AnimatorSet animatorSet, @NonNull List<Animator> animations) {
    long totalDuration = 0;

    // Example: A with delay 100 and duration 300 gives 400; B with duration 350 gives 350; so
    // totalDuration is 400 ms.
    int size = animations.size();
    for (int i = 0; i < size; i++) {
      Animator animation = animations.get(i);
      long duration = animation.getStartDelay() + animation.getDuration();
      totalDuration = Math.max(totalDuration, duration);
    }

    // This animator changes no value; its duration is its only effect.
    Animator delayAnimation = ValueAnimator.ofInt(0, 0);
    delayAnimation.setDuration(totalDuration);

    // The caller's list is changed in place, so it must be modifiable. Passing the same list again
    // adds a second delay animator.
    animations.add(0, delayAnimation);
    animatorSet.playTogether(animations);
  }

  public static ColorStateList getColorStateListCompat(
          @NonNull Context context, @NonNull TintTypedArray attributes, int index) {
    // This matches getColorStateList but reads an AppCompat TintTypedArray.
    if (attributes.hasValue(index)) {
      @ColorRes int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    return attributes.getColorStateList(index);
  }

  @Nullable
  public static PorterDuffColorFilter createTintFilter(
          @NonNull Drawable drawable, @Nullable ColorStateList tint, @Nullable PorterDuff.Mode tintMode) {
    if (tint != null && tintMode != null) {
      // The tint is taken for the drawable's current state. A tint with no entry for that state
      // falls back to its default color.
      int color = tint.getColorForState(drawable.getState(), 0);
      return new PorterDuffColorFilter(color, tintMode);
    }
    return null;
  }

  public static int getThemeValue(@NonNull View view, @AttrRes int attributeColor) {
    // The view's canonical class name only names the caller in the error thrown when the attribute
    // is unresolved.
    return requireThemeValue(view.getContext(), attributeColor, view.getClass().getCanonicalName());
  }

  public static int getThemeInt(@NonNull Context context, @AttrRes int attributeColor, int defaultValue) {
    // data is returned whatever the value type, so a dimension attribute yields its packed complex
    // value, not pixels.
    TypedValue typedValue = resolveThemeValue(context, attributeColor);

    if ((typedValue != null))
      return typedValue.data;
    return defaultValue;
  }

  public static boolean getThemeBoolean(
          @NonNull Context context, int attributeColor, boolean defaultValue) {
    TypedValue typedValue = resolveThemeValue(context, attributeColor);

    // Only boolean-typed values count; an integer attribute with data 1 still yields defaultValue.
    if ((typedValue != null) && (typedValue.type == TypedValue.TYPE_INT_BOOLEAN))
      return typedValue.data != 0;
    return defaultValue;
  }

  @Nullable
  public static TypedValue resolveThemeValue(@NonNull Context context,
                                  @AttrRes int attributeResId) {
    TypedValue value = new TypedValue();
    // resolveRefs is true, so an attribute that points at another resource yields the final value.
    // The result is null when the theme does not define the attribute.
    boolean resolved = context.getTheme().resolveAttribute(attributeResId, value, true);
    return resolved ? value : null;
  }

  @Nullable
  public static PorterDuff.Mode toPorterDuffMode(int mode, @Nullable PorterDuff.Mode defaultMode) {
    // Any code not listed, negatives included, returns defaultMode, which may be null.
    switch (mode) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  public static int requireThemeValue(
          @NonNull Context context, @AttrRes int attributeColor, @NonNull String resourceId) {
    TypedValue typedValue = resolveThemeValue(context, attributeColor);

    // The message names the attribute by its resource name; getResourceName throws
    // NotFoundException for an unknown id.
    if (typedValue == null)
      throw new IllegalArgumentException(
              String.format(
                      "%1$s requires a value for the %2$s attribute to be set in your app theme. You can"
                              + " either set the attribute in your theme or update your theme to inherit from"
                              + " Theme.MaterialComponents (or a descendant).",
                      resourceId, context.getResources().getResourceName(attributeColor)));

    return typedValue.data;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static Animator createRevealAnimator(
          @NonNull CircularRevealWidget view, float centerX, float centerY, float endRadius) {
    CircularRevealWidget.RevealInfo destRevealInfo = new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius);
    // Two animators are combined. entrance drives the widget's RevealInfo property toward the
    // destination, while the framework circular reveal clips the view from the current radius to
    // endRadius.
    ObjectAnimator entrance =
            ObjectAnimator.ofObject(
                    view, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                    CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                    new CircularRevealWidget.RevealInfo[]{destRevealInfo});

    // Make sure the view will be clipped as it's expanding
    CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
    // entrance is built before this check but not started, so throwing leaves nothing running.
    if (revealInfo == null) {
      throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
    }

    float startRadius = revealInfo.radius;
    Animator revealCircularAnimator =
            ViewAnimationUtils.createCircularReveal((View) view, (int) centerX, (int) centerY, startRadius, endRadius);

    AnimatorSet set = new AnimatorSet();
    set.playTogether(entrance, revealCircularAnimator);
    return set;
  }

  public static void sendFeedbackEmail(Context context) {
    // Every colon is removed, and so is every underscore in the suffix. A title "Questions:" with
    // suffix "pro_x" gives "Questions (android, prox)"; an empty suffix gives "Questions
    // (android)".
    String subject = context.getString(R.string.questions_and_offers).replace(":","");
    subject += " (android";
    String suffix = AppHelper.getSuffix().replace("_","");
    if (suffix.length() > 0)
      subject += ", " + suffix;
    subject += ")";

    String toAddress = context.getString(R.string.email);
    String message = "..." + context.getString(R.string.suggestions);
    String question = AppHelper.getString(R.string.code_sent_question)+ " " +
            AppHelper.getString(R.string.by_email) + "?";

    // A credit is spent only when the address read through context differs from the one read
    // through AppHelper. When they match, the email goes ahead without touching the counter.
    if (!toAddress.equals(AppHelper.getString(R.string.email)) && !consumeCopyCredit(question))
      return;

    Intent intent = new Intent(Intent.ACTION_SEND);
    // message/rfc822 limits the chooser to apps that handle email.
    intent.setType("message/rfc822");
    // With an empty address the recipient is left for the user to fill in.
    if (toAddress.length() > 0)
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ toAddress});
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // The message is parsed as HTML, so the suggestions string may carry markup.
    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

    try {
      context.startActivity(Intent.createChooser(intent, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(context,
              "There are no email clients installed.", Toast.LENGTH_SHORT)
              .show();
    }
    return;
  }

  public static boolean consumeCopyCredit(String question) {
    ProductCatalog catalog = AppHelper.getCatalog();
    // A purchase or subscription skips the counter entirely, so paid users never spend credits.
    if (catalog.copyAbility.isPurchased() || catalog.hasSubscription())
      return true;
    // The counter defaults to 8 when never stored, so a fresh install gets eight free uses (8 → 7
    // … 1 → 0) and the ninth call shows the dialog. It is only decremented while above 0, so it
    // never goes negative.
    int code_counter = AppPrefs.getPreferences().getInt("copyCodeKey", 8);
    if (code_counter > 0) {
      AppPrefs.getPreferences().edit().putInt("copyCodeKey", code_counter - 1).apply();
      return true;
    }
    // The method returns false right after showing the dialog; what follows depends on the
    // listener.
    AppHelper.showConfirmDialog("", question, new CopyRequirementListener(), null);
    return false;
  }

  public static CornerTreatment createByType(int value) {
    // Only 1 yields a cut corner; every other value, including 0, is rounded.
    switch(value) {
      case 0:
        return new RoundedCornerTreatment();
      case 1:
        return new CutCornerTreatment();
      default:
        return new RoundedCornerTreatment();
    }
  }

  public static String getCachedFilePath(String path) {
    // The pattern matches the first run of two or more letters, digits, dots, underscores or
    // hyphens that sits just before "?dl=1" or at the end. "dir/data.zip?dl=1" gives "data.zip"; a
    // path ending in "/" matches nothing and yields the bare folder path.
    Matcher matcher = Pattern.compile("([\\d\\w\\._-]{2,})(?=(\\?dl=1|$))").matcher(path);
    String toFile = "";
    if (matcher.find()) {
      toFile = matcher.group(0);
    }
    // The app's internal "files" folder is built by string from its data directory.
    String uri = AppHelper.context.getApplicationInfo().dataDir + "/files/";

    toFile = uri + toFile;
    return toFile;
  }

  public static boolean unzipTo(String folder, InputStream stream, String newFolder) {
    InputStream is;
    ZipInputStream zis;
    try
    {
      String filename;
      is = stream;
      // Closing zis on success also closes the caller's stream.
      zis = new ZipInputStream(new BufferedInputStream(is));
      ZipEntry ze;
      int count;
      byte[] buffer = new byte[1024];

      File assetFolder = new File(folder);
      if (!assetFolder.exists()) {
        assetFolder.mkdirs();
      }
      while ((ze = zis.getNextEntry()) != null)
      {
        // newFolder is prefixed as text, so it acts as a subfolder only when it ends with a
        // separator. "a/" plus "x.txt" writes folder/a/x.txt, but "a" plus "x.txt" writes
        // folder/ax.txt.
        filename = newFolder + ze.getName();
        File outputFile = new File(assetFolder, filename);
        // entries that resolve to a path outside the folder are skipped
        if (!isInsideFolder(assetFolder, outputFile))
          continue;
        // entries whose target folder does not exist are skipped
        File outputDir = new File(outputFile.getParent());
        if (!outputDir.exists())
          continue;

        // An existing file at the target path is overwritten.
        FileOutputStream fout = new FileOutputStream(outputFile);

        // read returns -1 at the end of the current entry, so each entry is copied alone in chunks
        // of up to 1024 bytes.
        while ((count = zis.read(buffer)) != -1) {
          fout.write(buffer, 0, count);
        }

        fout.close();
        zis.closeEntry();
      }

      zis.close();
    }
    catch(IOException e)
    {
      // Any IOException, including one from the canonical path lookup, stops extraction. Files
      // written up to that point remain.
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private static boolean isInsideFolder(File folder, File file) throws IOException {
    // Canonical paths resolve ".", ".." and symbolic links, so an entry like "../x" is compared by
    // where it really lands.
    String base = folder.getCanonicalPath();
    String target = file.getCanonicalPath();
    // The trailing separator keeps "/data/files2/x" from passing as inside "/data/files". The
    // folder itself also fails, because it lacks that separator.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  // Reverses the text and XORs every character with the key, shifting by the offset
  // before (decoding) or after (encoding) the XOR.
  public static String xorTransform(String text, boolean toUnicode) {
    int key = 0x3375;
    int offset = 37;
    char c;
    String encoded = "";
    char[] chars = text.toCharArray();
    // Walking from the last character reverses the text. The arithmetic runs on int and the cast
    // keeps the low 16 bits, so values wrap.
    for (int i = chars.length - 1; i >= 0; --i) {
      c = chars[i];
      // Decoding undoes encoding step by step: encoding gives (c ^ key) + offset, and decoding
      // subtracts offset and then XORs. Reversing twice restores the order, so
      // xorTransform(xorTransform(s, false), true) equals s.
      c = (char) (toUnicode ? (c - offset) ^ key: (c ^ key) + offset);
      encoded = encoded + c;
    }
    return encoded;
  }

  public static String encodeText(String value)
  {
    // The result carries no "\b" marker, so unwrapText returns it unchanged unless the caller
    // prepends one.
    return xorTransform(value, false);
  }

  // Text starting with '\b' is encoded; anything else is returned as it is.
  public static String unwrapText(String value) {
    // Both null and empty input give an empty string.
    if (value == null || value.length() == 0)
      return "";
    if (!value.startsWith("\b"))
      return value;

    // The marker is stripped before decoding so it is not transformed with the rest.
    String element = value.substring(1);
    element = xorTransform(element, true);

    return element;
  }

}
