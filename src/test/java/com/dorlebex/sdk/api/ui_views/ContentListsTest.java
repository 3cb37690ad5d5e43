/*
 * Tests the content adapters and views outside any widget. setUp loads feed style 1 from the stub
 * server into items. Each test then mounts a RecyclerView or a view in a plain activity and waits
 * for Picasso to put bitmaps into its image views. The checks cover sizes derived from the row
 * height or the thumb width, insert notices from setContentDataWithNotify, the promoted badge, and
 * OnBoardingCloud's image or drawn fallback.
 */
package com.dorlebex.sdk.api.ui_views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlebex.SdkTestSupport;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import host.SdkStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The content adapters and views used on their own, with the stub server's feed items. */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    private SdkStubServer server;
    private Activity activity;
    private ArrayList<ContentItem> items;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new SdkStubServer();
        // A real activity is needed because each test attaches its views with setContentView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DorlebexSDK.init(activity, 1, "dev-1", 1, server.getBaseUrl());
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                items = contentData.getContentDataItems();
            }

            @Override
            public void onLoadContentFailed() {
            }
        }).loadContent(activity, "feed", "1");
        // items stays null if loading fails, so setUp times out in that case.
        SdkTestSupport.waitFor(() -> items != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picasso hands results over after a delay, so the clock moves on while waiting. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** A cleared ImageView still holds an empty BitmapDrawable. */
    private static boolean hasImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    private File copy(String name, File to) throws Exception {
        to.getParentFile().mkdirs();
        // Copies a file from sdk-server/files on the test classpath to the path that the code
        // under test reads.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("sdk-server/files/" + name)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    private ContentItemView show(RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter) throws Exception {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Waits until the first row is laid out and its main thumb holds a bitmap.
        waitUntil(() -> list.getChildCount() > 0
                && hasImage(((ContentItemView) list.getChildAt(0)).getMainThumbView()));
        return (ContentItemView) list.getChildAt(0);
    }

    @Test
    public void theHorizontalAdapterShowsOneLineItemsSizedFromTheirHeight() throws Exception {
        ContentItemView first = show(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false),
                new ItemHorizontalRecycleViewAdapter(activity, items, 200));
        assertEquals("Tiny Farm", first.getNameTextView().getText().toString());
        assertEquals(1, first.getNameTextView().getMaxLines());
        // The card height is the row height of 200 minus the item margin; the width is height /
        // 0.8 and the thumb is 70% of the height. With a margin of 10: height 190, width 237,
        // thumb 133.
        int height = 200 - ContentItemView.getViewMargin(activity);
        assertEquals(height, first.getLayoutParams().height);
        assertEquals((int) (height / 0.8f), first.getLayoutParams().width);
        assertEquals((int) (height * 0.7f), first.getMainThumbView().getLayoutParams().height);
    }

    @Test
    public void theVerticalAdapterShowsItemsWithTheirImages() throws Exception {
        ItemVerticalRecycleViewAdapter adapter = new ItemVerticalRecycleViewAdapter(activity, items, 2);
        final ContentItemView first = show(new GridLayoutManager(activity, 2), adapter);
        assertEquals("Tiny Farm", first.getNameTextView().getText().toString());
        assertEquals(2, first.getNameTextView().getMaxLines());
        View thumb = first.getMainThumbView();
        // The thumb's height is 60% of its width, so a 250 px wide thumb is 150 px high.
        assertEquals((int) (thumb.getLayoutParams().width * 0.6f), thumb.getLayoutParams().height);
        waitUntil(() -> hasImage(first.getSecondaryThumbView()));
    }

    @Test
    public void itemsAddedWithNotifyAreAnnouncedByTheirCount() {
        ItemVerticalRecycleViewAdapter adapter = new ItemVerticalRecycleViewAdapter(activity, new ArrayList<ContentItem>(items), 2);
        final ArrayList<String> inserted = new ArrayList<String>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // With false, the two items are appended after the current ones and reported as
        // items.size()+2; with true, they go in front and are reported as 0+2. Both calls grow the
        // list.
        adapter.setContentDataWithNotify(new ArrayList<ContentItem>(items.subList(0, 2)), false);
        adapter.setContentDataWithNotify(new ArrayList<ContentItem>(items.subList(0, 2)), true);
        assertEquals("[" + items.size() + "+2, 0+2]", inserted.toString());
        assertEquals(items.size() + 4, adapter.getItemCount());
    }

    @Test
    public void aContentItemViewShowsTheBadgeOnlyForPromotedItems() throws Exception {
        // The badge image is read from the PROMOTED_INDICATION asset file, so the file is copied
        // there first.
        copy("promoted.png", ImageAssetsUtils.getAssetFile(activity, ImageAssetsUtils.APP_ASSET_TYPE.PROMOTED_INDICATION));
        final ContentItemView promoted = new ContentItemView(activity);
        ContentItemView plain = new ContentItemView(activity);
        activity.setContentView(promoted);

        promoted.setPromotedIndication(items.get(0), 300, 150, 4);
        plain.setPromotedIndication(items.get(1), 300, 150, 4);
        waitUntil(() -> hasImage(badgeOf(promoted)));
        // the 16 x 16 badge is 30% of the card's width, square
        assertEquals(90, badgeOf(plain).getLayoutParams().width);
        assertEquals(90, badgeOf(plain).getLayoutParams().height);
        // The plain item's badge is sized like the promoted one but never gets a bitmap.
        assertFalse(hasImage(badgeOf(plain)));
    }

    /** The badge is the second child of the card's inner container. */
    private static ImageView badgeOf(ContentItemView view) {
        return (ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void theOnBoardingCloudShowsItsImageOrDrawsACloud() throws Exception {
        float scale = ScreenUtils.getScaleFactor(activity);
        OnBoardingCloud drawn = new OnBoardingCloud(activity, null);
        drawn.measure(0, 0);
        // With no file, the cloud measures 852 x 801 times the scale factor; with a scale of 0.5
        // that is 426 x 400.
        assertEquals((int) (852 * scale), drawn.getMeasuredWidth());
        assertEquals((int) (801 * scale), drawn.getMeasuredHeight());

        final OnBoardingCloud cloud = new OnBoardingCloud(activity, copy("top_bar.png", new File(activity.getFilesDir(), "cloud.png")));
        cloud.measure(0, 0);
        // With an image, the width is the image's 16 px scaled.
        assertEquals((int) (16 * scale), cloud.getMeasuredWidth());
        cloud.layout(0, 0, cloud.getMeasuredWidth(), cloud.getMeasuredHeight());
        cloud.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> hasImage(cloud));
        drawn.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        // The drawn variant paints the cloud itself and never sets a drawable.
        assertNull(drawn.getDrawable());
    }
}
