/*
 * Shows one user's profile, either the user whose id arrives in the fragment arguments or the
 * logged-in user. On the own profile it also offers editing, picture and resume upload, LinkedIn
 * import and hiding the profile. onCreateView reads the arguments and looks up views, and
 * onViewCreated wires the collapsing toolbar and picks read-only or editable mode by comparing
 * userId with Bevy.LoggedInUserId. It then either renders a restored userData right away or calls
 * loadUser after a short delay. loadUser fetches the profile through UserViewProfile.findByID and
 * hands it to loadUserData, which fills every section and shows at most five rows each. userData
 * doubles as a cache: it is saved in the instance state, and the LB_DATA_UPDATED receiver clears
 * it to force a fresh fetch. onActivityResult receives picked photos and documents and passes them
 * to FileUploadService.
 */
package is.melvedor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.UserProfileAwardAdapter;
import is.melvedor.android.Adapters.UserProfileCertificationsAdapter;
import is.melvedor.android.Adapters.UserProfileEducationAdapter;
import is.melvedor.android.Adapters.UserProfileFriendAdapter;
import is.melvedor.android.Adapters.UserProfileLanguagesAdapter;
import is.melvedor.android.Adapters.UserProfileProjectsAdapter;
import is.melvedor.android.Adapters.UserProfilePublicationsAdapter;
import is.melvedor.android.Adapters.UserProfileSkillsAdapter;
import is.melvedor.android.Adapters.UserProfileTestScoresAdapter;
import is.melvedor.android.Adapters.UserProfileWorkHistoryAdapter;
import is.melvedor.android.UserFriends.MyFriendsActivity;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.Util.ParseErrorResponse;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.BitmapAsync;
import is.melvedor.android.lib.StreamDrawable;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.CircularProgressBar;
import is.melvedor.android.lib.view_libraries.FullHeightListView;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.lib.view_libraries.ObservableScrollView;
import is.melvedor.android.lib.view_libraries.ScrollViewListener;
import is.melvedor.android.messages.ChatActivity;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserFullProfileEducation;
import is.melvedor.android.resources.pojo.UserProfileProject;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.resources.user.User;
import is.melvedor.android.resources.user.UserProfileAward;
import is.melvedor.android.resources.user.UserProfileCertifications;
import is.melvedor.android.resources.user.UserProfilePublication;
import is.melvedor.android.resources.user.UserProfileTestScore;
import is.melvedor.android.resources.user.WorkHistory;
import is.melvedor.android.service.BevyService;
import is.melvedor.android.service.FileUploadService;
import is.melvedor.android.user.AddLanguageDialogFragment;
import is.melvedor.android.user.AddSkillDialogFragment;
import is.melvedor.android.user.EditUserActivity;
import is.melvedor.android.view.DocumentManager;
import is.melvedor.android.view.EditProfileData.AddAwardDialog;
import is.melvedor.android.view.EditProfileData.AddCertificationDialog;
import is.melvedor.android.view.EditProfileData.AddEducationDialog;
import is.melvedor.android.view.EditProfileData.AddProjectsDialog;
import is.melvedor.android.view.EditProfileData.AddPublicationDialog;
import is.melvedor.android.view.EditProfileData.AddTestScoreDialog;
import is.melvedor.android.view.EditProfileData.AddWorkHistoryDialogFragment;
import is.melvedor.android.view.EditProfileData.EditProfileSkillActivity;
import is.melvedor.android.view.EditProfileData.ProfileEditActivity;
import is.melvedor.android.view.ImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * setRetainInstance in the constructor keeps this object across activity recreation. Fields such
 * as userData, tempPhoto and friendArrayList therefore outlive the views, which onCreateView
 * rebuilds each time.
 */
public class BevyUserFragment extends Fragment
{
	/**
	 * Key for the profile owner's id in the arguments and in edit intents. When the arguments
	 * carry it, the fragment shows that user; when they lack it, the fragment shows the logged-in
	 * user.
	 */
	private static final String USER_ID_STRING = "userId";
	/**
	 * Extra that tells EditUserActivity or ProfileEditActivity which section to open. Every
	 * section intent pairs it with TO_EDIT_STRING.
	 */
	public static final String FRAGMENT_STRING = "fragment";
	/**
	 * Extra naming the edit mode that ProfileEditActivity opens for the chosen section.
	 */
	private static final String TO_EDIT_STRING = "ToEdit";
	/**
	 * Local broadcast action. The receiver built in setBroadcastListener answers it by refetching
	 * the profile, but only when the intent's "userId" extra matches the shown user, ignoring
	 * case.
	 */
	public static final String LB_DATA_UPDATED = "LB_DATA_UPDATED";
	/**
	 * Request code whose result onActivityResult resolves through DocumentManager.getPath and then
	 * uploads as the resume. The picker in bindEventToAddResumeUploadButton is started with code
	 * 1, which has its own branch.
	 */
	public static final int UPLOAD_RESUME_REQUEST = 200;
	private LinearLayout userDetailsLayout;
	private String userId, userName;
	/**
	 * Per-channel multiplier used by getDarkerShade. With 0.9, a channel of 200 becomes 180.
	 */
	final
	private float SHADE_FACTOR = 0.9f;

	private TextView userProfileUserName, userCompanyName, userFriendsTextView;
	private TextView editPersonalInfoTextView, editEducationTextView, addOrRemoveConnectionBtn, messageBtn, editProjectTextView;
	private TextView editSkillsTextView, editWorkHistoryTextView, editLanguagesTextView;
	private TextView editAwardTextView;
	private TextView linkedInButton;
	private TextView activate_deactivate;
	private TextView upLoadResumeButton;
	private TextView bevyUserProfileNoWorkHistory;
	private TextView bevyUserProfileNoEducation;
	private TextView bevyUserProfileNoSkills;
	private TextView bevyUserProfileNoLanguage;
	private TextView bevyUserProfileNoProjects;
	private TextView bevyUserProfileNoAwards;
	private TextView bevyUserProfileNoPublication;
	private TextView bevyUserProfileNoCertifications;
	private TextView bevyUserProfileNoTestScores;


	/**
	 * Created once and registered only on the own profile, where the arguments have no userId.
	 * onDestroy unregisters it.
	 */
	private BroadcastReceiver profileDataUpdateListener;
	/**
	 * Recolors the header whenever a "CURRENT_USER_UPDATE" local broadcast arrives. It is
	 * registered in onViewCreated and unregistered in onDestroyView.
	 */
	private BroadcastReceiver userChangeListener;
	/**
	 * Visible until loadUserData finishes rendering, then hidden as the whole container appears.
	 */
	private MyProgressBar userProfileLoadingProgress;
	/**
	 * Shown while a hide or show profile request is in flight, in place of the toggle button.
	 */
	private MyProgressBar userProfileProgress;

	/**
	 * Skill names joined by newlines with no trailing newline, for example "s1\ns2\ns3".
	 * loadUserData rebuilds it on each render and the skills header passes it to
	 * EditProfileSkillActivity. It stays null until the first render.
	 */
	private StringBuilder skillsString;
	private UserProfileEducationAdapter userProfileEducationAdapter;
	private UserProfileLanguagesAdapter userProfileLanguagesAdapter;
	private UserProfileAwardAdapter userProfileAwardAdapter;
	private UserProfileWorkHistoryAdapter userProfileWorkHistoryAdapter;
	private UserProfileCertificationsAdapter userProfileCertificationsAdapter;
	private UserProfileTestScoresAdapter userProfileTestScoresAdapter;
	private UserProfileSkillsAdapter userProfileSkillsAdapter;
	private UserProfilePublicationsAdapter userProfilePublicationsAdapter;
	/**
	 * Taken from userData.detailed.linkedin. While it is true, the LinkedIn import button stays
	 * hidden.
	 */
	private boolean importedFromLinkedIn;
	/**
	 * Relationship status, first from the arguments and then from userData. checkIsFriend maps
	 * "no", "yes", "requestSent" or any other value to a connect button label, and null to no
	 * label.
	 */
	private String isFriend;

	private ImageView userProfileImage, userProfileImageUpload;
	private UserProfileFriendAdapter friendsAdapter;
	/**
	 * Created once and reused on later renders, so a non-empty list skips the friends fetch in
	 * loadUserData.
	 */
	private ArrayList<Friend> friendArrayList;
	private ImageManager imageManager;
	private LinearLayout userOperationsContainer, user_profile_aboutFriend;
	private LinearLayout userProfileBasicContainer;
	private LinearLayout userProfileCountsContainer;
	private LinearLayout userProfileSeeMoreAwards, userProfileEmailContainer;
	private LinearLayout userProfileSeeMoreFriends;
	private LinearLayout userProfileSeeMoreWorkHistory;
	private LinearLayout userProfileSeeMoreEducations;
	private LinearLayout userProfileSeeMoreProjects;
	private LinearLayout userProfileCompletionProgress;
	private LinearLayout userProfileEducationContainer;
	private LinearLayout userProfileSkillsContainer;
	private LinearLayout userProfileLanguageContainer;
	private LinearLayout userProfileProjectDetailsContainer;
	private LinearLayout userProfileAwardContainer;
	private LinearLayout userProfileFriendsContainer,userProfileCertificationsSeeMore,userProfilePublicationsSeeMore,userProfileTestScoresSeeMore;
	private LinearLayout userProfileWorkHistoryContainer;
	private TextView editPublicationTextView,editCertificationTextView,editTestScoreTextView;
	private LinearLayout userProfilePublicationDetailsContainer,userProfileCertificationDetailsContainer,userProfileTestScoreDetailsContainer;

