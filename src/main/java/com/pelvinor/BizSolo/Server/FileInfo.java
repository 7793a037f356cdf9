package com.pelvinor.BizSolo.Server;

import java.io.File;

/**
 * Class FileInfo
 * Utility class to keep information about files and their generation process.
 */
class FileInfo {
    //WS Id
    String wsName;
    //Generated file name
    String fileName;

    //Generated file
    File file;

    //File type
    int type;

    //If generation into this file is requested
    boolean generationRequested;

    //Code for this file
    String codeString;

    /**
     * Defaults to false. All fields are set directly, with no accessors.
     */
    boolean generateOnce = false;
}
