/*
 * Shows a bottom-anchored form for adding a publication with a title, month and year, plus an
 * optional PDF or Word file picked through the system content picker. onCreateView inflates the
 * layout, looks up the views and wires the browse and save listeners. onActivityResult stores a
 * validated file in fileToUpload, which the save path reads later. Saving validates the inputs,
 * sends the publication for the logged-in user, and on success hands any chosen file to
 * FileUploadService along with the new id. The instance is retained, so isCreatingPublication
 * survives recreation, and onStart uses it to show the loading overlay again.
 */
package is.melvedor.android.view.EditProfileData;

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
import is.melvedor.android.resources.user.UserProfilePublication;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.view.DocumentManager;

import java.io.File;
import java.util.Calendar;

public class AddPublicationDialog extends DialogFragment {

    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private final static int PAPER_DOCUMENT_REQUEST = 1;
    private View rootView;
    private EditText titleEditText;
    private EditText publicationMonth;
    private EditText publicationYear;
    private LinearLayout saveButton;
    private Button browseFileButton;
    private boolean isCreatingPublication = false;
    private DocumentManager documentManager;
    /**
     * Stays null until a pick passes CommonMethods.isValidDocOrPdf; a later pick that fails the
     * check resets it to null.
     */
    private File fileToUpload = null;

    private TextView fileChosen;
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // Calendar months are zero-based; the form uses 1-12
    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Lowest year accepted; the valid range runs from here to currentYear inclusive.
     */
    final int minYear = 1950;

    /**
     * Retaining the instance keeps fields such as fileToUpload and the in-flight flag across
     * configuration changes.
     */
    public AddPublicationDialog(){
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_add_publication, container, false);

        initialiseViews();
        bindEvents();

