/*
 * Checks the generated view bindings for the main layout and the permission layout. One test
 * inflates each binding and compares every bound field's id with the matching R.id. The other
 * removes a required view from an inflated main layout and expects bind to fail with a
 * NullPointerException whose message names that id. Both tests share an activity's inflater, built
 * when the test class is instantiated.
 */
package shiro.apk.and.obb.unpacker.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shiro.apk.and.obb.unpacker.R;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * activity and inflater.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LayoutInflater inflater = LayoutInflater.from(activity);

    @Test
    public void bindingsBindEveryIdOfTheirLayouts() {
        FrameLayout parent = new FrameLayout(activity);
        // Passing true attaches the inflated root to parent, so it becomes the parent's first
        // child.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater, parent, true);
        assertSame(main.getRoot(), parent.getChildAt(0));
        // Views and ids are parallel arrays checked index by index, so the two lists must stay in
        // the same order.
        View[] mainViews = {main.FORpda, main.SupportMe, main.Telegram, main.about, main.exit,
                main.mainTextView, main.mainWindow, main.music, main.myAds, main.progress, main.start};
        int[] mainIds = {R.id.FORpda, R.id.SupportMe, R.id.Telegram, R.id.about, R.id.exit,
                R.id.mainTextView, R.id.mainWindow, R.id.music, R.id.myAds, R.id.progress, R.id.start};
        for (int i = 0; i < mainIds.length; i++) {
            assertEquals(mainIds[i], mainViews[i].getId());
        }

        // Inflated without a parent, this checks that the binding still finds all four views.
        GivePermissionBinding permission = GivePermissionBinding.inflate(inflater);
        assertEquals(R.id.upLayout, permission.upLayout.getId());
        assertEquals(R.id.downLayout, permission.downLayout.getId());
        assertEquals(R.id.oneCheck, permission.oneCheck.getId());
        assertEquals(R.id.twoCheck, permission.twoCheck.getId());
    }

    @Test
    public void bindingNamesTheMissingId() {
        View root = inflater.inflate(R.layout.activity_main, null, false);
        View progress = root.findViewById(R.id.progress);
        ((ViewGroup) progress.getParent()).removeView(progress);
        try {
            ActivityMainBinding.bind(root);
            fail("bound a layout without progress");
        } catch (NullPointerException e) {
            // The message gives the id as package:type/name, the form of a resource's full name.
            assertEquals("Missing required view with ID: shiro.apk.and.obb.unpacker:id/progress",
                    e.getMessage());
        }
    }
}
