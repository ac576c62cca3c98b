/*
 * Holds two strings for a file to download, a bare name and a name with its path, each read and
 * written through its own accessor.
 */
package com.raldezo.triptracker.pojo;

public class DownloadFile {

    /**
     * Both start as null, and nothing ties them together.
     */
    private String FileName, FileNameWithPath;

    public String getFileName()
    {
        return FileName;
    }

    public void setFileName(String fileName)
    {
        FileName=fileName;
    }

    public String getFileNameWithPath()
    {
        return FileNameWithPath;
    }

    public void setFileNameWithPath(String fileNameWithPath)
    {
        FileNameWithPath=fileNameWithPath;
    }
}
