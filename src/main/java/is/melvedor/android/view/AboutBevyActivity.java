/*
 * Shows a list of two fixed text pages, the terms of service and the privacy policy, each built as
 * a CompanyPage with a title, a subtitle and HTML-parsed content. Tapping a row hides the list and
 * shows that page's content in a text view in its place. Back reverses that swap before it is
 * allowed to leave the activity. An analytics screen event is sent each time the activity resumes.
 */
package is.melvedor.android.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;
import is.melvedor.android.view.adapters.CompanyPage;

import java.util.ArrayList;

public class AboutBevyActivity extends MyActivityBase {

	/**
	 * Built once in onCreate from the two pages and then used both to fill the list and to look up
	 * the tapped page's content.
	 */
	CompanyPagesAdapter companyPagesAdapter ;
	/**
	 * The list and txtPageContent take turns on screen: a tap hides the list and shows the
	 * content, and back restores the list.
	 */
	ListView list ;
	TextView txtPageContent ;
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // onResume runs every time the activity comes back to the foreground, so
	        // "about_screen" is sent on each return, not only on first open.
	        GA.getInstance().sendScreen("about_screen");
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_about_bevy);
		Toolbar materialToolbar = (Toolbar) findViewById(R.id.materialToolbar);

		// With no toolbar in the layout, the action bar setup is skipped and the pages still work.
		if (materialToolbar != null) {
		    setSupportActionBar(materialToolbar);
		    // After setSupportActionBar the toolbar acts as the action bar, so getSupportActionBar
		    // returns it here.
		    ActionBar actionBar = getSupportActionBar();
		   
		    actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
		    actionBar.setTitle("BACK");
		    // The three flags are OR-ed together so the home icon, the up arrow and the "BACK"
		    // title are all shown at once.
		    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		    actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
		    // Setting click listeners to the Up Button.
		    CommonMethods.setUpButtonToBack(materialToolbar, AboutBevyActivity.this);
		}
		
		// The order pages are added in sets the row order, so the terms page is row 0 and the
		// privacy page row 1.
		ArrayList<CompanyPage> pageList = new ArrayList<CompanyPage>();
		
		// The terms of service page: its title and subtitle fill the list row, and its content is
		// shown only after the row is tapped.
		CompanyPage page1 = new CompanyPage();
		page1.pageTitle = "Statement of Rights & Responsibilities";
		page1.pageSubTitle = "Terms you agree to when you use Bevy";
		// Parsed as HTML, so the text is shown as Spanned content rather than as the raw string. HTML
		// treats a newline as a space, so each one becomes <br> to keep the paragraphs.
		page1.pageContent = Html.fromHtml("\n\nThis Agreement was last modified on May 20, 2014.\n\nPlease read these Terms of Service (\"Agreement\", \"Terms of Service\") carefully before using http://app.example (\"the Site\") operated by Bevy Inc. (\"us\", \"we\", or \"our\"). This Agreement sets forth the legally binding terms and conditions for your use of the Site at http://app.example.\n\nBy accessing or using the Site in any manner, including, but not limited to, visiting or browsing the Site or contributing content or other materials to the Site, you agree to be bound by these Terms of Service. Capitalized terms are defined in this Agreement.\n\nIntellectual Property\nThe Site and its original content, features and functionality are owned by Bevy Inc. and are protected by international copyright, trademark, patent, trade secret and other intellectual property or proprietary rights laws.\n\nTermination\nWe may terminate your access to the Site, without cause or notice, which may result in the forfeiture and destruction of all information associated with you. All provisions of this Agreement that by their nature should survive termination shall survive termination, including, without limitation, ownership provisions, warranty disclaimers, indemnity, and limitations of liability.\n\nLinks To Other Sites\nOur Site may contain links to third-party sites that are not owned or controlled by Bevy Inc..\n\nBevy Inc. has no control over, and assumes no responsibility for, the content, privacy policies, or practices of any third party sites or services. We strongly advise you to read the terms and conditions and privacy policy of any third-party site that you visit.\n\nLimited License\nBevy Inc. grants you a non-exclusive, non-transferable, limited license to use the Site in accordance with this Agreement.\n\nLimitation Of Liability\nIn no event shall Bevy Inc., nor its directors, employees, partners, agents, suppliers, or affiliates, be liable for damages, direct or consequential, resulting from your use of the Site, and you agree to defend, indemnify and hold us harmless from any claims, losses, liability costs and expenses, including but not limited to attorney's fees, arrising from your violation of any third-party's rights.\n\nWarranty Disclaimer\nYour use of the Site is at your sole risk. The Site is provided on an \"as is\" and \"as available\" basis. The Site is provided without warranties of any kind, whether express or implied, including, but not limited to, implied warranties of merchantability, fitness for a particular purpose, non-infringement or course of performance.\n\nBevy Inc., its subsidiaries, affiliates, and its licensors do not warrant that a) the Site will function uninterrupted, secure or available at any particular time or location; b) any errors or defects will be corrected; c) the Site is free of viruses or other harmful components; or d) the results of using the Site will meet your requirements.\n\nGoverning Law\nThis Agreement (and any further rules, polices, or guidelines incorporated by reference) shall be governed and construed in accordance with the laws of Texas, United States, without giving effect to any principles of conflicts of law.\n\nChanges To This Agreement\nWe reserve the right, at our sole discretion, to modify or replace these Terms of Service by posting the updated terms on the Site. Your continued use of the Site after any such changes constitutes your acceptance of the new Terms of Service.\n\nPlease review this Agreement periodically for changes. If you do not agree to any of this Agreement or any changes to this Agreement, do not use, access or continue to access the Site or discontinue any use of the Site immediately.\n\nContact Us\nIf you have any questions about this Agreement, please contact us.\n".replace("\n", "<br>"));
		
		
		// The privacy page, built the same way as the first, with its own title and subtitle for
		// the list row.
		CompanyPage page2 = new CompanyPage();
		page2.pageTitle = "Privacy";
		page2.pageSubTitle = "Information we receive and how it's used";
		// Uses the same newline-to-<br> step as the terms page, so the blank lines between its
		// sections stay visible after parsing.
		page2.pageContent = Html.fromHtml("Does Bevy use cookies?\n\nBevy uses cookies and technologies to ensure that we give you the best possible experience on our website.\n\nA cookie is a small file placed onto your device. Cookies enable us to identify your device, and enable the functioning of many Bevy features, including your ability to log into your account.\n\nIf you don\u2019t want to receive cookies, you can change your browser settings. If you use Bevy without changing your browser settings, we'll assume that you\u2019re happy to receive all cookies on the Bevy website. Please note that the Bevy site will not work properly without cookies.\n\nWhat types of cookies does Bevy use?\n\nBevy uses two types of cookies, persistent and session. A persistent cookie is set once you\u2019ve logged in to your Bevy account. The next time you visit the Bevy website using the same device, the persistent cookie will enable us to recognize you as an existing user, so you may not need to log in before using our services.\n\nA session cookie is used to identify a particular visit to the Bevy website. Session cookies expire after a short time, or when you close your web browser.\n\nWhen does Bevy put cookies on my device?\n\nCookies may be set by Bevy when you visit app.example, or they may be set by other websites or services who run content on the page you\u2019re viewing (known as third-party cookies).\n\nWhat are cookies used for?\n\nCookies can be used to do lots of different things, like recognize you when you navigate to Bevy\u2019s site, storing your preferences and improving your experience. Cookies also make your interactions with Bevy more secure, faster, and help us ensure that your Bevy experience is personalized to you and in line with your settings.\n\nBevy uses cookies for a number of purposes, including:\n\nAuthentication\u2009 \u2013 Bevy uses cookies to recognize you if you are logged in to Bevy, so that we can show you the right information and personalize your experience.\n\nSecurity\u2009 \u2013 Bevy uses cookies to support or enable security features we have deployed, and to help us detect malicious activity and violations of our User Agreement.\n\nPreferences, features and services\u2009 \u2013 Bevy uses cookies to know which language you prefer, what your communications preferences are, and they help you fill out forms on Bevy. Plus they provide you with features, insights.\n\nPerformance, Analytics and Research\u2009 \u2013 Bevy uses cookies to help us learn how well our site perform across the globe. We also use cookies to understand, improve, and research products, features, and services, including when you access Bevy from other websites, applications, or devices such as your work computer or your mobile device.\n\nMost browsers allow you to control cookies through their settings preferences. Limiting the ability of websites to set cookies, however, may worsen your overall user experience.\n\nIf you require any more information or have any questions about our privacy policy, please feel free to contact us by email.\n\nAt http://app.example we consider the privacy of our visitors to be extremely important. This privacy policy document describes in detail the types of personal information is collected and recorded by http://app.example and how we use it.\n\nLog Files\nLike many other Web sites, http://app.example makes use of log files. These files merely logs visitors to the site - usually a standard procedure for hosting companies and a part of hosting services's analytics. The information inside the log files includes internet protocol (IP) addresses, browser type, Internet Service Provider (ISP), date/time stamp, referring/exit pages, and possibly the number of clicks. This information is used to analyze trends, administer the site, track user's movement around the site, and gather demographic information. IP addresses, and other such information are not linked to any information that is personally identifiable.\n\nCookies and Web Beacons\nhttp://app.example uses cookies to store information about visitors' preferences, to record user-specific information on which pages the site visitor accesses or visits, and to personalize or customize our web page content based upon visitors' browser type or other information that the visitor sends via their browser.\n\nChildren's Information\nWe believe it is important to provide added protection for children online. We encourage parents and guardians to spend time online with their children to observe, participate in and/or monitor and guide their online activity. http://app.example does not knowingly collect any personally identifiable information from children under the age of 13. If a parent or guardian believes that http://app.example has in its database the personally-identifiable information of a child under the age of 13, please contact us immediately (using the contact in the first paragraph) and we will use our best efforts to promptly remove such information from our records.\n\nOnline Privacy Policy Only\nThis privacy policy applies only to our online activities and is valid for visitors to our website and regarding information shared and/or collected there. This policy does not apply to any information collected offline or via channels other than this website.\n\nConsent\nBy using our website, you hereby consent to our privacy policy and agree to its terms.\n\nUpdate\nThis Privacy Policy was last updated on: Tuesday, May 20th, 2014. Privacy Policy Online Approved Site\nShould we update, amend or make any changes to our privacy policy, those changes will be posted here".replace("\n", "<br>"));
		
		pageList.add(page1);
		pageList.add(page2);
		// The field starts out null in a new activity instance, so this builds the adapter from
		// the two pages here.
		if(companyPagesAdapter == null)
			companyPagesAdapter = new CompanyPagesAdapter(this, pageList); 
		list = (ListView)findViewById(R.id.companyPagesListView);
		
		list.setAdapter(companyPagesAdapter);
		
		// Starts hidden or visible according to the layout; onBackPressed below relies on its
		// visibility to decide which view is showing.
		txtPageContent = (TextView)findViewById(R.id.companyPagesContent);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row id, narrowed to int, is passed to getItem, so the adapter's ids must
				// match its item indexes for the tapped row to open its own page.
				txtPageContent.setText(companyPagesAdapter.getItem((int)id).pageContent);
				txtPageContent.setVisibility(View.VISIBLE);
				// GONE removes the list from layout entirely, so the content view gets the space
				// the list took.
				list.setVisibility(View.GONE);
				
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		
		// Tapping Privacy and then pressing back shows the list again without leaving; a second
		// back press takes the else branch and leaves the activity.
		if(txtPageContent.getVisibility() == View.VISIBLE)
		{
			list.setVisibility(View.VISIBLE);
			txtPageContent.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
		
	}
}
