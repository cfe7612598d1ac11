/*
 * Names the states and errors a socket connection can report.
 */
package com.zenveria.android.viewer.model;

public enum SocketEvents {
    connecting,
    connected,
    connection_failed,
    data_error
}
