/*
 * Holds the native pointer of a decoded GIF together with its width, height and frame count. Each
 * query or render call is forwarded to a static native function of the pl_droidsonroids_gif
 * library, which the static initializer loads. Every wrapper is synchronized and passes nativePtr,
 * so calls on one handle never overlap. recycle hands the pointer to native code and zeroes it,
 * isRecycled tests for zero, and finalize calls recycle when the object is collected.
 */
package gif;

import android.graphics.Bitmap;

final class NativeGifHandle {
   static {
      new NativeGifHandle(0L, 0, 0, 0);
      System.loadLibrary("pl_droidsonroids_gif");
   }

   final int frameCount;
   final int height;
   /**
    * Volatile as well as guarded by the synchronized methods; zero marks a recycled handle.
    */
   private volatile long nativePtr = 0L;
   final int width;

   /**
    * Private, so other code gets instances from the static native method that returns one.
    */
   private NativeGifHandle(long pointer, int widthValue, int heightValue, int frameCountValue) {
      this.nativePtr = pointer;
      this.width = widthValue;
      this.height = heightValue;
      this.frameCount = frameCountValue;
   }

   // Implemented in the pl_droidsonroids_gif native library
   private static native long a(long ptr, Bitmap bitmap);

   static native NativeGifHandle a(String path, boolean flag);

   private static native void a(long ptr);

   private static native void a(long ptr, int frameIndex, Bitmap bitmap);

   private static native boolean b(long ptr);

   private static native int c(long ptr);

   private static native int d(long ptr);

   private static native int e(long ptr);

   private static native void f(long ptr);

   private static native long g(long ptr);

   private static native int h(long ptr);

   private static native int i(long ptr);

   private static native int j(long ptr);

   final synchronized long getAllocationSize() {
      return g(this.nativePtr);
   }

   final synchronized int getCurrentFrame() {
      return h(this.nativePtr);
   }

   final synchronized int getCurrentFrameIndex() {
      return i(this.nativePtr);
   }

   final synchronized int getCurrentLoop() {
      return c(this.nativePtr);
   }

   final synchronized int getDuration() {
      return d(this.nativePtr);
   }

   final synchronized int getCompletedLoops() {
      return j(this.nativePtr);
   }

   final synchronized long renderNextFrame(Bitmap bitmap) {
      return a(this.nativePtr, bitmap);
   }

   final synchronized int getTotalLoops() {
      return e(this.nativePtr);
   }

   final synchronized boolean isAnimated() {
      return b(this.nativePtr);
   }

   final synchronized boolean isRecycled() {
      return this.nativePtr == 0L;
   }

   final synchronized void recycle() {
      a(this.nativePtr);
      // Zeroed after the native call, so isRecycled reports true from then on.
      this.nativePtr = 0L;
   }

   final synchronized void renderFrame(int frameIndex, Bitmap bitmap) {
      a(this.nativePtr, frameIndex, bitmap);
   }

   final synchronized void reset() {
      f(this.nativePtr);
   }

   @Override
   protected final void finalize() throws Throwable {
      try {
         // The finally block makes super.finalize run even if recycle throws.
         recycle();
      } finally {
         super.finalize();
      }
   }
}
