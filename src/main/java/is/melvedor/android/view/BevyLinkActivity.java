package is.melvedor.android.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Handles the bevylink: addresses that the post rows linkify and that their link previews start:
 * opens the address after the prefix in the device's browser and finishes. Not a MyActivityBase,
 * since it shows nothing.
 */
public class BevyLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getDataString().substring("bevylink:".length());
        // Linkify leaves a bare "www." address without a scheme.
        if (!link.contains("://")) {
            link = "http://" + link;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        finish();
    }
}
