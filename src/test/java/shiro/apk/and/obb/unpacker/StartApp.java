/*
 * Prints what MainActivity shows on launch, first with both checks denied and then with both
 * granted. show sets the answers and builds a new activity, then print walks the screen's view
 * tree depth-first and writes each view with text or an image, together with its id name, to
 * standard output.
 */
package shiro.apk.and.obb.unpacker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app as Android would and launches MainActivity, once as a new
 * install and once with both permissions granted, and this prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Storage is set up once, and both launches share it.
        Host.storage();
        show("New install", false);
        show("Both permissions granted", true);
    }

    private static void show(String title, boolean granted) {
        // The same flag answers both checks, so only the all-denied and all-granted cases are
        // shown.
        Host.grant(granted, granted);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the root of whichever layout the activity set.
        View screen = content.getChildAt(0);
        System.out.println("== " + title + ": layout "
                + activity.getResources().getResourceEntryName(
                        activity.findViewById(R.id.upLayout) != null
                                ? R.layout.give_permission : R.layout.activity_main));
        print(screen, activity);
    }

    private static void print(View view, MainActivity activity) {
        // Views without an id are printed with no name.
        String name = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId()) + " ";
        // Buttons are TextViews too, so their labels print here, while views with empty text are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + name + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  " + name + "image: " + Host.image((ImageView) view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
