package com.ms.engage.model;

/**
 * A file in the vault. extName is the file's extension or content type, uploadedAt epoch
 * milliseconds; localPath is where the downloaded copy lies.
 */
public class VaultModel {
    public String id;
    public String name;
    public String extName = "";
    public String downloadUrl;
    public String previewURL;
    public long uploadedAt;
    public String localPath = "";
    public boolean isDownloaded;

    public VaultModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtName() {
        return extName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
