/*
 * Holds one fixed, ordered list of emoji strings, created once and shared. Callers get it through
 * getInstance, which builds the list on first use and returns the same object afterwards, so every
 * caller reads, and can change, one shared list.
 */
package is.melvedor.android.lib.chat.Emoticon;

import java.util.ArrayList;

public class Emoticons {

    /**
     * Public and mutable, so an add or remove here is seen by every later caller of getInstance.
     * Entries keep their insertion order, so an index always maps to the same emoji while the list
     * is unchanged.
     */
    public ArrayList<String> emoticons;

    /**
     * Stays null until the first getInstance call, then holds the only instance that method ever
     * returns.
     */
    private static Emoticons mEmoticons;

    /**
     * Package-private, so code outside this package cannot call new and must use getInstance. It
     * adds 58 entries in a fixed order: 38 in the first run and 20 after the blank line.
     */
    Emoticons() {
        emoticons = new ArrayList<>();
        emoticons.add( "\uD83D\uDE01" );
        emoticons.add( "\uD83D\uDE02" );
        emoticons.add( "\uD83D\uDE03" );
        emoticons.add( "\uD83D\uDE04" );
        emoticons.add( "\uD83D\uDE05" );
        emoticons.add( "\uD83D\uDE06" );
        emoticons.add( "\uD83D\uDE09");
        emoticons.add( "\uD83D\uDE0A" );
        emoticons.add( "\uD83D\uDE0B" );
        emoticons.add( "\uD83D\uDE0C" );
        emoticons.add( "\uD83D\uDE0D" );
        emoticons.add( "\uD83D\uDE0F" );
        emoticons.add( "\uD83D\uDE12" );
        emoticons.add( "\uD83D\uDE13" );
        emoticons.add( "\uD83D\uDE14" );
        emoticons.add( "\uD83D\uDE16" );
        emoticons.add( "\uD83D\uDE18" );
        emoticons.add( "\uD83D\uDE1A" );
        emoticons.add( "\uD83D\uDE1C" );
        emoticons.add( "\uD83D\uDE1D" );
        emoticons.add( "\uD83D\uDE1E" );
        emoticons.add( "\uD83D\uDE20" );
        emoticons.add( "\uD83D\uDE21" );
        emoticons.add( "\uD83D\uDE22" );
        emoticons.add( "\uD83D\uDE23" );
        emoticons.add( "\uD83D\uDE24" );
        emoticons.add( "\uD83D\uDE25" );
        emoticons.add( "\uD83D\uDE28" );
        emoticons.add( "\uD83D\uDE29" );
        emoticons.add( "\uD83D\uDE2A" );
        emoticons.add( "\uD83D\uDE2B" );
        emoticons.add( "\uD83D\uDE2D" );
        emoticons.add( "\uD83D\uDE30" );
        emoticons.add( "\uD83D\uDE31" );
        emoticons.add( "\uD83D\uDE32" );
        emoticons.add( "\uD83D\uDE33" );
        emoticons.add( "\uD83D\uDE35" );
        emoticons.add( "\uD83D\uDE37" );

        emoticons.add( "\uD83D\uDE38" );
        emoticons.add( "\uD83D\uDE39" );
        emoticons.add( "\uD83D\uDE3A" );
        emoticons.add( "\uD83D\uDE3B" );
        emoticons.add( "\uD83D\uDE3C" );
        emoticons.add( "\uD83D\uDE3D" );
        emoticons.add( "\uD83D\uDE3E" );
        emoticons.add( "\uD83D\uDE3F" );
        emoticons.add( "\uD83D\uDE40" );
        emoticons.add( "\uD83D\uDE45" );
        emoticons.add( "\uD83D\uDE46" );
        emoticons.add( "\uD83D\uDE47" );
        emoticons.add( "\uD83D\uDE48" );
        emoticons.add( "\uD83D\uDE49" );
        emoticons.add( "\uD83D\uDE4A" );
        emoticons.add( "\uD83D\uDE4B" );
        emoticons.add( "\uD83D\uDE4C" );
        emoticons.add( "\uD83D\uDE4D" );
        emoticons.add( "\uD83D\uDE4E" );
        emoticons.add( "\uD83D\uDE4F" );
    }

    /**
     * Builds the instance lazily on the first call. Later calls skip the null check's body and
     * return the cached object, so the list is filled only once.
     */
    public static Emoticons getInstance() {
        if (mEmoticons == null) {
            mEmoticons = new Emoticons();
        }
        return mEmoticons;
    }

}
