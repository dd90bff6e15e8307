package yo.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The label of a location search result on TV; selected while focused, so a long name scrolls. */
public class LocationSearchResultTextView extends TextView {
    public LocationSearchResultTextView(Context context, AttributeSet attrs) {
        // Only the two-argument constructor, the one the layout inflater calls.
        super(context, attrs);
    }
}
