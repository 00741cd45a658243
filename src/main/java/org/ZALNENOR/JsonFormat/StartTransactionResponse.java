package org.ZALNENOR.JsonFormat;

import org.ZALNENOR.CommonItems.IdTagInfo;

public class StartTransactionResponse {
    private IdTagInfo idTagInfo;
    private int transactionId;

    public IdTagInfo getIdTagInfo() {
        return idTagInfo;
    }

    public int getTransactionId() {
        return transactionId;
    }
}
