/*
 * Loads one location's details from the server behind a leanback error-style screen, then closes
 * itself. onCreate sets a loading title and adds a spinner to the search fragment container.
 * onStart builds a LocationInfoDownloadTask for locationId and subscribes finishListener. That
 * listener removes the spinner, stores locationInfo, and then either turns the screen into a retry
 * prompt on error or exits. exitFragment dispatches completionSignal, removes this fragment and
 * pops the back stack. onStop also calls it unless it already ran, so leaving the screen early
 * cancels a running download.
 */
package location.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.ErrorSupportFragment;

import rs.lib.mp.RsError;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Event;
import rs.lib.mp.task.TaskEvent;

import app.services.Host;

import locale.LocaleManager;

import log.LogTrace;
import core.Logger;

import rs.lib.mp.event.Signal;

import yo.app.R;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoDownloadTask;
import yo.lib.mp.model.location.ServerLocationInfoRequest;

public class LocationInfoLoadFragment extends ErrorSupportFragment {
    int attempts = 0;
    private LocationInfoDownloadTask downloadTask;

    /**
     * Set only by exitFragment; onStop checks it so the exit steps run at most once.
     */
    private boolean finished;

    /**
     * Assigned from the task on every finish, including cancelled and failed ones, so it can be
     * null or partial when completionSignal fires.
     */
    public LocationInfo locationInfo;

    public String locationId;

    public String title;
    /**
     * Dispatched with a null payload when the fragment exits; listeners read locationInfo from
     * this fragment.
     */
    public Signal completionSignal = new Signal<>();
    private EventListener finishListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            TaskEvent task = (TaskEvent) e;
            FragmentManager manager = getParentFragmentManager();
            // The spinner is removed before any branch, so it is gone whether the load succeeded,
            // failed or was cancelled.
            manager.beginTransaction().remove(spinnerFragment).commit();
            locationInfo = downloadTask.getInfo();
            // A cancelled task comes from exitFragment, which has already signalled completion and
            // removed the fragment, so here the listener only detaches itself.
            if (downloadTask.isCancelled()) {
                downloadTask.onFinishSignal.remove(this);
                downloadTask = null;
                return;
            }
            RsError error = downloadTask.getError();
            if (error != null) {
                // Keep the task and listener so the error screen can retry it.
                task.consume();
                showError(task.getCallback(), error);
            } else {
                downloadTask.onFinishSignal.remove(this);
                downloadTask = null;
                // On success the listener is detached first, so the cancel check inside
                // exitFragment finds no task.
                exitFragment();
            }
        }
    };
    private SpinnerFragment spinnerFragment;

    private void exitFragment() {
        this.finished = true;
        if (this.downloadTask != null && this.downloadTask.isRunning()) {
            this.downloadTask.cancel();
        }
        this.completionSignal.dispatch(null);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.beginTransaction().remove(this).commit();
        manager.popBackStack();
    }

    /**
     * Puts the loading title back and resolves the held task callback; the clicked view is not
     * used.
     */
    private void retryLoad(TaskEvent.Callback callback, View view) {
        setTitle(getLoadingTitle());
        callback.resolve(true, true);
    }

    /**
     * The exception is not shown; every failure gets the same localized network message and a
     * Retry button bound to this task's callback.
     */
    private void showError(TaskEvent.Callback callback, Exception e) {
        setTitle(this.title);
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        setMessage(LocaleManager.get("Network error"));
        setDefaultBackground(true);
        setButtonText(LocaleManager.get("Retry"));
        setButtonClickListener(view -> retryLoad(callback, view));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getLoadingTitle());
        this.spinnerFragment = new SpinnerFragment();
        // The spinner is added through the activity's fragment manager into R.id.search_fragment,
        // separately from this fragment's own view.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.search_fragment, this.spinnerFragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A leftover task means a previous download was never detached, so starting a second one
        // is refused.
        if (this.downloadTask != null) {
            throw new RuntimeException("myInfoLoadTask is not null");
        }
        // Debug builds crash; release builds report the problem, remove the spinner and close the
        // fragment.
        if (this.locationId == null) {
            if (Logger.debug) {
                throw new RuntimeException("locationId is null, unexpected");
            }
            Logger.report("LocationInfoLoadFragment.doStart(), locationId=null", LogTrace.capture());
            getActivity().getSupportFragmentManager().beginTransaction().remove(this.spinnerFragment).commit();
            exitFragment();
            return;
        }
        // The host model is loaded before the request is built, on every start.
        Host.getInstance().getModel().load();
        ServerLocationInfoRequest request = new ServerLocationInfoRequest(this.locationId);
        request.clientItem = "LocationInfoLoadFragment";
        // The listener is added before start(), so a finish signalled at once is not missed.
        this.downloadTask = new LocationInfoDownloadTask(request);
        this.downloadTask.onFinishSignal.add(this.finishListener);
        this.downloadTask.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.finished) {
            return;
        }
        exitFragment();
    }

    private String getLoadingTitle() {
        // For title "Paris" this gives "Paris - " plus the localized "Loading" and "...".
        return this.title + " - " + LocaleManager.get("Loading") + "...";
    }

    /**
     * A bare ProgressBar used as a placeholder while the download runs; it is sized from dimension
     * resources only when its container is a FrameLayout, and otherwise it keeps default layout
     * params.
     */
    public static class SpinnerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(container.getContext());
            if (container instanceof FrameLayout) {
                Resources res = getResources();
                int frameWidth = res.getDimensionPixelSize(R.dimen.spinner_width);
                int frameHeight = res.getDimensionPixelSize(R.dimen.spinner_height);
                // The spinner sits in the middle of the frame.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER);
                progressBar.setLayoutParams(lp);
            }
            return progressBar;
        }
    }
}
