package com.dorvitor.betterrestarts.platform;

// A scheduled task that can be stopped.
public interface Task {

    void cancel();
}
