package org.ZALNENOR.JsonFormat;

import org.ZALNENOR.CommonItems.IdTagInfo;

public class StopTransactionResponse {
    private IdTagInfo idTagInfo;

    public IdTagInfo getIdTagInfo() {
        return idTagInfo;
    }
}
