/*
 * Base for app-wide managers that MyApplication builds once in the main process. Each manager's
 * onCreate runs in registration order; afterwards onAllManagerCreated runs on all of them, so
 * lookups between managers belong in the second hook.
 */
package com.elvetor.boxundriver.core.app;

public abstract class BaseManager {
    public BaseManager() {
        super();
    }

    protected abstract void onCreate(MyApplication application);

    /**
     * onAllManagerCreated:
     * (called after called the onCreate method of all managers)
     */
    protected void onAllManagerCreated() {
    }


    public MyApplication getMyApplication() {
        return MyApplication.getInstance();
    }

    public <M extends BaseManager> M getManager(Class<M> clazz) {
        return getMyApplication().getManager(clazz);
    }

    protected static final boolean DEBUG = Config.DEBUG;
}
