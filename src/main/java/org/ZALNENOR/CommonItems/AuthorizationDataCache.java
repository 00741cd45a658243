/*
 * Keeps per-idTag authorization results and transaction ids in one JSON file, so they survive
 * restarts and other code can look them up later. Every public method reads the whole list from
 * disk through deserialize, finds the entry whose idTag matches, and the setters then write the
 * whole list back through serialize. The setters only change entries that already exist, so
 * addIdTag must run for a tag before its other values can be stored.
 */
package org.ZALNENOR.CommonItems;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//来自中心系统的idTagInfo临时使用方法提供
public class AuthorizationDataCache {
    /**
     * One cached record per idTag; any field not yet set stays null, or 0 for the transaction id.
     */
    private static class DataCache {
        String idTag;
        int transactionId;
        IdTagInfo authIdTagInfo;//用于StartTransaction.conf.authorization
        IdTagInfo startIdTagInfo;//用于StartTransaction.conf
        IdTagInfo stopIdTagInfo;//用于StopTransaction.conf
    }
    /**
     * Holds the whole cache as one JSON array on a single line, which is the form that deserialize
     * and getJsonString read back.
     */
    private final static String serializePath = "/home/root/PC-LCD/AuthorizationDataCache.json";
    private final static Gson gson = new Gson();

    //创建Cache
    public static void addIdTag(String idTag) {
        boolean exist = false;
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                exist = true;
                break;
            }
        }
        // A duplicate idTag adds nothing, but the list is still written back unchanged.
        if (!exist) {
            DataCache d = new DataCache();
            d.idTag = idTag;
            dataCacheList.add(d);
        }
        serialize(dataCacheList);
    }

    //authorization
    public static void setAuthIdTagInfo(String idTag, IdTagInfo idTagInfo) {
        // An idTag with no entry is ignored; the file is still rewritten with the same content.
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                d.authIdTagInfo = idTagInfo;
                break;
            }
        }
        serialize(dataCacheList);
    }

    //用于StartTransaction.conf.authorization
    public static IdTagInfo getAuthIdTagInfo(String idTag) {
        //反序列化得到缓存数据
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                return d.authIdTagInfo;
            }
        }
        // Returns null both when the tag is unknown and when its auth info was never set.
        return null;
    }

    //startTransaction
    public static void setStartIdTagInfo(String idTag, IdTagInfo idTagInfo) {
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                d.startIdTagInfo = idTagInfo;
                break;
            }
        }
        serialize(dataCacheList);
    }

    //用于StartTransaction.conf
    public static IdTagInfo getStartIdTagInfo(String idTag) {
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                return d.startIdTagInfo;
            }
        }
        return null;
    }

    //startTransaction
    public static void setTransactionId(String idTag, int transactionId) {
        // Has no effect unless addIdTag was called first for this tag.
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                d.transactionId = transactionId;
                break;
            }
        }
        serialize(dataCacheList);
    }

    public static int getTransactionId(String idTag) {
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                return d.transactionId;
            }
        }
        // Returns 0 for an unknown tag, the same value as an entry whose id was never set, so
        // callers cannot tell these cases apart.
        return 0;
    }

    //stopTransaction收到StopTransaction.conf后，调用setStopIdTagInfo(StopTransaction.conf.idTagInfo);
    public static void setStopIdTagInfo(String idTag, IdTagInfo idTagInfo) {
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                d.stopIdTagInfo = idTagInfo;
                break;
            }
        }
        serialize(dataCacheList);
    }

    //用于clearCache.req
    public static void clearCache() {
        // Writes an empty JSON array, so later reads find no entries.
        serialize(new ArrayList<>());
    }

    //用于clearAuthorization.req
    public static void removeCache(String idTag) {
        List<DataCache> dataCacheList = deserialize();
        for (DataCache d : dataCacheList) {
            if (d.idTag.equals(idTag)) {
                dataCacheList.remove(d);
                // Stopping right after the removal keeps the for-each loop from stepping its
                // iterator over a list it has just changed.
                break;
            }
        }
        serialize(dataCacheList);
    }

    /**
     * Returns the raw cache JSON, which is all on the first line, or null if the file cannot be
     * read.
     */
    public static String getJsonString () {
        String json = null;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(serializePath));
            json = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void serialize(List<DataCache> dataCacheList) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(serializePath));
            // Gson writes compact JSON on one line by default, which the readLine-based readers
            // rely on.
            writer.write(gson.toJson(dataCacheList));
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<DataCache> deserialize() {
        List<DataCache> dataCacheList = null;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(serializePath));
            dataCacheList = gson.fromJson(reader.readLine(), new TypeToken<List<DataCache>>(){}.getType());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file, an empty file (readLine gives null, and Gson returns null for it) or a
        // read error all become an empty list.
        if (dataCacheList == null) {
            dataCacheList = new ArrayList<>();
        }
        return dataCacheList;
    }
}
