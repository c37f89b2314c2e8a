/*
 * Shows a list of users: the first time its view is created it loads recommended users, then it
 * watches the search field in the activity's custom action bar and runs a user search 1500 ms
 * after the last qualifying change. setRetainInstance keeps the list across recreation, so
 * recommendations are not fetched again. Results reach the list through callbacks that post to the
 * UI thread, and a search result whose keyword is no longer the latest is dropped. Searches are
 * scheduled only while setUserVisibleHint reports the fragment as visible.
 */
package is.melvedor.android.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import is.melvedor.android.Post.LikesAdapter;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.user.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UserSearchFragment extends Fragment {

	/**
	 * Kept by the retained instance; a non-null list means recommendations were already requested.
	 */
	private ArrayList<MiniUser> userAdapterList;
	private LikesAdapter userAdapter;
	private boolean isFragmentVisible = true;
	/**
	 * A cancelled Timer cannot schedule again, so each qualifying keystroke replaces it.
	 */
	private Timer searchTimer = new Timer();
	private MyProgressBar searchInProgress;
	private TextView searchResultCount;
	private EditText searchKeyword;
	private TextWatcher searchWatcher;
	/**
	 * Compared with each search response so that replies to older keywords are ignored.
	 */
	private String latestSearchKeyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public UserSearchFragment() {
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The search field belongs to the action bar and can outlive this view, so the watcher is
		// removed to stop it from starting searches through a destroyed view.
		if (searchKeyword != null) {
			searchKeyword.removeTextChangedListener(searchWatcher);
			searchKeyword = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (inflater == null)

			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.fragment_user_search, container,
				false);

		ListView userResults = (ListView) v.findViewById(R.id.userResult);
		searchResultCount = (TextView) v
				.findViewById(R.id.searchUserResultCount);
		searchInProgress = (MyProgressBar) v
				.findViewById(R.id.userSearchInProgress);

		// Only the first view creation fetches recommendations. The count text starts from the
		// current list size, which is 0 before the fetch returns.
		if (userAdapterList == null) {
			userAdapterList = new ArrayList<>();
			getUserRecommendations();
		}
		userAdapter = new LikesAdapter(getActivity(), userAdapterList);
		searchResultCount.setText(userAdapter.getCount()
				+ " People you may know");
		userResults.setAdapter(userAdapter);

		// Requires an AppCompatActivity whose action bar has a custom view that contains this
		// field.
		searchKeyword = (EditText) ((AppCompatActivity) getActivity())
				.getSupportActionBar().getCustomView()
				.findViewById(R.id.searchKeywordText);
		

		searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String keyword = s.toString();
				// Empty text and text equal to the shared static previousSearchText are skipped,
				// even if that text was recorded elsewhere. For example, typing "a" then "ab"
				// quickly schedules "a", then cancels it and schedules only "ab".
				if (isFragmentVisible && !keyword.equals("")
						&& !keyword.equals(CommonMethods.previousSearchText)) {
					CommonMethods.previousSearchText = keyword;
					latestSearchKeyword = keyword;
					// Restart the delay so the search only runs once typing pauses
					searchTimer.cancel();
					searchTimer = new Timer();
					TimerTask searchTask = new TimerTask() {

						@Override
						public void run() {
							// Runs on the Timer's background thread, which is why the callbacks
							// post their UI work with runOnUiThread.
							searchUser(keyword);
						}
					};
					searchTimer.schedule(searchTask, 1500);
					Log.i("", keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};
		searchKeyword.addTextChangedListener(searchWatcher);
		return v;
	}

	private void getUserRecommendations() {
		User user = User.getInstance();
		user.getRecommendedUsers(1, 20,
				new ViewCallback<ArrayList<MiniUser>>(getActivity()) {

					@Override
					public void onBefore() {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchInProgress.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onFinish() {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchInProgress.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void displaySuccess(final ArrayList<MiniUser> users) {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								userAdapter.clear();
								userAdapter.addAll(users);
								userAdapter.notifyDataSetChanged();
								searchResultCount.setVisibility(View.VISIBLE);
								searchResultCount.setText(users.size()
										+ " People you may know");
							}
						});
					}

					@Override
					public void displayFail(String errors) {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchResultCount
										.setText("Network error occured");
							}
						});
					}
				});

	}

	private void searchUser(final String keyWord) {
		// The timer may fire after the fragment has been detached, and with no activity there is
		// nothing to update.
		if (getActivity() == null) {
			return;
		}
		User user = User.getInstance();
		user.search(1, keyWord,
				new ViewCallback<ArrayList<MiniUser>>(getActivity()) {

					@Override
					public void onBefore() {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchResultCount.setVisibility(View.GONE);
								searchInProgress.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void displaySuccess(final ArrayList<MiniUser> users) {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// For example, if "abc" is typed while the search for "ab" is in
								// flight, the late "ab" reply is dropped here.
								if (!keyWord.equals(latestSearchKeyword)) {
									return;
								}
								userAdapter.clear();
								userAdapter.addAll(users);
								userAdapter.notifyDataSetChanged();
								searchResultCount.setVisibility(View.VISIBLE);
								searchResultCount.setText(users.size()
										+ " search results");
							}
						});
					}

					@Override
					public void displayFail(String errors) {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchResultCount
										.setText("Network error occured");
							}
						});
					}

					@Override
					public void onFinish() {
						getContext().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								searchInProgress.setVisibility(View.GONE);
							}
						});

					}
				});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Updated from the visibility hint; it starts as true, so searches run until a hint
		// reports the fragment as hidden.
		isFragmentVisible = isVisibleToUser;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen on each resume, including returns from other screens.
		GA.getInstance().sendScreen("search_user_screen");
	}
}