	private UserProfileProjectsAdapter userProfileProjectsAdapter;
	private TextView userProfileFriendsCount;
	private CircularProgressBar userProfileCompletionImage;
	private LinearLayout userProfileWholeContainer;
	private FullHeightListView educationListView, skillListView, projectsListView;
	private FullHeightListView userProfileLanguages;
	private FullHeightListView userProfileAwardsList;
	private FullHeightListView userProfileWorkHistoriesList;
	private FullHeightListView userProfilePublicationsListView;
	private FullHeightListView userProfileCertificationsListView;
	private FullHeightListView userProfileTestScoresListView;
	private FullHeightListView userProfileFriendsList;
	private TextView userProfileEmail, userProfileLocation, userProfileExperience, userProfileGender;
	private TextView userProfileGradYear, userProfileCourse, userProfilePhone, userProfileSkypeId;
	private TextView userProfileAbout;
	/**
	 * Current top margin of the toolbar in pixels, between minus the toolbar height (fully hidden)
	 * and 0 (fully shown). The scroll, scroll-stopped and layout listeners all share it.
	 */
	private int toolbarTopMargin;
	/**
	 * Kept in a field so onDestroyView can remove exactly the listener that onViewCreated added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener toolbarLayoutListener;
	/**
	 * Pixels the toolbar moves per scroll event, one tenth of its height. It is 0 until the first
	 * global layout pass sets it.
	 */
	private float actiobarHideFactor;
	/**
	 * Loaded profile, or null when it still has to be fetched. Null also makes the LB_DATA_UPDATED
	 * receiver ignore broadcasts.
	 */
	private Friend userData;
	/**
	 * Posts the delayed completion animation in loadUserData.
	 */
	private Handler handler = new Handler();

	private DocumentManager documentManager;
	/**
	 * Last resume file that passed CommonMethods.isValidDocOrPdf, or null when validation rejected
	 * it.
	 */
	private File fileToUpload;
	/**
	 * Photo picked or captured for the profile picture. When it is non-null, loadUserData decodes
	 * it locally instead of loading the remote photo, so a fresh pick is not replaced by the old
	 * image.
	 */
	private File tempPhoto = null;
	/**
	 * True after a picture result. Tapping the image then uploads again instead of opening the
	 * picker. It is reset at the start of every onActivityResult.
	 */
	private boolean profilePictureChanged = false;
	private boolean doCorrection = true;


