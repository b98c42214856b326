/*
 * Shows one page of the pager: a two-column grid of either all fruit entries or only the favorite
 * ones, chosen by isFavorite. The data comes from newInstance or, when that is null, from the list
 * MainActivity saved in SharedPreferences; updateThis reloads it from there and pushes it into the
 * adapter. A tap opens SlideShowLearnHowToDrawFruitsFragment as a dialog at the tapped position,
 * first showing an interstitial ad if one has loaded.
 */
package cyrator.apphowtodrawfruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecyclerViewFragment extends Fragment {

    /**
     * Bundle key for isFavorite, which onSaveInstanceState stores so it survives recreation.
     */
    static String keyIsFavorite = "keyIsFavorite";

    private ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits;
    private ArrayList<LearnHowToDrawFruits> learnHowToDrawFruitsFavorite;
    private LearnHowToDrawFruitsAdapter learnHowToDrawFruitsAdapter;
    private SharedPreferences preferences;
    private InterstitialAd mInterstitialAd;
    private boolean isFavorite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the lists it holds, across configuration changes, so
        // onCreateView does not have to reload them then.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // newInstance sets the flag as a field rather than through arguments, so this bundle is
        // what restores it when a new instance is built.
        outState.putBoolean(keyIsFavorite, isFavorite);
    }

    /**
     * Initialization of the fragment of the view pager
     *
     * @param isFavorite is model Favorites
     * @return created Fragment
     */
    static RecyclerViewFragment newInstance(boolean isFavorite,
                                            ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits) {
        // The list is stored by reference and shared with MainActivity and the other page; it may
        // be null, which onCreateView handles.
        RecyclerViewFragment fragmentRecycler = new RecyclerViewFragment();
        fragmentRecycler.learnHowToDrawFruits = learnHowToDrawFruits;
        fragmentRecycler.isFavorite = isFavorite;

        return fragmentRecycler;
    }

    /**
     * Creating Ads implementation
     */
    private void createAdMob(){

        MobileAds.initialize(getContext(), getString(R.string.id_admob));

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.id_interstitial));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        // Loading starts now so that an ad can be ready by the first tap.
        mInterstitialAd.loadAd(adRequest1);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial that has been shown cannot be shown again, so a new one is
                // requested after each close.
                AdRequest adRequest2 = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest2);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Получаю слайды которые имеют значение "Избранное"

        preferences = getActivity().getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE);

        if (savedInstanceState != null) {
            isFavorite = savedInstanceState.getBoolean(keyIsFavorite);
        }

        // A null list means none was passed in or the instance was rebuilt, so the saved list is
        // read instead. Favorites are derived only here; when a list was passed in, the favorites
        // list stays null and the adapter shows zero items until updateThis fills it.
        if (learnHowToDrawFruits == null) {
            learnHowToDrawFruits = getSavedLearnHowToDrawFruits();
            if (isFavorite) {
                learnHowToDrawFruitsFavorite = getFavorites(learnHowToDrawFruits);
            }
        }

        createAdMob();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        View viewLayoutRecyclerView = inflater.inflate(R.layout.recyclerwiew_fragment, container, false);

        RecyclerView recyclerView = viewLayoutRecyclerView.findViewById(R.id.recycler_view);

        if (!isFavorite) {
            learnHowToDrawFruitsAdapter = new LearnHowToDrawFruitsAdapter(getContext(),
                    learnHowToDrawFruits);
        } else {
            learnHowToDrawFruitsAdapter = new LearnHowToDrawFruitsAdapter(getContext(),
                    learnHowToDrawFruitsFavorite);
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(learnHowToDrawFruitsAdapter);
        recyclerView.addOnItemTouchListener(
                new LearnHowToDrawFruitsAdapter.RecyclerTouchListener(getContext(),
                        recyclerView, new LearnHowToDrawFruitsAdapter.ClickListener() {

                    @Override
                    public void onClick(View view, final int position) {
                        // If the ad has not loaded it is skipped, and the slide show opens either
                        // way.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        // position is an index into whichever list this page shows, so both lists
                        // and isFavorite are passed along.
                        SlideShowLearnHowToDrawFruitsFragment.newInstance(
                                learnHowToDrawFruits,
                                learnHowToDrawFruitsFavorite,
                                position,
                                isFavorite)
                                .show(getActivity().getSupportFragmentManager().beginTransaction(),
                                        "SlideShowLearnHowToDrawFruitsFragment");
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                })
        );
        return viewLayoutRecyclerView;
    }



    public void updateThis() {
        // Does nothing until onCreateView has built the adapter.
        if (learnHowToDrawFruitsAdapter != null) {
            learnHowToDrawFruits = getSavedLearnHowToDrawFruits();
            // Favorites are rebuilt from the fresh saved list on both pages, so the field stays
            // current.
            learnHowToDrawFruitsFavorite = getFavorites(learnHowToDrawFruits);

            if (isFavorite) {
                learnHowToDrawFruitsAdapter.update(learnHowToDrawFruitsFavorite);
            } else {
                learnHowToDrawFruitsAdapter.update(learnHowToDrawFruits);
            }
        }
    }



    private ArrayList<LearnHowToDrawFruits> getFavorites(ArrayList<LearnHowToDrawFruits> list) {

        ArrayList<LearnHowToDrawFruits> favorites = new ArrayList<>();

        // Keeps the original order; an empty list gives an empty result.
        for (LearnHowToDrawFruits learnHowToDrawFruit : list) {

            if (learnHowToDrawFruit.isFavorite()) {

                favorites.add(learnHowToDrawFruit);
            }
        }
        return favorites;
    }


    private ArrayList<LearnHowToDrawFruits> getSavedLearnHowToDrawFruits() {

        Gson gson = new Gson();
        ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits = new ArrayList<>();
        Type listType = new TypeToken<ArrayList<LearnHowToDrawFruits>>() {
        }.getType();

        // Uses the same key and parsing as MainActivity; an empty string means nothing was saved
        // and yields an empty list.
        String arrayJson = preferences.getString(MainActivity.KEY_SAVE_MODEL_LIST, "");

        if (!arrayJson.isEmpty()) {
            learnHowToDrawFruits = gson.fromJson(arrayJson, listType);
        }
        return learnHowToDrawFruits;
    }
}
