/*
 * Splits creation in two: onCreate runs the early hooks and the platform's creation at once, then
 * hands the rest to the ready provider; onDestroy runs doDestroy only if that deferred part ran.
 * The alive and uiReady flags link the two phases, so a ready callback that arrives after
 * destruction does nothing.
 */
package baseactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.services.ReadyProvider;

/**
 * Base of the app's activities: it waits for the host to be ready, then creates its content
 * (doCreate / onInitActivity) and its fragment, which it puts into the container view. Subclasses
 * override the hooks under the names they use.
 */
public abstract class BaseFragmentActivity<T extends Fragment> extends AppCompatActivity {
    private final ReadyProvider readyProvider;
    private final int containerId;
    private Fragment fragment;
    private boolean alive;
    private boolean uiReady;
    public boolean showSplash = true;

    protected BaseFragmentActivity(ReadyProvider readyProvider) {
        // A container id of 0 means no fragment: createUi stops after the content hooks.
        this(readyProvider, 0);
    }

    protected BaseFragmentActivity(ReadyProvider readyProvider, int containerId) {
        this.readyProvider = readyProvider;
        this.containerId = containerId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // These two hooks run before super.onCreate, ahead of the platform's own creation.
        doBeforeCreate(savedInstanceState);
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // A finish requested this early skips the wait on the host; alive stays false, so
        // onDestroy skips doDestroy.
        if (isFinishing()) {
            return;
        }
        alive = true;
        // The check drops the callback when onDestroy ran before the host became ready.
        readyProvider.whenReady(() -> {
            if (alive) {
                createUi(savedInstanceState);
            }
        });
    }

    private void createUi(Bundle savedInstanceState) {
        doCreate(savedInstanceState);
        onInitActivity(savedInstanceState);
        uiReady = true;
        if (containerId == 0) {
            return;
        }
        // After a recreation the fragment manager may already hold the fragment in the container;
        // reusing it avoids adding a second one.
        fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment == null) {
            T created = doCreateFragment(savedInstanceState);
            // A null from doCreateFragment, as createFragment gives by default, leaves the
            // container empty and fragment null.
            if (created != null) {
                setFragment(created);
            }
        }
    }

    @Override
    protected final void onDestroy() {
        if (uiReady) {
            doDestroy();
        }
        alive = false;
        uiReady = false;
        super.onDestroy();
    }

    protected void doBeforeCreate(Bundle savedInstanceState) {
    }

    protected void onPreCreate(Bundle savedInstanceState) {
    }

    protected void doCreate(Bundle savedInstanceState) {
    }

    protected void onInitActivity(Bundle savedInstanceState) {
    }

    protected T doCreateFragment(Bundle savedInstanceState) {
        return createFragment(savedInstanceState);
    }

    protected T createFragment(Bundle savedInstanceState) {
        return null;
    }

    protected void doDestroy() {
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        // commitNow applies the replacement before returning, unlike commit.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isUiReady() {
        return uiReady;
    }
}
