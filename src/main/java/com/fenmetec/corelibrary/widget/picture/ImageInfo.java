/*
 * Plain public-field holder for an image's id, file name, name and URL.
 */
package com.fenmetec.corelibrary.widget.picture;

public class ImageInfo {

    public String id;

    public String file_name;

    public String name;

    public String url;
}
