/*
 * Shows one company's profile: a collapsing cover header with name, follower and job counts, a
 * follow toggle and up to four follower photos, above a paged feed of the company's posts.
 * onCreateView wires it all together. It seeds currentCompany from the fragment arguments and
 * refreshes it from the server, and it starts the first post load and the follower fetch only
 * while the retained fields are still empty. The scroll listener shrinks or regrows the cover by
 * each scroll delta, and it asks getFeeds for the next page of 20 when the last row shows. Follow
 * and unfollow requests update currentCompany first, then redraw through setValuesToUi.
 */
package is.melvedor.android.UserCompanies;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.UserJobs.CompanyJobsActivity;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.CompanyDetails;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.Post;
import is.melvedor.android.search.CompanyFollower;
import is.melvedor.android.view.BevyUserActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends Fragment {
    private ArrayList<GeneralPost> postArrayList;
    FeedAdapter companyFeedAdapter;
    /**
     * True while a getFeeds request runs; the scroll listener skips paging meanwhile, so the same
     * page is not requested twice.
     */
    private boolean loading = false;
    /**
     * Highest page that returned posts; the next scroll load asks for lastPage + 1, e.g. after
     * page 2 the next request is page 3.
     */
    private int lastPage = 1;
    /**
     * Set once a page returns fewer than 20 posts; after that, scrolling stops requesting pages.
     */
    private boolean noMoreData = false;
    private TextView noPostText;
    private RecyclerView companyFeedListView;
    MyProgressBar companyPostProgressBar;
    LinearLayout companyCoverLayout;
    /**
     * -1 means the cover's full height hasn't been measured yet; the first layout change records
     * it, and it then caps how far the cover regrows and sets the list's top padding.
     */
    private int initalHeight = -1;
    CompanyDetails currentCompany;
    public static final String COMPANY_ID = "companyId";
    public static final String COMPANY_NAME = "companyName";
    public static final String COMPANY_COUNT = "companyJobsCount";
    public static final String COMPANY_FOLLOWERS_COUNT = "companyFollowersCount";
    public static final String COMPANY_FOLLOW = "isJoined";
    public static final String COMPANY_PROFILE_PHOTO = "companyPhoto";
    TextView companyNameView;
    TextView companyMembersCountView;
    TextView companyJobsCount;
    LinearLayout membersPhoto;
    ImageView followCompanyView;
    List<CompanyFollower> members;
    /**
     * Set between a follow or unfollow request's onBefore and onFinish, so onStart can show the
     * loading dialog again if the fragment restarts mid-request.
     */
    private boolean isRequestInProgress = false;

    public CompanyFragment() {
        // The instance is retained across configuration changes, so currentCompany, postArrayList
        // and members survive and onCreateView reuses them instead of fetching again.
        this.setRetainInstance(true);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = inflater;
        if (localInflater == null) {
            localInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        }
        // rootView must be assigned before initialiseUI runs, because initialiseUI looks some
        // views up through rootView rather than through its parameter.
        rootView = localInflater.inflate(R.layout.fragment_company, container, false);
        initialiseUI(rootView);
        // Only on first creation: the arguments give values that are shown at once, then
        // getCompanyDetails replaces the whole object from the server. getArguments() must be
        // non-null here; a missing int key reads as 0.
        if (currentCompany == null) {
            currentCompany = new CompanyDetails();
            currentCompany.id = getArguments().getInt(COMPANY_ID);
            currentCompany.name = getArguments().getString(COMPANY_NAME);
            currentCompany.jobsCount = getArguments().getInt(COMPANY_COUNT);
            currentCompany.followersCount = getArguments().getInt(COMPANY_FOLLOWERS_COUNT);
            currentCompany.follow = getArguments().getBoolean(COMPANY_FOLLOW);
            currentCompany.profilePhotoMedium = getArguments().getString(COMPANY_PROFILE_PHOTO);
            getCompanyDetails();
        }
        setValuesToUi();
        bindEvents();
        // setBackground exists from API 16, but this branch uses it only above 16 and uses the
        // older setBackgroundDrawable otherwise; both clear the list background.
        if (Build.VERSION.SDK_INT > 16) {
            this.companyFeedListView.setBackground(null);
        } else {
            companyFeedListView.setBackgroundDrawable(null);
        }
        companyFeedListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null list means a fresh instance, so the list is created and page 1 loaded. A retained
        // list already holds posts, so the adapter is rebuilt around it for the new activity and
        // the spinner is hidden.
        if (postArrayList == null) {
            postArrayList = new ArrayList<GeneralPost>();
            companyFeedAdapter = new FeedAdapter(getActivity(), postArrayList);
            companyFeedListView.setAdapter(companyFeedAdapter);
            loadPosts();
        } else {
            companyFeedAdapter = new FeedAdapter(getActivity(), postArrayList);
            companyFeedListView.setAdapter(companyFeedAdapter);
            companyPostProgressBar.setVisibility(View.GONE);
        }
        if (members == null) {
            // Requests page 1 with 5 followers; loadMembers shows at most four of them.
            currentCompany.getAllMembers(1, 5, new ViewCallback<ArrayList<CompanyFollower>>(getActivity()) {
                @Override
                public void onBefore() {
                    membersPhoto.removeAllViewsInLayout();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void displaySuccess(ArrayList<CompanyFollower> data) {
                    FragmentActivity activity = getActivity();
                    // A null activity means the fragment was detached before the reply. The result
                    // is then dropped and members stays null, so the next onCreateView fetches
                    // again.
                    if (activity != null) {
                        members = data;
                        loadMembers(activity);
                    }
                }

                @Override
                public void displayFail(String errors) {

                }
            });
        } else {
            // Retained members are redrawn into the freshly inflated header without a request.
            loadMembers(getActivity());
        }
        companyFeedListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                           @Override
                                           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                               super.onScrollStateChanged(recyclerView, newState);
                                           }

                                           @Override
                                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                               Log.d("My dx", String.valueOf(dx));
                                               Log.d("My dy", String.valueOf(dy));
                                               // Scrolling down shrinks the cover by dy, e.g. a
                                               // cover 300 px high with dy 20 becomes 280; it stops
                                               // shrinking once the height reaches 0. Scrolling up
                                               // regrows it by -dy only while it is below the
                                               // height measured at first layout.
                                               int height = companyCoverLayout.getHeight();
                                               if (dy > 0 && height > 0) {
                                                   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - dy);
                                                   companyCoverLayout.setLayoutParams(params);
                                               } else if (dy < 0 && height < initalHeight) {
                                                   // dy is negative here, so subtracting it grows the cover back
                                                   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - dy);
                                                   companyCoverLayout.setLayoutParams(params);
                                               }
                                               LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                               // Pages while scrolling down with the last adapter
                                               // row visible, unless a load is running or the last
                                               // page was short.
                                               if (dy > 0 && !loading && !noMoreData && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                                                   getFeeds(false, lastPage + 1);
                                               }

                                           }

                                       }

        );
        // Listens for layout changes on the whole window. The first one, while initalHeight is -1,
        // records the cover's height, and every one pads the list top by that height so the first
        // post starts below the cover.
        getActivity().getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (initalHeight == -1) {
                    initalHeight = companyCoverLayout.getHeight();
                }
                companyFeedListView.setPadding(0, initalHeight, 0, 0);
            }
        });

        return rootView;
    }

    /**
     * Loads page lastPage (1 on a fresh instance) of 20 posts through Post rather than
     * getAllPosts, appending them to the list the adapter wraps. It leaves loading, lastPage and
     * noMoreData untouched, so scroll paging then starts at page 2.
     */
    private void loadPosts() {
        Post.getAllCompanyPosts(currentCompany.id, lastPage, 20, true, new ViewCallback<ArrayList<GeneralPost>>(getActivity()) {
            @Override
            public void onBefore() {
                companyPostProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                companyPostProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void displaySuccess(ArrayList<GeneralPost> data) {
                postArrayList.addAll(data);
                companyFeedAdapter.notifyDataSetChanged();
                companyPostProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void displayFail(String errors) {

            }
        });
    }

    /**
     * Rebuilds the follower photo strip from members, with each photo resized to 200x200 and
     * rounded, and each icon opening that user's profile with id and first name. count is raised
     * before each icon is added and the loop stops once it exceeds 3, so five members give icons
     * for the first four only.
     */
    private void loadMembers(Activity activity) {
        final LayoutInflater finalInflater = activity.getLayoutInflater();
        membersPhoto.removeAllViewsInLayout();
        int count = 0;
        for (final CompanyFollower user : members) {
            count++;
            RelativeLayout layoutUserIcon = (RelativeLayout) finalInflater.inflate(R.layout.chat_sidebar_one_icon, null, false);
            ImageView sideBarOneIconPic = (ImageView) layoutUserIcon.findViewById(R.id.sideBarOneIconPic);
            Picasso
                    .with(getContext())
                    .load(user.photo)
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .resize(200, 200)
                    .transform(new RoundedTransformation(200, 0))
                    .into(sideBarOneIconPic);

            layoutUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent userProfileIntentFromName = new Intent(getActivity(), BevyUserActivity.class);
                    userProfileIntentFromName.putExtra("userId", user.id);
                    userProfileIntentFromName.putExtra("userName", user.firstName);
                    getActivity().startActivity(userProfileIntentFromName);
                }
            });
            membersPhoto.addView(layoutUserIcon);
            if (count > 3) {
                break;
            }
        }
    }
    /**
     * Fetches the full company by id and replaces currentCompany with the reply. follow is a boxed
     * Boolean that showJoinGroupButton unboxes, so a null from the server is turned into false
     * before the redraw to avoid a NullPointerException. On failure a toast shows and the host
     * activity is closed, if still attached.
     */
    private void getCompanyDetails() {
        currentCompany.getCompanyById(currentCompany.id, new ViewCallback<CompanyDetails>(getActivity()) {
            @Override
            public void onBefore() {

            }

            @Override
            public void displaySuccess(CompanyDetails data) {
                currentCompany = data;
                if (currentCompany.follow == null) {
                    currentCompany.follow = false;
                }
                setValuesToUi();


            }

            @Override
            public void displayFail(String errors) {
                Toast.makeText(getContext(),"Network error occured",Toast.LENGTH_SHORT).show();
                if (CompanyFragment.this.getActivity() != null)
                    CompanyFragment.this.getActivity().finish();

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void bindEvents() {
        bindEventToFollowersCountView();
    }

    /**
     * Tapping the follower count opens the full follower list, passing the company's current id
     * and name.
     */
    private void bindEventToFollowersCountView() {
        companyMembersCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent groupMembersIntent = new Intent(getActivity(), CompanyFollowersActivity.class);
                groupMembersIntent.putExtra("companyId", currentCompany.id);
                groupMembersIntent.putExtra("companyName", currentCompany.name);
                startActivity(groupMembersIntent);
            }
        });

    }
    @Override
    public void onStart() {
        super.onStart();
        // A retained fragment can be restarted while a follow request is still open; the dialog is
        // shown again until that request's onFinish hides it.
        if (isRequestInProgress) {
            CommonMethods.showLoading(getActivity(), "Please wait...", true);
        }
    }

    /**
     * Makes the follow control visible and attaches a fresh click handler, then picks the icon
     * from follow: checked when following, the add icon otherwise.
     */
    private void showJoinGroupButton() {
        followCompanyView.setVisibility(View.VISIBLE);
        followCompanyView.setOnClickListener(bindEventToJoinGroupButton());
        if (currentCompany.follow) {
            followCompanyView.setImageResource(R.drawable.checkbox_checked);
        } else {
            followCompanyView.setImageResource(R.drawable.sidebar_contact_add);
        }
    }

    private View.OnClickListener bindEventToJoinGroupButton() {
        View.OnClickListener joinGroupButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the state at tap time. Each branch flips follow and the icon in
                // onBefore, before any reply, and detaches the click handler so a second tap can't
                // send a duplicate request. displayFail flips follow back, and onFinish redraws
                // from the final state.
                if (!currentCompany.follow) {
                    currentCompany.followCompany(currentCompany.id, new ViewCallback<APIResult>(getActivity()) {
                        @Override
                        public void onBefore() {
                            isRequestInProgress = true;
                            currentCompany.follow = true;
                            followCompanyView.setImageResource(R.drawable.checkbox_checked);
                            followCompanyView.setOnClickListener(null);
                            CommonMethods.showLoading(getActivity(), "Following company..", true);
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                            // The local count changes only on success, so a failed request leaves
                            // the shown count unchanged.
                            currentCompany.followersCount++;
                            Toast.makeText(getContext(),"You are following "+currentCompany.name,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void displayFail(String errors) {
                            currentCompany.follow = false;

                        }

                        @Override
                        public void onFinish() {
                            CommonMethods.hideLoading();
                            isRequestInProgress = false;
                            // Redraws the icon from follow and the count, and restores the click listener.
                            setValuesToUi();
                        }
                    });
                } else {
                    currentCompany.unFollowCompany(currentCompany.id, new ViewCallback<APIResult>(getActivity()) {
                        @Override
                        public void onBefore() {
                            isRequestInProgress = true;
                            currentCompany.follow = false;
                            followCompanyView.setImageResource(R.drawable.sidebar_contact_add);
                            followCompanyView.setOnClickListener(null);
                            CommonMethods.showLoading(getActivity(), "Unfollowing company", true);
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                            currentCompany.followersCount--;
                            Toast.makeText(getContext(),"Unfollowed Company",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void displayFail(String errors) {
                            currentCompany.follow = true;

                        }

                        @Override
                        public void onFinish() {
                            CommonMethods.hideLoading();
                            isRequestInProgress = false;
                            setValuesToUi();

                        }
                    });
                }

            }
        };
        return joinGroupButtonClick;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Writes currentCompany into the header, e.g. 12 followers shows as "12 Followers". It is
     * called after the arguments load, after the server details arrive and after each follow
     * request.
     */
    private void setValuesToUi() {
        companyJobsCount.setText(currentCompany.jobsCount + " Jobs Available");
        showJoinGroupButton();
        companyNameView.setText(currentCompany.name);
        companyMembersCountView.setText((currentCompany.followersCount) + " Followers");
        companyJobsCount.setText(currentCompany.jobsCount + " Jobs Available");
    }
    /**
     * Looks up and styles the header views. The follow control starts hidden until setValuesToUi
     * shows it, and the cover takes the shared action bar colour.
     */
    private void initialiseUI(View headerView) {
        companyNameView = (TextView) headerView.findViewById(R.id.companyName);
        companyMembersCountView = (TextView) headerView.findViewById(R.id.companyMembersCount);
        companyJobsCount = (TextView) headerView.findViewById(R.id.companyJobCount);
        companyCoverLayout = (LinearLayout) headerView.findViewById(R.id.companyCoverLayout);
        ImageView groupHeaderUpButton = (ImageView) headerView.findViewById(R.id.companyHeaderUpButton);
        followCompanyView = (ImageView) headerView.findViewById(R.id.joinCompany);
        followCompanyView.setVisibility(View.GONE);
        noPostText= (TextView) rootView.findViewById(R.id.companyNoPosts);
        companyFeedListView = (RecyclerView) rootView.findViewById(R.id.companyFeedsList);
        membersPhoto = (LinearLayout) headerView.findViewById(R.id.companyMembersPhoto);
        companyPostProgressBar = (MyProgressBar) rootView.findViewById(R.id.companyProgressBar);
        companyCoverLayout.setBackgroundColor(CommonMethods.actionBarTopColor);
        companyNameView.setTypeface(BevyFont.getRobotoBold());
        companyMembersCountView.setTypeface(BevyFont.getRobotoLight());

        companyJobsCount.setTypeface(BevyFont.getRobotoRegular());
        companyJobsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no jobs, a toast is shown instead of opening the jobs screen.
                if (currentCompany.jobsCount == 0) {
                    Toast.makeText(getActivity(), "No Jobs available", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), CompanyJobsActivity.class);
                    intent.putExtra("companyId", currentCompany.id);
                    intent.putExtra("companyName", currentCompany.name);
                    startActivity(intent);
                }
            }
        });
        groupHeaderUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

    }

    /**
     * Loads page pageNo of 20 posts through currentCompany and appends them via the adapter. The
     * spinner shows only for page 1. A non-empty page advances lastPage, and a page of under 20
     * posts, e.g. 7, sets noMoreData; an empty page changes neither. If the adapter is still empty
     * afterwards, the no-posts text appears.
     */
    void getFeeds(boolean cache, final int pageNo) {
        currentCompany.getAllPosts(pageNo, 20, new ViewCallback<ArrayList<GeneralPost>>(getActivity()) {
            @Override
            public void onFinish() {
                if (companyFeedAdapter.getItemCount() == 0) {
                    noPostText.setVisibility(View.VISIBLE);
                }
                companyPostProgressBar.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onBefore() {
                loading = true;
                if (pageNo == 1) {
                    companyPostProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void displaySuccess(ArrayList<GeneralPost> data) {
                if (data.size() != 0) {
                    lastPage = pageNo;
                    companyFeedAdapter.addAll(data);
                    companyFeedAdapter.notifyDataSetChanged();
                    if (data.size() < 20) {
                        noMoreData = true;
                    }
                }

            }

            @Override
            public void displayFail(String errors) {
                loading = false;
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, onDestroy runs only on final teardown and not on
        // rotation; pending requests on the default Ion instance are cancelled then.
        Ion.getDefault(getActivity()).cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view each time the fragment resumes, including on return from another
        // screen.
        GA.getInstance().sendScreen("company_detail_view_screen");
    }
}
