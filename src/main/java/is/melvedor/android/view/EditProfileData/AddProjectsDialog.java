/*
 * Shows a form for a new project in a dialog pinned to the bottom of the screen, with an optional
 * attached document; it validates the form on save and sends the project for the logged-in user.
 * onCreateView inflates the layout, initialiseViews finds the fields and prefills the end date
 * with the current month and year, and bindEvents wires the save and browse buttons. The browse
 * button opens a system picker whose result arrives in onActivityResult and is kept in
 * fileToUpload. A valid save builds a UserProfileProject and calls addProject. Once the server
 * returns the new id, any chosen file goes to FileUploadService with the serialized project, while
 * isCreatingProject tracks whether the request is running.
 */
package is.melvedor.android.view.EditProfileData;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Serializer;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.pojo.UserProfileProject;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.view.DocumentManager;

import java.io.File;
import java.util.Calendar;

/**
 * The instance is retained across configuration changes, so fileToUpload, isCreatingProject and
 * the dates captured at construction survive while the views are rebuilt.
 */
public class AddProjectsDialog extends DialogFragment {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int PROJECT_DOCUMENT_REQUEST = 1;
    private View rootView;
    private EditText projectTitle;
    private LinearLayout saveButton;
    private UserProfileProject project;
    private EditText fromMonth;
    private EditText fromYear;
    private EditText toMonth;
    private EditText toYear;
    private EditText description;
    private Button browseFileButton;
    private TextView fileChosen;
    private DocumentManager documentManager;
    /**
     * Assigned only from onActivityResult; null means no attachment, and the project is then saved
     * without an upload.
     */
    private File fileToUpload = null;
    /**
     * Captured once at construction and used as the upper bound for both year fields.
     */
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // Calendar months are zero-based; the form uses 1-12
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    final int minYear;
    /**
     * Set true in onBefore and false in onFinish of the addProject request, so onStart can restore
     * the loading overlay if the dialog restarts while the request runs.
     */
    private boolean isCreatingProject;

