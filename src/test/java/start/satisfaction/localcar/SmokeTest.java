package start.satisfaction.localcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import start.satisfaction.localcar.ui.activity.LoginActivity;
import start.satisfaction.localcar.ui.activity.SplashScreen;

public class SmokeTest extends AppTestCase {
    @Test
    public void opensLogin() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
