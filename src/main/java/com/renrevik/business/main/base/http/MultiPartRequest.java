package com.renrevik.business.main.base.http;

import java.io.File;
import java.util.Map;

/**
 * Source of a multipart body: string fields and files, each keyed by its parameter name.
 */
public interface MultiPartRequest {

    /**
     * Returns a {@link Map} of string params to be used in the multipart request.
     */
    Map<String, String> getStringUploads();

    /**
     * Returns a {@link Map} of files params to be used in the multipart request.
     */
    Map<String, File> getFileUploads();

    /**
     * Add a string upload to the request.
     */
    void addStringUpload(String param, String content);

    /**
     * Add a file upload to the request.
     */
    void addFileUpload(String param, File file);
}
