/*
 * One entry of a contact sync result: the synced email and, under "status", the matching user with
 * a friend flag; the inner class can draw a round placeholder avatar from that user's initial.
 */
package is.melvedor.android.resources.pojo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.R;
import is.melvedor.android.lib.TextDrawable;

public class Sync {
    @Expose
    public syncFriend status;
    @Expose
    public String email;

    public class syncFriend{
        @Expose
        public String id;
        @Expose
        public String name;
        @Expose
        public String photo;
        @Expose
        @SerializedName("is_friend")
        public String isFriend;

        /**
         * Builds a round TextDrawable that shows the first character of name in the bevyOrange
         * color on white, with a border of 4 in the same color.
         */
        public Drawable getDefaultImage(Context context) {
            int color = context.getResources().getColor(R.color.bevyOrange);
            String constName = "";

            // A null or empty name makes substring throw; the exception is swallowed and the label
            // stays the empty string set above.
            try {
                constName = this.name.substring(0, 1);
            } catch (Exception e) {

            }
            return TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4)
                    .withBorderColor(color)
                    .textColor(color)
                    .endConfig()
                    .buildRound(constName, Color.WHITE);
        }
    }
}
