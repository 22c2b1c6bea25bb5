package app.account.model;

import java.io.File;

/**
 * Keeps the size and title given at construction; size is not read from the file on disk.
 */
public class VideoFile extends File
{
    String  title;
    String  filePath;
    long size;

    public VideoFile(long size, String title, String filePath)
    {
        super(filePath);
        this.size = size;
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

    public long getSize()
    {
        return size;
    }
}