	public BevyUserFragment()
	{
		// Keeps the instance, with its cached userData and chosen photo, when the host activity is
		// recreated, for example on rotation.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Needs a non-null arguments bundle, since getArguments() is dereferenced without a check.
		// Callers must set arguments even when showing the own profile.
		View rootView = inflater.inflate(R.layout.fragment_bevy_user, container, false);

		Bundle args = getArguments();

		// When a userId is present this is another user's profile, and "userName" and "isFriend"
		// are read from the same bundle. Without one, the logged-in user's id and first name are
		// used.
		if (args.getString(USER_ID_STRING) != null)
		{
			this.userId = args.getString(USER_ID_STRING);
			this.userName = args.getString("userName");
			this.isFriend = args.getString("isFriend");

		} else
		{
			this.userId = Bevy.LoggedInUserId;
			this.userName = Bevy.me.firstName;
			// Only the own profile listens for LB_DATA_UPDATED, so edits made elsewhere refresh
			// it.
			setBroadcastListener();
		}

		// A saved userData lets onViewCreated render at once. Otherwise it stays null and loadUser
		// fetches it.
		if (savedInstanceState != null)
		{
			Log.d("MY HTTP", "In user restoring saved state");
			this.userData = savedInstanceState.getParcelable("userData");
		}
		else
			this.userData = null;

		imageManager = ImageManager.getInstance();
		userDetailsLayout = (LinearLayout) rootView.findViewById(R.id.userDetailsLayout);
		this.userProfileImage = (ImageView) rootView.findViewById(R.id.userProfileImage);
		this.userProfileUserName = (TextView) rootView.findViewById(R.id.userProfileUserName);
		this.userCompanyName = (TextView) rootView.findViewById(R.id.userCompanyName);
		addOrRemoveConnectionBtn = (TextView) rootView.findViewById(R.id.connectButton);
		messageBtn = (TextView) rootView.findViewById(R.id.messageBtn);

		this.projectsListView = (FullHeightListView) rootView.findViewById(R.id.userProfileProjectDetailsList);
		this.educationListView = (FullHeightListView) rootView.findViewById(R.id.userProfileEducationDetailsList);
		this.skillListView = (FullHeightListView) rootView.findViewById(R.id.userProfileSkillsList);
		this.userProfileLanguages = (FullHeightListView) rootView.findViewById(R.id.userProfileLanguages);
		activate_deactivate = (TextView) rootView.findViewById(R.id.activate_deactivate);

		this.userProfileEmail = (TextView) rootView.findViewById(R.id.userProfileEmail);
		userProfileLocation = (TextView) rootView.findViewById(R.id.userProfileLocation);
		userProfileExperience = (TextView) rootView.findViewById(R.id.userProfileExperience);
		userProfileGender = (TextView) rootView.findViewById(R.id.userProfileGender);
		userProfileGradYear = (TextView) rootView.findViewById(R.id.userProfileGradYear);
		userProfileCourse = (TextView) rootView.findViewById(R.id.userProfileCourse);
		userProfilePhone = (TextView) rootView.findViewById(R.id.userProfilePhone);
		userProfileSkypeId = (TextView) rootView.findViewById(R.id.userProfileSkypeId);
		userProfileAbout = (TextView) rootView.findViewById(R.id.userProfileAbout);
		user_profile_aboutFriend = (LinearLayout) rootView.findViewById(R.id.user_profile_aboutFriend);
		userProfileBasicContainer = (LinearLayout) rootView.findViewById(R.id.userProfileBasicContainer);
		userProfileAwardsList = (FullHeightListView) rootView.findViewById(R.id.userProfileAwardsList);
		userProfileCountsContainer = (LinearLayout) rootView.findViewById(R.id.userProfileCountsContainer);
		userProfileFriendsList = (FullHeightListView) rootView.findViewById(R.id.userProfileFriendsList);
		userProfileSeeMoreAwards = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreAwards);
		userProfileSeeMoreFriends = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreFriends);
		userProfileSeeMoreWorkHistory = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreWorkHistory);
		userProfileSeeMoreEducations = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreEducations);
		userProfileSeeMoreProjects = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreProjects);
		userProfileEmailContainer = (LinearLayout) rootView.findViewById(R.id.userProfileEmailContainer);
		userProfileFriendsCount = (TextView) rootView.findViewById(R.id.userProfileFriendsCount);
		userProfileCompletionImage = (CircularProgressBar) rootView.findViewById(R.id.userProfileCompletionImage);
		userProfileLoadingProgress = (MyProgressBar) rootView.findViewById(R.id.userProfileLoadingProgress);
		userProfileProgress = (MyProgressBar) rootView.findViewById(R.id.userProfileProgress);
		userProfileWholeContainer = (LinearLayout) rootView.findViewById(R.id.userProfileWholeContainer);
		userProfileProjectDetailsContainer = (LinearLayout) rootView.findViewById(R.id.userProfileProjectDetailsContainer);
		userProfileCompletionProgress = (LinearLayout) rootView.findViewById(R.id.userProfileCompletionProgress);
		userProfileEducationContainer = (LinearLayout) rootView.findViewById(R.id.userProfileEducationContainer);
		userProfileSkillsContainer = (LinearLayout) rootView.findViewById(R.id.userProfileSkillsContainer);
		userProfileLanguageContainer = (LinearLayout) rootView.findViewById(R.id.userProfileLanguageContainer);
		userProfileFriendsContainer = (LinearLayout) rootView.findViewById(R.id.userProfileFriendsContainer);
		userProfileAwardContainer = (LinearLayout) rootView.findViewById(R.id.userProfileAwardContainer);
		userProfileWorkHistoryContainer = (LinearLayout) rootView.findViewById(R.id.userProfileWorkHistoryContainer);
		userProfileWorkHistoriesList = (FullHeightListView) rootView.findViewById(R.id.userProfileWorkHistoriesList);
		userProfilePublicationDetailsContainer = (LinearLayout) rootView.findViewById(R.id.userProfilePublicationDetailsContainer);
		editPublicationTextView = (TextView) rootView.findViewById(R.id.editPublicationsTextView);
		userProfilePublicationsListView = (FullHeightListView) rootView.findViewById(R.id.userProfilePublicationDetailsList);
		userProfilePublicationsSeeMore = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMorePublications);
		userProfileCertificationDetailsContainer = (LinearLayout) rootView.findViewById(R.id.userProfileCertificationDetailsContainer);
		editCertificationTextView = (TextView) rootView.findViewById(R.id.editCertificationsTextView);
		userProfileCertificationsListView = (FullHeightListView) rootView.findViewById(R.id.userProfileCertificationDetailsList);
		userProfileCertificationsSeeMore = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreCertifications);
		userProfileTestScoreDetailsContainer = (LinearLayout) rootView.findViewById(R.id.userProfileTestScoreDetailsContainer);
		editTestScoreTextView = (TextView) rootView.findViewById(R.id.editTestScoreTextView);
		userProfileTestScoresListView = (FullHeightListView) rootView.findViewById(R.id.userProfileTestScoreDetailsList);
		userProfileTestScoresSeeMore = (LinearLayout) rootView.findViewById(R.id.userProfileSeeMoreTestScores);
		userProfileImageUpload = (ImageView) rootView.findViewById(R.id.userProfileImageUpload);
		upLoadResumeButton = (TextView) rootView.findViewById(R.id.resumeUploadButton);



		this.userProfileImageUpload = (ImageView) rootView.findViewById(R.id.userProfileImageUpload);

		bevyUserProfileNoWorkHistory = (TextView) rootView.findViewById(R.id.bevyUserProfileNoWorkHistory);
		bevyUserProfileNoEducation = (TextView) rootView.findViewById(R.id.bevyUserProfileNoEducation);
		bevyUserProfileNoSkills = (TextView) rootView.findViewById(R.id.bevyUserProfileNoSkills);
		bevyUserProfileNoLanguage = (TextView) rootView.findViewById(R.id.bevyUserProfileNoLanguage);
		bevyUserProfileNoProjects = (TextView) rootView.findViewById(R.id.bevyUserProfileNoProjects);
		bevyUserProfileNoAwards = (TextView) rootView.findViewById(R.id.bevyUserProfileNoAwards);
		bevyUserProfileNoPublication = (TextView) rootView.findViewById(R.id.bevyUserProfileNoPublication);
		bevyUserProfileNoCertifications = (TextView) rootView.findViewById(R.id.bevyUserProfileNoCertifications);
		bevyUserProfileNoTestScores = (TextView) rootView.findViewById(R.id.bevyUserProfileNoTestScores);

		// Each empty-state prompt uses the thin typeface, whether it is later shown or stays
		// hidden.
		bevyUserProfileNoWorkHistory.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoEducation.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoSkills.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoLanguage.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoProjects.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoAwards.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoPublication.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoCertifications.setTypeface(BevyFont.getRobotoThin());
		bevyUserProfileNoTestScores.setTypeface(BevyFont.getRobotoThin());


		activate_deactivate.setTypeface(BevyFont.getRobotoThin());


		return rootView;
	}

	/**
	 * True only on the own profile. onViewCreated sets it before bindEvents and loadUserData,
	 * which both read it.
	 */
	private boolean isEditable = false;


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The toolbar belongs to the host activity's layout, so the activity must contain
		// materialToolbar.
		final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.materialToolbar);
		final ObservableScrollView bevyUserFragmentScroll = (ObservableScrollView) view.findViewById(R.id.bevyUserFragmentScroll);
		toolbarTopMargin = 0;
		// One RelativeLayout params object is shared by all three listeners and replaces the
		// toolbar's params on each change. The toolbar must therefore live in a RelativeLayout.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bevyUserFragmentScroll.setScrollViewListener(new ScrollViewListener()
		{
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
			{
				// Scrolling down past 200 px moves the toolbar up by one step per event until its
				// height is covered. Example: a 56 px toolbar gives a step of 5, so the margin
				// goes 0, -5, … -55, -60. Then |-60| ≥ 56 stops it, and onScrollStopped snaps to
				// -56.
				if(y - oldy > 0 && y > 200 && Math.abs(toolbarTopMargin) < toolbar.getHeight())
				{
					params.setMargins(0, (toolbarTopMargin -= actiobarHideFactor), 0, 0);
					toolbar.setLayoutParams(params);
				}
				else if(y - oldy < 0 && toolbarTopMargin < 0)
				{
					// Scrolling up adds one step while the result stays negative, and otherwise
					// clamps to 0. Example with step 5: -8 becomes -3, then -3+5=2 is not
					// negative, so the margin becomes 0.
					params.setMargins(0, (toolbarTopMargin + actiobarHideFactor) < 0 ? (toolbarTopMargin += actiobarHideFactor) : (toolbarTopMargin = 0), 0, 0);
					toolbar.setLayoutParams(params);
				}
			}
		});

		bevyUserFragmentScroll.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Lifting the finger hands off to the scroll view's scroller task. Returning false
				// leaves the event unconsumed, so normal scrolling still works.
				if(event.getAction() == MotionEvent.ACTION_UP)
					bevyUserFragmentScroll.startScrollerTask();
				return false;
			}
		});


		bevyUserFragmentScroll.setOnScrollStoppedListener(new ObservableScrollView.OnScrollStoppedListener()
		{
			@Override
			public void onScrollStopped()
			{
				// Snaps a half-hidden toolbar to the nearer end. With height 56, a margin of -30
				// (30 > 28) becomes fully hidden at -56, and -25 becomes fully shown at 0.
				if(Math.abs(toolbarTopMargin) > toolbar.getHeight() * 0.5)
				{
					params.setMargins(0, -toolbar.getHeight(), 0, 0);
					toolbarTopMargin = -toolbar.getHeight();
				}
				else
				{
					params.setMargins(0, 0, 0, 0);
					toolbarTopMargin = 0;
				}
				toolbar.setLayoutParams(params);
			}
		});

		// Runs on every layout pass of the window. It pads userDetailsLayout by the toolbar height
		// so content starts below the toolbar, and recomputes the step. The integer division means
		// 56 gives 5.
		toolbarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				userDetailsLayout.setPadding(0, toolbar.getHeight(), 0, 0);
				actiobarHideFactor = toolbar.getHeight() / 10;
			}
		};
		getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(toolbarLayoutListener);
		userProfileUserName.setTypeface(BevyFont.getRobotoBold());
		userCompanyName.setTypeface(BevyFont.getRobotoLight());
		userProfileFriendsCount.setTypeface(BevyFont.getRobotoRegular());
		// The counts strip takes a darker shade of the theme color and the details header takes
		// the plain color. The receiver below redoes both when the theme color changes.
		userProfileCountsContainer.setBackgroundColor(getDarkerShade(CommonMethods.actionBarTopColor));
		userDetailsLayout.setBackgroundColor(CommonMethods.actionBarTopColor);

		editWorkHistoryTextView = (TextView) view.findViewById(R.id.editWorkHistoryTextView);
		editWorkHistoryTextView.setTypeface(BevyFont.getRobotoLight());

		editProjectTextView = (TextView) view.findViewById(R.id.editProjectTextView);
		editProjectTextView.setTypeface(BevyFont.getRobotoLight());

		editEducationTextView = (TextView) view.findViewById(R.id.editEducationTextView);
		editEducationTextView.setTypeface(BevyFont.getRobotoLight());

		editSkillsTextView = (TextView) view.findViewById(R.id.editSkillsTextView);
		editSkillsTextView.setTypeface(BevyFont.getRobotoLight());

		this.editLanguagesTextView = (TextView) view.findViewById(R.id.editLanguagesTextView);
		editLanguagesTextView.setTypeface(BevyFont.getRobotoLight());

		editPersonalInfoTextView = (TextView) view.findViewById(R.id.editPersonalInfoTextView);
		editPersonalInfoTextView.setTypeface(BevyFont.getRobotoLight());

		userFriendsTextView = (TextView) view.findViewById(R.id.userFriendsTextView);
		userFriendsTextView.setTypeface(BevyFont.getRobotoLight());

		editAwardTextView = (TextView) view.findViewById(R.id.editAwardTextView);
		editAwardTextView.setTypeface(BevyFont.getRobotoLight());

		userOperationsContainer = (LinearLayout) view.findViewById(R.id.userOperationsContainer);

		editPublicationTextView.setTypeface(BevyFont.getRobotoLight());
		editCertificationTextView.setTypeface(BevyFont.getRobotoLight());
		editTestScoreTextView.setTypeface(BevyFont.getRobotoLight());


		if (userProfileImage !=null)
			userProfileUserName.setText(userName);
		if (userName!= null)
			userProfileUserName.setText(userName);


		// A different id means read-only mode: the edit icons are removed and email is hidden. The
		// certification, publication, test score and project containers are also hidden, and
		// loadUserData never makes them visible again for another user.
		if (userId.compareTo(Bevy.LoggedInUserId) != 0)
		{
			isEditable = false;
			userProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.added_friend));
			this.userProfileEmail.setVisibility(View.GONE);
			editPersonalInfoTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editEducationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editProjectTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editLanguagesTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editProjectTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editSkillsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editAwardTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editWorkHistoryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editPublicationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editCertificationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editTestScoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			userProfileEmailContainer.setVisibility(View.GONE);
			userProfileCertificationDetailsContainer.setVisibility(View.GONE);
			userProfilePublicationDetailsContainer.setVisibility(View.GONE);
			userProfileTestScoreDetailsContainer.setVisibility(View.GONE);
			userProfileProjectDetailsContainer.setVisibility(View.GONE);

		} else
		{
			// On the own profile the connect and message buttons are hidden and the picture upload
			// icon is shown.
			isEditable = true;
			addOrRemoveConnectionBtn.setVisibility(View.GONE);
			messageBtn.setVisibility(View.GONE);
			userProfileImageUpload.setVisibility(View.VISIBLE);
			userProfileCertificationDetailsContainer.setVisibility(View.VISIBLE);
			userProfilePublicationDetailsContainer.setVisibility(View.VISIBLE);
			userProfileTestScoreDetailsContainer.setVisibility(View.VISIBLE);
			userProfileProjectDetailsContainer.setVisibility(View.VISIBLE);

		}
		// bindEvents runs before any data arrives, so its handlers read userId and userName rather
		// than userData.
		bindEvents();

		// Restored data renders immediately. Otherwise the fetch starts 500 ms later on a fresh
		// main-thread Handler.
		if (userData != null)
		{
			loadUserData();
		} else
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					loadUser();
				}
			}, 500);
		}

		userChangeListener = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				{
					// Any exception while recoloring is swallowed, so a broadcast that arrives at
					// a bad moment does nothing.
					try
					{
						userDetailsLayout.setBackgroundColor(CommonMethods.actionBarTopColor);
						userProfileCountsContainer.setBackgroundColor(getDarkerShade(CommonMethods.actionBarTopColor));
						userProfileCompletionImage.setProgressColor(CommonMethods.actionBarTopColor);

					}catch (Exception e){}
				}
			}
		};

		// Registered for every profile and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userChangeListener, new IntentFilter("CURRENT_USER_UPDATE"));

		// LinkedIn import starts a session with the basic profile and email scopes and reads the
		// listed profile fields. After the user confirms the account name in a dialog, it sends
		// the raw response to the server under the logged-in id.
		linkedInButton = (TextView) view.findViewById(R.id.linkedin);
		linkedInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LISessionManager.getInstance(getActivity().getApplicationContext()).init(getActivity(), Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener()
				{
					@Override
					public void onAuthSuccess()
					{
						String url = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,date-of-birth,location,summary,industry,headline,public-profile-url,publications,languages,skills,certifications,educations,courses,positions,honors-awards)";
						APIHelper apiHelper = APIHelper.getInstance(getActivity());
						apiHelper.getRequest(getActivity(), url, new ApiListener()
						{
							@Override
							public void onApiSuccess(final ApiResponse apiResponse)
							{
								// The dialog and toasts are built inside runOnUiThread, so they
								// work whichever thread delivers the response.
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										try
										{
											// firstName is required: a missing one throws
											// JSONException, which the outer catch reports in a
											// toast. lastName is optional; if it is missing, only
											// the first name is shown.
											String userName = apiResponse.getResponseDataAsJson().getString("firstName");
											try
											{
												userName += " " + apiResponse.getResponseDataAsJson().getString("lastName");
											} catch (Exception e)
											{
												e.printStackTrace();
											}

											AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
											builder.setTitle("Bevy");
											builder.setMessage("You are Logged in as " + userName + " to import data");

											builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													dialog.dismiss();
													// Request body: "id" holds the logged-in user and
													// "data" holds the whole LinkedIn JSON as one
													// string.
													JsonObject jsonObject = new JsonObject();
													jsonObject.addProperty("id", Bevy.LoggedInUserId);
													jsonObject.addProperty("data", apiResponse.getResponseDataAsJson().toString());
													UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
													userApiInterface.importProfileFromLinkedIn(jsonObject, new Callback<APIResult>()
													{
														@Override
														public void success(APIResult data, Response response)
														{
															// A null body counts as no result: no toast appears
															// and no reload runs.
															if (data != null)
															{
																Toast.makeText(getActivity(), "Import Successful", Toast.LENGTH_SHORT).show();
																// The reload's LB_DATA_UPDATED shows the imported data.
																BevyService.reloadProfileData(Bevy.LoggedInUserId);
															}
														}

														@Override
														public void failure(RetrofitError error)
														{
															// A server error body is read as bytes, and
															// ParseErrorResponse.trimMessage pulls out its
															// "error" text for the toast. Without a response or
															// body, a generic message appears.
															if (error.getResponse() != null && error.getResponse().getBody() != null)
															{
																String message = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
																Toast.makeText(getActivity(), ParseErrorResponse.trimMessage(message, "error"), Toast.LENGTH_SHORT).show();
															} else
																Toast.makeText(getActivity(), "Failed to import LinkedIn Data. Try again", Toast.LENGTH_SHORT).show();
														}
													});

												}
											});


											// "Change User" only dismisses the dialog with advice;
											// nothing is imported.
											builder.setNegativeButton("Change User", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													dialog.dismiss();
													Toast.makeText(getActivity(), "Please Logout and Login to Linkedin App with a Different Credentials", Toast.LENGTH_SHORT).show();
												}
											});

											builder.show();
										} catch (JSONException e)
										{
											e.printStackTrace();
											Toast.makeText(getActivity(), "Failed to fetch your Details: " + e.toString(), Toast.LENGTH_SHORT).show();

										}
									}
								});
							}

							@Override
							public void onApiError(LIApiError error)
							{
								Log.d("MYTAG", error.toString());
								Toast.makeText(getActivity(), "Failed to fetch your Details: " + error.toString(), Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onAuthError(LIAuthError error)
					{
						Toast.makeText(getActivity(), "Linked In Login Failed Reason: " + error.toString(), Toast.LENGTH_SHORT).show();
					}
				}, true);
			}
		});
		/**
		 * Click listener for hiding or showing profile
		 */
		activate_deactivate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button's own label holds the state. "Hide Profile", in any case, sends
				// status "false"; any other label sends "true". loadUserData sets the initial
				// label from Bevy.visible.
				if (activate_deactivate.getText().toString().equalsIgnoreCase("hide profile"))
				{
					deactivateUserProfile(Bevy.LoggedInUserId, "false");
				} else
				{
					activateUserProfile(Bevy.LoggedInUserId, "true");
				}
			}
		});
	}

	/**
	 * Hides the toggle while the request runs. On success the label flips to "Show Profile". On
	 * failure the button returns with its old label and the error is only logged.
	 */
	private void deactivateUserProfile(String id, String status)
	{
		userProfileProgress.setVisibility(View.VISIBLE);
		activate_deactivate.setVisibility(View.GONE);
		UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
		userApiInterface.deactivateUser(id,status, new Callback<JsonObject>()
		{
			@Override
			public void success(final JsonObject jsonObject, Response response)
			{
				userProfileProgress.setVisibility(View.GONE);
				activate_deactivate.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "Your profile deactivated successfully.", Toast.LENGTH_SHORT).show();
				BevyUserFragment.this.activate_deactivate.setText("Show Profile");
			}

			@Override
			public void failure(RetrofitError error)
			{
				userProfileProgress.setVisibility(View.GONE);
				activate_deactivate.setVisibility(View.VISIBLE);
				Log.d("Success", "Success: Failure " + error.getMessage());

			}

		});

		// Logged as soon as the request is queued, not when it completes.
		Log.v("DeactivateUserProfile", "Hiding profile");
	}

	/**
	 * Uses the same deactivateUser endpoint with status "true". On success the label returns to
	 * "Hide Profile"; on failure nothing changes but the log.
	 */
	private void activateUserProfile(String id, String status)
	{
		userProfileProgress.setVisibility(View.VISIBLE);
		activate_deactivate.setVisibility(View.GONE);
		UserApiInterface userApiInterface = ServiceGenerator.createService(UserApiInterface.class);
		userApiInterface.deactivateUser(id,status, new Callback<JsonObject>()
		{
			@Override
			public void success(final JsonObject userStatus, Response response)
			{
				userProfileProgress.setVisibility(View.GONE);
				activate_deactivate.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "Welcome back", Toast.LENGTH_SHORT).show();
				BevyUserFragment.this.activate_deactivate.setText("Hide Profile");
			}

			@Override
			public void failure(RetrofitError error)
			{
				userProfileProgress.setVisibility(View.GONE);
				activate_deactivate.setVisibility(View.VISIBLE);
				Log.d("Success", "Success: Failure " + error.getMessage());

			}

		});
	}

	private void setBroadcastListener()
	{
		// The receiver is built once, even if this method runs again for a recreated view.
		if (profileDataUpdateListener == null)
			profileDataUpdateListener = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String userIdExtra = intent.getStringExtra("userId");
					// Matching on userData.id means broadcasts arriving before the first load, or
					// for another user, are ignored.
					if (BevyUserFragment.this.userData != null && BevyUserFragment.this.userData.id.equalsIgnoreCase(userIdExtra))
					{
						// Clearing userData makes loadUser fetch again instead of re-rendering the
						// cache. Nulling the languages adapter matters because loadUserData reuses
						// it when non-null; the other adapters are rebuilt on every render anyway.
						BevyUserFragment.this.userData = null;
						userProfileLanguagesAdapter = null;
						userProfileEducationAdapter = null;
						userProfileProjectsAdapter = null;
						userProfileAwardAdapter = null;
						friendsAdapter = null;
						userProfileWorkHistoryAdapter = null;
						loadUser();
					}
				}
			};

		// Called from onCreateView, so the activity is attached. A recreated view first drops the
		// earlier registration; unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileDataUpdateListener);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileDataUpdateListener, new IntentFilter(LB_DATA_UPDATED));
	}

	/**
	 * Binds the handlers that don't depend on loaded data. Section edit handlers are bound later,
	 * in setupProfileForEditing.
	 */
	private void bindEvents()
	{
		this.bindEventToAddRemoveBtn();
		this.bindEventToMessageBtn();
		this.bindEventToLayout();
		this.bindEventToAddResumeUploadButton();
	}


