package no.evralia.cardboard.main;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.TestAccounts;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H4ScratchTest {
    @Test
    public void debug() throws Exception {
        TestAccounts.logIn("+4790000049");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer);
        View nav = activity.findViewById(R.id.main_navigation);
        System.out.println("H4DBG open=" + drawer.isDrawerOpen(GravityCompat.START) + " w=" + drawer.getWidth() + " navw=" + nav.getWidth() + " navleft=" + nav.getLeft() + " visible=" + drawer.isDrawerVisible(GravityCompat.START));
        drawer.closeDrawer(GravityCompat.START);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            System.out.println("H4DBG " + i + " open=" + drawer.isDrawerOpen(GravityCompat.START) + " navleft=" + nav.getLeft() + " visible=" + drawer.isDrawerVisible(GravityCompat.START));
        }
    }
}
