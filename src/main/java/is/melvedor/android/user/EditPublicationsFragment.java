/*
 * Edits one profile publication that arrives as JSON in the "publications" argument. The JSON is
 * decoded with Gson and used to fill the title, month and year fields. The user can pick a PDF or
 * Word file, and the choice is kept in fileToUpload. SAVE validates the form, writes the date and
 * title back into the same object and calls updatePublication. Only after that succeeds is the
 * chosen file handed to FileUploadService along with the serialized publication. The instance is
 * retained, so the request flags and the chosen file outlive view recreation, and onCreateView
 * reads the flags to show the loading dialog again.
 */
package is.melvedor.android.user;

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

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Serializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.resources.user.UserProfilePublication;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.view.DocumentManager;

import java.io.File;
import java.util.Calendar;

public class EditPublicationsFragment extends Fragment {
    /**
     * Decoded again on every onCreateView, then changed in place by SAVE just before
     * updatePublication sends it.
     */
    private UserProfilePublication publication;
    private TextView txtEditPublicationTitle;
    private EditText txtEditPublicationMonth, txtEditPublicationYear;
    private LinearLayout deleteButton;
    /**
     * Each flag is true only between a request's onBefore and onFinish callbacks; onCreateView
     * reads them to show the loading dialog again.
     */
    private boolean isUpdatingPublication = false, isDeleting = false;
    private Button browseFileButton;
    /**
     * Stays null until a pick passes CommonMethods.isValidDocOrPdf, and is read only in the update
     * success callback.
     */
    private File fileToUpload = null;
    private TextView fileChosen;
    private DocumentManager documentManager;
    /**
     * Request code that onActivityResult matches to tell the file picker's result apart from any
     * other.
     */
    private static final int PAPER_DOCUMENT_REQUEST=1;

    /**
     * A retained instance keeps its fields across configuration changes, while the view and
     * onCreateView still run again.
     */
    public EditPublicationsFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gson returns null for a null string, so a missing argument leaves publication null,
        // which is the case where the delete button is hidden.
        this.publication = new GsonBuilder().create().fromJson(getArguments().getString("publications"), UserProfilePublication.class);

