/*
 * Exercises the own-profile section screens against the backend. Each test registers a fresh user,
 * opens the profile and then one section's list. It adds entries through a dialog after one
 * validation failure, edits one entry on its edit screen and deletes one. It finally checks that
 * the server keeps exactly one entry and that the profile shows it alone. The static token written
 * by ownProfile is what stored reads, so ownProfile has to run first in each test. The app hands
 * reloads and uploads to intent services, which the tests run themselves through runServices after
 * each step that starts them; toasts are matched exactly and reset after each match.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSectionsTest {

    @Test
    public void workHistoryIsAddedEditedAndDeletedFromTheOwnProfile() {
        // A fresh user on a reset backend, with the profile screen open.
        Activity profile = ownProfile("work@example.com");
        Activity list = open(profile, R.id.editWorkHistoryTextView);
        Dialog d = add(list);
        // "Dev" is three letters, too short for the title rule, so this first save must be
        // refused.
        fill(d, R.id.txt_EditWorkHistoryTitle, "Dev", R.id.txt_EditWorkHistoryCompany, "Initech", R.id.txt_EditWorkHistoryFromMonth, "3",
                R.id.txt_EditWorkHistoryFromYear, "2015", R.id.txt_EditWorkHistoryToMonth, "6", R.id.txt_EditWorkHistoryToYear, "2018");
        // refused also checks that the server holds no work entry yet, which is only true before
        // the first successful save.
        refused(d, R.id.saveWork, R.id.txt_EditWorkHistoryTitle, "Job Name should be more than 4 letters", "work");
        // Only the title changes; the other fields keep the values already typed.
        fill(d, R.id.txt_EditWorkHistoryTitle, "Developer");
        saved(d, R.id.saveWork, "Work History Created.");
        // The second entry makes the list two rows long for the edit and delete steps.
        addVia(list, R.id.saveWork, "Work History Created.", R.id.txt_EditWorkHistoryTitle, "Architect", R.id.txt_EditWorkHistoryCompany, "Globex",
                R.id.txt_EditWorkHistoryFromMonth, "7", R.id.txt_EditWorkHistoryFromYear, "2018", R.id.txt_EditWorkHistoryToMonth, "2", R.id.txt_EditWorkHistoryToYear, "2021");

        Activity edit = editRow(list, 2, 0);
        fill(edit, R.id.txt_EditWorkHistoryTitle, "Team Lead");
        save(edit, "Work History Updated.");
        ListView rows = rows(list, 2);
        // This section deletes with the list row's own delete icon, not from an edit screen;
        // getView builds a fresh row view for position 1 instead of reading an on-screen child.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.userProfileProjectItemDelete).performClick();
        done("WorkHistory removed");

        // The renamed entry is kept, and neither the other entry nor the old title may appear on
        // the profile.
        remains(profile, "work", "Team Lead", "Architect", "Developer");
    }

    @Test
    public void educationIsAddedEditedAndDeletedFromTheOwnProfile() {
        Activity profile = ownProfile("school@example.com");
        Activity list = open(profile, R.id.editEducationTextView);
        Dialog d = add(list);
        fill(d, R.id.profileEducationSchool, "Northfield University", R.id.profileEducationDegree, "BSc", R.id.profileEducationCourse, "Physics",
                R.id.profileEducationStartMonth, "13", R.id.profileEducationStartYear, "2010", R.id.profileEducationEndMonth, "6", R.id.profileEducationEndYear, "2013");
        // Start month 13 is outside 1 to 12, so the month field carries the error.
        refused(d, R.id.saveEducation, R.id.profileEducationStartMonth, "Enter a Valid Month", "education");
        fill(d, R.id.profileEducationStartMonth, "9");
        saved(d, R.id.saveEducation, "New Education Added.");
        addVia(list, R.id.saveEducation, "New Education Added.", R.id.profileEducationSchool, "Westbrook College", R.id.profileEducationDegree, "MSc",
                R.id.profileEducationCourse, "Optics", R.id.profileEducationStartMonth, "9", R.id.profileEducationStartYear, "2013",
                R.id.profileEducationEndMonth, "6", R.id.profileEducationEndYear, "2015");

        Activity edit = editRow(list, 2, 0);
        fill(edit, R.id.profileEducationSchool, "Eastgate Institute");
        save(edit, "Education Updated");
        deleteRow(list, 2, 1, R.id.deleteEducation, "Education deleted.");

        remains(profile, "education", "Eastgate Institute", "Westbrook College", "Northfield University");
    }

    @Test
    public void projectsWithADocumentAreAddedEditedAndDeletedFromTheOwnProfile() throws Exception {
        Activity profile = ownProfile("projects@example.com");
        Activity list = open(profile, R.id.editProjectTextView);
        Dialog d = add(list);
        // The title is left empty on purpose to trigger the title check.
        fill(d, R.id.profileProjectEditTitle, "", R.id.profileProjectEditDesc, "A lens grinder", R.id.profileProjectEditStartDateMonth, "1",
                R.id.profileProjectEditStartDateYear, "2016", R.id.profileProjectEditEndDateMonth, "5", R.id.profileProjectEditEndDateYear, "2016");
        refused(d, R.id.saveProject, R.id.profileProjectEditTitle, "Invalid Title", "projects");
        fill(d, R.id.profileProjectEditTitle, "Lens Grinder");
        // Only the first project gets a document; the label shows the picked file's name.
        pick(list, d, R.id.btn_uploadProjectFile, "grinder.pdf");
        assertEquals("grinder.pdf", ((TextView) d.findViewById(R.id.projectFileChosen)).getText().toString());
        // When a document is attached, the toast also mentions the upload.
        saved(d, R.id.saveProject, "New Project Added and File Upload in Progress");
        addVia(list, R.id.saveProject, "New Project Added", R.id.profileProjectEditTitle, "Star Chart", R.id.profileProjectEditDesc, "Maps",
                R.id.profileProjectEditStartDateMonth, "2", R.id.profileProjectEditStartDateYear, "2017", R.id.profileProjectEditEndDateMonth, "3",
                R.id.profileProjectEditEndDateYear, "2017");
        // The upload ran through done's runServices, so the first stored entry now has a file
        // address ending in the picked name.
        assertTrue(stored("projects").get(0).getAsJsonObject().get("file_url").getAsString().endsWith("grinder.pdf"));

        Activity edit = editRow(list, 2, 1);
        fill(edit, R.id.profileProjectEditTitle, "Sky Atlas");
        save(edit, "Project Updated");
        deleteRow(list, 2, 0, R.id.deleteProject, "Project deleted");

        remains(profile, "projects", "Sky Atlas", "Lens Grinder", "Star Chart");
    }

    @Test
    public void publicationsWithADocumentAreAddedEditedAndDeletedFromTheOwnProfile() throws Exception {
        Activity profile = ownProfile("papers@example.com");
        Activity list = open(profile, R.id.editPublicationsTextView);
        Dialog d = add(list);
        fill(d, R.id.txt_EditPublicationTitle, "On Lenses", R.id.txt_EditPublicationMonth, "4", R.id.txt_EditPublicationYear, "1949");
        // 1949 is refused as a year, while 2019 below is accepted.
        refused(d, R.id.savePublication, R.id.txt_EditPublicationYear, "Enter a Valid Year", "papers");
        fill(d, R.id.txt_EditPublicationYear, "2019");
        pick(list, d, R.id.btn_uploadFile, "lenses.pdf");
        saved(d, R.id.savePublication, "New Publication Added and File Upload in Progress");
        addVia(list, R.id.savePublication, "New Publication Added", R.id.txt_EditPublicationTitle, "On Mirrors", R.id.txt_EditPublicationMonth, "8",
                R.id.txt_EditPublicationYear, "2020");
        assertTrue(stored("papers").get(0).getAsJsonObject().get("file_url").getAsString().endsWith("lenses.pdf"));

        Activity edit = editRow(list, 2, 0);
        fill(edit, R.id.txt_EditPublicationTitle, "Optics Notes");
        save(edit, "Publication Updated");
        deleteRow(list, 2, 1, R.id.deletePublication, "Publication deleted");

        remains(profile, "papers", "Optics Notes", "On Mirrors", "On Lenses");
    }

    @Test
    public void certificationsAreAddedEditedAndDeletedFromTheOwnProfile() {
        Activity profile = ownProfile("certs@example.com");
        Activity list = open(profile, R.id.editCertificationsTextView);
        Dialog d = add(list);
        fill(d, R.id.txt_EditCertificationTitle, "CPR", R.id.txt_EditCertificationRegNo, "A-1", R.id.txt_EditCertificationMonth, "2",
                R.id.txt_EditCertificationYear, "2020");
        // "CPR" is three characters, under the title rule.
        refused(d, R.id.saveCertification, R.id.txt_EditCertificationTitle, "Certification title must be more than 4 characters", "certifications");
        fill(d, R.id.txt_EditCertificationTitle, "First Aid");
        saved(d, R.id.saveCertification, "New Certification Added");
        addVia(list, R.id.saveCertification, "New Certification Added", R.id.txt_EditCertificationTitle, "Scuba Diver", R.id.txt_EditCertificationRegNo, "B-2",
                R.id.txt_EditCertificationMonth, "5", R.id.txt_EditCertificationYear, "2021");

        Activity edit = editRow(list, 2, 1);
        fill(edit, R.id.txt_EditCertificationTitle, "Free Diver");
        save(edit, "Certification Updated");
        deleteRow(list, 2, 0, R.id.deleteCertification, "Certification deleted.");

        remains(profile, "certifications", "Free Diver", "First Aid", "Scuba Diver");
    }

    @Test
    public void testScoresAreAddedEditedAndDeletedFromTheOwnProfile() {
        Activity profile = ownProfile("scores@example.com");
        Activity list = open(profile, R.id.editTestScoreTextView);
        Dialog d = add(list);
        fill(d, R.id.txt_EditTestScoreTitle, "TOEFL", R.id.txt_EditTestScoreValue, "", R.id.txt_EditTestScoreMonth, "3", R.id.txt_EditTestScoreYear, "2018");
        // An empty score is refused on the score field.
        refused(d, R.id.saveTestScore, R.id.txt_EditTestScoreValue, "Please provide test score", "tests");
        fill(d, R.id.txt_EditTestScoreValue, "110");
        saved(d, R.id.saveTestScore, "New Test Score Added");
        addVia(list, R.id.saveTestScore, "New Test Score Added", R.id.txt_EditTestScoreTitle, "GRE General", R.id.txt_EditTestScoreValue, "320",
                R.id.txt_EditTestScoreMonth, "9", R.id.txt_EditTestScoreYear, "2019");

        Activity edit = editRow(list, 2, 0);
        fill(edit, R.id.txt_EditTestScoreTitle, "IELTS Academic");
        save(edit, "Test Updated");
        deleteRow(list, 2, 1, R.id.deleteTest, "Test deleted");

        remains(profile, "tests", "IELTS Academic", "GRE General", "TOEFL");
    }

    @Test
    public void awardsAreAddedFromTheEmptySectionsPromptEditedAndDeleted() {
        Activity profile = ownProfile("awards@example.com");
        // With no awards yet, the profile shows an empty-section prompt that opens the add dialog
        // on the profile itself, with no list screen.
        profile.findViewById(R.id.bevyUserProfileNoAwards).performClick();
        Dialog d = dialog(profile);
        fill(d, R.id.txt_EditAwardTitle, "Best Poster", R.id.txt_EditAwardDesc, "Big", R.id.txt_EditAwardMonth, "6", R.id.txt_EditAwardYear, "2017");
        // "Big" is too short for the description rule.
        refused(d, R.id.saveAward, R.id.txt_EditAwardDesc, "Award Desc must be more than 4 characters", "awards");
        fill(d, R.id.txt_EditAwardDesc, "Annual fair");
        saved(d, R.id.saveAward, "Award Created");
        // The new award must show on the profile before the awards list is opened; on failure the
        // message lists the profile's texts.
        assertTrue(AppDriver.texts(profile).toString(), AppDriver.waitFor(() -> AppDriver.texts(profile).stream().anyMatch(t -> t.contains("Best Poster")), 5000));
        Activity list = open(profile, R.id.editAwardTextView);
        addVia(list, R.id.saveAward, "Award Created", R.id.txt_EditAwardTitle, "Dean's List", R.id.txt_EditAwardDesc, "Top grades",
                R.id.txt_EditAwardMonth, "1", R.id.txt_EditAwardYear, "2018");

        Activity edit = editRow(list, 2, 0);
        fill(edit, R.id.txt_EditAwardTitle, "Science Prize");
        save(edit, "Award Updated");
        deleteRow(list, 2, 1, R.id.deleteAward, "Award Removed");

        remains(profile, "awards", "Science Prize", "Dean's List", "Best Poster");
    }

    @Test
    public void skillsAreAddedAndDeletedAsTheWholeListFromTheOwnProfile() {
        Activity profile = ownProfile("skills@example.com");
        Activity screen = open(profile, R.id.editSkillsTextView);
        screen.findViewById(R.id.addSkill).performClick();
        Dialog d = dialog(screen);
        // Saving with a blank name is refused.
        refused(d, R.id.saveSkill, R.id.userProfileEditSkillEditSkillName, "Skill Name must be more than 3 letters", "skills");
        fill(d, R.id.userProfileEditSkillEditSkillName, "Java");
        saved(d, R.id.saveSkill, "Skill Added");
        screen.findViewById(R.id.addSkill).performClick();
        d = dialog(screen);
        fill(d, R.id.userProfileEditSkillEditSkillName, "Fortran");
        saved(d, R.id.saveSkill, "Skill Added");
        // Both skills reach the server before the delete from the list.
        assertEquals(2, stored("skills").size());

        ListView rows = screen.findViewById(R.id.listViewEditProfileSkillList);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 holds the first skill added, Java, which remains later shows as gone.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.userProfileLanguageDelete).performClick();
        done("Skill deleted");

        remains(profile, "skills", "Fortran", "Java");
    }

    @Test
    public void languagesFromTheCatalogueAreAddedAndDeletedFromTheOwnProfile() {
        Activity profile = ownProfile("langs@example.com");
        Activity list = open(profile, R.id.editLanguagesTextView);
        Dialog d = add(list);
        AutoCompleteTextView name = d.findViewById(R.id.userProfileEditLanguageName);
        // The name field suggests entries from a language catalogue the app loads, so the test
        // waits for it before typing.
        assertTrue(AppDriver.waitFor(() -> name.getAdapter().getCount() > 0, 5000));
        name.setText("Klingon");
        d.findViewById(R.id.saveLanguage).performClick();
        // A name outside the catalogue is refused with a toast, not a field error, and nothing is
        // stored.
        assertEquals("Choose Language from list", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("languages").size());
        name.setText("French");
        ((Spinner) d.findViewById(R.id.userProfileEditLanguageLevel)).setSelection(4);
        saved(d, R.id.saveLanguage, "Language Created");
        d = add(list);
        AutoCompleteTextView second = d.findViewById(R.id.userProfileEditLanguageName);
        // This wait is not checked; the save below fails if the catalogue never loads.
        AppDriver.waitFor(() -> second.getAdapter().getCount() > 0, 5000);
        second.setText("Spanish");
        saved(d, R.id.saveLanguage, "Language Created");

        ListView rows = rows(list, 2);
        // Deleting shows no toast, so the test waits for the shorter list and runs the services
        // itself.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.userProfileLanguageDelete).performClick();
        rows(list, 1);
        runServices();

        remains(profile, "languages", "Spanish", "French");
    }

    @Test
    public void anOpenEndIsAcceptedAndDatesAreCheckedInOrder() {
        Activity profile = ownProfile("dates@example.com");
        Activity list = open(profile, R.id.editWorkHistoryTextView);
        Dialog d = add(list);
        // A new entry's To month starts at the current month; Calendar months count from 0, so in
        // April the value is 3 and the field shows "4".
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1),
                ((TextView) d.findViewById(R.id.txt_EditWorkHistoryToMonth)).getText().toString());
        fill(d, R.id.txt_EditWorkHistoryTitle, "Keeper", R.id.txt_EditWorkHistoryCompany, "Lighthouse", R.id.txt_EditWorkHistoryFromMonth, "4",
                R.id.txt_EditWorkHistoryFromYear, "2019", R.id.txt_EditWorkHistoryToMonth, "1", R.id.txt_EditWorkHistoryToYear, "2018");
        // From 2019 after To 2018 is refused, and the error sits on the From year field.
        refused(d, R.id.saveWork, R.id.txt_EditWorkHistoryFromYear, "From year cannot be greater than To year", "work");
        // Next year lies in the future and is refused as a To year.
        fill(d, R.id.txt_EditWorkHistoryToYear, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        refused(d, R.id.saveWork, R.id.txt_EditWorkHistoryToYear, "Enter a Valid Year", "work");
        // Clearing both To fields leaves the entry open-ended, which saves.
        fill(d, R.id.txt_EditWorkHistoryToMonth, "", R.id.txt_EditWorkHistoryToYear, "");
        saved(d, R.id.saveWork, "Work History Created.");

        ListView rows = rows(list, 1);
        // An open-ended entry shows only its start, with the month abbreviated, and the server
        // entry has no to_date at all.
        assertEquals("Apr 2019", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.userProfileProjectItemDate)).getText().toString());
        assertFalse(stored("work").get(0).getAsJsonObject().has("to_date"));
        Activity edit = editRow(list, 1, 0);
        assertEquals("", ((TextView) edit.findViewById(R.id.txt_EditWorkHistoryToYear)).getText().toString());
        // The edit screen shows the To year empty and the From month padded to two digits.
        assertEquals("04", ((TextView) edit.findViewById(R.id.txt_EditWorkHistoryFromMonth)).getText().toString());
        // 1900 is refused as a From year on the edit screen as well.
        fill(edit, R.id.txt_EditWorkHistoryFromYear, "1900");
        refused(edit, R.id.txt_EditWorkHistoryFromYear, "Enter a Valid Year");
        fill(edit, R.id.txt_EditWorkHistoryFromYear, "2019", R.id.txt_EditWorkHistoryToYear, "2020");
        // A To year without a To month is refused, with the error on the month field.
        refused(edit, R.id.txt_EditWorkHistoryToMonth, "Enter a Valid Month");
    }

    // ---- helpers: the own profile, its section screens, dialogs and the app's background services

    private static String token;

    /** Signs a new user in from the start and opens the own profile from the side navigation. */
    private static Activity ownProfile(String email) {
        // Resetting the backend means each test's section counts start at zero.
        AppDriver.reset();
        // Saved for stored, which queries the server as this user.
        token = AppDriver.register(email, "secret123", "Grace", "Hopper");
        Activity dashboard = AppDriver.signInFromStart(email, "secret123");
        dashboard.findViewById(R.id.sideNavUserDetails).performClick();
        Activity profile = AppDriver.follow(dashboard);
        // This wait is not checked; later checks fail if the profile never loads.
        AppDriver.waitFor(() -> AppDriver.texts(profile).contains("Grace Hopper"), 5000);
        return profile;
    }

    /** Taps a section header of the profile and answers the screen it opens. */
    private static Activity open(Activity profile, int header) {
        profile.findViewById(header).performClick();
        Activity screen = AppDriver.follow(profile);
        // A fixed settle lets the section list load before the test reads it.
        AppDriver.settle(500);
        return screen;
    }

    /** Taps the list screen's "Add" button and answers the dialog it shows. */
    private static Dialog add(Activity list) {
        list.findViewById(R.id.addNewDetailsButton).performClick();
        return dialog(list);
    }

    /** The dialog of the dialog fragment the screen shows last. */
    private static Dialog dialog(Activity screen) {
        // The settle gives the dialog fragment time to be added; the last fragment in the manager
        // is taken as the dialog and must be a DialogFragment for the cast.
        AppDriver.settle(300);
        List<Fragment> shown = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
    }

    /** Types into the fields of a dialog or screen: id, text, id, text, ... */
    private static void fill(Object in, Object... idsAndTexts) {
        // Arguments are read in pairs: fill(d, A, "x", B, "y") sets field A to "x" and field B to
        // "y". An odd count ends in an index error, and in must be an Activity or a Dialog.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = (Integer) idsAndTexts[i];
            View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
            ((TextView) v).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Saving the dialog shows the message on the field, keeps the dialog and sends nothing. */
    private static void refused(Dialog d, int save, int field, String message, String section) {
        d.findViewById(save).performClick();
        AppDriver.settle(500);
        // String.valueOf turns a missing error into "null", so an absent error fails as a message
        // mismatch.
        assertEquals(message, String.valueOf(((TextView) d.findViewById(field)).getError()));
        assertTrue(d.isShowing());
        // Expecting zero stored entries means this form only applies before the section's first
        // save.
        assertEquals(0, stored(section).size());
    }

    private static void saved(Dialog d, int save, String toast) {
        d.findViewById(save).performClick();
        done(toast);
    }

    private static void addVia(Activity list, int save, String toast, Object... idsAndTexts) {
        // Opens a fresh add dialog, fills it and saves it, expecting the given toast.
        Dialog d = add(list);
        fill(d, idsAndTexts);
        saved(d, save, toast);
    }

    /** Taps the edit pencil of a row (once the list shows n rows) and answers the edit screen. */
    private static Activity editRow(Activity list, int n, int row) {
        ListView rows = rows(list, n);
        // getView inflates a new row for the position, so the pencil can be tapped even when that
        // row is off screen.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.userProfileProjectItemEdit).performClick();
        // follow returns the edit screen that the list started.
        return AppDriver.follow(list);
    }

    /** Deletes a row from its edit screen. */
    private static void deleteRow(Activity list, int n, int row, int delete, String toast) {
        editRow(list, n, row).findViewById(delete).performClick();
        // The toast is awaited first; then the list must shrink by one.
        done(toast);
        rows(list, n - 1);
    }

    /** Taps the dialog's browse button and picks a new PDF document, as a file picker would answer. */
    private static void pick(Activity list, Dialog d, int browse, String name) throws Exception {
        // Browsing first queues the picker request that the next lines answer.
        d.findViewById(browse).performClick();
        File doc = new File(list.getCacheDir(), name);
        // A small file that starts with a PDF header is enough for the app to read and upload.
        Files.write(doc.toPath(), "%PDF-1.4 a document".getBytes(StandardCharsets.UTF_8));
        // The picker must have been started for a result with GET_CONTENT; the reply carries the
        // file's Uri as its data, as a picker's would.
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
    }

    /** Tapping SAVE in the edit screen's action bar shows the message on the field and keeps the screen. */
    private static void refused(Activity edit, int field, String message) {
        tapSave(edit);
        AppDriver.settle(500);
        assertEquals(message, String.valueOf(((TextView) edit.findViewById(field)).getError()));
        // A refused save keeps the edit screen open, so it must not be finishing.
        assertFalse(edit.isFinishing());
    }

    /** Taps SAVE in the edit screen's action bar and waits for its message. */
    private static void save(Activity edit, String message) {
        tapSave(edit);
        done(message);
    }

    private static void tapSave(Activity edit) {
        // The SAVE listener may sit on the bar's right layout or on its first child, so the one
        // that has it is clicked.
        LinearLayout button = edit.findViewById(R.id.myActionBarRightButton);
        (button.hasOnClickListeners() ? button : button.getChildAt(0)).performClick();
    }

    /** Waits for the toast, then runs the services the app started. */
    private static void done(String toast) {
        // Waits for this exact text as the latest toast; on failure the message shows what was
        // shown last.
        assertTrue("no toast " + toast + ", last: " + ShadowToast.getTextOfLatestToast(),
                AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing the toasts keeps a repeated message in the next step from matching a stale one.
        ShadowToast.reset();
        runServices();
    }

    /** The section list once it shows n rows. */
    private static ListView rows(Activity list, int n) {
        ListView rows = list.findViewById(R.id.editList);
        AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == n, 5000);
        // The wait is repeated as an assertion so that a wrong count reports both numbers.
        assertEquals(n, rows.getAdapter().getCount());
        return rows;
    }

    /** Runs the background services the app started (profile reloads, document uploads), as the system would. */
    private static void runServices() {
        // quiet counts passes that find no new service, and running any service resets it. After a
        // pass that ran one, the increment makes quiet 1 and two more empty passes bring it to 3.
        // With no services at all, three empty passes end the loop, each after a 300 settle.
        for (int quiet = 0; quiet < 3; quiet++) {
            Intent started;
            // Each started intent is taken off the application's queue, so it runs once; services
            // it starts are picked up by the same loop.
            while ((started = AppDriver.app().getNextStartedService()) != null) {
                quiet = 0;
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
                    // create() runs the service's onCreate before the intent is handled.
                    IntentService service = Robolectric.buildIntentService(type, started).create().get();
                    // onHandleIntent is protected on IntentService, so it is reached through
                    // reflection and runs on the test thread.
                    java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, started);
                } catch (ReflectiveOperationException e) {
                    // Reflective failures become unchecked, and an exception thrown by the service
                    // itself, wrapped by invoke, ends up here too.
                    throw new IllegalStateException(e);
                }
            }
            AppDriver.settle(300);
        }
    }

    /** The section's entries as the server keeps them (the own profile's professional list). */
    private static JsonArray stored(String section) {
        // Reads the user's professional block and returns the array named by section, for example
        // "work" or "papers".
        String me = AppDriver.call("GET", "/api/v2/users/me?fields=professional", token, null);
        return JsonParser.parseString(me).getAsJsonObject().getAsJsonObject("professional").getAsJsonArray(section);
    }

    /** After the app's reload, the server keeps one entry and the profile shows it and none of the others. */
    private static void remains(Activity profile, String section, String kept, String... gone) {
        // Running pending services first lets the profile reload reach the screen.
        runServices();
        AppDriver.waitFor(() -> AppDriver.texts(profile).stream().anyMatch(t -> t.contains(kept)), 5000);
        List<String> shown = AppDriver.texts(profile);
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains(kept)));
        for (String g : gone) {
            // Matching is by substring, so each old title must be absent from every shown text.
            assertFalse(shown.toString(), shown.stream().anyMatch(t -> t.contains(g)));
        }
        // Exactly one entry must remain on the server.
        assertEquals(1, stored(section).size());
    }
}
