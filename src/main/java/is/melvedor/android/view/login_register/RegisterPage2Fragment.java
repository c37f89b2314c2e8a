/*
 * Collects the second page of a sign-up: whether the new user is a student or alumnus, their
 * college, their pledge year, a job-seeking flag and an optional profile photo. It then hands the
 * filled NewUser and the photo's local path to the hosting activity, which must implement
 * Page2Callbacks because onAttach casts it. onCreateView inflates the layout and onViewCreated
 * wires it up, and both bail out early when there is no user. Fields such as status, universities
 * and tempPhoto outlive the view because the user-taking constructor retains the instance. So a
 * rebuilt view restores the chosen profession, reuses the loaded university list and reloads the
 * photo.
 */
package is.melvedor.android.view.login_register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.BitmapAsync;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.NewUser;
import is.melvedor.android.resources.pojo.University;
import is.melvedor.android.view.ImageManager;
import is.melvedor.android.view.login_register.adapter.UniversitiesItemAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class RegisterPage2Fragment extends Fragment{
    /**
     * Implemented by the host activity. registerPage2Complete receives the same NewUser given to
     * this page, now with status, tenantName, pledgeYear and isLookingForJob set, plus the photo
     * path, or null when no photo was chosen.
     */
    public interface Page2Callbacks{
        void registerPage2Complete(
            NewUser registeringUser,
            String localPhotoPath
        );
    }
    /**
     * Set from the activity on attach and cleared on detach, so it is null while the fragment is
     * detached.
     */
    private Page2Callbacks callbacks;

    private NewUser user;
    private ImageView imgUpload;
    /**
     * Photo file shared by the picker dialog, onActivityResult, onViewCreated and pageTwoComplete.
     * It stays null until a camera or gallery pick sets it.
     */
    private File tempPhoto = null;
    private ImageManager imageManager;


    private AutoCompleteTextView txtCollegeName;
    private Spinner pledgeYear;
    private ToggleButton toggleJobSeeker;

    /**
     * Lets the system recreate the fragment. Such an instance has no user until setUser is called,
     * which hasNoUser detects.
     */
    public RegisterPage2Fragment(){}
    @SuppressLint("ValidFragment")
    public RegisterPage2Fragment(NewUser newUer){
        this.user = newUer;
        imageManager = ImageManager.getInstance();
        // Keeps this object across configuration changes, so the user, status, loaded universities
        // and photo survive a view rebuild.
        setRetainInstance(true);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement Page2Callbacks.
        callbacks = (Page2Callbacks) getActivity();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Without a user the page cannot build its welcome text, so it backs out and returns an
        // empty placeholder view.
        if(hasNoUser()){
            try{
                getActivity().onBackPressed();
                rootView = new View(Bevy.context);
            }catch(Exception e){
                // Reached when backing out itself throws, for example when the activity is gone;
                // the app is restarted instead.
                Bevy.restartApp(Bevy.context);
                rootView  = new View(Bevy.context);
            }
        }else {
            rootView = inflater.inflate(R.layout.fragment_register_page2, container, false);

            CommonMethods.hideKeyboard(rootView);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume, not only the first time it is shown.
        GA.getInstance().sendScreen("register_page_two_screen");
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page restored without its user has backed out and has none of these views.
        if (hasNoUser())
            return;

        // Must run before the initializers below, because they and the click listeners use the
        // fields it fills.
        getViewReferences(view);

        setupRegisterActionBar(
            view,
            getResources().getDrawable(R.drawable.action_bar_up_button),
            getResources().getDrawable(R.drawable.tik)
        );
        setTopAndBottomText(view);
        initializeProfessionListeners();
        initializeCollegeNames();
        initializePledgeYearSpinner(view);
        imgUpload.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){ Image_Picker_Dialog();
            }
        });
        // After a view rebuild on a retained instance, reloads the previously chosen photo into
        // the new image view as a 100 by 100 bitmap.
        if(tempPhoto != null)
            new BitmapAsync(
                getActivity(),
                tempPhoto.getAbsolutePath(),
                imgUpload,
                100,
                100,
                true
            ).execute();

    }
    private ArrayList<University> universities;
    private ImageView professionStudent;
    private ImageView professionAlumini;
    /**
     * Counts fetch attempts over the fragment's life. onBefore increments it and nothing resets
     * it, which caps the total number of fetches at three.
     */
    private int universitiesRetryCount = 0;
    private void initializeProfessionListeners(){
        // Restores the highlighted choice when the view is rebuilt. Any value other than
        // "student", ignoring case, highlights alumni, and with status null neither image is shown
        // as selected.
        if(status !=null) {
            if (status.equalsIgnoreCase("student")) {
                professionAlumini.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_alumini));
                professionStudent.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_student_selected));
            } else {
                professionAlumini.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_alumini_selected));
                professionStudent.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_student));
         
                }
        }
        // Each tap swaps both images so exactly one appears selected, and sets status, which
        // pageTwoComplete requires before it continues.
        professionStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                professionAlumini.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_alumini));
                professionStudent.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_student_selected));
                status = "Student";
            }
        });
        professionAlumini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                professionAlumini.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_alumini_selected));
                professionStudent.setImageDrawable(getResources().getDrawable(R.drawable.sign_up_student));
                status = "Alumni";
            }
        });
    }
    private void setTopAndBottomText(View view) {
        TextView txtRegister2TopText = (TextView) view.findViewById(R.id.registerPage2TopText);
        txtRegister2TopText.setTypeface(BevyFont.getRobotoLight());
        // Builds the greeting from two string resources around the user's first name. user is
        // non-null here because onViewCreated returned early otherwise.
        Spannable registerPage2IntroText =new SpannableString(getResources().getString(R.string.register_page2_welcome_part1) + " " + user.firstName + getResources().getString(R.string.register_page2_welcome_part2));
        // Colors characters 0 up to 7 (exclusive) of the greeting in the brand color. The text
        // must be at least seven characters long or setSpan throws.
        registerPage2IntroText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bevy)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtRegister2TopText.setText(registerPage2IntroText);

    }
    private void getViewReferences(View view){
        txtCollegeName = (AutoCompleteTextView) view.findViewById(R.id.txt_EditCollegeName);
        toggleJobSeeker = (ToggleButton) view.findViewById(R.id.editUserJobSeeker);
        //best describes stuff
        pledgeYear = (Spinner) view.findViewById(R.id.editUserPledgeYear);
        professionStudent = (ImageView) view.findViewById(R.id.signUpProfessionStudent);
        professionAlumini = (ImageView) view.findViewById(R.id.signUpProfessionAlumini);
        imgUpload  = (ImageView) view.findViewById(R.id.profile_pic_upload);
        TextView txtBestDescription = (TextView) view.findViewById(R.id.register2BestDescribesYou);
        txtBestDescription.setTypeface(BevyFont.getRobotoRegular());

    }
    private void initializeCollegeNames() {
        //Create adapter and pack into college names;

        ArrayAdapter<String> collegeNameAdapter = new ArrayAdapter<String>(
            getActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            new ArrayList<String>()
        );


        // Until the list arrives, the adapter holds this loading message as its only suggestion.
        final String COLLEGE_NAME_HINT = getResources().getString(R.string.register_page2_loading_universities);
        collegeNameAdapter.add(COLLEGE_NAME_HINT);
        txtCollegeName.setAdapter(collegeNameAdapter);

        // A retained instance that already has the list refills the adapter without a network
        // call.
        if(universities != null && universities.size()>0){
            updateUniversityToCollegeAdapter(collegeNameAdapter);
        }
        else{

            University.fetchUniversities(
                getActivity(),
                new ViewCallback<ArrayList<University>>(getActivity()){
                    @Override
                    public void onBefore() {
                        // Runs before each fetch, so the count is 1 on the first attempt.
                        universitiesRetryCount = universitiesRetryCount + 1;
                    }

                    @Override
                    public void displaySuccess(ArrayList<University> universityList) {
                        universities = universityList;
                        updateUniversityToCollegeAdapter(collegeNameAdapter);
                    }

                    @Override
                    public void displayFail(String errors) {
                        // Any exception thrown in this handler is swallowed, such as one from
                        // getResources when the fragment is no longer attached.
                        try{
                            // Retries while online and fewer than three attempts were made. A
                            // failure at count 1 retries, a failure at count 2 retries, and a
                            // failure at count 3 shows the offline message and leaves the page.
                            // Each retry reruns initializeCollegeNames, which builds and sets a
                            // new adapter.
                            if (Request.isNetworkAvailable(getActivity()) && universitiesRetryCount < 3) {
                                Toast.makeText(getContext(), getResources().getString(R.string.register_page2_failed_to_load_univ), Toast.LENGTH_SHORT).show();
                                initializeCollegeNames();
                            } else {
                                Toast.makeText(getContext(), getResources().getString(R.string.offline_message), Toast.LENGTH_SHORT).show();

                                getContext().onBackPressed();
                            }

                        }catch(Exception e){

                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                }
            );


        }

    }
    private void updateUniversityToCollegeAdapter(ArrayAdapter<String> collegeNameAdapter) {
        // Removes the loading message, then puts a prompt first, followed by each university name
        // in the order returned.
        collegeNameAdapter.clear();
        final String COLLEGE_NAME_HINT = getResources().getString(R.string.register_page2_universities_prompt);
        collegeNameAdapter.add(COLLEGE_NAME_HINT);
        for (University university : universities) {
            collegeNameAdapter.add(university.name);
        }
        collegeNameAdapter.notifyDataSetChanged();
    }

    private void initializePledgeYearSpinner(View view) {

        Spinner spinner = (Spinner) view.findViewById(R.id.editUserPledgeYear);
        UniversitiesItemAdapter yearAdapter =  new UniversitiesItemAdapter(
            getActivity(),
            R.layout.single_spinner_item,
            new ArrayList<>()
        );
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        final String YEAR_HINT = getResources().getString(R.string.register_page2_year_prompt);
        yearAdapter.add(YEAR_HINT);
        // With current year Y, the loop adds Y+7 down to Y-40, 48 years in all, after the hint at
        // position 0.
        for(int i = currYear + 7; i>  currYear - 41; i--){
            yearAdapter.add(String.valueOf(i));
        }
        spinner.setAdapter(yearAdapter);
        yearAdapter.notifyDataSetChanged();
        // Positions run hint, Y+7, Y+6, Y+5, Y+4, Y+3, so position 5 preselects Y+3.
        spinner.setSelection(5);
    }

    private void setupRegisterActionBar(View view,Drawable backDrawable, Drawable completeDrawable) {
        LinearLayout backButton = (LinearLayout) view.findViewById(R.id.myActionBarLeftButton);
        LinearLayout completeButton = (LinearLayout) view.findViewById(R.id.myActionBarRightButton);

        // Each action bar button layout is expected to hold its TextView as its first child; the
        // cast fails otherwise.
        TextView txtBack = (TextView) backButton.getChildAt(0);
        TextView txtComplete = (TextView) completeButton.getChildAt(0);


        txtBack.setText(getResources().getString(R.string.my_action_bar_back_text));

        txtComplete.setText(getResources().getString(R.string.register_page2_join_button_text));

        txtBack.setTypeface(BevyFont.getRobotoRegular());
        txtComplete.setTypeface(BevyFont.getRobotoRegular());

        // Start/end relative drawables are used only above Jelly Bean, while the left/right
        // drawables below are set on every version.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            txtBack.setCompoundDrawablesRelativeWithIntrinsicBounds(backDrawable, null, null, null);
            txtComplete.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, completeDrawable, null);
        }

        txtBack.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
        txtComplete.setCompoundDrawablesWithIntrinsicBounds(null, null, completeDrawable, null);
        setupMyActionBarRegisterPage2Listeners(txtBack, txtComplete);
    }
    private void setupMyActionBarRegisterPage2Listeners(TextView txtBack, final TextView txtComplete) {

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, the same path as the system back key.
                getActivity().onBackPressed();
            }
        });
        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageTwoComplete();
            }
        });

    }
    private String status;
    /**
     * Validates in order status, college, then year, stopping at the first failure with a toast.
     * Only when all three pass is the user updated and the callback fired.
     */
    private void pageTwoComplete() {
        if(status == null || status.isEmpty()){
            Toast.makeText(getActivity(),getResources().getString(R.string.register_page2_student_or_alumini),Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed or picked text is taken as is: any non-empty text passes, whether or not it
        // matches a loaded university.
        String collegeName = txtCollegeName.getText().toString();
        if(collegeName == null|| collegeName.isEmpty()){
            // When universities is null or has a single entry, the message asks the user to wait;
            // otherwise the entry is reported as invalid.
            if(universities == null || universities.size() ==1)
                Toast.makeText(getActivity(), "Please wait while universities is being loaded", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(),getResources().getString(R.string.register_page2_invalid_college_selection),Toast.LENGTH_SHORT).show();
            return;
        }

        Integer selectedPledgeYear = -1;
        try{
            // Also catches the NullPointerException raised when getSelectedItem returns null
            // because nothing is selected.
            selectedPledgeYear = Integer.valueOf(pledgeYear.getSelectedItem().toString());
        }catch(Exception e){

        }
        // selectedPledgeYear stays -1 when the selected item does not parse as a number, so choosing the
        // hint row is rejected here.
        if((pledgeYear.getSelectedItemId() == Spinner.INVALID_ROW_ID || selectedPledgeYear == -1  )){
            // Marks the spinner red so the user sees which field failed.
            pledgeYear.setBackgroundColor(Color.RED);
            Toast.makeText(getActivity(), "Select a valid year?", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = null;
        try{
            // Throws when no photo was picked, leaving path null, which the callback receives as
            // "no photo".
            path = tempPhoto.getAbsolutePath();
        }
        catch(Exception e){}

        user.status = status;
        user.tenantName = collegeName;
        user.pledgeYear = selectedPledgeYear;
        user.isLookingForJob = toggleJobSeeker.isChecked();

        // Passes back the same NewUser object this page received, now carrying the page-two
        // fields.
        callbacks.registerPage2Complete(
            user,
            path
        );
    }

    private void Image_Picker_Dialog(){
        // Gallery is wired to the positive button and camera to the negative one.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        myAlertDialog.setTitle("Pictures Option");
        myAlertDialog.setMessage("Select From");
        myAlertDialog.setPositiveButton("Gallery",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Request code 101 is matched in onActivityResult to read the picked image.
                    Intent GalleryIntent = imageManager.getIntentForGallery();
                    // Set the request code to be checked later
                    startActivityForResult(GalleryIntent, 101);
                }
            });
        myAlertDialog.setNegativeButton("Camera",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        // The camera writes into this file, created in the shared Pictures
                        // directory with a "bevy-" prefix and a .jpg suffix. Its path is stored
                        // before launching so onActivityResult can load it under code 102.
                        tempPhoto =  File.createTempFile(
                            "bevy-",
                            ".jpg",
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        );
                        Intent CameraIntent = imageManager.getIntentForCamera(tempPhoto);
                        startActivityForResult(CameraIntent, 102);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the file cannot be created, no camera is launched and an error
                        // message is shown instead.
                        imageManager.showErrorMessage(getActivity());
                    }
                }
            });
        myAlertDialog.show();
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // A page restored without its user has no photo view and no camera file to read.
        if (hasNoUser())
            return;
        // 101: gallery pick, 102: camera capture
        if (reqCode == 101 && resultCode == Activity.RESULT_OK) {
            // For a gallery pick, the image manager turns the returned intent into a file path,
            // which replaces tempPhoto.
            tempPhoto = new File(imageManager.getBitmapFromCameraResponse(data, getActivity()));
            new BitmapAsync(
                getActivity(),
                tempPhoto.getAbsolutePath(),
                imgUpload,
                100,
                100,
                true
            ).execute();
        }
        else if (reqCode == 102 && resultCode == Activity.RESULT_OK) {
            // For the camera, tempPhoto already names the file the camera was told to write.
            // Results other than RESULT_OK are ignored for both codes.
            new BitmapAsync(getActivity(), tempPhoto.getAbsolutePath(), imgUpload, 100, 100, true).execute();
        }
    }
    /**
     * Supplies a user to an instance made through the no-arg constructor, so later view builds
     * pass the hasNoUser check.
     */
    public void setUser(NewUser user){
        this.user = user;
    }

    /**
     * True for a page made through the no-arg constructor, as the system does after the process
     * died, and not handed a user since.
     */
    private boolean hasNoUser() {
        // A user object without a first name also counts as missing, since the greeting needs that
        // name.
        return user == null || user.firstName == null;
    }
}
