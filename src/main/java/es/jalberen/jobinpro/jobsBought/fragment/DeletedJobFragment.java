/*
 * Tab page listing deleted jobs. Once its view exists, it binds the views, creates the shared
 * presenter against the repository and starts it. It wires list clicks and attaches an adapter
 * that begins empty. The presenter delivers data back through populateDeletedJobs. Taps open job
 * details and long presses open job options, and the activity result for details re-enables
 * tapping.
 */
package es.jalberen.jobinpro.jobsBought.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterListJobEnrolled;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.job.details.JobEnrolledActivity;
import es.jalberen.jobinpro.job.options.JobOptionsActivity;
import es.jalberen.jobinpro.mvp.fragment.BaseFragment;
import es.jalberen.jobinpro.mvp.model.JobEnrolledObject;
import es.jalberen.jobinpro.resources.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeletedJobFragment extends BaseFragment
        implements JobsBoughtFragmentContract.DeletedView,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{

    @BindView(R.id.lvDeleted)
    ListView lvDeleted;
    @BindView(R.id.contEmpty)
    LinearLayout contEmpty;
    @BindViews({R.id.tvEmpty1,R.id.tvEmpty2})
    List<TextView> tvEmpty;

    private JobsBoughtFragmentPresenter mPresenter;
    private AdapterListJobEnrolled mAdapter;

    /**
     * Guard flag. It is set when a details screen is launched and cleared only when request 700
     * returns, so repeated taps open one screen.
     */
    private boolean startToOpen = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);

        // Everything below depends on a context. Without one, no presenter, listeners or adapter
        // are set up.
        if(getContext() != null){
            // Text for empty list
            Typeface type = Typeface.createFromAsset(getContext().getAssets(),"Hurme/Hurme-Bold.otf");
            // Index 0 is tvEmpty1 and index 1 is tvEmpty2, following the order of the ids in
            // @BindViews.
            tvEmpty.get(0).setTypeface(type);
            Typeface type2 = Typeface.createFromAsset(getContext().getAssets(),"Hurme/Hurme-Regular.otf");
            tvEmpty.get(1).setTypeface(type2);

            // Presenter
            mPresenter = new JobsBoughtFragmentPresenter(SashidoRepository.getInstance(),this);
            mPresenter.start(this);

            // Click Listener
            lvDeleted.setOnItemLongClickListener(this);
            lvDeleted.setOnItemClickListener(this);

            // Adapter
            mAdapter = new AdapterListJobEnrolled(getContext(),new ArrayList<>(0),mPresenter);
            lvDeleted.setAdapter(mAdapter);
            // While the adapter has no items, the list is hidden and contEmpty is shown instead.
            lvDeleted.setEmptyView(contEmpty);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches this view from the presenter before the fragment is torn down.
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public void showRegularError() {
        // The snackbar is anchored to the activity view with id main. Nothing is shown when the
        // fragment is detached.
        if(getActivity() != null) Snackbar.make(getActivity().findViewById(R.id.main),getString(R.string.error2),Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void populateDeletedJobs(List<JobEnrolledObject> jobList) {
        // The adapter is replaced on the UI thread whichever thread calls this. Throws
        // NullPointerException if the fragment has no activity.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> mAdapter.replaceData(jobList));
    }

    @Override
    public void goToJobDetails(String jobId,int position) {
        Intent i = new Intent(getContext(), JobEnrolledActivity.class);
        i.putExtra("JOB_ID",jobId);
        i.putExtra("ADAPTER_POSITION",position);
        // Marks the details screen as opened from the deleted list.
        i.putExtra("FROM_DELETED",true);
        // Request code 700 is the one onActivityResult checks to clear startToOpen.
        startActivityForResult(i,700);
    }

    @Override
    public void goToJobOptions(String idJob, String idUser,String where,int position) {
        Intent i = new Intent(getContext(), JobOptionsActivity.class);
        i.putExtra("JOB_ID", idJob);
        i.putExtra("USER_ID", idUser);
        i.putExtra("CALL_CASE", where);
        // HIDE_CASES is true for this list, while the enrolled list passes false.
        i.putExtra("HIDE_CASES",true);
        startActivityForResult(i,701);
    }

    @Override
    public void goToContact(String idJob, String idUser, String where, boolean fromDeleted) {
        // Only the job id is passed on. The extra flag is fixed to true.
        Phone.isOkToCall(getContext(),idJob,true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Obtenemos si del job con el que ha pulsado
        JobEnrolledObject j = (JobEnrolledObject) adapterView.getItemAtPosition(i);

        // Ir a JobOptions
        goToJobOptions(j.getJobId(), j.getUserId(), "Aceptados",i);
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Check and set happen together under the lock. For example, a fast double tap opens
        // details once, and the second tap sees startToOpen already true.
        synchronized (this){
            if(!startToOpen){
                startToOpen = true;
                JobEnrolledObject j = (JobEnrolledObject) parent.getItemAtPosition(position);
                goToJobDetails(j.getJobId(),position);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Si el resultado es de JobEnrolledActivity
        if(requestCode == 700){
            // Only results from the details screen (700) re-enable tapping. Results from job
            // options (701) leave the flag as it is.
            startToOpen = false;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_home_deleted;
    }
}
