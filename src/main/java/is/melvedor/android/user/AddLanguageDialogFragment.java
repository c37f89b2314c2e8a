/*
 * Shows a bottom-anchored dialog where the user picks a language from a list loaded from the
 * server, chooses one of five fixed proficiency levels, and adds the pair to the logged-in user's
 * profile. onViewCreated sets up an empty autocomplete adapter and the level spinner. onStart
 * sizes the window and, while the adapter is empty, runs a language search that fills both the
 * adapter and the name-to-id map langID. The save click accepts a name only if langID has an id
 * for it. The instance is retained, so isCreating lets a rebuilt view show the loading indicator
 * again while an add is still running.
 */
package is.melvedor.android.user;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.user.UserProfileLanguages;

import java.util.ArrayList;
import java.util.HashMap;

public class AddLanguageDialogFragment extends DialogFragment {

    /**
     * Only assigned by the save click, so when a retained instance rebuilds its view,
     * onViewCreated refills the form with the last attempted language.
     */
    private UserProfileLanguages language;

    private AutoCompleteTextView txtEditLanguageName;

    private Spinner txtEditLanguageLevel;

    private ArrayAdapter<String> adapter;

    private LinearLayout saveButton;

    /**
     * Maps each display name from the search result to its id. A later entry with the same name
     * overwrites the earlier id. A name that is not a key here is refused on save.
     */
    private final HashMap<String, String> langID = new HashMap<String, String>();
    /**
     * Set in the add call's onBefore and cleared in onFinish. Because the instance is retained, it
     * survives view rebuilds while the request is running.
     */
    private boolean isCreating = false;



    public AddLanguageDialogFragment() {
        // Keeps fields such as langID, language and isCreating across configuration changes;
        // onDestroyView depends on this flag.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_language, container, false);
        // Covers a view rebuilt mid-request: the loading indicator shown in onBefore belongs to
        // the old view, so it is shown again here.
        if(isCreating == true) {
            CommonMethods.showLoading(getActivity(), "Adding Language...", false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtEditLanguageName = (AutoCompleteTextView) view.findViewById(R.id.userProfileEditLanguageName);
        txtEditLanguageLevel = (Spinner) view.findViewById(R.id.userProfileEditLanguageLevel);
        saveButton = (LinearLayout) view.findViewById(R.id.saveLanguage);
        // Starts empty on every view build, so onStart's empty-adapter check triggers a fresh
        // search after each rebuild.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        adapter.setNotifyOnChange(true);
        // A threshold of 1 shows suggestions after the first typed character.
        txtEditLanguageName.setThreshold(1);
        txtEditLanguageName.setAdapter(adapter);

        //populate langlevel spinner
        String[] langLevel = {
                "Elementary proficiency",
                "Limited working proficiency",
                "Professional working proficiency",
                "Full professional proficiency",
                "Native or bilingual proficiency"
        };
        ArrayAdapter<String> langLevelAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, langLevel);
        txtEditLanguageLevel.setAdapter(langLevelAdapter);
        bindEvents();
        if (language != null) {
            // Looks up the stored level text in the same five-string array, so the match must be
            // exact.
            txtEditLanguageLevel.setSelection(langLevelAdapter.getPosition(language.level),true);
            txtEditLanguageName.setText(language.name);
        }

    }

    private void bindEvents() {
        bindEventsToSaveButton();
    }

    private void bindEventsToSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language = new UserProfileLanguages();
                // The name is trimmed before lookup, so "English " resolves like "English", but
                // the match is still case-sensitive against the server's names.
                language.name = txtEditLanguageName.getText().toString().trim();
                language.level = txtEditLanguageLevel.getSelectedItem().toString().trim();
                try {
                    language.id = langID.get(language.name);
                    if(language.id == null)
                        throw new Exception("Invalid Language choose");
                }catch (Exception e){
                    // Clears the invalid text so the user has to pick an entry from the suggestion
                    // list.
                    txtEditLanguageName.setText("");
                    Toast.makeText(getActivity(),"Choose Language from list",Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the dialog is dismissed. On failure it stays open with the form
                // intact so the user can retry.
                language.add(Bevy.LoggedInUserId, new ViewCallback<UserProfileLanguages>(getActivity()) {
                    @Override
                    public void onFinish() {
                        isCreating = false;
                    }

                    @Override
                    public void onBefore() {
                        isCreating = true;
                        CommonMethods.showLoading(getActivity(), "Creating Language..", false);
                    }

                    @Override
                    public void displaySuccess(UserProfileLanguages data) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Language Created", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    public void displayFail(String errors) {
                        CommonMethods.hideLoading();
                        Toast.makeText(getContext(), "Language cannot be created", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            int deviceWidth;
            // Devices above API level 12 use getSize; older ones use the deprecated getWidth. A
            // 1080 px wide screen gives a 1060 px dialog.
            if (Build.VERSION.SDK_INT > 12) {
                display.getSize(size);
                deviceWidth = size.x;
            } else {
                deviceWidth = display.getWidth();
            }
            int width = deviceWidth - 20;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            Window currentWindow = getDialog().getWindow();
            currentWindow.setGravity(Gravity.BOTTOM);
            currentWindow.setLayout(width, height);
            // Uses the current field text as the query: empty on first open, or the prefilled name
            // after a rebuild.
            if(adapter.getCount() == 0) {
                UserProfileLanguages.search(txtEditLanguageName.getText().toString(), new ViewCallback<JsonArray>(getActivity()) {

                    @Override
                    public void onFinish() {
                        CommonMethods.hideLoading();
                    }

                    @Override
                    public void onBefore() {
                        CommonMethods.showLoading(getActivity(), "Loading Language List", false);
                    }

                    @Override
                    public void displaySuccess(JsonArray data) {
                        // Clearing first avoids duplicate entries if results arrive again. Each
                        // element must carry string "name" and "id" fields.
                        adapter.clear();
                        for (JsonElement obj : data) {
                            adapter.add((obj.getAsJsonObject().get("name").getAsString()));
                            langID.put((obj.getAsJsonObject().get("name").getAsString()), (obj.getAsJsonObject().get("id").getAsString()));
                        }
                        txtEditLanguageName.setAdapter(adapter);
                    }

                    @Override
                    public void displayFail(String errors) {
                        Toast.makeText(getContext(), "Language Loading failed. Try again Later", Toast.LENGTH_SHORT).show();
                        // Without a list no name can pass the langID check, so the dialog closes
                        // instead of staying unusable.
                        dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("add_language_screen");
    }
}
