/*
 * Holds one page's title, subtitle and styled body text.
 */
package is.melvedor.android.view.adapters;

import android.text.Spanned;

public class CompanyPage {
    public String pageTitle;
    public String pageSubTitle;
    public Spanned pageContent;
}
