package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import is.melvedor.android.view.intro.IntroActivity;
import is.melvedor.android.view.intro.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheIntroForAUserNotSignedIn() {
        AppDriver.reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity intro = AppDriver.follow(splash);
        assertEquals(IntroActivity.class, intro.getClass());
        assertTrue(splash.isFinishing());
        assertTrue(AppDriver.texts(intro).contains("Find jobs"));
    }
}
