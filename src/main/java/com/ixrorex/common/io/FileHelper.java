package com.ixrorex.common.io;

/**
 * File helper held by the send screens; they call nothing on it yet.
 */
public class FileHelper {
}
