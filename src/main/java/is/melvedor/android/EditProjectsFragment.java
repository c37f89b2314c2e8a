/*
 * Edits an existing profile project or creates a new one, and sends it to the server. onCreateView
 * reads the project JSON from the fragment arguments. A non-null project fills the form and
 * enables delete, while a null one leaves an empty form for a new project. The save button in the
 * custom action bar validates the title and dates and copies the fields into project. It then
 * calls addProject when the project has no id, or updateProject otherwise. A document picked with
 * the browse button is held in fileToUpload and, after either call succeeds, handed to
 * FileUploadService together with the project's id and serialized form.
 */
package is.melvedor.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Serializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.pojo.UserProfileProject;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.view.DocumentManager;

import java.io.File;
import java.util.Calendar;

public class EditProjectsFragment extends Fragment {

    EditText projectTitle, projectStartMonth, projectStartYear, projectEndMonth, projectEndYear, projectDesc;

    LinearLayout deleteProjectView;

    /**
     * The project being edited. It is null in create mode until the save button builds a new one,
     * and it is set back to null when adding fails.
     */
    UserProfileProject project;

    private Button browseFileButton;

    private TextView fileChosen;

    private DocumentManager documentManager;

    /** Request code after choosing document */
    private static final int PROJECT_DOCUMENT_REQUEST = 1;

    /**
     * Document chosen in onActivityResult and read by both save callbacks, so a file picked before
     * saving is uploaded once the server call succeeds. Null means there is nothing to upload.
     */
    private File fileToUpload = null;


    public EditProjectsFragment() {
        //Empty Constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_project_edit, container, false);

        // The "projects" argument carries the project as JSON. Gson returns null for a null
        // string, which puts the fragment in create mode.
        project = (new GsonBuilder()).create().fromJson((String) getArguments().get("projects"), UserProfileProject.class);

        setupRegisterActionBar(rootView, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));
        // initialiseViews must run before bindEvents and the setText calls below, because both use
        // the fields it assigns.
        initialiseViews(rootView);
        bindEvents();

