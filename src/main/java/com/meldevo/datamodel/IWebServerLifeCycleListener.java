/*
 * Lets a web server's life cycle be queried for whether it has started.
 */
package com.meldevo.datamodel;

public interface IWebServerLifeCycleListener {

    boolean isStarted();
}