    public AddProjectsDialog() {
        minYear = 1950;
        setRetainInstance(true);
        this.isCreatingProject = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_add_projects, container, false);
        initialiseViews();
        bindEvents();
        return rootView;
    }

    private void bindEvents() {
        bindEventToSaveButton();
        bindEventToBrowseButton();
    }

    private void bindEventToBrowseButton() {
        browseFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    browseFileIntent.setType("*/*");
                    browseFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword"});
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(browseFileIntent, PROJECT_DOCUMENT_REQUEST);
                    // The toast appears as the picker opens, as a hint about the allowed types.
                    Toast.makeText(AddProjectsDialog.this.getActivity(), "Only PDF/DOC is allowed", Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException anf) {
                    // startActivityForResult throws ActivityNotFoundException when no installed
                    // app handles ACTION_GET_CONTENT.
                    Toast.makeText(AddProjectsDialog.this.getActivity(), "No Apps installed to browse files. Install a File manager to select file.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.d("FILE OPEN", "Cannot select file");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves any earlier file and its label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PROJECT_DOCUMENT_REQUEST) {
                Uri uri = data.getData();
                this.documentManager = DocumentManager.getInstance();
                // The content URI is turned into a path and handed to isValidDocOrPdf. A null
                // result clears both the attachment and its label, so a rejected second pick also
                // discards an accepted first one.
                String path = DocumentManager.getPath(getActivity(), uri);
                this.fileToUpload = CommonMethods.isValidDocOrPdf(getActivity(), path);
                if (this.fileToUpload != null) {
                    fileChosen.setText(this.fileToUpload.getName());
                } else {
                    fileChosen.setText("");
                }
            }
        }

    }

    private void bindEventToSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after a failure, so all invalid fields show their errors
                // together.
                boolean isValid = true;
                if (projectTitle.getText().toString().trim().length() < 1) {
                    projectTitle.setError("Invalid Title");
                    isValid = false;
                }
                // An empty month parses to 0 and fails the 1..12 range, so a start date is
                // required.
                Integer fromMonthInt = CommonMethods.parseInteger(fromMonth.getText().toString());
                if (fromMonthInt < 1 || fromMonthInt > 12) {
                    fromMonth.setError("Enter a Valid Month");
                    isValid = false;
                } else {
                    fromMonth.setError(null);
                }
                Integer fromYearInt = CommonMethods.parseInteger(fromYear.getText().toString());
                if (fromYearInt < minYear || fromYearInt > currentYear) {
                    fromYear.setError("Enter a Valid Year");
                    isValid = false;
                } else {
                    fromYear.setError(null);
                }
                // The end month must be 1..12 even when the end year is empty; it starts out
                // prefilled.
                Integer toMonthInt = CommonMethods.parseInteger(toMonth.getText().toString());
                if (toMonthInt < 1 || toMonthInt > 12) {
                    toMonth.setError("Enter a Valid Month");
                    isValid = false;
                } else {
                    toMonth.setError(null);
                }
                Integer toYearInt = CommonMethods.parseInteger(toYear.getText().toString());
                if (toYearInt != 0) {
                    //value is 0 if year is empty
                    if (toYearInt < minYear || toYearInt > currentYear) {
                        toYear.setError("Enter a Valid Year");
                        isValid = false;
                    } else {
                        toYear.setError(null);
                    }
                } else {
                    toYear.setError(null);
                }
                // Only years are compared, and equal years pass. A "to" year of 0 means no end date.
                if (toYearInt != 0 && fromYearInt > toYearInt) {
                    // For example, from 2018 to 2016 fails here, while from 2016 to 2016 passes
                    // whatever the months are.
                    fromYear.setError("From year cannot be greater than To year");
                    isValid = false;
                }
                if (isValid) {
                    project = new UserProfileProject();
                    // Dates use the raw text as year-month-01, so month 3 of 2015 gives 2015-3-01.
                    // An empty end year stores null here, where the education dialog stores an
                    // empty string.
                    project.endDate = toYearInt == 0 ? null : String.valueOf(toYear.getText().toString()) + "-"
                            + String.valueOf(toMonth.getText().toString()) + "-01";
                    project.startDate = String.valueOf(fromYear.getText().toString()) + "-"
                            + String.valueOf(fromMonth.getText().toString()) + "-01";
                    project.title = projectTitle.getText().toString();
                    project.description = description.getText().toString();
                    // onBefore and onFinish mark the request as running through isCreatingProject;
                    // the success and failure paths each hide the loading overlay.
                    project.addProject(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(AddProjectsDialog.this.getActivity()) {

                        @Override
                        public void onFinish() {
                            isCreatingProject = false;
                        }

                        @Override
                        public void onBefore() {
                            isCreatingProject = true;
                            CommonMethods.showLoading(AddProjectsDialog.this.getActivity(), "Creating Project...", false);
                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            // Any exception from dismiss is swallowed, so the overlay is still
                            // hidden and the upload still starts.
                            try {
                                dismiss();
                            } catch (Exception e) {

                            }
                            CommonMethods.hideLoading();
                            // The upload needs the id the server assigned, so it can start only
                            // here. The id is copied into the project before serializing, so the
                            // project data sent with the upload includes it.
                            if (fileToUpload != null) {
                                AddProjectsDialog.this.project.id = data.id;
                                String projectData = Serializer.stringFormObject(AddProjectsDialog.this.project);
                                FileUploadService.uploadDocumentForProject(data.id, fileToUpload, projectData);
                                Toast.makeText(getContext(), "New Project Added and File Upload in Progress", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "New Project Added", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void displayFail(String error) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Could not Add the Project", Toast.LENGTH_SHORT).show();
                            // Clears the built project; the form text and any chosen file stay for
                            // a retry.
                            AddProjectsDialog.this.project = null;
                        }
                    });
                }

            }
        });
    }

    private void initialiseViews() {
        projectTitle = (EditText) rootView.findViewById(R.id.profileProjectEditTitle);
        fromMonth = (EditText) rootView.findViewById(R.id.profileProjectEditStartDateMonth);
        fromYear = (EditText) rootView.findViewById(R.id.profileProjectEditStartDateYear);
        toMonth = (EditText) rootView.findViewById(R.id.profileProjectEditEndDateMonth);
        toYear = (EditText) rootView.findViewById(R.id.profileProjectEditEndDateYear);
        description = (EditText) rootView.findViewById(R.id.profileProjectEditDesc);
        browseFileButton = (Button) rootView.findViewById(R.id.btn_uploadProjectFile);
        fileChosen = (TextView) rootView.findViewById(R.id.projectFileChosen);
        saveButton = (LinearLayout) rootView.findViewById(R.id.saveProject);
        toMonth.setText(String.valueOf(currentMonth));
        toYear.setText(String.valueOf(currentYear));
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is embedded instead of shown as a dialog, and
        // both the sizing and the overlay restore are skipped then.
        if (getDialog() != null) {
            int width;
            int dialogWidth;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // getSize exists from API 13, which is above HONEYCOMB_MR1; older devices use
            // getWidth.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                display.getSize(size);
                width = size.x;
            } else {
                width = display.getWidth(); // deprecated
            }

            // 20 pixels narrower than the screen, so a 720-pixel screen gives 700, anchored at the
            // bottom with its height wrapping the content.
            dialogWidth = width - 20;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;

            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(dialogWidth, height);
            // Shows the overlay again for a request that is still running, for example after a
            // rotation rebuilt the dialog of this retained fragment.
            if(isCreatingProject) {
                CommonMethods.showLoading(getActivity(), "Creating Project...", false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume.
        GA.getInstance().sendScreen("add_project_screen");
    }

}
