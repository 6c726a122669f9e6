package com.vmware.vsphere.vcde.logging.helper;

import java.io.File;

/**
 * Watch a property file for changes 
 */
abstract class PropertyFileWatchDog extends WatchDog {
    private long lastModificationTime;
    private final File file;

    /**
     * The constructor checks the file once, and since the last time starts at 0, an existing file
     * calls onFileChanged on the caller's thread before start(). Subclass fields are not yet set
     * at that point.
     */
    public PropertyFileWatchDog(final String threadName, final String propertyFile, final long delay) {
        super(threadName, delay);
        file = new File(propertyFile);
        checkAndReload();
    }

    @Override
    public final void checkAndReload() {
        // A missing file reports 0, and only a strictly newer time counts, so deletion or an older
        // restored file triggers nothing.
        final long currentModificationTime = file.lastModified();
        if (currentModificationTime > lastModificationTime) {
            //store the new time as last
            lastModificationTime = currentModificationTime;
            //invoke the callback
            onFileChanged();
        }
    }

    /**
     * When the watched file has been changed this method is called
     */
    protected abstract void onFileChanged();
}
