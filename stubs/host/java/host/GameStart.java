/*
 * The start of the game on this machine: Robolectric hosts AndroidLauncher as Android would start
 * it, with the stub mediation server on loopback, and prints what the screen holds.
 * Run: mvn test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalvirex.shoping_racing.AndroidLauncher;
import com.dalvirex.shoping_racing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		MediationStubServer server = new MediationStubServer(8089);
		try {
			AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
			SharedPreferences prefs = launcher.getSharedPreferences("AdContador", Context.MODE_PRIVATE);
			for (int i = 0; i < 500 && !prefs.contains("bannerPubli"); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ViewGroup app = launcher.findViewById(R.id.app);
			System.out.println("Screen: " + launcher.getClass().getSimpleName() + ", container 'app' holds " + app.getChildCount() + " view(s):");
			for (int i = 0; i < app.getChildCount(); i++) {
				System.out.println("  " + app.getChildAt(i).getClass().getName());
			}
			System.out.println("Mediation requests: " + server.requests);
			System.out.println("Saved ad settings: network " + prefs.getInt("redPubli", 1) + ", link " + prefs.getString("linkPubli", null) + ", banner " + prefs.getString("bannerPubli", null));
		} finally {
			server.stop();
		}
	}
}
