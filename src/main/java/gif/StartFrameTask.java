/*
 * Starts the target drawable only when its native handle reports it as animated; the owner is only
 * passed on to FrameTask.
 */
package gif;

final class StartFrameTask extends FrameTask {
   private GifDrawable targetDrawable;

   StartFrameTask(GifDrawable targetDrawable, GifDrawable ownerDrawable) {
      super(ownerDrawable);
      this.targetDrawable = targetDrawable;
   }

   @Override
   public final void execute() {
      if(this.targetDrawable.nativeHandle.isAnimated()) {
         this.targetDrawable.start();
      }

   }
}
