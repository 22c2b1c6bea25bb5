/*
 * A File for a video's path that also carries a numeric id and an editable title.
 */
package app.account.model;

import java.io.File;

/**
 * Keeps the MediaStore id and title given at construction.
 */
public class VideoFile extends File
{
    String  title;
    /**
     * Holds the same string passed to the File constructor, which getFilePath returns unchanged.
     */
    String  filePath;
    long id;

    public VideoFile(long id, String title, String filePath)
    {
        super(filePath);
        this.id = id;
        this.title = title;
        this.filePath = filePath;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public long getId()
    {
        return id;
    }
}
