/* Stand-in for the BlurView library's RenderScriptBlur (eightbitlab blurview is not served): the blur algorithm, unused by the plain BlurView. */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) {
    }
}
