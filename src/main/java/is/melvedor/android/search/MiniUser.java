/*
 * Holds one user as parsed from the API, with the Gson fields marked @Expose and snake_case names
 * mapped, and derives display values from it: full name, initials, ring color and default avatars.
 * The friend methods wrap the id in a new Friend and pass the caller's callback on.
 * getFriendStatus turns the isFriend text into an enum.
 */
package is.melvedor.android.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.lib.StreamDrawable;
import is.melvedor.android.lib.TextDrawable;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.Friend;

public class MiniUser extends APIResult {
	
	@Expose
	public String id;
	@Expose
	@SerializedName("first_name")
	public String firstName;
	@Expose
	@SerializedName("last_name")
	public String lastName;
	@Expose
	public String course;
	@Expose
	public boolean verified;
	@Expose
	public String photo;
	@Expose
	@SerializedName("is_friend")
	public String isFriend;
	public boolean isMyFriend; 
	@Expose
	@SerializedName("graduation_year")
	public int graduationYear;
	
	/**
	 * Replaces a null lastName with "" in the field itself, so "Ann" with no last name returns
	 * "Ann " with a trailing space.
	 */
	public String name(){
		if(lastName==null)
			lastName="";
		return firstName+" "+lastName;
	}
	
	public enum FRIEND_STATUS{
		    CONNECTED, DISCONNECTED, REQUEST_SENT, REQUEST_RECEIVED
	}
	
	
/**
 * Orange when status is set and is not "student" in any letter case; blue otherwise, including
 * when status is null.
 */
public int getProfileRoundColor() {
		
		return (status != null && !status
				.equalsIgnoreCase("student")) ? Bevy.context.getResources()
				.getColor(R.color.bevyOrange) : Bevy.context.getResources()
				.getColor(R.color.bevyBlue);

	}
	
	public void connectWithUser(ViewCallback<APIResult> orig){
		Friend friend = new Friend();
		friend.id = id;
		
		friend.connectWithUser(orig);
	}

	public void acceptWithUser(ViewCallback<APIResult> orig){
		Friend friend = new Friend();
		friend.id = id;
		
		friend.acceptConnectionWithUser(orig);
	}
	
	public void disconnectUser(ViewCallback<APIResult> orig){
		Friend friend = new Friend();
		friend.id = id;
		
		friend.disConnectWithUser(orig);
	}
	
	public Drawable getDefaultImage() {
		// Decodes the bundled default_user image on each call and wraps it with the ring color.
		Bitmap src = BitmapFactory.decodeResource(
				Bevy.context.getResources(),
				R.drawable.default_user);
		Drawable drawable = new StreamDrawable(src,
				getProfileRoundColor(),
				100.0f);

		return drawable;

	}
	
	public Drawable getDefaultImage(boolean isRounded,
			String profilePicDigits) {
		TextDrawable.IShapeBuilder builder = TextDrawable.builder()
				.beginConfig().withBorder(4)
				.withBorderColor(getProfileRoundColor())
				.textColor(getProfileRoundColor())
				
				.endConfig();

		// A round badge when isRounded, else a rounded rectangle with radius 5; both have a white
		// fill and a border of width 4 in the ring color.
		return (isRounded) ? builder.buildRound(profilePicDigits,
				Color.WHITE) : builder.buildRoundRect(profilePicDigits, Color.WHITE, 5);

	}
	
	/**
	 * Takes the first letter of each name, e.g. "ada" and "lovelace" give "AL". Uppercasing
	 * happens only when both letters are added, so "ada" alone gives "a". An empty first name
	 * gives "" even if a last name exists.
	 */
	public String getProfilePicLetters() {

		String temp = "";

		if (firstName == null || firstName.isEmpty()) {

		} else {
			temp += firstName.toCharArray()[0];

			if (lastName == null || lastName.isEmpty()) {

			} else {
				temp += lastName.toCharArray()[0];
				temp = temp.toUpperCase();
			}
		}

		return temp;
	}
	
	/**
	 * Case-insensitive: "yes" maps to CONNECTED, "requestSent" to REQUEST_SENT and
	 * "requestReceived" to REQUEST_RECEIVED. Null or any other text, such as "no", maps to
	 * DISCONNECTED.
	 */
	public FRIEND_STATUS getFriendStatus(){
		return (isFriend != null) ? ((isFriend
				.equalsIgnoreCase("yes")) ? FRIEND_STATUS.CONNECTED
				: ((isFriend.equalsIgnoreCase("requestSent")) ? FRIEND_STATUS.REQUEST_SENT
						: ((isFriend.equalsIgnoreCase("requestReceived")) ? FRIEND_STATUS.REQUEST_RECEIVED : FRIEND_STATUS.DISCONNECTED))) : FRIEND_STATUS.DISCONNECTED;
	}
}
