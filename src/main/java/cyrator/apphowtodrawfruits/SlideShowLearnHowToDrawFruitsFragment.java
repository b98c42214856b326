/*
 * Shows one fruit lesson's drawing steps as a full-screen dialog, with a cube-turning image pager,
 * a toolbar, page counters, a text popup and a favorite toggle. newInstance hands over the lesson
 * lists and the selection, and getSelectedLearnHowToDrawFruits turns that selection into an index
 * in the full list. onCreateView uses that index to build the views and restore the last page, and
 * the pager keeps the shared page field current for the popup. onPause saves the page under a
 * per-lesson key and the whole lesson list as JSON, which a restored dialog reads back.
 */
package cyrator.apphowtodrawfruits;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SlideShowLearnHowToDrawFruitsFragment extends DialogFragment {

    /**
     * Zero-based index of the page shown; the text popup reads it and onPause stores it.
     */
    private int page = 0;
    /**
     * Counts within the favorites list when isFavorite is true, otherwise within the full list.
     */
    private int selectedHowToDrawFruits = 0;
    private boolean isFavorite;
    /**
     * Preference key for this lesson's last page, e.g. resolved lesson 3 gives
     * "selectedhowToDrawFruits-3".
     */
    private String id_saved;
    private TextView lblLeft;
    private ToggleButton buttonFavorite;
    private Animation animFavorite;
    private SharedPreferences preferences;
    private ArrayList<ItemHowToDrawFruits> itemHowToDrawFruits;
    private ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits = new ArrayList<>();
    private ArrayList<LearnHowToDrawFruits> learnHowToDrawFruitsFavorites = new ArrayList<>();
    static String keyPage = "keyPage";
    static String keyIsFavorite = "keyIsFavorite";
    static String keySelectedLearnHowToDrawFruits = "keySelectedLearnHowToDrawFruits";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lesson lists are not put in the bundle; onCreateView reloads them from the JSON that
        // onPause stores.
        outState.putInt(keyPage, page);
        outState.putBoolean(keyIsFavorite, isFavorite);
        outState.putInt(keySelectedLearnHowToDrawFruits, selectedHowToDrawFruits);
    }

    /**
     * The favorites argument only counts when isFavorite is false; otherwise the list is rebuilt
     * from the favorite flags in the full list.
     */
    static SlideShowLearnHowToDrawFruitsFragment newInstance(ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits,
                                                                   ArrayList<LearnHowToDrawFruits> learnHowToDrawFruitsFavorites,
                                                                   int selectedHowToDrawFruits, boolean isFavorite) {
        SlideShowLearnHowToDrawFruitsFragment howToDrawFruits = new SlideShowLearnHowToDrawFruitsFragment();
        howToDrawFruits.learnHowToDrawFruits = learnHowToDrawFruits;
        howToDrawFruits.learnHowToDrawFruitsFavorites = learnHowToDrawFruitsFavorites;
        howToDrawFruits.selectedHowToDrawFruits = selectedHowToDrawFruits;
        howToDrawFruits.isFavorite = isFavorite;
        // The rebuilt list keeps full-list order: if lessons 0, 2 and 5 are favorites, selection 1
        // means lesson 2.
        if (isFavorite) {
            howToDrawFruits.learnHowToDrawFruitsFavorites = new ArrayList<>();
            for (LearnHowToDrawFruits learnHowToDrawFruit : learnHowToDrawFruits) {
                if (learnHowToDrawFruit.isFavorite()) {
                    howToDrawFruits.learnHowToDrawFruitsFavorites.add(learnHowToDrawFruit);
                }
            }
        }
        return howToDrawFruits;
    }

    private void createAdMob(View view) {
        // Initializes Mobile Ads with the app id from resources, then loads a default request into
        // the layout's ad view.
        MobileAds.initialize(getActivity(), getString(R.string.id_admob));
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.learn_how_to_draw_fruits_fragment, container, false);
        preferences = getActivity().getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE);
        // A restored fragment lacks the fields newInstance set, so the lists come from preferences
        // and the indices from the bundle. id_saved is built only after isFavorite and the
        // selection are restored, because the index lookup depends on both.
        if (savedInstanceState != null) {
            learnHowToDrawFruits = getSavedLearnHowToDrawFruits();
            learnHowToDrawFruitsFavorites = getFavorites(learnHowToDrawFruits);
            page = savedInstanceState.getInt(keyPage);
            isFavorite = savedInstanceState.getBoolean(keyIsFavorite);
            selectedHowToDrawFruits = savedInstanceState.getInt(keySelectedLearnHowToDrawFruits);
            id_saved = "selectedhowToDrawFruits-" + getSelectedLearnHowToDrawFruits();
        } else {
            // On a fresh open, the pager resumes at the page stored for this lesson, or page 0 if
            // none is stored.
            id_saved = "selectedhowToDrawFruits-" + getSelectedLearnHowToDrawFruits();
            page = preferences.getInt(id_saved, 0);
        }
        createAdMob(view);
        // These items feed the adapter, the page-count label and the text popup.
        itemHowToDrawFruits = learnHowToDrawFruits.get(getSelectedLearnHowToDrawFruits()).getItemHowToDrawFruits();
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setTitle(learnHowToDrawFruits.get(getSelectedLearnHowToDrawFruits()).getName());
        viewPager.setPageTransformer(true, new TransformerCube());
        TextView lblRight = view.findViewById(R.id.right_page);
        Button buttonText = view.findViewById(R.id.buttonText);
        lblLeft = view.findViewById(R.id.left_page);
        // The right label shows the total page count; the left label changes only through
        // onPageSelected.
        lblRight.setText(String.format("%d", itemHowToDrawFruits.size()));
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setWindowAnimations(
                        R.style.DialogAnimation);
                dialog.setContentView(R.layout.custom_dialog_lessons_help_text);
                TextView textContent = dialog.findViewById(R.id.text);
                // The popup shows the text of the page currently selected in the pager.
                textContent.setText(itemHowToDrawFruits.get(page).getContent());
                dialog.show();
            }
        });
        animFavorite = createAnimateFavorite();
        buttonFavorite = view.findViewById(R.id.button_favorite);
        buttonFavorite.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The scale animation replays on every check change.
                compoundButton.startAnimation(animFavorite);
                // Sets the flag on the shared lesson object, so the next onPause saves it in the
                // JSON.
                learnHowToDrawFruits.get(getSelectedLearnHowToDrawFruits()).setFavorite(b);
            }
        });
        // This runs after the listener is registered, so a favorite lesson fires it once here,
        // which plays the animation and writes back the same value.
        buttonFavorite.setChecked(learnHowToDrawFruits.get(getSelectedLearnHowToDrawFruits()).isFavorite());
        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                page = position;
                // Shown as one-based, so position 0 reads "1".
                lblLeft.setText(String.format("%d", page + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Jumps without animation. If page is 0, the item does not change and onPageSelected is
        // not called, so the left label keeps its layout text.
        viewPager.setCurrentItem(page, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //animation dialog exit
        Window window = getDialog().getWindow();
        // Sets the window animation style used when the dialog closes.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * One pager page per drawing step. The inflated view itself is the key object for each page.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is looked up again each time a page is created.
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater
                    .inflate(R.layout.content_learn_how_to_draw_fruits_fragment, container, false);

            ImageView imagePreview = view.findViewById(R.id.image_preview);
            ItemHowToDrawFruits itemHowToDrawFruit = itemHowToDrawFruits.get(position);
            // Shows a placeholder while loading, then a half-size thumbnail, and cross-fades to
            // the full image. The source image is cached on disk.
            Glide.with(getActivity())
                    .load(itemHowToDrawFruit.getImage())
                    .placeholder(R.drawable.no_image)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imagePreview);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return itemHowToDrawFruits.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity comparison works because instantiateItem returns the added view itself.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes away the view that instantiateItem added for this position.
            View view = (View) object;
            container.removeView(view);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Two separate edits are applied: one for this lesson's page and one for the whole
        // serialized list, including its favorite flags.
        preferences.edit().putInt(id_saved, page).apply();
        preferences.edit().putString(MainActivity.KEY_SAVE_MODEL_LIST, new Gson().toJson(learnHowToDrawFruits)).apply();
    }

    /**
     * Keeps the list order and holds the same object instances, so indexOf in
     * getSelectedLearnHowToDrawFruits finds them.
     */
    private ArrayList<LearnHowToDrawFruits> getFavorites(ArrayList<LearnHowToDrawFruits> list) {
        ArrayList<LearnHowToDrawFruits> favorites = new ArrayList<>();
        for (LearnHowToDrawFruits p : list) {
            if (p.isFavorite()) {
                favorites.add(p);
            }
        }
        return favorites;
    }

    private ArrayList<LearnHowToDrawFruits> getSavedLearnHowToDrawFruits() {
        ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits = new ArrayList<>();
        String learnHowToDrawFruitsJson = preferences.getString(MainActivity.KEY_SAVE_MODEL_LIST, "");
        Type type = new TypeToken<ArrayList<LearnHowToDrawFruits>>() {
        }.getType();
        // An empty string means nothing is stored, so an empty list is returned.
        if (!learnHowToDrawFruitsJson.isEmpty()) {
            return new Gson().fromJson(learnHowToDrawFruitsJson, type);
        }
        return learnHowToDrawFruits;
    }

    /**
     * Example: full list [A, B, C], favorites [A, C], selection 1 maps through C to index 2. A
     * favorites selection past the end falls back to 0.
     */
    private int getSelectedLearnHowToDrawFruits() {
        int res;
        if (isFavorite) {
            if (selectedHowToDrawFruits < learnHowToDrawFruitsFavorites.size()) {
                res = learnHowToDrawFruits.indexOf(learnHowToDrawFruitsFavorites.get(selectedHowToDrawFruits));
            } else {
                res = 0;
            }
        } else {
            res = selectedHowToDrawFruits;
        }
        return res;
    }

    private Animation createAnimateFavorite() {
        // Scales from 70% to full size around a pivot at 70% of width and height, for 500 ms with
        // a bounce. fillAfter keeps the final scale.
        Animation scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1f,
                Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF
                , 0.7f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        return scaleAnimation;
    }
}
