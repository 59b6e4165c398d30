// Stand-in for multi-image-selector's me.nereo.multi_image_selector.MultiImageSelector (not served
// by any registry here); only the members this project calls. It starts MultiImageSelectorActivity
// for a result; the chosen paths come back in the "select_result" extra.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class MultiImageSelector {

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** One image at a time, the only mode the stand-in offers. */
    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext()), requestCode);
    }

    private Intent intent(Context context) {
        // Carries no extras, where the library's intent carries the select mode, count and camera
        // flag.
        return new Intent(context, MultiImageSelectorActivity.class);
    }
}
