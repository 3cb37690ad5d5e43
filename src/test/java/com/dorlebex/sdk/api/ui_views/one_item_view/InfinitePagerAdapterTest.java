/*
 * A single Robolectric test of the infinite pager adapter wrapped around a banner adapter. It
 * checks that the wrapper reports no pages while empty and Integer.MAX_VALUE pages once three
 * items are set. It also checks that a page position is mapped to an item by index modulo the real
 * count, that the first-item listener fires once, and that a destroyed page is removed from its
 * container.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.BannerViewPagerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class InfinitePagerAdapterTest {

    @Test
    public void pagesRoundTheRealCount() throws Exception {
        BannerViewPagerAdapter banner = new BannerViewPagerAdapter(RuntimeEnvironment.getApplication(), false);
        InfinitePagerAdapter pages = new InfinitePagerAdapter(banner);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(0, pages.getCount());
        // Destroying a page while the adapter is still empty must not throw.
        pages.destroyItem(container, 5, null);

        ArrayList<ContentItem> items = new ArrayList<ContentItem>();
        for (String id : new String[]{"a", "b", "c"}) {
            items.add(new ContentItem(new JSONObject().put("id", id).put("name", id)));
        }
        banner.setContent(items);
        assertEquals(Integer.MAX_VALUE, pages.getCount());

        final int[] firstReady = new int[1];
        pages.setOnFirstItemListener(new InfinitePagerAdapter.IOnFistItemInstaniateListener() {
            @Override
            public void onFirstItemReady() {
                firstReady[0]++;
            }
        });
        // Position 7 with three items gives index 1 (7 mod 3), hence the thumbnail tag ending in
        // 1.
        Object page = pages.instantiateItem(container, 7);
        assertNotNull(((RelativeLayout) page).findViewWithTag("BannerThumbnailNumber_1"));
        pages.instantiateItem(container, 0);
        pages.instantiateItem(container, 3);
        // Positions 0 and 3 both map to item 0, yet the listener fires only once.
        assertEquals(1, firstReady[0]);
        pages.destroyItem(container, 7, page);
        // Three pages were added to the container and one was destroyed, which leaves two.
        assertEquals(2, container.getChildCount());
    }
}
