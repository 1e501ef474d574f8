package no.evralia.cardboard.main.vehicle;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import no.evralia.cardboard.main.vehicle.overview.VehicleOverviewActivity;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class H7ShotTmpTest {
  @Test public void shot() throws Exception {
    VehicleStore s = new VehicleStore(RuntimeEnvironment.getApplication());
    s.add(new Vehicle("a", 1000L, null, "AB12345", "#FF2E9E48"));
    s.add(new Vehicle("b", 2000L, "Family car", "CD67890", "#FFD0342C"));
    shot(Robolectric.buildActivity(VehicleOverviewActivity.class).setup().visible().get(), "target-h7/vehicles.png");
    shot(Robolectric.buildActivity(AddVehicleActivity.class, AddVehicleActivity.createLaunchIntent(RuntimeEnvironment.getApplication(), s.getSelectedVehicle())).setup().visible().get(), "target-h7/addvehicle.png");
  }
  private void shot(Activity a, String f) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    View v = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
}
