// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.core.exception;

public class ConnectionException extends Exception {
}
