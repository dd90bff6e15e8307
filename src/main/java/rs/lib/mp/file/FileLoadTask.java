package rs.lib.mp.file;

import rs.lib.mp.task.Task2;

/**
 * Works on a file that FileDownloadTask fetched into the local dir: runTask() runs once the file is
 * there, and the task finishes when runTask() returns, unless runTask() finished it with an error.
 */
public class FileLoadTask extends Task2 {
    private LocalFile localDir;
    private LocalFile fallbackDir;
    private LocalFile resultFile;

    /** Whether the files this task makes are already in the local dir (or the fallback dir). */
    public boolean checkFilesExist() {
        // By default nothing is there, so FileDownloadTask always downloads. Subclasses override
        // this.
        return false;
    }

    /**
     * Runs on start. Finish with an error here to keep done() from being called.
     */
    protected void runTask() {
    }

    @Override
    protected void doStart() {
        runTask();
        // runTask may already have finished the task with an error, so done() is called only if it
        // hasn't.
        if (!isFinished()) {
            done();
        }
    }

    public LocalFile getLocalDir() {
        return localDir;
    }

    public void setLocalDir(LocalFile localDir) {
        this.localDir = localDir;
    }

    /** Another dir where the files may already be; null when there is none. */
    public LocalFile getFallbackDir() {
        return fallbackDir;
    }

    public void setFallbackDir(LocalFile fallbackDir) {
        this.fallbackDir = fallbackDir;
    }

    public LocalFile getResultFile() {
        return resultFile;
    }

    public void setResultFile(LocalFile resultFile) {
        this.resultFile = resultFile;
    }
}
