/*
 * Drives the app's main screen: it fetches a JSON array of fruit drawing guides over the network
 * with Volley, merges it with the list saved in SharedPreferences, saves the result, and then
 * fills a ViewPager with an "all" page and a "favorites" page. On a fresh start onCreate calls
 * getResponseJson; when state is being restored it builds the pager at once. Every path (success,
 * network error or no connection) ends in setupViewPager, which also hides the loading indicator.
 * The saved list under KEY_SAVE_MODEL_LIST is shared state: RecyclerViewFragment reads the same
 * key, so when the activity's field is still null the pages fall back to what was last saved.
 */
package cyrator.apphowtodrawfruits;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private String TAG = MainActivity.class.getSimpleName();
    /**
     * RecyclerViewFragment reads the same preference file and key, so both sides must use these
     * constants.
     */
    public static final String
            SAVE_PREF_NAME = "LearnHowToDrawFruits",
            KEY_SAVE_MODEL_LIST = "keyAllLearnHowToDrawFruits";

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private SharedPreferences preferences;
    private TextView textViewLoading;
    private ProgressBar progressBar;
    /**
     * Static, but reset in onCreate before getResponseJson appends the key to it.
     */
    private static String linkJson;
    private ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits;
    private RequestQueue requestQueue;


    @Override
    public boolean onCreateOptionsMenu(Menu menuActionBar) {
        // Preparation of the options menu of the action bar.
        MenuInflater inflateMenuOptions = getMenuInflater();
        inflateMenuOptions.inflate(R.menu.menu_action_bar, menuActionBar);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Processing of the selected item in the options menu of the action bar.
        int id = item.getItemId();

        switch (id) {
            // The market scheme opens the store app; if no activity handles it, the same page
            // opens as a web link. The break then falls through to the superclass call.
            case R.id.rate_apps:
                String nameApk = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + nameApk)));
                } catch (ActivityNotFoundException error) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + nameApk)));
                }
                break;
            case R.id.polisy:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_polisy))));
                } catch (ActivityNotFoundException ignore) { }
                // Returning true marks the item as handled; if no browser is present, the tap has
                // no effect.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Создание всех фрагментов ViewPager
     */
    private void setupViewPager() {

        // Page 0 lists everything and page 1 only favorites. Both get the same list reference,
        // which is null when nothing came from the network; the fragments then read the saved list
        // themselves.
        pagerAdapter.addFragment(RecyclerViewFragment.newInstance(false,
                learnHowToDrawFruits), getString(R.string.all));
        pagerAdapter.addFragment(RecyclerViewFragment.newInstance(true,
                learnHowToDrawFruits), getString(R.string.favorites));

        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.updateRecyclerView();

        progressBar.setVisibility(View.GONE);
        textViewLoading.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        MobileAds.initialize(MainActivity.this, getString(R.string.id_admob));
        preferences = getSharedPreferences(SAVE_PREF_NAME, MODE_PRIVATE);
        // Base download URL; getResponseJson appends the resource key to it.
        linkJson = "https://drive.google.com/uc?export=download&confirm=no_antivirus&id=";

        TabLayout tabLayout = findViewById(R.id.tablayout);
        textViewLoading = findViewById(R.id.textviewLoading);
        progressBar = findViewById(R.id.progressBar);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Only the favorites tab, matched by its label text, triggers a refresh, passing
                // the tab position to the pager adapter.
                if (tab.getText().equals(getString(R.string.favorites))){
                    pagerAdapter.updateRecyclerView(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // On restore the network is skipped and the pages come from saved preferences.
        if (savedInstanceState != null) {
            setupViewPager();
        } else {
            getResponseJson();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads, which would otherwise outlive the activity and hold it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * Метод считывания данных из объекта JSON в ArrayList (должна вызываться 1 раз !!!)
     */
    private void loaderJsonLearnHowToDrawFruits(JSONArray array) {

        // New entries are matched to saved ones by array index i, so a saved item list and
        // favorite flag follow the position in the JSON, not the title.
        learnHowToDrawFruits = new ArrayList<>();
        //Получаем экземпляры ArrayList
        ArrayList<LearnHowToDrawFruits> savedLearnHowToDrawFruits = getSavedLearnHowToDrawFruits();

        for (int i = 0; i < array.length(); i++) {
            try {
                //Получаем эдемент Json
                JSONObject jsonFruits = array.getJSONObject(i);

                JSONArray jsonItemHowToDrawFruits = jsonFruits.getJSONArray("context");

                //Получаем все данные из json и присваиваем их нашему объекту
                LearnHowToDrawFruits jsonHowToDrawFruits =
                        new LearnHowToDrawFruits( // и присваиваю его объекту которого записываем в массив
                                i,
                                jsonFruits.getString("title"),
                                jsonFruits.getString("image"));
                //Если экземпляр массива пуст происходит пропуск и происходит загрузка из Json
                // или если в массиве что то директории , а в сохраненных настройках их небыло
                // (обновление приложения)
                if (!(savedLearnHowToDrawFruits.size() == 0) && i < savedLearnHowToDrawFruits.size()) {

                    //Обрезается колличество массива при обновлении приложения если ссылок на фото
                    //стало Меньше

                    jsonHowToDrawFruits.setItemHowToDrawFruits(cutArray(jsonItemHowToDrawFruits.length() ,
                            savedLearnHowToDrawFruits.get(i).getItemHowToDrawFruits()));

                    // Example: the JSON now has 3 fruits and 2 were saved; fruits 0 and 1 keep
                    // their saved items (trimmed to the JSON count) and favorite flags, while
                    // fruit 2 starts from the JSON alone.
                    jsonHowToDrawFruits.setFavorite(savedLearnHowToDrawFruits.get(i).isFavorite());
                }

                for (int j = 0; j < jsonItemHowToDrawFruits.length(); j++) {
                    JSONObject itemJsonHowToDrawFruits = jsonItemHowToDrawFruits.getJSONObject(j);

                    ItemHowToDrawFruits itemHowToDrawFruits = new ItemHowToDrawFruits(
                            j,
                            itemJsonHowToDrawFruits.getString("image"),
                            itemJsonHowToDrawFruits.getString("content"));

                    // indexOf compares with ItemHowToDrawFruits.equals; a matching saved element
                    // has copy called on it with the new entry and stays in place, and unmatched
                    // entries are appended.
                    int index = jsonHowToDrawFruits.getItemHowToDrawFruits().indexOf(itemHowToDrawFruits);

                    if (index != -1) {
                        jsonHowToDrawFruits.getItemHowToDrawFruits(index).copy(itemHowToDrawFruits);
                    } else{
                        jsonHowToDrawFruits.addItemHowToDrawFruits(itemHowToDrawFruits);
                    }
                }

                learnHowToDrawFruits.add(jsonHowToDrawFruits);

            } catch (JSONException e) {
                // A malformed element is logged and dropped, but i still advances, so later
                // entries keep their JSON index as id and as the index used to match saved data.
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }
        }
        // Saving also assigns the field, so the setupViewPager call that follows passes the merged
        // list to the pages.
        saveLearnHowToDrawFruits(learnHowToDrawFruits);
    }


    /**
     * если только скачали новый обьект - получить его
     */
    private void getResponseJson() {

        // The full URL is the base set in onCreate followed by the key resource.
        linkJson += getString(R.string.json_key);

        // check for network availability
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only checks that an active network exists, not that the server is reachable; a
        // failed request goes to onErrorResponse.
        boolean isConnected = connMgr.getActiveNetworkInfo() != null;

        if (isConnected) {

            JsonArrayRequest request = new JsonArrayRequest(linkJson,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray array) {

                            // Volley delivers responses on the main thread, so the pager can be
                            // built here directly.
                            loaderJsonLearnHowToDrawFruits(array);
                            setupViewPager();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure a message shows and, as when offline, the pager opens
                            // on the last saved data.
                            Snackbar.make(viewPager, "Error: " + error.getMessage(),
                                    Snackbar.LENGTH_LONG).show();
                            setupViewPager();
                        }
                    }
            );

            // Kept in a field so onDestroy can stop it.
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);

        } else {
            Snackbar.make(viewPager,
                    "Conected to internet...", Snackbar.LENGTH_LONG).show();
            setupViewPager();
        }

    }


    /**
     * Process to remove items when learnHowToDrawFruits updated
     */
    private ArrayList<ItemHowToDrawFruits> cutArray(int arrayLength,
                                                      ArrayList<ItemHowToDrawFruits> arrayCompareLengthInRemoved){

        // Drops items from the end until the list is no longer than the JSON context. Example: 5
        // saved items against 3 in the JSON removes indices 4 and 3, while a shorter saved list is
        // left as is. The passed list is changed in place and the same object returned.
        while (arrayCompareLengthInRemoved.size() > arrayLength){
            arrayCompareLengthInRemoved.remove(arrayCompareLengthInRemoved.size() - 1);
        }
        return arrayCompareLengthInRemoved;
    }


    private void saveLearnHowToDrawFruits(ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits) {

        Gson gson = new Gson();
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // fragments reading the key afterwards see the new list.
        preferences.edit().putString(KEY_SAVE_MODEL_LIST, gson.toJson(learnHowToDrawFruits)).apply();
        this.learnHowToDrawFruits = learnHowToDrawFruits;
    }


    /**
     * Return ArrayList
     * @return the saved list, or an empty one if nothing is saved
     */
    private ArrayList<LearnHowToDrawFruits> getSavedLearnHowToDrawFruits() {

        Gson gson = new Gson();
        ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits = new ArrayList<>();
        // The empty default means nothing was ever saved; Gson is then skipped and an empty list
        // returned.
        String arrayJson = preferences.getString(KEY_SAVE_MODEL_LIST, "");

        // TypeToken keeps the generic element type, so Gson builds LearnHowToDrawFruits objects
        // rather than maps.
        Type listType = new TypeToken<ArrayList<LearnHowToDrawFruits>>() {}.getType();

        if (!arrayJson.isEmpty()) {

            learnHowToDrawFruits = gson.fromJson(arrayJson, listType);
        }
        return learnHowToDrawFruits;
    }
}
