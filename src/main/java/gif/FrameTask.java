/*
 * Base of the scheduler steps: run skips a recycled drawable and swallows any Throwable, so
 * subclasses only write execute.
 */
package gif;

/**
 * A step of the animation run on the drawable's scheduler. A failing step is dropped so that the
 * scheduler thread keeps running.
 */
abstract class FrameTask implements Runnable {
   final GifDrawable drawable;

   FrameTask(GifDrawable drawable) {
      this.drawable = drawable;
   }

   abstract void execute();

   @Override
   public final void run() {
      try {
         if(!this.drawable.isRecycled) {
            execute();
         }
      } catch(Throwable ignored) {
      }
   }
}
