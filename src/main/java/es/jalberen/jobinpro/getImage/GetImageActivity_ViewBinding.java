/*
 * Connects GetImageActivity's @BindView fields to the views of its layout and clears them again,
 * acting as the Unbinder for that activity. The one-argument constructor searches the window's
 * decor view, so it works only after setContentView has installed the layout.
 */
package es.jalberen.jobinpro.getImage;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class GetImageActivity_ViewBinding implements Unbinder {

    private GetImageActivity target;

    public GetImageActivity_ViewBinding(GetImageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GetImageActivity_ViewBinding(GetImageActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given class,
        // and the quoted field name appears in that error.
        target.btPhoto1 = Utils.findRequiredViewAsType(source, R.id.btPhoto1, "field 'btPhoto1'", LinearLayout.class);
        target.tvPhoto1 = Utils.findRequiredViewAsType(source, R.id.tvPhoto1, "field 'tvPhoto1'", TextView.class);
        target.btPhoto2 = Utils.findRequiredViewAsType(source, R.id.btPhoto2, "field 'btPhoto2'", LinearLayout.class);
        target.tvPhoto2 = Utils.findRequiredViewAsType(source, R.id.tvPhoto2, "field 'tvPhoto2'", TextView.class);
        target.contPhoto3 = Utils.findRequiredViewAsType(source, R.id.contPhoto3, "field 'contPhoto3'", LinearLayout.class);
        target.btPhoto3 = Utils.findRequiredViewAsType(source, R.id.btPhoto3, "field 'btPhoto3'", LinearLayout.class);
        target.tvPhoto3 = Utils.findRequiredViewAsType(source, R.id.tvPhoto3, "field 'tvPhoto3'", TextView.class);
        target.btCancel = Utils.findRequiredViewAsType(source, R.id.btCancel, "field 'btCancel'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        GetImageActivity target = this.target;
        // A second unbind throws instead of silently doing nothing, because the first one set
        // target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.btPhoto1 = null;
        target.tvPhoto1 = null;
        target.btPhoto2 = null;
        target.tvPhoto2 = null;
        target.contPhoto3 = null;
        target.btPhoto3 = null;
        target.tvPhoto3 = null;
        target.btCancel = null;
        target.progressBar = null;
    }
}
