package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;
import landscapecontext.LandscapeContext;
import navigation.NavGraph;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayContainer;
import rs.lib.mp.pixi.MpStage;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task2;
import y6.Ticker;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A landscape shown by a LandscapeView: doInit() sets its config and parts, which load() then
 * preloads and attaches to the view's stage. It tells its parts of context changes and, every 12 hours,
 * of the half-day tick.
 */
public class Landscape {
    public final EventDispatcher<Event> onLoaded = new EventDispatcher<>();
    /** Tells the landscape's parts of a developer's command (a key such as "q", or "spawnAirplane"). */
    public final EventDispatcher<String> onDebugCommand = new EventDispatcher<>();
    private final DisplayContainer container = new DisplayContainer();
    private final ArrayList<Task2> downloadTasks = new ArrayList<>();
    /**
     * 43,200,000 ms is 12 hours. The first tick comes 12 hours after attach, not at a fixed time
     * of day.
     */
    private final Ticker halfDayTicker = new Ticker(43200000L);
    private LandscapeView view;
    private LandscapeConfig config;
    private NavGraph navGraph;
    private String assetsPath;
    private LandscapeInfo info;
    private boolean play;
    private boolean disposed;
    private int loadCount;

    final void init(LandscapeView view) {
        this.view = view;
        // doInit() must set the config: the loop below reads config.parts.
        doInit();
        // The parts are inited after doInit() and before doAfterInit() and the first layout.
        for (LandscapePart part : config.parts) {
            part.init(this);
        }
        doAfterInit();
        doLayout();
    }

    /** The task that runs the parts' preload tasks, then attaches the parts. */
    public final Task2 load() {
        CompositeTask task = new CompositeTask();
        for (LandscapePart part : config.parts) {
            part.collectPreloadTasks(task);
        }
        // A landscape disposed while it loads is not attached.
        task.onFinishSignal.add(e -> {
            if (!disposed) {
                attach();
            }
        });
        return task;
    }

    private void attach() {
        // The container goes on the stage before the parts attach, so they find it there.
        view.getRenderer().getCurrentStage().addChild(container);
        for (LandscapePart part : config.parts) {
            part.attach();
        }
        halfDayTicker.event.add(e -> {
            for (LandscapePart part : config.parts) {
                part.halfDayTick();
            }
        });
        halfDayTicker.start();
    }

    final void contextChange(landscapecontext.ContextDelta delta) {
        for (LandscapePart part : config.parts) {
            part.contextChange(delta);
        }
    }

    public final void dispose() {
        disposed = true;
        // The ticker stops first, so no half-day tick reaches parts while or after they are
        // disposed.
        halfDayTicker.stop();
        for (LandscapePart part : config.parts) {
            part.dispose();
        }
        doDispose();
        container.dispose();
    }

    public void runDebugCommand(String command) {
        onDebugCommand.dispatch(command);
    }

    protected void doInit() {
    }

    protected void doAfterInit() {
    }

    protected void doLayout() {
    }

    protected void doDispose() {
    }

    protected void doPlayChange(boolean play) {
    }

    /** Plays the transition [name] into the landscape; a drawing effect, which the stand-in renderer draws none of. */
    public void startTransition(String name) {
    }

    /** A part starts loading; the landscape is loading until each start has its finish. */
    public void onLoadStart() {
        loadCount++;
    }

    public void onLoadFinish() {
        // Each finish must match a start. An extra finish takes the count below zero, and onLoaded
        // then never fires, because the decrement never lands on zero.
        if (--loadCount == 0) {
            onLoaded.dispatch(new Event("loaded"));
        }
    }

    /** The landscape was set on a view, which gave it its config and parts. */
    public boolean isInitialised() {
        // Stays true after dispose().
        return view != null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isLoading() {
        return loadCount > 0;
    }

    /** Keeps the download until it finishes, for the view to show what is being downloaded. */
    public void addDownloadTask(Task2 task) {
        downloadTasks.add(task);
        // Removed on finish, so the list holds only downloads still running.
        task.onFinishSignal.add(e -> downloadTasks.remove(task));
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        // doPlayChange runs only on a real change.
        if (this.play != play) {
            this.play = play;
            doPlayChange(play);
        }
    }

    public DisplayContainer getContainer() {
        return container;
    }

    public LandscapeView getView() {
        return view;
    }

    public MpStage getStage() {
        return view.getRenderer().getCurrentStage();
    }

    public LandscapeContext getContext() {
        return view.getContext();
    }

    public Projector getProjector() {
        return view.getProjector();
    }

    public LandscapeConfig getConfig() {
        return config;
    }

    public void setConfig(LandscapeConfig config) {
        this.config = config;
    }

    /** The graph of the paths that actors walk, with node positions in world x and z. */
    public NavGraph getNavGraph() {
        return navGraph;
    }

    public void setNavGraph(NavGraph navGraph) {
        this.navGraph = navGraph;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    public void setInfo(LandscapeInfo info) {
        this.info = info;
    }

    /** The folder of the landscape's files among the app's assets. */
    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }
}
