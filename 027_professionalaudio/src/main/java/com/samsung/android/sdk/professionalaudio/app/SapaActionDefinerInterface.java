/*
 * Has one abstract method, so a lambda or method reference can supply the Runnable for each action
 * id.
 */
package com.samsung.android.sdk.professionalaudio.app;

/**
 * Supplies the code run for an action that another app calls on this app. The returned Runnable
 * is run on a new thread; null means the action is not defined.
 */
public interface SapaActionDefinerInterface {
    Runnable getActionDefinition(SapaApp sapaApp, String actionId);
}
