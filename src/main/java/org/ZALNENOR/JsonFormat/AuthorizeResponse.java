package org.ZALNENOR.JsonFormat;

import org.ZALNENOR.CommonItems.IdTagInfo;

public class AuthorizeResponse {
    private IdTagInfo idTagInfo;

    public IdTagInfo getIdTagInfo() {
        return idTagInfo;
    }
}
