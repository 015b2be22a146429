// Stand-in for the support library's LinearLayoutManager (served only as an AAR): lays the
// RecyclerView's rows out in one line, in the given orientation.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * reverseLayout is ignored; the library's version reverses row order.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }
}