        if(project != null) {
            projectTitle.setText(BevyUtil.convertFirstCharToUpper(project.title));

            projectDesc.setText(project.description);

            if(project.startDate != null) {
                // Dates are stored as year-month-day, so "2015-03-01" splits into "2015", "03" and
                // "01". Index 0 fills the year field and index 1 the month field, and the day part
                // is dropped.
                projectStartMonth.setText(project.startDate.split("-")[1]);
                projectStartYear.setText(project.startDate.split("-")[0]);
            }

            if(project.endDate != null) {
                projectEndYear.setText(project.endDate.split("-")[0]);
                projectEndMonth.setText(project.endDate.split("-")[1]);
            }

            // An existing attachment only relabels the button; fileToUpload stays null until a new
            // file is picked.
            if(project.fileUrl != null){
                browseFileButton.setText("Update");
            }
        } else {
            // With no project there is nothing to delete, so the delete row is hidden. This also
            // keeps its click handler, which dereferences project, out of reach.
            deleteProjectView.setVisibility(View.GONE);
        }
        return rootView;

    }


    private void bindEvents(){
        bindEventToDeleteButton();
        bindEventToBrowseButton();
    }

    private void bindEventToDeleteButton(){
        deleteProjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to delete the current project. Success closes the screen;
                // failure keeps it open with the form unchanged.
                project.deleteProject(new ViewCallback<APIResult>(getActivity()) {
                    @Override
                    public void onBefore() {
                        CommonMethods.showLoading(getActivity(), "Deleting Project...", false);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        CommonMethods.hideLoading();

                        Toast.makeText(getContext(), "Project deleted", Toast.LENGTH_SHORT).show();
                        // getContext() resolves to the ViewCallback's own method, because the
                        // fragment's getContext() returns a plain Context, which has no finish().
                        // This closes the screen through the callback.
                        getContext().finish();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();

                        Toast.makeText(getContext(), "Deletion Failed", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    private void bindEventToBrowseButton(){

        browseFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // ACTION_GET_CONTENT takes a single type, so the wildcard opens the picker to
                    // all files. EXTRA_MIME_TYPES then narrows it to PDF and Word documents where
                    // the picker honours that extra.
                    browseFileIntent.setType("*/*");
                    String[] mimetypes = {"application/pdf", "application/msword"};
                    browseFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

                    // The result comes back in onActivityResult under PROJECT_DOCUMENT_REQUEST.
                    // The toast below appears as soon as the picker starts, not after a file is
                    // chosen.
                    startActivityForResult(browseFileIntent, PROJECT_DOCUMENT_REQUEST);

                    Toast.makeText(getActivity(), "Only PDF/DOC is allowed", Toast.LENGTH_SHORT).show();

                } catch (ActivityNotFoundException e){
                    // Raised by startActivityForResult when no installed app handles
                    // ACTION_GET_CONTENT.
                    Toast.makeText(getActivity(), "No Apps installed to browse files. Install a File manager to select file.", Toast.LENGTH_SHORT).show();

                } catch (Exception e){
                    Log.d("FILE OPEN", "Cannot select file");
                }
            }
        });
    }

    //Gets called after choosing a file
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, meaning any result other than RESULT_OK, leaves fileToUpload and the
        // label as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PROJECT_DOCUMENT_REQUEST) {
                Uri uri = data.getData();

                //Getting File Path
                documentManager = DocumentManager.getInstance();
                // The content Uri is turned into a file-system path, which isValidDocOrPdf checks
                // before handing back a File.
                String path = DocumentManager.getPath(getActivity(), uri);
                // This overwrites any earlier choice. A null result clears fileToUpload and the
                // name shown in fileChosen.
                fileToUpload = CommonMethods.isValidDocOrPdf(getActivity(), path);

                //UI Updating
                if(fileToUpload != null) {
                    fileChosen.setText(fileToUpload.getName());
                } else {
                    fileChosen.setText("");
                }

            }
        }
    }

    private void initialiseViews(View rootView){
        projectTitle = (EditText) rootView.findViewById(R.id.profileProjectEditTitle);
        projectStartMonth = (EditText) rootView.findViewById(R.id.profileProjectEditStartDateMonth);
        projectStartYear = (EditText) rootView.findViewById(R.id.profileProjectEditStartDateYear);
        projectEndMonth = (EditText) rootView.findViewById(R.id.profileProjectEditEndDateMonth);
        projectEndYear = (EditText) rootView.findViewById(R.id.profileProjectEditEndDateYear);
        projectDesc = (EditText) rootView.findViewById(R.id.profileProjectEditDesc);

        deleteProjectView = (LinearLayout) rootView.findViewById(R.id.deleteProject);

        browseFileButton = (Button) rootView.findViewById(R.id.btn_uploadProjectFile);
        fileChosen = (TextView) rootView.findViewById(R.id.projectFileChosen);
    }

    /**
     * Turns the layout's two action-bar buttons into Cancel and Save. Each button's first child is
     * taken as its label and given its text, icon and click handler. Cancel behaves like the back
     * key; Save runs the validation and server call below.
     */
    private void setupRegisterActionBar(View v, Drawable cancel, Drawable save) {
        LinearLayout leftTabButton = (LinearLayout) v.findViewById(R.id.myActionBarLeftButton);
        LinearLayout rightTabButton = (LinearLayout) v.findViewById(R.id.myActionBarRightButton);

        TextView leftText = (TextView) leftTabButton.getChildAt(0);
        TextView rightText = (TextView) rightTabButton.getChildAt(0);

        leftText.setText(getActivity().getResources().getString(R.string.my_action_bar_cancel_text));
        rightText.setText(getActivity().getResources().getString(R.string.edit_profile_save));


        if (Build.VERSION.SDK_INT > 16) {
            leftText.setCompoundDrawablesRelativeWithIntrinsicBounds(cancel, null, null, null);
            rightText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, save, null);
        }

        leftText.setCompoundDrawablesWithIntrinsicBounds(cancel, null, null, null);
        rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, save, null);

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every check runs even after one fails, so a single tap marks all invalid fields;
                // isValid only records whether any check failed.
                boolean isValid = true;
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                // The title needs at least three characters after trimming, so "  ab " is
                // rejected.
                if(projectTitle.getText().toString().trim().length() < 3) {
                    projectTitle.setError("Invalid Title");
                    isValid = false;
                }

                Integer fromMonthInt = CommonMethods.parseInteger(projectStartMonth.getText().toString());
                if(fromMonthInt < 1 || fromMonthInt > 12) {
                    projectStartMonth.setError("Enter a Valid Month");
                    isValid = false;
                } else projectStartMonth.setError(null);

                Integer fromYearInt = CommonMethods.parseInteger(projectStartYear.getText().toString());
                // The start year must lie between 1950 and the current calendar year, both ends
                // included.
                if(fromYearInt < 1950 || fromYearInt > currentYear) {
                    projectStartYear.setError("Enter a Valid Year");
                    isValid = false;
                } else projectStartYear.setError(null);

                Integer toMonthInt = CommonMethods.parseInteger(projectEndMonth.getText().toString());
                if(toMonthInt < 1 || toMonthInt > 12) {
                    projectEndMonth.setError("Enter a Valid Month");
                    isValid = false;
                } else projectEndMonth.setError(null);

                Integer toYearInt = CommonMethods.parseInteger(projectEndYear.getText().toString());
                // An end year of 0 skips the range check, which allows an empty end date. Any
                // other end year must fall in the same range, 1950 to the current year.
                if( (toYearInt != 0) && (toYearInt < 1950 || toYearInt > currentYear) ) {
                    projectEndYear.setError("Enter a Valid Year");
                    isValid = false;
                } else projectEndYear.setError(null);

                // An end year of 0 means no end date.
                if(toYearInt != 0 && fromYearInt > toYearInt){
                    projectStartYear.setError("From year cannot be greater than To year");
                    isValid = false;
                } else if(fromYearInt >= 1950 && fromYearInt <= currentYear) projectStartYear.setError(null);

                if(isValid){
                    if(project == null) {
                        project = new UserProfileProject();
                    }

                    // Dates are rebuilt as year-month-01 from the raw field text, so month 3 and
                    // year 2015 become "2015-3-01". An end year of 0 stores the end date as null.
                    project.endDate = toYearInt == 0 ? null : projectEndYear.getText().toString()+"-"+ projectEndMonth.getText().toString()+ "-" + "01";
                    project.startDate = projectStartYear.getText().toString() + "-" + projectStartMonth.getText().toString() + "-" + "01";
                    project.title =  BevyUtil.convertFirstCharToUpper(projectTitle.getText().toString());

                    // An empty description field keeps the previous description instead of
                    // clearing it.
                    if(!projectDesc.getText().toString().isEmpty())
                        project.description = BevyUtil.convertFirstCharToUpper(projectDesc.getText().toString());

                    // A project without a server id has not been created yet, so it is added for
                    // the logged-in user. Otherwise the existing record is updated.
                    if (project.id == null) {
                        // add new project

                        project.addProject(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onBefore() {
                                CommonMethods.showLoading(getActivity(), "Creating Project...", false);
                            }

                            @Override
                            public void displaySuccess(APIResultWithId data) {
                                CommonMethods.hideLoading();
                                // As on the update path, a chosen file is uploaded once the
                                // project has its id.
                                if (fileToUpload != null) {
                                    // The id from the add response is stored before serializing,
                                    // so the uploaded project data carries it.
                                    project.id = data.id;
                                    FileUploadService.uploadDocumentForProject(data.id, fileToUpload, Serializer.stringFormObject(project));
                                }
                                Toast.makeText(getContext(), "New Project Added", Toast.LENGTH_SHORT).show();
                                getContext().finish();
                            }

                            @Override
                            public void displayFail(String errors) {
                                CommonMethods.hideLoading();
                                Toast.makeText(getContext(), "Could not Add the Project", Toast.LENGTH_SHORT).show();
                                // Dropping the object makes the next save tap start from a fresh
                                // UserProfileProject through the null check above.
                                project = null;
                            }
                        });
                    } else {
                        // update

                        project.updateProject(new ViewCallback<APIResultWithId>(getActivity()) {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onBefore() {
                                CommonMethods.showLoading(getActivity(), "Updating Project...", false);
                            }

                            @Override
                            public void displaySuccess(APIResultWithId data) {
                                CommonMethods.hideLoading();

                                // The chosen file is uploaded after a successful update, where
                                // project.id is non-null. The serialized project is sent along
                                // with it.
                                if(fileToUpload != null) {
                                    String projectData = Serializer.stringFormObject(project);
                                    FileUploadService.uploadDocumentForProject(project.id, fileToUpload, projectData);
                                    Toast.makeText(getContext(), "Project Updated and File Upload in Progress", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "Project Updated", Toast.LENGTH_SHORT).show();
                                }

                                getContext().finish();
                            }

                            @Override
                            public void displayFail(String errors) {
                                CommonMethods.hideLoading();

                                Toast.makeText(getContext(), "Could not update the Project", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen to analytics each time the fragment resumes, including on return from
        // the file picker.
        GA.getInstance().sendScreen("project_edit_screen");
    }
}
