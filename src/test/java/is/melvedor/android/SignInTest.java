package is.melvedor.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signingInOpensTheDashboardWithTheUsersName() {
        AppDriver.reset();
        AppDriver.register("ada@example.com", "secret123", "Ada", "Lovelace");
        Activity dashboard = AppDriver.signInFromStart("ada@example.com", "secret123");
        assertEquals(DashboardActivity.class, dashboard.getClass());
        AppDriver.settle(1000);
        assertEquals("Ada", ((TextView) dashboard.findViewById(R.id.sideNavUserName)).getText().toString());
    }
}
