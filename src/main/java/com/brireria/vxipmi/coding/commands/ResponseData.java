package com.brireria.vxipmi.coding.commands;

/**
 * The decoded answer to an IPMI command.
 */
public interface ResponseData {
}
