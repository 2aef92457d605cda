package com.fenmetec.corelibrary.picture;

/**
 * A picture the server holds, as UploadImageHelper reads it from an upload reply.
 */
public class ImageInfo {
    public String id;
    public String name;
    public String url;
    public String file_name;
}
