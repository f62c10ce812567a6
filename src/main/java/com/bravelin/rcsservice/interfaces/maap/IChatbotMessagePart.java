/*
 * Mutable holder for one part of a chatbot message: content, MIME type, the ids of the whole
 * message and of this part, plus file server URL, thumbnail URL and thumbnail location.
 */
package com.bravelin.rcsservice.interfaces.maap;

public interface IChatbotMessagePart {
    String getContent();
    String getMimeType();
    String getBotMessageId();
    String getPartMessageId();
    String getFileServerUrl();
    String getThumbnailUrl();
    String getThumbnailLocation();
    void setContent(String content);
    void setMimeType(String mimeType);
    void setBotMessageId(String botMessageId);
    void setPartMessageId(String partMessageId);
    void setFileServerUrl(String fileServerUrl);
    void setThumbnailUrl(String thumbnailUrl);
    void setThumbnailLocation(String thumbnailLocation);
}
