/*
 * Handles messages from the frame tasks on the main looper. A what of -1 invalidates the drawable,
 * and any other value goes to each listener as the completed loop number.
 */
package gif;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class InvalidateHandler extends Handler {
   /**
    * Weak, so a queued message does not keep the drawable reachable; messages for a collected
    * drawable are dropped.
    */
   private final WeakReference drawableRef;

   public InvalidateHandler(GifDrawable drawable) {
      super(Looper.getMainLooper());
      this.drawableRef = new WeakReference(drawable);
   }

   @Override
   public final void handleMessage(Message message) {
      GifDrawable drawable = (GifDrawable)this.drawableRef.get();
      if(drawable != null) {
         // -1 requests a redraw
         if(message.what == -1) {
            drawable.invalidateSelf();
         } else {
            for(AnimationListener listener : drawable.listeners) {
               listener.onAnimationCompleted(message.what);
            }
         }
      }

   }
}
