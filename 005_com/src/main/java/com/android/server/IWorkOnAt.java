/*
 * Contract for AT command handlers, pairing a command name with the method that answers it.
 */
package com.android.server;

/**
 * A handler of one factory AT command: getCmd names the command it answers, processCmd takes the
 * command's parameters and returns the response line.
 */
public interface IWorkOnAt {
    String getCmd();

    String processCmd(String param);
}