        return rootView;

    }

    private void bindEvents() {
        bindEventToSaveButton();
        bindEventToBrowseButton();
    }

    private void bindEventToBrowseButton() {
        browseFileButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The wildcard type lets the picker open, while EXTRA_MIME_TYPES narrows the
                    // choices to PDF and Word documents.
                    Intent getFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getFileIntent.setType("*/*");
                    getFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword"});
                    startActivityForResult(getFileIntent, PAPER_DOCUMENT_REQUEST);
                    // The toast appears as soon as the picker is launched, not after a file is
                    // chosen.
                    Toast.makeText(getActivity(), "Only PDF/DOC is allowed", Toast.LENGTH_SHORT).show();

                } catch (ActivityNotFoundException anfe) {
                    // Thrown by startActivityForResult when no installed app handles
                    // ACTION_GET_CONTENT.
                    Toast.makeText(getActivity(), "No Apps installed to browse files. Install a File manager to select file.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.d("FILE OPEN", "Cannot select file");
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result for another request code, leaves the previous file choice
        // and its label unchanged.
        if (resultCode == getActivity().RESULT_OK && requestCode == PAPER_DOCUMENT_REQUEST) {
            Uri selectedFileUri = data.getData();
            documentManager = DocumentManager.getInstance();
            // The picker returns a content URI, and DocumentManager turns it into a file path that
            // the validity check can use.
            String filePath = documentManager.getPath(getActivity(), selectedFileUri);

            fileToUpload = CommonMethods.isValidDocOrPdf(getActivity(), filePath);
            if (fileToUpload != null) {
                fileChosen.setText(fileToUpload.getName());
            } else {
                fileChosen.setText("");
            }
        }
    }

    private void bindEventToSaveButton() {
        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isValid = true;

                final String publicationTitle = titleEditText.getText().toString().trim();
                // Titles of 4 or more characters after trimming pass, so "abc" fails and "abcd"
                // passes.
                if( publicationTitle.length() < 4) {
                    titleEditText.setError("Publication title must be more than 4 characters");
                    isValid = false;
                }

                // initialiseViews presets the current month and year, so an untouched form passes
                // both range checks.
                final Integer toMonth = CommonMethods.parseInteger(publicationMonth.getText().toString());
                if( toMonth < 1 || toMonth > 12) {
                    publicationMonth.setError("Enter a Valid Month");
                    isValid = false;
                }

                final Integer toYear = CommonMethods.parseInteger(publicationYear.getText().toString());
                // The year must fall between 1950 and the current year, with both ends included.
                if( toYear < minYear || toYear > currentYear) {
                    publicationYear.setError("Enter a Valid Year");
                    isValid = false;
                }

                // Every check runs before this point, so all invalid fields show their errors at
                // the same time.
                if(isValid) {

                    final UserProfilePublication publication = new UserProfilePublication();
                    // The month is not zero-padded and the day is always the first, so month 3 of
                    // year Y gives "Y-3-01".
                    publication.date = toYear + "-" + toMonth + "-01";
                    publication.title = publicationTitle;

                    publication.addPublication(Bevy.LoggedInUserId, new ViewCallback<APIResultWithId>(getActivity()) {

                        @Override
                        public void onBefore() {
                            // onStart reads this flag, so a dialog recreated while the request
                            // runs shows the loading overlay again.
                            isCreatingPublication = true;
                            CommonMethods.showLoading(AddPublicationDialog.this.getActivity(), "Adding Publication..", false);
                        }

                        @Override
                        public void onFinish() { isCreatingPublication = false; }

                        @Override
                        public void displaySuccess(APIResultWithId data) {

                            CommonMethods.hideLoading();
                            // The upload needs the id the server gave the new publication, so it
                            // can only start after this success.
                            if( AddPublicationDialog.this.fileToUpload != null){
                                //doc upload comes here
                                publication.id = String.valueOf(data.id);
                                // The serialized publication, which now carries its id, is passed
                                // to the upload together with the file.
                                String publicationData = Serializer.stringFormObject(publication);

                                FileUploadService.uploadDocumentForPublication(data.id, AddPublicationDialog.this.fileToUpload, publicationData);
                                Toast.makeText(getContext(), "New Publication Added and File Upload in Progress", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getContext(), "New Publication Added", Toast.LENGTH_SHORT).show();
                            }
                            // Any exception thrown while dismissing is swallowed, so the success
                            // toast still stands.
                            try{
                                AddPublicationDialog.this.getDialog().dismiss();
                            }catch(Exception e){
                                // did not worked
                            }
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Failed to add publication", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    private void initialiseViews() {
        titleEditText = (EditText)  rootView.findViewById(R.id.txt_EditPublicationTitle);
        publicationMonth = (EditText) rootView.findViewById(R.id.txt_EditPublicationMonth);
        publicationYear = (EditText) rootView.findViewById(R.id.txt_EditPublicationYear);
        saveButton = (LinearLayout) rootView.findViewById(R.id.savePublication);
        browseFileButton = (Button) rootView.findViewById(R.id.btn_uploadFile);
        fileChosen = (TextView) rootView.findViewById(R.id.fileChosen);
        publicationMonth.setText(String.valueOf(currentMonth));
        publicationYear.setText(String.valueOf(currentYear));
    }

    @Override
    public void onStart() {
        super.onStart();
        if( getDialog() != null){

            int width = 0;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // Display.getSize exists from API 13 onward; older releases fall back to getWidth.
            if (Build.VERSION.SDK_INT > 12){
                display.getSize(size);
                width = size.x;
            }
            else{
                width = display.getWidth();
            }

            // Leaves a 20 pixel margin, so a display 1080 pixels wide gives a dialog 1060 pixels
            // wide.
            int dialogWidth = width - 20;
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

            Window currentWindow = getDialog().getWindow();
            currentWindow.setGravity(Gravity.BOTTOM);
            currentWindow.setLayout(dialogWidth, dialogHeight );

            if( isCreatingPublication){
                CommonMethods.showLoading(getActivity(), "Adding Publication..", false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is destroyed during a configuration change.
        if( getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported each time the dialog resumes, not only the first time.
        GA.getInstance().sendScreen("add_publication_screen");
    }
}
