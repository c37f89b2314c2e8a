/*
 * Binds each ContactsSync item to a row with its name, its e-mail and an invite button whose
 * enabled state and label follow the contact's inviteSent flag. A tap sets the flag and redraws,
 * then calls Friend.sendInvite; a failure clears the flag so the row can be tapped again. The flag
 * lives on the item rather than the view, so a recycled row shows the state of whichever contact
 * it now displays.
 */
package is.melvedor.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.ContactsSync;
import is.melvedor.android.resources.pojo.Friend;

import java.util.List;

/**
 * Device contacts with an invite button per row. The button sends one e-mail invite and then stays
 * disabled for that contact.
 */
public class SyncAdapter extends MyArrayAdapter<ContactsSync> {

    public SyncAdapter(Context context, List<ContactsSync> contacts) {
        // getView inflates its own row layout, so no real resource id is passed here.
        super(context, -1, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view handed in by the list is reused; a new row is inflated only when convertView is
        // null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sync_adapter_item, parent, false);
        }

        final ContactsSync contact = getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.syncAdapterName);
        TextView email = (TextView) convertView.findViewById(R.id.syncAdapterEmail);
        final Button invite = (Button) convertView.findViewById(R.id.syncAdapterInvite);

        name.setText(contact.name);
        email.setText(contact.email);
        // The state is applied on every bind, because a recycled button may still show another
        // contact's state.
        setInviteState(invite, contact.inviteSent);

        // Each bind replaces the old listener, so a recycled row's button acts on the contact it
        // now shows.
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before the request so a second tap cannot send it twice; a failure
                // clears the mark again.
                contact.inviteSent = true;
                // The redraw runs setInviteState for this row, which disables the button and shows
                // "Invited".
                notifyDataSetChanged();
                // The cast requires the adapter's context to be an Activity; any other context
                // type throws ClassCastException here.
                Friend.sendInvite(contact.email, new ViewCallback<APIResult>((Activity) getContext()) {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    // On success inviteSent stays true, so the button remains disabled.
                    @Override
                    public void displaySuccess(APIResult data) {
                        Toast.makeText(getContext(), "Invite Sent.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void displayFail(String errors) {
                        // Clearing the flag brings back an enabled "Invite" button on the next
                        // redraw.
                        contact.inviteSent = false;
                        notifyDataSetChanged();
                        Toast.makeText(getContext(), "Invite failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Sent contacts get a disabled "Invited" button; all others get an enabled "Invite" button.
     */
    private void setInviteState(Button invite, boolean inviteSent) {
        invite.setEnabled(!inviteSent);
        invite.setText(inviteSent ? "Invited" : "Invite");
    }
}
