/*
 * Renders the drawable's next GIF frame into its render bitmap, then queues itself again on the
 * drawable's scheduler for that frame's delay, but only while the drawable is visible, running and
 * not recycled. After the last frame it posts the loop number for the listeners. When the drawable
 * is visible it also posts a redraw message (-1) to invalidateHandler.
 */
package gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

final class FrameRenderTask extends FrameTask {
   FrameRenderTask(GifDrawable drawable) {
      super(drawable);
   }

   @Override
   public final void execute() {
      long delay = this.drawable.nativeHandle.renderNextFrame(this.drawable.renderBitmap);
      // A negative delay ends the animation: nextFrameTime becomes Long.MIN_VALUE and isRunning is
      // cleared.
      if(delay >= 0L) {
         this.drawable.nextFrameTime = SystemClock.uptimeMillis() + delay;
         if(this.drawable.isVisible() && this.drawable.isRunning && !this.drawable.isRecycled) {
            this.drawable.scheduler.remove(this);
            this.drawable.scheduledFuture = this.drawable.scheduler.schedule(this, delay, TimeUnit.MILLISECONDS);
         }

         if(!this.drawable.listeners.isEmpty() && this.drawable.nativeHandle.getCurrentFrameIndex() == this.drawable.nativeHandle.frameCount - 1) {
            int completedLoops = this.drawable.nativeHandle.getCompletedLoops();
            int loopNumber = completedLoops;
            // For example, 3 completed loops with current loop 2 give 2, while 0 is passed unchanged.
            if(completedLoops != 0) {
               loopNumber = completedLoops;
               if(completedLoops >= this.drawable.nativeHandle.getCurrentLoop()) {
                  loopNumber = completedLoops - 1;
               }
            }

            // Sent at nextFrameTime, so listeners learn of the completed loop when the last
            // frame's delay ends.
            this.drawable.invalidateHandler.sendEmptyMessageAtTime(loopNumber, this.drawable.nextFrameTime);
         }
      } else {
         this.drawable.nextFrameTime = Long.MIN_VALUE;
         this.drawable.isRunning = false;
      }

      if(this.drawable.isVisible()) {
         // Skipped when a redraw is already queued, so fast frames do not pile up messages.
         if(!this.drawable.invalidateHandler.hasMessages(-1)) {
            this.drawable.invalidateHandler.sendEmptyMessageAtTime(-1, 0L);
         }
      }

   }
}
