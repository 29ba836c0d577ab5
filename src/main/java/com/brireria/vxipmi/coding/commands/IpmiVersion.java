package com.brireria.vxipmi.coding.commands;

/**
 * IPMI protocol versions: V15 messages travel in IPMI 1.5 session packets, V20 in RMCP+ ones.
 */
public enum IpmiVersion {
	/**
	 * IpmiConnector sends V15 without a session and every other version inside the open one.
	 */
	V15, V20
}