        View view = inflater.inflate(R.layout.fragment_edit_publication, container, false);
        initialiseViews(view);
        bindEvents();
        if(publication != null) {
            txtEditPublicationTitle.setText(BevyUtil.convertFirstCharToUpper(publication.title));
            if(publication.date != null) {
                // The stored date must contain at least one '-'; "2015-03-01" gives month "03"
                // (index 1) and year "2015" (index 0).
                txtEditPublicationMonth.setText(publication.date.split("-")[1]);
                txtEditPublicationYear.setText(publication.date.split("-")[0]);
            }
            if(publication.fileUrl!=null){
                // An existing attachment turns the browse button into a replacement action.
                browseFileButton.setText("Update");
            }
        } else {
            // With no publication there is nothing to delete, so the delete control is removed
            // from the layout.
            deleteButton.setVisibility(View.GONE);
        }
        setupRegisterActionBar(view, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));

        // A request still in flight while the view was rebuilt gets its loading dialog shown
        // again; updating is checked before deleting.
        if(isUpdatingPublication) {
            CommonMethods.showLoading(getActivity(), "Updating publication...", false);
        } else if(isDeleting) {
            CommonMethods.showLoading(getActivity(), "Removing Publication...", false);
        }

        return view;
    }

    private void bindEvents() {
        bindEventToDeleteButton();
        bindEventToBrowseButton();
    }

    private void bindEventToBrowseButton() {
        browseFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The wildcard type lets the picker open, and EXTRA_MIME_TYPES then narrows it
                    // to PDF and Word documents.
                    browseFileIntent.setType("*/*");
                    String[] mimeTypes = {"application/pdf", "application/msword"};
                    browseFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    EditPublicationsFragment.this.startActivityForResult(browseFileIntent, PAPER_DOCUMENT_REQUEST);
                    // The hint is shown right after the picker is launched, not after the pick.
                    Toast.makeText(getActivity(), "Only PDF/DOC is allowed", Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException ex) {
                    // Raised by startActivityForResult when no installed app can handle
                    // ACTION_GET_CONTENT.
                    Toast.makeText(getActivity(), "No Apps installed to browse files. Install a File manager to select file.", Toast.LENGTH_SHORT).show();
                } catch(Exception e) {
                    Log.d("FILE OPEN", "Cannot select file");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves any earlier choice and its label
        // untouched.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == PAPER_DOCUMENT_REQUEST) {
                Uri uri = data.getData();
                documentManager = DocumentManager.getInstance();
                // Turns the returned content URI into a file-system path for the validity check.
                String realPath = DocumentManager.getPath(getActivity(), uri);
                // A rejected file sets fileToUpload to null, which also drops any file chosen
                // earlier, and the label is then cleared to match.
                this.fileToUpload = CommonMethods.isValidDocOrPdf(getActivity(),realPath);
                if(this.fileToUpload!=null){
                    this.fileChosen.setText(BevyUtil.convertFirstCharToUpper(fileToUpload.getName()));
                } else {
                    this.fileChosen.setText("");
                }
            }
        }
    }
    private void bindEventToDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server delete runs through ViewCallback; onBefore sets isDeleting and
                // onFinish clears it, which keeps the flag in step with the request.
                publication.deletePublication(new ViewCallback<APIResult>(getActivity()) {
                    @Override
                    public void onBefore() {
                        EditPublicationsFragment.this.isDeleting = true;
                        CommonMethods.showLoading(EditPublicationsFragment.this.getActivity(), "Removing Publication...", false);
                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Publication deleted", Toast.LENGTH_SHORT).show();
                        // The callback can arrive after the fragment has been detached, when
                        // getActivity returns null.
                        if (EditPublicationsFragment.this.getActivity() != null)
                            EditPublicationsFragment.this.getActivity().finish();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Publication delete failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        EditPublicationsFragment.this.isDeleting = false;
                    }
                });
            }
        });
    }

    private void initialiseViews(View view) {
        txtEditPublicationTitle = (TextView) view.findViewById(R.id.txt_EditPublicationTitle);
        txtEditPublicationMonth = (EditText) view.findViewById(R.id.txt_EditPublicationMonth);
        txtEditPublicationYear = (EditText) view.findViewById(R.id.txt_EditPublicationYear);
        deleteButton = (LinearLayout) view.findViewById(R.id.deletePublication);
        browseFileButton = (Button) view.findViewById(R.id.btn_uploadFile);
        fileChosen= (TextView) view.findViewById(R.id.fileChosen);

    }

    /**
     * Expects each action-bar container's first child to be a TextView, which is relabelled
     * CANCEL/SAVE and given an icon.
     */
    private void setupRegisterActionBar(View view, Drawable imgLeft, Drawable imgRight){
        LinearLayout actionBarLeft = (LinearLayout) view.findViewById(R.id.myActionBarLeftButton);
        LinearLayout actionBarRight = (LinearLayout) view.findViewById(R.id.myActionBarRightButton);
        TextView leftButTitle = (TextView) actionBarLeft.getChildAt(0);
        TextView rightButTitle = (TextView) actionBarRight.getChildAt(0);

        leftButTitle.setText("CANCEL");
        rightButTitle.setText("SAVE");

        // Relative drawables are set only above API 16, while the absolute-position call below
        // runs on every version.
        if(Build.VERSION.SDK_INT>16) {
            leftButTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(imgLeft, null, null, null);
            rightButTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, imgRight, null);
        }
        leftButTitle.setCompoundDrawablesWithIntrinsicBounds(imgLeft, null, null, null);
        rightButTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,imgRight,null);

        leftButTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the form by closing the host activity, with no request sent.
                getActivity().finish();
            }
        });

        rightButTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all invalid fields show their errors
                // at once.
                boolean formIsOk = true;
                final int yr = Calendar.getInstance().get(Calendar.YEAR);

                final String title = txtEditPublicationTitle.getText().toString().trim();
                // The check runs on trimmed text and rejects fewer than four characters: "AI"
                // fails and "Data" passes.
                if (title.length() < 4) {
                    txtEditPublicationTitle.setError("Publication title must be more than 4 characters");
                    formIsOk = false;
                }

                Integer mnth = CommonMethods.parseInteger(txtEditPublicationMonth.getText().toString());
                // The value is unboxed for the comparison; only 1 to 12 passes.
                if (mnth < 1 || mnth > 12) {
                    txtEditPublicationMonth.setError("Enter a Valid Month");
                    formIsOk = false;
                }
                Integer year = CommonMethods.parseInteger(txtEditPublicationYear.getText().toString());
                // The year must fall between 1950 and the current calendar year, inclusive: 1949
                // fails, and so does next year.
                if (year < 1950 || year > yr) {
                    txtEditPublicationYear.setError("Enter a Valid Year");
                    formIsOk = false;
                }

                if (formIsOk) {
                    // Finally! No errors
                    EditPublicationsFragment.this.publication.date = year + "-" + mnth + "-01";
                    EditPublicationsFragment.this.publication.title = title;
                    // Title and date are already written into the object, so the update sends the
                    // edited values.
                    EditPublicationsFragment.this.publication.updatePublication(new ViewCallback<APIResultWithId>(getActivity()) {
                        @Override
                        public void onBefore() {
                            EditPublicationsFragment.this.isUpdatingPublication = true;
                            CommonMethods.showLoading(EditPublicationsFragment.this.getActivity(), "Updating publication", false);
                        }

                        @Override
                        public void onFinish() {
                            EditPublicationsFragment.this.isUpdatingPublication = false;
                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            CommonMethods.hideLoading();
                            // The file is uploaded only after the record update succeeds;
                            // publication.id must be a numeric string for Integer.parseInt.
                            if(EditPublicationsFragment.this.fileToUpload!=null){
                                String publicationData = Serializer.stringFormObject(EditPublicationsFragment.this.publication);
                                FileUploadService.uploadDocumentForPublication(Integer.parseInt(EditPublicationsFragment.this.publication.id), EditPublicationsFragment.this.fileToUpload,publicationData);
                                Toast.makeText(getContext(), "Publication Updated and File Upload in Progress", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getContext(), "Publication Updated", Toast.LENGTH_SHORT).show();


                            // The activity closes on success whether or not an upload was started.
                            EditPublicationsFragment.this.getActivity().finish();
                        }

                        @Override
                        public void displayFail(String errors) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Publication Update Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, including a return from the file picker.
        GA.getInstance().sendScreen("publication_edit_screen");
    }
}
