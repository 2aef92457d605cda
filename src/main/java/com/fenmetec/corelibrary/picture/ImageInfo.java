package com.fenmetec.corelibrary.picture;

/**
 * Plain holder for picture fields; no code shown here fills or reads it.
 */
public class ImageInfo {
    public String id;
    public String name;
    public String url;
    public String file_name;
}
