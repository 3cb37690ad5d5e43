/*
 * Stand-in for the GL device under Robolectric: libGDX's AndroidGraphics asks the device whether it
 * has OpenGL ES 2.0 through EGL, which the host does not have. This shadow answers yes, so that
 * initializeForView builds the game view. The view never gets a GL surface here.
 */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
