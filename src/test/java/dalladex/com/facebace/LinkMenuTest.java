/*
 * Tests the link menu that BrowserUtils.showLinkMenu pops up over a BrowserActivity. show opens it
 * at a fixed point with an image URL and a link URL and reads the newest popup's ListView, and
 * click picks an entry by its title, so each test goes through the item clicks a user would make.
 * The numeric type chooses which menu appears.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dalladex.com.facebace.activities.BrowserActivity;
import dalladex.com.facebace.activities.ImageViewActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkMenuTest {
    private final Activity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", "https://example.com")).setup().get();
    /**
     * The activity's content frame, where the menu's anchor view is counted.
     */
    private final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

    private ListView show(int type) {
        BrowserUtils.showLinkMenu(activity, 20, 30, type, "https://img.example.com/a.jpg", "https://example.com/link");
        // The application shadow keeps the latest popup window shown, which is the menu just
        // opened, and its content view is the menu list.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, so these are the labels a user sees.
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void click(ListView list, String title) {
        int position = titles(list).indexOf(title);
        // The click goes through performItemClick with no row view, passing the adapter's id for
        // that position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void imageMenuForTypes5And8CopiesAndViewsTheImage() {
        // Types 5 and 8 both bring up the image menu, which has four entries for type 8.
        ListView list = show(8);
        assertEquals(4, list.getAdapter().getCount());
        click(list, "Copy image URL");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://img.example.com/a.jpg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the image URL on the clipboard as the first clip item and confirms it with
        // a toast.
        assertEquals(activity.getString(R.string.image_link_copied), ShadowToast.getTextOfLatestToast());

        click(show(5), "View image");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://img.example.com/a.jpg", viewer.getStringExtra("image"));
    }

    @Test
    public void normalMenuOpensAndSharesTheLinkAndDropsItsAnchorOnDismiss() {
        int children = content.getChildCount();
        ListView list = show(7);
        // Showing the menu adds one anchor view to the content frame, and picking an entry
        // dismisses the popup, which removes that view again.
        assertEquals(children + 1, content.getChildCount());
        click(list, "Open in window");
        Intent window = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), window.getComponent().getClassName());
        // Open in window starts BrowserActivity with the link as its "url" extra; open in browser
        // hands the link to ACTION_VIEW, and share link sends it as EXTRA_TEXT.
        assertEquals("https://example.com/link", window.getStringExtra("url"));
        assertEquals(children, content.getChildCount());

        click(show(1), "Open in browser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/link", browser.getDataString());

        click(show(1), "Share link");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/link", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
