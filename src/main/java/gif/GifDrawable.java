/*
 * All decoding runs on one scheduler thread, so tasks execute in the order they were queued. The
 * constructor queues the first render, start and setVisible queue a scheduling step, and stop and
 * recycle cancel pending work. nextFrameTime, scheduledFuture and the state flags are volatile
 * because both the UI thread and that thread touch them. recycle sets isRecycled, which FrameTask
 * and draw check before using the native handle or the bitmap.
 */
package gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A drawable that plays a GIF file. Frames are decoded by the native library into renderBitmap on
 * the drawable's own scheduler thread; redraws and completed loops reach the UI thread through
 * InvalidateHandler.
 */
public class GifDrawable extends Drawable implements Animatable {
   final NativeGifHandle nativeHandle;
   final Bitmap renderBitmap;
   /**
    * One thread keeps renders, seeks and resets in submission order; it is a daemon, so it never
    * keeps the process from ending.
    */
   final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
      @Override
      public Thread newThread(Runnable runnable) {
         Thread thread = new Thread(runnable, "GifDrawable");
         thread.setDaemon(true);
         return thread;
      }
   });
   /**
    * A concurrent queue can be changed from one thread while another iterates it.
    */
   final ConcurrentLinkedQueue<AnimationListener> listeners = new ConcurrentLinkedQueue<>();
   final InvalidateHandler invalidateHandler = new InvalidateHandler(this);
   volatile ScheduledFuture<?> scheduledFuture;
   /**
    * Long.MIN_VALUE means no frame is due yet, so scheduleFrame computes a delay of 0.
    */
   volatile long nextFrameTime = Long.MIN_VALUE;
   volatile boolean isRunning;
   volatile boolean isRecycled;
   private final FrameRenderTask renderTask = new FrameRenderTask(this);
   private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

   /**
    * Opens the file and shows its first frame; the animation runs once started.
    *
    * @throws IOException if the file cannot be read as a GIF
    */
   public GifDrawable(File file) throws IOException {
      this.nativeHandle = NativeGifHandle.a(file.getPath(), false);
      // A null handle becomes an IOException, so no drawable exists without a decoder.
      if(this.nativeHandle == null) {
         throw new IOException("Not a readable GIF: " + file);
      }

      // ARGB_8888 takes 4 bytes per pixel, so a 200 by 100 GIF needs an 80,000-byte bitmap.
      this.renderBitmap = Bitmap.createBitmap(this.nativeHandle.width, this.nativeHandle.height, Bitmap.Config.ARGB_8888);
      // Queued before start, so the first frame is decoded even if the animation never starts.
      this.scheduler.execute(this.renderTask);
   }

   @Override
   public void start() {
      // A second start while running queues nothing.
      if(!this.isRunning) {
         this.isRunning = true;
         scheduleFrame();
      }
   }

   @Override
   public void stop() {
      // isRunning goes false first, and the pending frame is cancelled at once from the calling
      // thread.
      this.isRunning = false;
      cancelFrame();
      if(!this.isRecycled) {
         // a render running now may already have scheduled the next one
         this.scheduler.execute(this::cancelFrame);
      }
   }

   @Override
   public boolean isRunning() {
      return this.isRunning;
   }

   /**
    * Shows the given frame, counted from 0.
    */
   public void seekTo(int frame) {
      // Queued on the scheduler, so it runs after any render already waiting.
      this.scheduler.execute(new SeekFrameTask(this, this, frame));
   }

   public int getNumberOfFrames() {
      return this.nativeHandle.frameCount;
   }

   public void addAnimationListener(AnimationListener listener) {
      this.listeners.add(listener);
   }

   public boolean removeAnimationListener(AnimationListener listener) {
      return this.listeners.remove(listener);
   }

   /**
    * Stops the animation and frees the decoder and the bitmap; the drawable shows nothing after.
    */
   public void recycle() {
      this.isRunning = false;
      // isRecycled is set before anything is freed, so queued FrameTasks skip their work.
      this.isRecycled = true;
      // shutdownNow drops the queued tasks and interrupts the running one.
      this.scheduler.shutdownNow();
      // Removing the handler's messages keeps the UI thread from acting on a message queued before
      // the recycle.
      this.invalidateHandler.removeCallbacksAndMessages(null);
      this.nativeHandle.recycle();
      this.renderBitmap.recycle();
   }

   /**
    * A restart (as ImageView asks when it takes the drawable) plays the GIF again from its first
    * frame; showing it again resumes a running animation.
    */
   @Override
   public boolean setVisible(boolean visible, boolean restart) {
      boolean changed = super.setVisible(visible, restart);
      if(visible && !this.isRecycled) {
         if(restart) {
            stop();
            // The three tasks run in order on the single thread: the decoder and frame time are
            // reset, the first frame is rendered, then StartFrameTask runs.
            this.scheduler.execute(() -> {
               this.nativeHandle.reset();
               this.nextFrameTime = Long.MIN_VALUE;
            });
            this.scheduler.execute(this.renderTask);
            this.scheduler.execute(new StartFrameTask(this, this));
         } else if(changed && this.isRunning) {
            // When the drawable is shown again while running, the frame schedule resumes from
            // nextFrameTime.
            scheduleFrame();
         }
      }

      return changed;
   }

   /**
    * Renders the next frame when the shown one has had its delay, at once when none is due (before
    * the first frame and after the last loop). It runs on the scheduler's thread, after any render
    * queued before it, and replaces the render that one scheduled, so only one render is pending.
    */
   private void scheduleFrame() {
      this.scheduler.execute(() -> {
         cancelFrame();
         long now = SystemClock.uptimeMillis();
         // Example: nextFrameTime 1000 and now 940 give a 60 ms delay; an overdue 900 gives 0.
         this.scheduledFuture = this.scheduler.schedule(this.renderTask, Math.max(this.nextFrameTime, now) - now, TimeUnit.MILLISECONDS);
      });
   }

   private void cancelFrame() {
      ScheduledFuture<?> future = this.scheduledFuture;
      if(future != null) {
         // false lets a render that already started finish instead of interrupting it.
         future.cancel(false);
      }
   }

   @Override
   public void draw(Canvas canvas) {
      if(!this.isRecycled) {
         // A null source rectangle draws the whole bitmap, scaled into the bounds with bitmap
         // filtering.
         canvas.drawBitmap(this.renderBitmap, null, getBounds(), this.paint);
      }
   }

   @Override
   public int getIntrinsicWidth() {
      return this.nativeHandle.width;
   }

   @Override
   public int getIntrinsicHeight() {
      return this.nativeHandle.height;
   }

   @Override
   public void setAlpha(int alpha) {
      this.paint.setAlpha(alpha);
   }

   @Override
   public void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
   }

   @Override
   public int getOpacity() {
      // TRANSLUCENT, since GIF frames can hold transparent pixels.
      return PixelFormat.TRANSLUCENT;
   }
}
