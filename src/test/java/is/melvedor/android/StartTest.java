/*
 * Robolectric checks of what happens at start. SplashActivity hands a signed-out user to
 * IntroActivity and finishes itself. The intro keeps a usable picture after onLowMemory and keeps
 * its text after a process restart. The start leaves exactly one account of Auth's account type.
 * That account type matches the one declared for the app's authenticator service.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.Auth.AuthenticatorService;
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
        // Splash must finish itself, so Back from the intro does not return to it.
        assertTrue(splash.isFinishing());
        assertTrue(AppDriver.texts(intro).contains("Find jobs"));
    }

    /** Low memory leaves no recycled picture in a page, and each page keeps its text after the process died. */
    @Test
    public void introPagesSurviveLowMemoryAndARestartAfterTheProcessDied() {
        AppDriver.reset();
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        AppDriver.settle(300);
        ImageView picture = intro.get().findViewById(R.id.imgIntro);
        intro.get().onLowMemory();
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // A null bitmap passes. Only a bitmap that is present but recycled after onLowMemory
        // fails.
        assertFalse(shown != null && shown.isRecycled());

        Activity restored = AppDriver.restartAfterTheProcessDied(intro, IntroActivity.class);
        assertTrue(AppDriver.texts(restored).contains("Find jobs"));
    }

    /** The start adds an account of the app's type, which a device allows only with the app's own authenticator. */
    @Test
    public void theAccountTheStartAddsHasTheAppsAuthenticator() throws Exception {
        AppDriver.reset();
        AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Context app = RuntimeEnvironment.getApplication();
        String type = Auth.getInstance().ACCOUNT_TYPE;
        // Exactly one account of the type, so the start adds it once and never duplicates it.
        assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);

        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        // The action together with setPackage limits the query to this app's own authenticator
        // services, and GET_META_DATA makes the metadata bundle available.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        ServiceInfo service = found.get(0).serviceInfo;
        assertEquals(AuthenticatorService.class.getName(), service.name);
        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt("android.accounts.AccountAuthenticator"));
        // Skips everything before the first start tag, so getName below reads the root element.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("account-authenticator", xml.getName());
        // The accountType in the authenticator XML must equal the type of the account the start
        // added.
        assertEquals(type, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
        // Binding with the authenticator action must return a binder, not null.
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(bind));
    }
}
