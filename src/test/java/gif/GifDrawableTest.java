package gif;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewRootImpl;

import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GifDrawableTest {
   private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** A 2x2 GIF, one solid frame per colour index (0 red, 1 green, 2 blue), delays in 1/100 s; loops < 0 writes no loop extension. */
   private File gif(int loops, int[] frames, int[] delays) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.writeBytes("GIF89a".getBytes());
      out.writeBytes(new byte[] {2, 0, 2, 0, (byte) 0xF1, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0});
      if(loops >= 0) {
         out.writeBytes(new byte[] {0x21, (byte) 0xFF, 11});
         out.writeBytes("NETSCAPE2.0".getBytes());
         out.writeBytes(new byte[] {3, 1, (byte) loops, 0, 0});
      }
      for(int f = 0; f < frames.length; f++) {
         out.writeBytes(new byte[] {0x21, (byte) 0xF9, 4, 0, (byte) delays[f], 0, 0, 0});
         out.writeBytes(new byte[] {0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2});
         // 3-bit LZW codes: a clear code (4) before each of the 4 pixels keeps the width at 3, then end (5)
         int bits = 0, count = 0;
         ByteArrayOutputStream data = new ByteArrayOutputStream();
         for(int i = 0; i < 9; i++) {
            int code = i == 8 ? 5 : i % 2 == 0 ? 4 : frames[f];
            bits |= code << count;
            count += 3;
            for(; count >= 8; count -= 8, bits >>>= 8) {
               data.write(bits & 0xFF);
            }
         }
         data.write(bits);
         out.write(data.size());
         out.writeBytes(data.toByteArray());
         out.write(0);
      }
      out.write(0x3B);
      File file = folder.newFile();
      Files.write(file.toPath(), out.toByteArray());
      return file;
   }

   private static void flush(GifDrawable drawable) throws Exception {
      drawable.scheduler.submit(() -> { }).get();
   }

   private static int shown(GifDrawable drawable) {
      return drawable.renderBitmap.getPixel(1, 1);
   }

   /** The colours shown, from the first frame drawn until 7 frames have been seen (or 5 s), with when each showed up, in ms. */
   private static List<Integer> watch(GifDrawable drawable, List<Long> times) throws InterruptedException {
      List<Integer> seen = new ArrayList<>();
      long end = System.currentTimeMillis() + 5000;
      while(seen.size() < 7 && System.currentTimeMillis() < end) {
         int color = shown(drawable);
         if(color != 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != color)) {
            seen.add(color);
            times.add(System.nanoTime() / 1000000L);
         }
         Thread.sleep(2);
      }
      return seen;
   }

   @Test
   public void playsFramesInTurnWithTheirDelaysAndTellsEachLoop() throws Exception {
      GifDrawable drawable = new GifDrawable(gif(0, new int[] {0, 1, 2}, new int[] {10, 20, 30}));
      assertEquals(2, drawable.getIntrinsicWidth());
      assertEquals(2, drawable.getIntrinsicHeight());
      assertEquals(3, drawable.getNumberOfFrames());
      List<Integer> loops = new CopyOnWriteArrayList<>();
      drawable.addAnimationListener(loops::add);
      int[] redraws = {0};
      Drawable.Callback callback = new Drawable.Callback() {
         @Override public void invalidateDrawable(Drawable who) { redraws[0]++; }
         @Override public void scheduleDrawable(Drawable who, Runnable what, long when) { }
         @Override public void unscheduleDrawable(Drawable who, Runnable what) { }
      };
      drawable.setCallback(callback);
      flush(drawable);
      assertEquals(Color.RED, shown(drawable));
      assertFalse(drawable.isRunning());

      drawable.start();
      assertTrue(drawable.isRunning());
      List<Long> times = new ArrayList<>();
      List<Integer> seen = watch(drawable, times);
      drawable.stop();
      assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE, Color.RED, Color.GREEN, Color.BLUE, Color.RED), seen);
      // each frame stays at least its delay (less the polling step)
      for(int i = 1; i < 6; i++) {
         assertTrue("frame " + i, times.get(i + 1) - times.get(i) >= (i % 3 + 1) * 100 - 5);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
      assertEquals(List.of(0, 1), loops.subList(0, 2));
      assertTrue(redraws[0] > 0 && drawable.getCallback() == callback);
   }

   @Test
   public void seeksToAFrame() throws Exception {
      GifDrawable drawable = new GifDrawable(gif(0, new int[] {0, 1, 2}, new int[] {5, 5, 5}));
      drawable.seekTo(2);
      flush(drawable);
      assertEquals(Color.BLUE, shown(drawable));
      assertFalse(drawable.isRunning());
   }

   @Test
   public void stopsAfterItsLoopCountAndTellsTheLastLoop() throws Exception {
      GifDrawable drawable = new GifDrawable(gif(1, new int[] {0, 1}, new int[] {1, 1}));
      List<Integer> loops = new CopyOnWriteArrayList<>();
      drawable.addAnimationListener(loops::add);
      drawable.start();
      long end = System.currentTimeMillis() + 5000;
      while(drawable.isRunning() && System.currentTimeMillis() < end) {
         Thread.sleep(5);
      }
      assertFalse(drawable.isRunning());
      assertEquals(Color.GREEN, shown(drawable));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
      assertEquals(List.of(0), loops);
      // started again once ended, it finds no frame left to play
      drawable.start();
      flush(drawable);
      flush(drawable);
      assertFalse(drawable.isRunning());
      assertEquals(Color.GREEN, shown(drawable));
   }

   @Test
   public void aRestartPlaysOnlyAnimatedGifs() throws Exception {
      GifDrawable animated = new GifDrawable(gif(0, new int[] {0, 1, 2}, new int[] {5, 5, 5}));
      GifDrawable still = new GifDrawable(gif(-1, new int[] {1}, new int[] {0}));
      animated.seekTo(2);
      animated.setVisible(true, true);
      still.setVisible(true, true);
      flush(animated);
      flush(still);
      assertTrue(animated.isRunning());
      assertFalse(still.isRunning());
      assertEquals(Color.GREEN, shown(still));
      animated.stop();
   }

   @Test
   public void recycleFreesIt() throws Exception {
      GifDrawable drawable = new GifDrawable(gif(0, new int[] {0, 1, 2}, new int[] {5, 5, 5}));
      drawable.start();
      drawable.recycle();
      assertFalse(drawable.isRunning());
      assertTrue(drawable.nativeHandle.isRecycled());
      assertTrue(drawable.renderBitmap.isRecycled());
      assertTrue(drawable.scheduler.isShutdown());
   }

   @Test
   public void aFileThatIsNotAGifFailsCleanly() throws Exception {
      File text = folder.newFile();
      Files.write(text.toPath(), "not a gif".getBytes());
      for(File file : new File[] {text, new File(folder.getRoot(), "missing.gif")}) {
         try {
            new GifDrawable(file);
            fail(file.getName());
         } catch(IOException expected) {
         }
      }
   }

   @Test
   public void assetViewShowsAGifThroughIt() throws Exception {
      File file = new File(folder.getRoot(), "animation.gif");
      Files.copy(gif(0, new int[] {0, 1, 2}, new int[] {6, 12, 20}).toPath(), file.toPath());
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      AssetView view = new AssetView(activity);
      activity.setContentView(view);
      // Robolectric's window manager never tells the window that the app is visible
      ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
      shadowOf(Looper.getMainLooper()).idle();
      boolean[] reportedGif = {false};
      view.loadAsset(file, isGif -> reportedGif[0] = isGif);
      assertTrue(reportedGif[0] && view.getIsAssetLoaded());
      GifDrawable shown = (GifDrawable) view.getDrawable();
      assertTrue(shown.isRunning());
      List<Long> times = new ArrayList<>();
      List<Integer> seen = watch(shown, times);
      shown.stop();
      int stoppedAt = shown(shown);
      assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE, Color.RED, Color.GREEN, Color.BLUE, Color.RED), seen);
      int[] delays = {60, 120, 200};
      for(int i = 1; i < 6; i++) {
         assertTrue("frame " + i + " held " + (times.get(i + 1) - times.get(i)), times.get(i + 1) - times.get(i) >= delays[i % 3] - 5);
      }
      Thread.sleep(450);
      assertEquals(stoppedAt, shown(shown));
      assertFalse(shown.isRunning());
      shown.recycle();
   }
}
