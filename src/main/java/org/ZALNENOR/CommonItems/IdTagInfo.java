package org.ZALNENOR.CommonItems;

/**
 * The idTagInfo of the central system's replies, kept as is in AuthorizationDataCache.json.
 */
public class IdTagInfo {
    private String status;
    private String expiryDate;
    private String parentIdTag;
}
