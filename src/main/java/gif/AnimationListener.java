package gif;

/**
 * Told by {@link GifDrawable} each time its animation completes a loop.
 */
public interface AnimationListener {
   /**
    * @param loopNumber the number of the completed loop, counted from 0
    */
   void onAnimationCompleted(int loopNumber);
}
