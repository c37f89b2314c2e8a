/*
 * Pairs a contact's name and email for syncing; inviteSent starts out false.
 */
package is.melvedor.android.resources.pojo;

public class ContactsSync {

    public String name;
    public String email;
    public boolean inviteSent = false;

    public ContactsSync(String name, String email) {
        this.email = email;
        this.name = name;
    }

}
