/*
 * ThreadFactory that names each thread "Pos ThreadFactoryBuilder_" plus the base name plus a
 * running number starting at 1, for example "..._print_1" and then "..._print_2".
 */
package com.renletec.pos.printer.thread;

import java.util.concurrent.ThreadFactory;

/**
 * Description :  thread factory builder
 */

public class ThreadFactoryBuilder implements ThreadFactory {
    private String mName;
    private int mCounter;

    public ThreadFactoryBuilder(String name) {
        super();
        mName = name;
        mCounter =1;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r,mName);
        // Overrides the name given in the constructor call above, and advances the counter after
        // use.
        t.setName("Pos ThreadFactoryBuilder_" + mName + "_" + mCounter++);
        return t;
    }
}
