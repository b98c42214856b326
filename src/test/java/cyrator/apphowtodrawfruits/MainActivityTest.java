/*
 * Robolectric tests that run MainActivity end to end. Each test points DriveServer at a folder of
 * remote files and may write a saved list with save, then builds the activity and waits on the
 * main looper until its progress bar hides. The helpers then read the pager's grids, tap cells
 * with synthetic touches to open the slideshow fragment, and parse the Gson JSON the app keeps in
 * SharedPreferences. The helpers share nothing but the main looper, the app's preferences and
 * DriveServer's static folder, so serve and save must run before load.
 */
package cyrator.apphowtodrawfruits;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.DriveServer;

/**
 * Robolectric gives each test a fresh application, so preferences saved in one test never reach
 * the next.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each serve call takes its own new folder from here, and the folder is deleted after the
     * test, so a file written for one test never lingers into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void serveTheStandInFiles() throws Exception {
        // DriveServer keeps the served folder in a static field that an earlier test's serve may
        // have changed, so the default folder is set again before each test; the HTTP server
        // itself starts only on the first call.
        DriveServer.serve(DriveServer.FILES);
        // Glide is a singleton that would keep the cache folder of an earlier test's app.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // setAccessible lets the reflective call through whatever access tearDown has.
        tearDown.setAccessible(true);
        // invoke with a null target works only because tearDown is static.
        tearDown.invoke(null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (100 rounds at most). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Stops as soon as the condition holds, or after 100 rounds without failing, so the
        // assertion that follows reports a timeout. The real 50 ms sleep lets network and Glide
        // threads progress, then the looper runs what falls due in 100 ms of its clock: at most 5
        // s real and 10 s looper time.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits until the list is shown and laid out. */
    static MainActivity load(ActivityController<MainActivity> controller) throws Exception {
        // A hidden progress bar ends every kind of start in these tests: a finished load, a failed
        // one and an offline one.
        waitUntil(() -> controller.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Extra looper time so the grid's layout and posted work finish before its children are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    static MainActivity load() throws Exception {
        // setup drives the activity through create, start and resume, which is when it shows its
        // progress bar.
        return load(Robolectric.buildActivity(MainActivity.class).setup());
    }

    static RecyclerView grid(MainActivity activity, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
        // position, so the tab index finds that tab's fragment, provided the pager has already
        // created it.
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + tab).getView().findViewById(R.id.recycler_view);
    }

    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the list holds the visible cells in screen order,
        // not every adapter entry.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return names;
    }

    private static SlideShowLearnHowToDrawFruitsFragment slideshow(MainActivity activity) {
        // Lets the fragment transaction commit first; the lookup returns null once the slideshow
        // is closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return (SlideShowLearnHowToDrawFruitsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("SlideShowLearnHowToDrawFruitsFragment");
    }

    private static SlideShowLearnHowToDrawFruitsFragment tap(MainActivity activity, int tab, int position) {
        RecyclerView grid = grid(activity, tab);
        View cell = grid.getChildAt(position);
        // getLeft and getTop are relative to the grid, so this is the cell's centre in the grid's
        // coordinates: a cell at left 540 and 540 wide gives x = 810.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up with the same time and point make a plain tap rather than a drag or a long
        // press.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return slideshow(activity);
    }

    private static Toolbar toolbar(SlideShowLearnHowToDrawFruitsFragment slideshow) {
        return slideshow.getView().findViewById(R.id.toolbar);
    }

    private static ViewPager pages(SlideShowLearnHowToDrawFruitsFragment slideshow) {
        return slideshow.getView().findViewById(R.id.viewpager);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Closes the slideshow through its toolbar's navigation button. */
    private static void close(SlideShowLearnHowToDrawFruitsFragment slideshow) {
        Toolbar toolbar = toolbar(slideshow);
        // Toolbar adds its navigation icon as a direct ImageButton child, so clicking each such
        // child reaches it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Runs the work the click posted, so the slideshow is gone when this returns.
        shadowOf(getMainLooper()).idle();
    }

    private static void toggleFavoriteAndClose(SlideShowLearnHowToDrawFruitsFragment slideshow) {
        slideshow.getView().findViewById(R.id.button_favorite).performClick();
        close(slideshow);
    }

    private static void selectTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(tab).select();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String snackbar(MainActivity activity) {
        // Snackbar puts its view inside the window's decor view, so the search starts there; with
        // no snackbar the lookup finds nothing and the cast text read fails.
        return text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    /**
     * The TypeToken keeps the element type, so Gson builds LearnHowToDrawFruits objects instead of
     * generic maps.
     */
    private static Type listType = new TypeToken<ArrayList<LearnHowToDrawFruits>>() {}.getType();

    private static List<LearnHowToDrawFruits> saved() {
        // Reads the same preference file and key the activity writes.
        return new Gson().fromJson(RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE)
                .getString(MainActivity.KEY_SAVE_MODEL_LIST, ""), listType);
    }

    private static void save(LearnHowToDrawFruits... list) {
        // commit writes synchronously, so the list is stored before the activity is built; the
        // array order gives each entry its position.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(MainActivity.KEY_SAVE_MODEL_LIST, new Gson().toJson(asList(list))).commit();
    }

    /** Serves this JSON as the remote file, or nothing (an error) for null. */
    private void serve(String json) throws Exception {
        // A new, empty folder per call, so serve(null) leaves no file and DriveServer answers 404.
        File files = folder.newFolder();
        if (json != null) {
            // Named after the json_key resource, the id under which the app requests its JSON.
            Files.write(new File(files, RuntimeEnvironment.getApplication().getString(R.string.json_key)).toPath(),
                    json.getBytes(StandardCharsets.UTF_8));
        }
        DriveServer.serve(files);
    }

    @Test
    public void firstStartLoadsTheLessonsIntoATwoColumnGrid() throws Exception {
        MainActivity activity = load();
        RecyclerView grid = grid(activity, 0);
        // The default folder holds three entries, shown in their JSON order.
        assertEquals(asList("Apple", "Banana", "Cherry"), names(grid));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView image = grid.getChildAt(0).findViewById(R.id.imageView);
        // Glide fetches the cell's image asynchronously from the same server.
        waitUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        for (int loading : new int[] {R.id.progressBar, R.id.textviewLoading}) {
            assertEquals(View.GONE, activity.findViewById(loading).getVisibility());
        }
        // The freshly loaded list has been saved too.
        assertEquals("Cherry", saved().get(2).getName());
    }

    @Test
    public void elementsLackingTitleImageOrContextAreSkipped() throws Exception {
        // Each of the first three elements lacks one of title, image or context; only Plum has all
        // three.
        serve("[{\"image\": \"a\", \"context\": []}, {\"title\": \"Fig\", \"context\": []},"
                + " {\"title\": \"Lime\", \"image\": \"b\"}, {\"title\": \"Plum\", \"image\": \"c\", \"context\": []}]");
        assertEquals(singletonList("Plum"), names(grid(load(), 0)));
    }

    @Test
    public void reloadKeepsFavoritesAndMergesStepsByPosition() throws Exception {
        // Saved Apple is a favourite with four steps at positions 0 to 3; saved Banana has none
        // and is no favourite.
        LearnHowToDrawFruits apple = new LearnHowToDrawFruits(0, "Apple", "old");
        apple.setFavorite(true);
        for (int j = 0; j < 4; j++) {
            apple.addItemHowToDrawFruits(new ItemHowToDrawFruits(j, "old", "old text"));
        }
        save(apple, new LearnHowToDrawFruits(1, "Banana", "old"));
        load();
        List<LearnHowToDrawFruits> merged = saved();
        // Favourites come from the saved list, since the remote JSON has none.
        assertTrue(merged.get(0).isFavorite());
        assertFalse(merged.get(1).isFavorite());
        // The step count follows the remote list: four saved steps become the two served ones.
        assertEquals(2, merged.get(0).getItemHowToDrawFruits().size());
        // Step 1 matches its saved step by position and takes the served text and image.
        assertEquals("Add a short stem and a leaf.", merged.get(0).getItemHowToDrawFruits(1).getContent());
        assertTrue(merged.get(0).getItemHowToDrawFruits(1).getImage().endsWith("id=apple-2.png"));
        assertEquals(1, merged.get(1).getItemHowToDrawFruits().size());
        // Cherry, absent from the saved list, is added after the two saved entries.
        assertEquals(3, merged.size());
    }

    @Test
    public void offlineStartShowsTheSavedList() throws Exception {
        save(new LearnHowToDrawFruits(0, "Pear", "old"));
        // With no active network the app stays offline, shows its connection snackbar and lists
        // what was saved.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MainActivity activity = load();
        assertEquals("Conected to internet...", snackbar(activity));
        assertEquals(singletonList("Pear"), names(grid(activity, 0)));
    }

    @Test
    public void loadErrorShowsTheErrorAndTheSavedList() throws Exception {
        save(new LearnHowToDrawFruits(0, "Pear", "old"));
        // The request now gets a 404, so the app reports an error and falls back to the saved
        // list.
        serve(null);
        MainActivity activity = load();
        assertTrue(snackbar(activity).startsWith("Error: "));
        assertEquals(singletonList("Pear"), names(grid(activity, 0)));
    }

    @Test
    public void tapOpensTheEntrysStepsAndNavigationClosesThem() throws Exception {
        MainActivity activity = load();
        SlideShowLearnHowToDrawFruitsFragment slideshow = tap(activity, 0, 2);
        assertEquals("Cherry", toolbar(slideshow).getTitle());
        // Cherry has three steps, one page each.
        assertEquals(3, pages(slideshow).getAdapter().getCount());
        // left_page shows the current page counted from 1, right_page the total.
        assertEquals("1", text(slideshow.getView(), R.id.left_page));
        assertEquals("3", text(slideshow.getView(), R.id.right_page));
        // Without smooth scrolling the page changes at once, with no animation time to wait.
        pages(slideshow).setCurrentItem(1, false);
        assertEquals("2", text(slideshow.getView(), R.id.left_page));
        // The pager's first child page is turned edge-on, -90 degrees around the Y axis.
        assertEquals(-90f, pages(slideshow).getChildAt(0).getRotationY(), 0);
        close(slideshow);
        assertNull(slideshow(activity));
    }

    @Test
    public void textButtonShowsTheCurrentStepsHelp() throws Exception {
        SlideShowLearnHowToDrawFruitsFragment slideshow = tap(load(), 0, 0);
        pages(slideshow).setCurrentItem(1);
        slideshow.getView().findViewById(R.id.buttonText).performClick();
        // The help dialog shows step 1's content, the same text the merge test saw.
        assertEquals("Add a short stem and a leaf.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
    }

    @Test
    public void favoriteShowsInTheFavoritesTabAndOpensFromThere() throws Exception {
        MainActivity activity = load();
        // Cell 1 is Banana; its favourite flag is saved at once.
        toggleFavoriteAndClose(tap(activity, 0, 1));
        assertTrue(saved().get(1).isFavorite());
        selectTab(activity, 1);
        assertEquals(singletonList("Banana"), names(grid(activity, 1)));
        // Cell 0 of the favourites tab opens Banana, not Apple, the full list's first entry.
        assertEquals("Banana", toolbar(tap(activity, 1, 0)).getTitle());
    }

    @Test
    public void reopeningAnEntryResumesAtItsLastPage() throws Exception {
        MainActivity activity = load();
        SlideShowLearnHowToDrawFruitsFragment slideshow = tap(activity, 0, 2);
        // Page 2 is the last of Cherry's three steps.
        pages(slideshow).setCurrentItem(2);
        close(slideshow);
        slideshow = tap(activity, 0, 2);
        // The slideshow remembers each entry's last page after it closes.
        assertEquals(2, pages(slideshow).getCurrentItem());
        assertEquals("3", text(slideshow.getView(), R.id.left_page));
    }

    @Test
    public void rotationRestoresGridAndSlideshowWithoutANewRequest() throws Exception {
        // The controller is kept because recreate needs it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = load(controller);
        toggleFavoriteAndClose(tap(activity, 0, 2));
        selectTab(activity, 1);
        // Cherry is the favourites tab's only cell.
        pages(tap(activity, 1, 0)).setCurrentItem(1);
        serve(null); // a new request would fail: loading shows, then the error's snackbar
        activity = controller.recreate().get();
        // No progress bar and no snackbar after recreation show that no new request was made.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
        SlideShowLearnHowToDrawFruitsFragment slideshow = slideshow(activity);
        assertEquals("Cherry", toolbar(slideshow).getTitle());
        // The slideshow survives recreation on the page it showed, index 1.
        assertEquals("2", text(slideshow.getView(), R.id.left_page));
        toggleFavoriteAndClose(slideshow);
        selectTab(activity, 0);
        // Leaving and returning to the favourites tab refreshes it, now without Cherry.
        selectTab(activity, 1);
        assertEquals(emptyList(), names(grid(activity, 1)));
        assertEquals(asList("Apple", "Banana", "Cherry"), names(grid(activity, 0)));
    }

    @Test
    public void menuOpensTheStoreAndThePolicy() throws Exception {
        MainActivity activity = load();
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        menu.performIdentifierAction(R.id.rate_apps, 0);
        // Without checkActivities Robolectric records every started intent, whether or not
        // anything handles it.
        assertEquals("market://details?id=cyrator.apphowtodrawfruits",
                shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.polisy, 0);
        assertEquals(activity.getString(R.string.url_polisy), shadowOf(activity).getNextStartedActivity().getDataString());

        // Without an app for market: the store's web page opens, and without a browser nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=cyrator.apphowtodrawfruits"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, browser);
        menu.performIdentifierAction(R.id.rate_apps, 0);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
        menu.performIdentifierAction(R.id.polisy, 0);
        // The policy page has no registered handler now, so nothing starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adsGoToTheStandInAndATapOpensTheSlideshowAll() throws Exception {
        SlideShowLearnHowToDrawFruitsFragment slideshow = tap(load(), 0, 0);
        assertEquals("Apple", toolbar(slideshow).getTitle());
        // The layout's AdView here loads nothing, yet the slideshow opens on Apple.
        assertTrue(slideshow.getView().findViewById(R.id.adView) instanceof AdView);
    }
}