/**
 * Opens the file picker with request code 1. onActivityResult then copies, validates and uploads
 * the file; format checks happen only there, through CommonMethods.isValidDocOrPdf.
 */
private void bindEventToAddResumeUploadButton()
	{
		upLoadResumeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{


				System.out.println("" + String.valueOf(userData));
				Intent intent = new Intent(getActivity(), FilePickerActivity.class);
				startActivityForResult(intent, 1);
				Toast.makeText(getActivity(), "Only PDF/DOC/DOCX Format is allowed.", Toast.LENGTH_SHORT).show();

			}
		});
	}

	private void bindEventToLayout()
	{
		// Tapping the connection count opens the friends list for this profile, passing id, name
		// and relationship status.
		userProfileFriendsCount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent friendIntent = new Intent(getActivity(), MyFriendsActivity.class);
				friendIntent.putExtra("userId", userId);
				friendIntent.putExtra("userName", userName);
				friendIntent.putExtra("isFriend", isFriend);
				startActivity(friendIntent);
			}
		});
	}

	/**
	 * Scales each channel by SHADE_FACTOR, truncating toward zero, and returns an opaque color
	 * because Color.rgb drops alpha. Example: 0xFF3366CC gives r 51→45 (45.9), g 102→91 (91.8), b
	 * 204→183 (183.6).
	 */
	private int getDarkerShade(int color)
	{
		int red = (int) (Color.red(color) * SHADE_FACTOR);
		int green = (int) (Color.green(color) * SHADE_FACTOR);
		int blue = (int) (Color.blue(color) * SHADE_FACTOR);
		return Color.rgb(red, green, blue);
	}

	/**
	 * The action depends on the button's current label, which checkIsFriend sets. "CONNECT" is
	 * matched ignoring case; "REMOVE" and "RESPOND TO REQUEST" must match exactly; any other label
	 * falls to the last branch, which disconnects.
	 */
	private void bindEventToAddRemoveBtn()
	{

		/*
		On clicking add or remove friend
	    */
		addOrRemoveConnectionBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String actionToDo = ((TextView) v).getText().toString();
				// A fresh Friend holding only the id is made per click, so no request state
				// carries over between clicks.
				final Friend currentFriend = new Friend(userId);

				if (actionToDo.equalsIgnoreCase("CONNECT"))
					currentFriend.connectWithUser(new ViewCallback<APIResult>(getActivity())
					{
						@Override
						public void onBefore()
						{
							CommonMethods.showLoading(getActivity(), "Connecting..", true);
							// The label changes before the request finishes. displayFail puts
							// "CONNECT" back and reads userData.firstName for the toast.
							addOrRemoveConnectionBtn.setText("CANCEL REQUEST");
						}

						@Override
						public void displaySuccess(APIResult data)
						{
						}

						@Override
						public void displayFail(String errors)
						{
							addOrRemoveConnectionBtn.setText("CONNECT");
							Toast.makeText(getContext(), "Cannot connect with " + userData.firstName + ". Try again", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish()
						{
							CommonMethods.hideLoading();
						}
					});

				else if (actionToDo.equals("REMOVE")) //REMOVE FRIEND
					currentFriend.disConnectWithUser(new ViewCallback<APIResult>(getActivity())
					{
						@Override
						public void onBefore()
						{
							// Removal also updates the label optimistically. On failure
							// displayFail restores "REMOVE" and the message button.
							addOrRemoveConnectionBtn.setText("CONNECT");
							CommonMethods.showLoading(getActivity(), "Disconnecting..", false);
						}

						@Override
						public void displaySuccess(APIResult data)
						{
							messageBtn.setVisibility(View.GONE);
						}

						@Override
						public void displayFail(String errors)
						{
							addOrRemoveConnectionBtn.setText("REMOVE");
							messageBtn.setVisibility(View.VISIBLE);
							Toast.makeText(getContext(), "Cannot Disconnect with " + userName + ". Try again", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish()
						{
							CommonMethods.hideLoading();
						}
					});

				else if (actionToDo.equals("RESPOND TO REQUEST")) {

					// An incoming request opens a dialog: Accept calls acceptConnectionWithUser
					// and Reject calls disConnectWithUser.
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
					myAlertDialog.setTitle("Decision");
					myAlertDialog.setMessage("Connection request from " + userName);

					//On Accept friend dialog press
					myAlertDialog.setPositiveButton("Accept", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							currentFriend.acceptConnectionWithUser(new ViewCallback<APIResult>(getActivity())
							{
								@Override
								public void onBefore()
								{
									// Accept switches to friend state before the reply and rolls
									// back to "RESPOND TO REQUEST" on failure. No loading dialog
									// is shown.
									currentFriend.isFriend = "yes";
									addOrRemoveConnectionBtn.setText("REMOVE");
									messageBtn.setVisibility(View.VISIBLE);
								}

								@Override
								public void displaySuccess(APIResult data)
								{
								}

								@Override
								public void displayFail(String errors)
								{
									currentFriend.isFriend = "request received";
									addOrRemoveConnectionBtn.setText("RESPOND TO REQUEST");
									messageBtn.setVisibility(View.GONE);
								}

								@Override
								public void onFinish()
								{

								}
							});
						}
					});
					//On Reject friend btn press
					myAlertDialog.setNegativeButton("Reject", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Reject changes the label to "CONNECT" only after the request
							// succeeds; a failure leaves the label unchanged.
							currentFriend.disConnectWithUser(new ViewCallback<APIResult>(getActivity())
							{
								@Override
								public void onBefore()
								{
									CommonMethods.showLoading(getActivity(), "Rejecting request..", false);
								}

								@Override
								public void displaySuccess(APIResult data)
								{
									addOrRemoveConnectionBtn.setText("CONNECT");
								}

								@Override
								public void displayFail(String errors)
								{
								}

								@Override
								public void onFinish()
								{
									CommonMethods.hideLoading();
								}
							});
						}
					});

					myAlertDialog.show();
				} else //CANCEL REQUEST
					currentFriend.disConnectWithUser(new ViewCallback<APIResult>(getActivity())
					{
						@Override
						public void onBefore()
						{
							CommonMethods.showLoading(getActivity(), "Disconnecting with " + userName, false);
						}

						@Override
						public void displaySuccess(APIResult data)
						{
							addOrRemoveConnectionBtn.setText("CONNECT");
						}

						@Override
						public void displayFail(String errors)
						{
							Toast.makeText(getContext(), "Try again to disconnect from " + userName, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish()
						{
							CommonMethods.hideLoading();
						}
					});
			}
		});
	}


	private void bindEventToMessageBtn()
	{
		// Opens a chat with the shown user, passing the id as a string along with the display
		// name.
		messageBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
				chatIntent.putExtra("CHAT_RECIPENTS", String.valueOf(userId));
				chatIntent.putExtra("CHAT_RECIPENTS_NAME", userName);
				startActivity(chatIntent);
			}
		});
	}

	/**
	 * Offers gallery (request 101) or camera (request 102). The camera path first creates an empty
	 * temp JPEG in the public Pictures folder and keeps it in tempPhoto, so that branch of
	 * onActivityResult can decode the file the camera wrote.
	 */
	private void Image_Picker_Dialog()
	{
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		myAlertDialog.setTitle("Pictures Option");
		myAlertDialog.setMessage("Select From");

		myAlertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = imageManager.getIntentForGallery();
				startActivityForResult(intent, 101);
			}
		});

		myAlertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// Without a camera feature only a toast appears, and tempPhoto keeps its
					// earlier value.
					if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
					{
						tempPhoto = File.createTempFile("bevy-", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
						Intent intent = imageManager.getIntentForCamera(tempPhoto);
						startActivityForResult(intent, 102);
					} else
						Toast.makeText(getActivity(), "Cannot recognise camera in your device", Toast.LENGTH_LONG).show();
				} catch (IOException e)
				{
					e.printStackTrace();
					imageManager.showErrorMessage(getActivity());
				}
			}
		});
		myAlertDialog.show();
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Renders userData, which must be non-null, into every section. If the fragment is detached,
	 * for example when a fetch finishes after leaving the screen, it does nothing. Most list
	 * sections follow one rule: if non-empty, show a count header, the first five rows and a "see
	 * more" link when there are more than five; if empty, show a prompt that opens the add dialog
	 * on the own profile, or hide the section for others.
	 */
	private void loadUserData()
	{
		if (getActivity() != null)
		{
			isFriend = userData.isFriend;
			importedFromLinkedIn = userData.detailed.linkedin;
			checkIsFriend(isFriend);

			// checkIsFriend shows the button on the own profile; it stays only until the import.
			linkedInButton.setVisibility(!importedFromLinkedIn && isEditable ? View.VISIBLE : View.GONE);

			// The default image shows first and Picasso replaces it when the download finishes.
			// The image is resized to 200 px and rounded.
			userProfileImage.setImageDrawable(userData.getDefaultImage());

			if (tempPhoto == null)
			{
				String url = userData.defaultPhoto;
				try
				{
					// Falls back to the medium profile photo when there is no default photo. Any
					// exception while building the request is only printed, leaving the default
					// image.
					if (url == null)
						url = userData.profilePhoto.medium;

					Picasso.with(getContext()).load(url)
							.placeholder(R.drawable.default_user)
							.error(R.drawable.default_user)
							.resize(200, 200)
							.transform(new RoundedTransformation(200, 0))
							.into(userProfileImage);
				} catch (Exception ignored)
				{
					ignored.printStackTrace();
				}
			} else
				new BitmapAsync(getActivity(), tempPhoto.getAbsolutePath(), userProfileImage, 100, 100, true).execute();

			userProfileCompletionImage.setProgressColor(CommonMethods.actionBarTopColor);

			// Other users' profiles skip the completion meter: its title is forced to "100%" and
			// its box is hidden.
			if (!isEditable)
			{
				userProfileCompletionImage.setTitle("100%");
				userProfileCompletionProgress.setVisibility(View.GONE);
			}
			else
			{
				userProfileCompletionProgress.setVisibility(View.VISIBLE);
				// Above SDK 10, the meter animates from 0 to the "use_profile_score" preference
				// (default 0) after 1 s. Older devices show userData.stats.profileProgress
				// directly. The two values come from different sources.
				if (Build.VERSION.SDK_INT > 10)
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// The animation is skipped when the image field is null by the time
							// the delayed task runs.
							if (userProfileImage != null)
							{
								int userProfileScore = PreferenceManager.getDefaultSharedPreferences(Bevy.context).getInt("use_profile_score", 0);
								BevyUserFragment.this.userProfileCompletionImage.animateProgressTo(0, userProfileScore, new CircularProgressBar.ProgressAnimationListener()
								{
									@Override
									public void onAnimationStart()
									{
									}

									@Override
									public void onAnimationProgress(int progress)
									{
										BevyUserFragment.this.userProfileCompletionImage.setTitle(progress + "%");
									}

									@Override
									public void onAnimationFinish()
									{
									}
								});
							}
						}

					}, 1000);
				else
				{
					userProfileCompletionImage.setProgress(userData.stats.profileProgress);
					userProfileCompletionImage.setTitle(userData.stats.profileProgress + "%");
				}
			}

			userProfileUserName.setText(userData.getFullName());

			if (userId.equalsIgnoreCase(Bevy.LoggedInUserId))
				userProfileFriendsCount.setText(TextUtils.concat(Html.fromHtml("<b style='color:#333'>" + String.valueOf(userData.stats.friendCount) + "</b>"), "\nConnections"));
			else
				userProfileFriendsCount.setText(TextUtils.concat(Html.fromHtml( "<b style='color:#333'>" + String.valueOf(userData.stats.friendCount) + "</b>"), "\nConnections"));


			if (userData.professional.projects.size() > 0)
			{

				// Example: 7 projects give "Projects (7)", rows 0 to 4 and a visible "see more"
				// link. Exactly 5 shows all five without the link.
				editProjectTextView.setText("Projects ("+userData.professional.projects.size()+")");
				List<UserProfileProject> subProjectList = userData.professional.projects;

				if (userData.professional.projects.size() > 5)
				{
					subProjectList = subProjectList.subList(0, 5);

					userProfileSeeMoreProjects.setVisibility(View.VISIBLE);
					userProfileSeeMoreProjects.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Projects open the edit screen with the pair (PROJECTS, EDIT_PROJECT_DETAILS). The projects
							// header in setupProfileForEditing uses the same pair, so keep the two
							// in step.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.PROJECTS);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_PROJECT_DETAILS);
							startActivity(intent);
						}
					});
				}

				// subList is a view over the profile's list. Wrapping it in a new ArrayList gives
				// the adapter its own list.
				userProfileProjectsAdapter = new UserProfileProjectsAdapter(getActivity(), new ArrayList<UserProfileProject>(subProjectList), false);
				projectsListView.setAdapter(userProfileProjectsAdapter);
				bevyUserProfileNoProjects.setVisibility(View.GONE);

			}
			else
			{
				if(isEditable)
				{
					bevyUserProfileNoProjects.setVisibility(View.VISIBLE);
					bevyUserProfileNoProjects.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddProjectsDialog dialog = new AddProjectsDialog();
							dialog.show(getFragmentManager(),"Add Projects");
						}
					});
				}
				else
				{
					userProfileProjectDetailsContainer.setVisibility(View.GONE);
				}
			}

			// Education follows the same five-row rule but keeps its header text without a count.
			if (userData.professional.education.size() > 0)
			{
				List<UserFullProfileEducation> subEducationList = userData.professional.education;

				if (userData.professional.education.size() > 5)
				{
					subEducationList = subEducationList.subList(0, 5);

					userProfileSeeMoreEducations.setVisibility(View.VISIBLE);
					userProfileSeeMoreEducations.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Education uses the pair (EDUCATION, EDIT_EDUCATION_DETAILS), as in setupProfileForEditing.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.EDUCATION);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_EDUCATION_DETAILS);
							startActivity(intent);
						}
					});
				}

				userProfileEducationAdapter = new UserProfileEducationAdapter(getActivity(), new ArrayList<UserFullProfileEducation>(subEducationList), false);
				educationListView.setAdapter(userProfileEducationAdapter);
				bevyUserProfileNoEducation.setVisibility(View.GONE);

			}
			else
			{
				if (isEditable)
				{
					bevyUserProfileNoEducation.setVisibility(View.VISIBLE);
					bevyUserProfileNoEducation.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddEducationDialog dialog = new AddEducationDialog();
							dialog.show(getFragmentManager(),"Add Education");
						}
					});
				}
				else
					userProfileEducationContainer.setVisibility(View.GONE);
			}

			// Rebuilt on every render so the skills edit screen always receives the current
			// skills. All skills are shown; there is no five-row cap here.
			skillsString = new StringBuilder();

			if (userData.professional.skills.size() > 0)
			{
				List<UserFullProfileEducation> education = userData.professional.education;
				ArrayList<String> skillSList = new ArrayList<>();
				for (int i = 0; i < userData.professional.skills.size(); i++)
				{
					if (i != 0)
						skillsString.append("\n");
					skillsString.append(BevyUtil.convertFirstCharToUpper(userData.professional.skills.get(i).name));
					skillSList.add(BevyUtil.convertFirstCharToUpper(userData.professional.skills.get(i).name));
				}

				userProfileSkillsAdapter = new UserProfileSkillsAdapter(getActivity(), skillSList, false);

				skillListView.setAdapter(userProfileSkillsAdapter);
				bevyUserProfileNoSkills.setVisibility(View.GONE);

			} else
			{
				if (!isEditable)
					userProfileSkillsContainer.setVisibility(View.GONE);
				else
				{
					bevyUserProfileNoSkills.setVisibility(View.VISIBLE);
					bevyUserProfileNoSkills.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Bundle bundle = new Bundle();
							bundle.putString("skill","");
							AddSkillDialogFragment dialog = new AddSkillDialogFragment();
							dialog.setArguments(bundle);
							dialog.show(getFragmentManager(),"Add Filter");

						}
					});
				}

			}

			if (userData.professional.languages.size() > 0)
			{
				// The languages adapter is reused across renders while it is non-null. Only the
				// LB_DATA_UPDATED receiver clears it, so other re-renders keep the earlier
				// languages.
				if (userProfileLanguagesAdapter == null)
					userProfileLanguagesAdapter = new UserProfileLanguagesAdapter(getActivity(), new ArrayList<>(userData.professional.languages), false);
				userProfileLanguages.setAdapter(userProfileLanguagesAdapter);
				bevyUserProfileNoLanguage.setVisibility(View.GONE);

			}
			else
			{
				if (!isEditable)
					userProfileLanguageContainer.setVisibility(View.GONE);
				else
				{
					bevyUserProfileNoLanguage.setVisibility(View.VISIBLE);
					bevyUserProfileNoLanguage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddLanguageDialogFragment dialog = new AddLanguageDialogFragment();
							dialog.show(getFragmentManager(), getResources().getString(R.string.add_language));
						}
					});
				}
			}

			// A null experience shows empty; otherwise the suffix is added for display only, so
			// "3" shows as "3 yrs".
			String experience;
			if (userData.detailed.experience == null)
				experience = "";
			else
				experience = userData.detailed.experience + " yrs";


			userProfileExperience.setText(experience);
			// loadUser replaces a null skype, about or phone with "" before this runs, but
			// address, gender and course are set as they arrive.
			userProfileLocation.setText(userData.detailed.address);
			userProfileGender.setText(userData.gender);
			userProfileGradYear.setText(String.valueOf(userData.pledgeYear));
			userProfileCourse.setText(userData.areaOfStudy);

			userProfilePhone.setText(userData.detailed.phone);

			userProfileSkypeId.setText(userData.detailed.skype);
			userProfileAbout.setText(userData.detailed.about);
			// The verified badge appears only on the own profile, and only when the phone is
			// marked verified.
			if (isEditable && userData.detailed.phoneVerified)
			{
				userProfilePhone.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.verified), null);
				userProfilePhone.setCompoundDrawablePadding(5);
			}

			// The own profile gets its section edit handlers and shows the email. For others the
			// email row stays hidden.
			if (userId.compareTo(Bevy.LoggedInUserId) == 0)
			{
				setupProfileForEditing();
				userProfileEmail.setText(userData.email);
			} else
				userProfileEmailContainer.setVisibility(View.GONE);


			if (friendArrayList == null)
				friendArrayList = new ArrayList<>();

			// A new adapter is made on every render over the same retained list, so friends
			// fetched earlier still appear.
			friendsAdapter = new UserProfileFriendAdapter(getActivity(), friendArrayList);

			userProfileFriendsList.setAdapter(friendsAdapter);

			// Friends are fetched only when the retained list is empty, asking for page 1 with up
			// to 20 entries.
			if (friendArrayList.size() < 1)
			{
				User.getInstance().getFriendsFor(userData.id, 1, 20, new ViewCallback<List<Friend>>(getActivity())
				{
					@Override
					public void onFinish()
					{

					}

					@Override
					public void onBefore()
					{
						userProfileFriendsList.setLoadingTop(true);
					}

					@Override
					public void displaySuccess(List<Friend> data)
					{

						// The header counts only what this page returned, so it reflects at most
						// the requested 20.
						userFriendsTextView.setText("Friends (" + data.size() + ")");

						// Unlike the other sections, the threshold here is five or more: exactly 5
						// friends already shows the "see more" link, and 8 friends show the first
						// five.
						if (data.size() >= 5)
						{
							data = data.subList(0, 5);

							userProfileSeeMoreFriends.setVisibility(View.VISIBLE);

							userProfileSeeMoreFriends.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									Intent friendIntent = new Intent(getActivity(), MyFriendsActivity.class);
									friendIntent.putExtra(USER_ID_STRING, userId);
									friendIntent.putExtra("userName", userData.firstName);
									startActivity(friendIntent);
								}
							});

						}
						friendsAdapter.addAllAtTop(data);
						friendsAdapter.notifyDataSetChanged();
						userProfileFriendsList.setLoadingTop(false);
						// Another user with no friends loses the section entirely, while the own
						// profile keeps it empty.
						if (!isEditable && friendsAdapter.getCount() == 0)
							userProfileFriendsContainer.setVisibility(View.GONE);
					}

					@Override
					public void displayFail(String errors)
					{
						userProfileFriendsList.setLoadingTop(false);
						userProfileFriendsList.setLoadMoreText("Failed to Fetch Friends List");
					}
				});
			} else
			{
				// On a re-render with cached friends, the "see more" link uses the adapter's count
				// with the same five-or-more rule.
				if (friendsAdapter.getCount() >= 5)
				{
					userProfileSeeMoreFriends.setVisibility(View.VISIBLE);

					userProfileSeeMoreFriends.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Intent friendIntent = new Intent(getActivity(), MyFriendsActivity.class);
							friendIntent.putExtra("userId", userId);
							friendIntent.putExtra("userName", userData.firstName);
							startActivity(friendIntent);
						}
					});
				}
			}
			if (userData.professional.awards.size() > 0)
			{
				// Awards follow the five-row rule, for example "Awards (6)" with rows 0 to 4 and a
				// "see more" link.
				editAwardTextView.setText("Awards ("+userData.professional.awards.size()+")");
				List<UserProfileAward> subAwardList = userData.professional.awards;

				if (userData.professional.awards.size() > 5)
				{
					subAwardList = subAwardList.subList(0, 5);

					userProfileSeeMoreAwards.setVisibility(View.VISIBLE);
					userProfileSeeMoreAwards.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Awards use the pair (AWARDS, EDIT_AWARD_DETAILS), as in setupProfileForEditing.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.AWARDS);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_AWARD_DETAILS);
							startActivity(intent);
						}
					});
				}

				userProfileAwardAdapter = new UserProfileAwardAdapter(getActivity(), new ArrayList<UserProfileAward>(subAwardList), false);
				userProfileAwardsList.setAdapter(userProfileAwardAdapter);
				bevyUserProfileNoAwards.setVisibility(View.GONE);
			}
			else
			{
				if(isEditable)
				{
					bevyUserProfileNoAwards.setVisibility(View.VISIBLE);
					bevyUserProfileNoAwards.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddAwardDialog dialog = new AddAwardDialog();
							dialog.show(getFragmentManager(),"Add Award");
						}
					});
				}
				else
				{
					userProfileAwardContainer.setVisibility(View.GONE);
				}

			}
			if (userData.professional.certifications.size() > 0)
			{
				// Certifications follow the same rule. For other users the container hidden in
				// onViewCreated stays hidden even when the list has entries.
				editCertificationTextView.setText("Certification ("+userData.professional.certifications.size()+")");
				List<UserProfileCertifications> subCertificationList = userData.professional.certifications;

				if (userData.professional.certifications.size() > 5)
				{
					subCertificationList = subCertificationList.subList(0, 5);

					userProfileCertificationsSeeMore.setVisibility(View.VISIBLE);
					userProfileCertificationsSeeMore.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Certifications use the pair (CERTIFICATION, EDIT_CERTIFICATION), as in setupProfileForEditing.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.CERTIFICATION);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_CERTIFICATION);
							startActivity(intent);
						}
					});


				}
				userProfileCertificationsAdapter = new UserProfileCertificationsAdapter(getActivity(), new ArrayList<UserProfileCertifications>(subCertificationList), false);
				userProfileCertificationsListView.setAdapter(userProfileCertificationsAdapter);
				bevyUserProfileNoCertifications.setVisibility(View.GONE);
			}

			else
			{
				if(isEditable)
				{
					bevyUserProfileNoCertifications.setVisibility(View.VISIBLE);
					bevyUserProfileNoCertifications.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddCertificationDialog dialog = new AddCertificationDialog();
							dialog.show(getFragmentManager(),AddCertificationDialog.class.toString());
						}
					});
				}
				else
				{
					userProfileCertificationDetailsContainer.setVisibility(View.GONE);
				}

			}

			/**
			 * for showing user profile details
			 */

			if (!isEditable)
			{
				userProfileBasicContainer.setVisibility(View.GONE);
				user_profile_aboutFriend.setVisibility(View.VISIBLE);
			} else
			{
				userProfileBasicContainer.setVisibility(View.VISIBLE);
				user_profile_aboutFriend.setVisibility(View.VISIBLE);

			}
			//Publication
			if (userData.professional.publications.size() > 0)
			{
				// Publications follow the five-row rule. On other users' profiles their container
				// stays hidden, as set in onViewCreated.
				editPublicationTextView.setText("Publications ("+userData.professional.publications.size()+")");
				List<UserProfilePublication> subPublicationList = userData.professional.publications;

				if (userData.professional.publications.size() > 5)
				{
					subPublicationList = subPublicationList.subList(0, 5);

					userProfilePublicationsSeeMore.setVisibility(View.VISIBLE);
					userProfilePublicationsSeeMore.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Publications use the pair (PUBLICATION, EDIT_PUBLICATION), as in setupProfileForEditing.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.PUBLICATION);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_PUBLICATION);
							startActivity(intent);
						}
					});


				}
				userProfilePublicationsAdapter = new UserProfilePublicationsAdapter(getActivity(), new ArrayList<UserProfilePublication>(subPublicationList), false);
				userProfilePublicationsListView.setAdapter(userProfilePublicationsAdapter);
				bevyUserProfileNoPublication.setVisibility(View.GONE);
			}

			else
			{
				if(isEditable)
				{
					bevyUserProfileNoPublication.setVisibility(View.VISIBLE);
					bevyUserProfileNoPublication.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddPublicationDialog dialog = new AddPublicationDialog();
							dialog.show(getFragmentManager(),AddPublicationDialog.class.toString());
						}
					});
				}
				else
				{
					userProfilePublicationDetailsContainer.setVisibility(View.GONE);
				}

			}
			//test scores
			if (userData.professional.testScores.size() > 0)
			{
				// Test scores follow the five-row rule, with a "Test Scores (n)" header.
				editTestScoreTextView.setText("Test Scores ("+userData.professional.testScores.size()+")");
				List<UserProfileTestScore> subTestScoreList = userData.professional.testScores;

				if (userData.professional.testScores.size() > 5)
				{
					subTestScoreList = subTestScoreList.subList(0, 5);

					userProfileTestScoresSeeMore.setVisibility(View.VISIBLE);
					userProfileTestScoresSeeMore.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Test scores use the pair (TEST_SCORE, EDIT_TEST_SCORES), as in setupProfileForEditing.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.TEST_SCORE);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_TEST_SCORES);
							startActivity(intent);
						}
					});
				}
				userProfileTestScoresAdapter = new UserProfileTestScoresAdapter(getActivity(), new ArrayList<UserProfileTestScore>(subTestScoreList), false);
				userProfileTestScoresListView.setAdapter(userProfileTestScoresAdapter);
				bevyUserProfileNoTestScores.setVisibility(View.GONE);
			}

			else
			{
				if(isEditable)
				{
					bevyUserProfileNoTestScores.setVisibility(View.VISIBLE);
					bevyUserProfileNoTestScores.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddTestScoreDialog dialog = new AddTestScoreDialog();
							dialog.show(getFragmentManager(),"Add Test Score");
						}
					});
				}
				else
				{
					userProfileTestScoreDetailsContainer.setVisibility(View.GONE);
				}

			}

			if (userData.professional.work.size() > 0)
			{
				editWorkHistoryTextView.setText("Work History ("+ userData.professional.work.size() +")");
				List<WorkHistory> subWorkList = userData.professional.work;
				if(subWorkList.size() != 0){
					// The header line uses the company of the last work entry in the full list,
					// read before the list is cut to five. For example, three entries show
					// "Working at @" plus the third entry's company.
					userCompanyName.setText(Html.fromHtml("<b> Working at</b> @ " + subWorkList.get(subWorkList.size()-1).company));
				}

				if (userData.professional.work.size() > 5)
				{
					subWorkList = subWorkList.subList(0, 5);

					userProfileSeeMoreWorkHistory.setVisibility(View.VISIBLE);
					userProfileSeeMoreWorkHistory.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
							// Work history uses the pair (WORK_HISTORY, EDIT_WORK_HISTORY_DETAILS), as in setupProfileForEditing.
							intent.putExtra(FRAGMENT_STRING, EditUserActivity.WORK_HISTORY);
							intent.putExtra(USER_ID_STRING, userId);
							intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_WORK_HISTORY_DETAILS);
							startActivity(intent);
						}
					});
				}

				userProfileWorkHistoryAdapter = new UserProfileWorkHistoryAdapter(getActivity(), new ArrayList<WorkHistory>(subWorkList), false);
				userProfileWorkHistoriesList.setAdapter(userProfileWorkHistoryAdapter);
				bevyUserProfileNoWorkHistory.setVisibility(View.GONE);
			} else
			{
				if (!isEditable)
					userProfileWorkHistoryContainer.setVisibility(View.GONE);
				else
				{
					bevyUserProfileNoWorkHistory.setVisibility(View.VISIBLE);
					bevyUserProfileNoWorkHistory.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AddWorkHistoryDialogFragment dialog = new AddWorkHistoryDialogFragment();
							dialog.show(getFragmentManager(),"Add Work");
						}
					});
				}

			}

			// The content appears only after every section is filled, replacing the loading bar.
			this.userProfileLoadingProgress.setVisibility(View.GONE);
			this.userProfileWholeContainer.setVisibility(View.VISIBLE);
			if(isEditable)
			{
				// An existing resume relabels the button "Update Resume"; otherwise it keeps its
				// layout text.
				if(userData.detailed.resume!=null)
				{
					upLoadResumeButton.setText("Update Resume");
				}
				upLoadResumeButton.setVisibility(View.VISIBLE);
				activate_deactivate.setVisibility(View.VISIBLE);
				System.out.println("UserViewProfile.visible : "+Bevy.visible);

				// Bevy.visible decides the toggle's starting label: "inactive", in any case, gives
				// "Show Profile" and anything else gives "Hide Profile". The click handler reads
				// that label back.
				if(Bevy.visible.equalsIgnoreCase("inactive"))
				{
					activate_deactivate.setText("Show Profile");
				}else
				{
					activate_deactivate.setText("Hide Profile");
				}
			}
		}
	}

	/**
	 * A null status shows the LinkedIn button and leaves the connection controls alone. Any other
	 * value shows the operations row and sets the exact labels that bindEventToAddRemoveBtn
	 * matches. "no" gives "CONNECT", "yes" gives "REMOVE" plus the message button, "requestSent"
	 * (any case) gives "CANCEL REQUEST", and anything else gives "RESPOND TO REQUEST".
	 */
	private void checkIsFriend(String isFriend)
	{
		if (isFriend == null)
		{
			linkedInButton.setVisibility(View.VISIBLE);
		} else
		{
			userOperationsContainer.setVisibility(View.VISIBLE);
			messageBtn.setVisibility(View.GONE);
			linkedInButton.setVisibility(View.GONE);

			if (isFriend.equals("no"))
				addOrRemoveConnectionBtn.setText("CONNECT");
			else if (isFriend.equals("yes"))
			{
				messageBtn.setVisibility(View.VISIBLE);
				addOrRemoveConnectionBtn.setText("REMOVE");
			} else if(isFriend.equalsIgnoreCase("requestSent"))
				addOrRemoveConnectionBtn.setText("CANCEL REQUEST");
			else
				addOrRemoveConnectionBtn.setText("RESPOND TO REQUEST");
		}
	}


	/**
	 * Called on each render of the own profile. setOnClickListener replaces earlier handlers, so
	 * re-renders don't stack them. Each section header opens ProfileEditActivity with its section
	 * and edit-mode pair; the basic info header opens EditUserActivity instead.
	 */
	private void setupProfileForEditing()
	{
		editPersonalInfoTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), EditUserActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.BASIC);
				startActivity(intent);
			}
		});

		userProfileImageUpload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After a picture result, tapping uploads tempPhoto again; otherwise it opens the
				// gallery or camera choice.
				if (profilePictureChanged)
					uploadPicture();
				else
					Image_Picker_Dialog();
			}
		});

		userProfileImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (profilePictureChanged)
					uploadPicture();
				else
					Image_Picker_Dialog();
			}
		});

		editSkillsTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isEditable is always true here, since only the own profile binds this handler.
				// skillsString is the text built by the latest render.
				Intent intent = new Intent(getActivity(), EditProfileSkillActivity.class);
				intent.putExtra("isEditable", isEditable);
				intent.putExtra("skill", skillsString.toString());
				startActivity(intent);
			}
		});

		editProjectTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.PROJECTS);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_PROJECT_DETAILS);
				startActivity(intent);
			}
		});

		editEducationTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.EDUCATION);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_EDUCATION_DETAILS);
				startActivity(intent);
			}
		});

		editLanguagesTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.LANG);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_LANGUAGES_DETAILS);
				startActivity(intent);
			}
		});

		editAwardTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.AWARDS);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_AWARD_DETAILS);
				startActivity(intent);
			}
		});

		editWorkHistoryTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.WORK_HISTORY);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_WORK_HISTORY_DETAILS);
				startActivity(intent);
			}
		});

		editPublicationTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.PUBLICATION);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_PUBLICATION);
				startActivity(intent);
			}
		});

		editCertificationTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.CERTIFICATION);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_CERTIFICATION);
				startActivity(intent);
			}
		});
		editTestScoreTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
				intent.putExtra(FRAGMENT_STRING, EditUserActivity.TEST_SCORE);
				intent.putExtra(USER_ID_STRING, userId);
				intent.putExtra(TO_EDIT_STRING, ProfileEditActivity.EDIT_TEST_SCORES);
				startActivity(intent);
			}
		});

	}

	/**
	 * Falls back to the logged-in id when none is set. Cached data renders at once; otherwise the
	 * profile is fetched and loadUserData runs on success.
	 */
	void loadUser()
	{
		if (userId == null)
			userId = Bevy.LoggedInUserId;

		if (userData != null)
			loadUserData();
		else
			UserViewProfile.findByID(userId, new ViewCallback<Friend>(getActivity())
			{
				@Override
				public void onBefore()
				{
				}

				@Override
				public void displaySuccess(Friend data)
				{
					userData = data;
					// Null skype, about and phone become "" so the text views receive empty
					// strings instead of null.
					if(userData.detailed.skype==null)
					{
						userData.detailed.skype="";
					}
					if(userData.detailed.about==null)
					{
						userData.detailed.about="";
					}
					if(userData.detailed.phone==null)
					{
						userData.detailed.phone="";
					}
					loadUserData();
				}

				@Override
				public void displayFail(String errors)
				{
					// A failed load shows a toast and closes the host activity. Any exception
					// while doing so, for example once the fragment is detached, is swallowed.
					try
					{
						Toast.makeText(getContext(), "Could not load " + userName + " profile", Toast.LENGTH_SHORT).show();
						getActivity().finish();
						Log.d("EXCEPTION", "Failed to Load user activity");
					} catch (Exception ignored)
					{
					}
				}

				@Override
				public void onFinish()
				{
				}
			});
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d("MY HTTP", "saving state...");
		// Saving userData lets a recreated view render without another fetch, in the restore
		// branch of onCreateView.
		outState.putParcelable("userData", this.userData);
		outState.putParcelable("profileImage", userProfileImage.getDrawingCache());

	}

	/**
	 * Copies the contents of one file into another.
	 *
	 * @param src is source file of which data is to be transferred.
	 * @param dst is destination file.
	 * @throws IOException
	 */
	public void copy(File src, File dst) throws IOException
	{
		FileInputStream inStream = new FileInputStream(src);
		try
		{
			FileOutputStream outStream = new FileOutputStream(dst);
			try
			{
				FileChannel inChannel = inStream.getChannel();
				FileChannel outChannel = outStream.getChannel();
				// Copies the whole source size, starting at offset 0, in one transferTo call. The
				// nested finally blocks close the output and then the input even when the transfer
				// throws.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally
			{
				outStream.close();
			}
		} finally
		{
			inStream.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles gallery (101), camera (102) and resume (UPLOAD_RESUME_REQUEST and 1) results. A
		// failure inside any branch ends in one "Failed to upload file" toast.
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Cleared first so a cancelled or failed pick doesn't leave the next image tap
			// uploading a stale photo.
			profilePictureChanged = false;

			if (requestCode == 101 && resultCode == Activity.RESULT_OK)
			{
				// The gallery path is resolved by ImageManager and becomes tempPhoto, which later
				// renders prefer over the remote photo.
				tempPhoto = new File(imageManager.getBitmapFromCameraResponse(data, getActivity()));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at 1/8 scale in each dimension; a 4000×3000 image becomes 500×375, which
				// is plenty for the round preview.
				opts.inSampleSize = 8;

				StreamDrawable sd = new StreamDrawable(BitmapFactory.decodeFile(tempPhoto.getAbsolutePath(), opts), getResources().getColor(R.color.bevy), 200);

				userProfileImage.setImageDrawable(sd);
				profilePictureChanged = true;
				// The upload starts right after the flag is set, since uploadPicture sends nothing
				// while the flag is false.
				uploadPicture();
			} else if (requestCode == 102 && resultCode == Activity.RESULT_OK)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 8;

				StreamDrawable sd = new StreamDrawable(BitmapFactory.decodeFile(tempPhoto.getAbsolutePath(), opts), getResources().getColor(R.color.bevy), 200);

				userProfileImage.setImageDrawable(sd);
				// The camera file is the one created in Image_Picker_Dialog. The preview is
				// rotated by the angle CommonMethods.getPicRotation computes from that file.
				userProfileImage.setRotation(CommonMethods.getPicRotation(tempPhoto.getAbsolutePath()));
				profilePictureChanged = true;
				uploadPicture();
			}
			else if (requestCode == BevyUserFragment.UPLOAD_RESUME_REQUEST &&  resultCode == Activity.RESULT_OK)
			{
				Uri uri = data.getData();
				String path = DocumentManager.getPath(getActivity(), uri);
				// A null result from isValidDocOrPdf means the file was rejected, and nothing is
				// uploaded or relabeled.
				fileToUpload = CommonMethods.isValidDocOrPdf(getActivity(), path);
				if (fileToUpload != null)
				{

					upLoadResumeButton.setText("Update Resume");
					FileUploadService.uploadResume(Bevy.LoggedInUserId,fileToUpload);
					Toast.makeText(getActivity(), "Resume Upload in Progress", Toast.LENGTH_SHORT).show();
				}
			}
			else if (requestCode == 1 && resultCode == Activity.RESULT_OK)
			{
				System.out.println("Hello i am in if block of resume upload.!");
				// The file picker returns a filesystem path in "result_file_path" rather than a
				// Uri.
				String filePath = data.getStringExtra("result_file_path");

				//handle spaces in file name
				File temp = new File(filePath);

				// Only the file name is changed, with spaces becoming underscores: "my cv.pdf"
				// becomes "my_cv.pdf". The upload uses the underscored copy in the cache folder,
				// since the upload service deletes the file it uploaded.
				String tempPath = temp.getName().replace(" ", "_");

				String new_path = getActivity().getCacheDir() + "/" + tempPath;

				File newFile = new File(new_path);

				// copying a file onto itself would truncate it
				if (!newFile.getAbsolutePath().equals(temp.getAbsolutePath()))
					copy(temp, newFile);

				String finalPath = temp.getAbsolutePath();
				Log.v("final path", newFile.getAbsolutePath());
				// Validation and upload use the copy in the cache folder, not the picked file.
				fileToUpload = CommonMethods.isValidDocOrPdf(getActivity(), new_path);
				System.out.println("Hello path : " + finalPath);
				System.out.println("Hello fileToUpload : " + fileToUpload);

					if (fileToUpload != null)
					{
						upLoadResumeButton.setText("Update Resume");
						FileUploadService.uploadResume(Bevy.LoggedInUserId,fileToUpload);
						Toast.makeText(getActivity(), "Resume Upload in Progress", Toast.LENGTH_SHORT).show();

					}

			}
		} catch (Exception e)
		{
			Toast.makeText(getActivity(), "Failed to upload file", Toast.LENGTH_SHORT).show();
		}
	}

	private void uploadPicture()
	{
		// Sends tempPhoto only while profilePictureChanged is set, so calls before any pick do
		// nothing.
		if (this.profilePictureChanged)
			FileUploadService.UploadPicture(this.tempPhoto);
	}

	@Override
	public void onDestroyView()
	{
		// Undoes both registrations from onViewCreated before super runs, while getActivity still
		// returns the host. This stops the retained instance from receiving callbacks for a
		// destroyed view.
		getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(toolbarLayoutListener);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangeListener);
		super.onDestroyView();
	}

	/**
	 * Undoes the registration made in setBroadcastListener; onDestroyView undoes onViewCreated's.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileDataUpdateListener);
	}
}
