/*
 * Fills JobOptionsActivity's bound fields by looking up each view id in a source view, and clears
 * them again on unbind. The one-argument constructor uses the activity's window decor view as the
 * source, and ButterKnife.bind(this) in onCreate builds this binding. Each lookup requires the
 * view to exist with the expected type, so a layout missing an id fails at bind time with the
 * quoted field name in the message.
 */
package es.jalberen.jobinpro.job.options;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.jalberen.jobinpro.R;

public class JobOptionsActivity_ViewBinding implements Unbinder {
    private JobOptionsActivity target;

    public JobOptionsActivity_ViewBinding(JobOptionsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public JobOptionsActivity_ViewBinding(JobOptionsActivity target, View source) {
        this.target = target;

        target.btCancel = Utils.findRequiredViewAsType(source, R.id.btCancel, "field 'btCancel'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
        // Required views are never null, so the filtered list always keeps all three entries, in
        // the order the activity's indices depend on.
        target.btList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.btReview, "field 'btList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.btReport, "field 'btList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.btDelete, "field 'btList'", LinearLayout.class)
        );
        target.tvList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.tvReview1, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tvReview2, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tvReport1, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tvReport2, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tvDelete1, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tvDelete2, "field 'tvList'", TextView.class)
        );
        target.linesList = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.line1, "field 'linesList'"),
                Utils.findRequiredView(source, R.id.line2, "field 'linesList'")
        );
    }

    @Override
    public void unbind() {
        JobOptionsActivity target = this.target;
        // A second unbind fails here instead of silently clearing a target that is already
        // detached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.btCancel = null;
        target.progressBar = null;
        target.btList = null;
        target.tvList = null;
        target.linesList = null;
    }
}
