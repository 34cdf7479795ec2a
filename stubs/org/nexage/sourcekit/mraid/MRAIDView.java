/*
 * A plain stand-in for the MRAID ad renderer, which is not served: a RelativeLayout that renders
 * nothing, so that AdViewHelper can add and hide its spinner on it.
 */
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.widget.RelativeLayout;

public class MRAIDView extends RelativeLayout {
    public MRAIDView(Context context) {
        super(context);
    }
}
