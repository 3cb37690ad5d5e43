/*
 * Renders one chosen frame into the target drawable's bitmap. It then posts a redraw (-1) through
 * the owner drawable's invalidateHandler, and the owner may be a different drawable.
 */
package gif;

final class SeekFrameTask extends FrameTask {
   private GifDrawable targetDrawable;
   private int frameIndex;

   SeekFrameTask(GifDrawable targetDrawable, GifDrawable ownerDrawable, int frameIndex) {
      super(ownerDrawable);
      this.targetDrawable = targetDrawable;
      this.frameIndex = frameIndex;
   }

   @Override
   public final void execute() {
      this.targetDrawable.nativeHandle.renderFrame(this.frameIndex, this.targetDrawable.renderBitmap);
      this.drawable.invalidateHandler.sendEmptyMessageAtTime(-1, 0L);
   }
}
