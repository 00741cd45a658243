/*
 * Defines the charge point's configuration keys and its first status report. Each key is a static
 * KeyValue built from a name, a boolean and usually a string value. initConfigurationKey appends
 * the keys in a fixed order to one static list and returns that same list. initStatusNotification
 * builds a StatusNotificationRequest for connector 1 with errorCode NoError and status Available,
 * which the caller must still send. The instance field getConfigurationResponse is created for
 * each Init object, and neither static method uses it.
 */
package org.ZALNENOR.MainFunction;

import java.util.ArrayList;
import java.util.List;

import org.ZALNENOR.CommonItems.KeyValue;
import org.ZALNENOR.JsonFormat.GetConfigurationResponse;
import org.ZALNENOR.JsonFormat.StatusNotificationRequest;

public class Init {
    /**
     * Shared by every caller; it starts empty, and initConfigurationKey is the only method here
     * that adds to it.
     */
    private static List<KeyValue> configurationKey = new ArrayList<KeyValue>();
    private GetConfigurationResponse getConfigurationResponse = new GetConfigurationResponse();
    /**
     * The boolean is true for AuthorizeRemoteTxRequests, GetConfigurationMaxKeys,
     * NumberOfConnectors, SupportedFeatureProfiles, the two list-length keys and the four
     * smart-charging keys, and false for every other key.
     */
    static KeyValue AuthorizeRemoteTxRequests = new KeyValue("AuthorizeRemoteTxRequests", true, "false");
    static KeyValue ClockAlignedDataInterval = new KeyValue("ClockAlignedDataInterval", false, "0");
    static KeyValue ConnectionTimeOut = new KeyValue("ConnectionTimeOut", false, "50000");
    static KeyValue ConnectorPhaseRotation = new KeyValue("ConnectorPhaseRotation", false, "NotApplicable");
    /**
     * Values are stored as strings even when numeric, such as "5" here, so readers must parse
     * them.
     */
    static KeyValue GetConfigurationMaxKeys = new KeyValue("GetConfigurationMaxKeys", true, "5");
    /**
     * Computed once, when Init is first loaded, from ThreadPool.getInterval() divided by 1000;
     * later changes to the interval do not update this value.
     */
    static KeyValue HeartbeatInterval = new KeyValue("HeartbeatInterval", false, String.valueOf(ThreadPool.getInterval() / 1000));
    static KeyValue LocalAuthorizeOffline = new KeyValue("LocalAuthorizeOffline", false, "false");
    static KeyValue LocalPreAuthorize = new KeyValue("LocalPreAuthorize", false, "false");
    static KeyValue MeterValuesAlignedData = new KeyValue("MeterValuesAlignedData", false, "Energy.Active.Import.Register");
    static KeyValue MeterValuesSampledData = new KeyValue("MeterValuesSampledData", false, "Energy.Active.Import.Register");
    static KeyValue MeterValuesSampledInterval = new KeyValue("MeterValuesSampledInterval", false, "1000");
    static KeyValue NumberOfConnectors = new KeyValue("NumberOfConnectors", true, "1");
    static KeyValue ResetRetries = new KeyValue("ResetRetries", false, "1");
    static KeyValue StopTransactionOnEVSideDisconnect = new KeyValue("StopTransactionOnEVSideDisconnect", false, "false");
    static KeyValue StopTransactionOnInvalidId = new KeyValue("StopTransactionOnInvalidId", false, "false");
    static KeyValue StopTxnAlignedData = new KeyValue("StopTxnAlignedData", false, "Energy.Active.Import.Register");
    static KeyValue StopTxnSampledData = new KeyValue("StopTxnSampledData", false, "Energy.Active.Import.Register");
    /**
     * The feature profiles supported: those whose keys this list holds, and FirmwareManagement,
     * whose GetDiagnostics and UpdateFirmware ThreadPool serves.
     */
    static KeyValue SupportedFeatureProfiles = new KeyValue("SupportedFeatureProfiles", true, "Core,FirmwareManagement,LocalAuthListManagement,SmartCharging");
    static KeyValue TransactionMessageAttempts = new KeyValue("TransactionMessageAttempts", false, "5");
    static KeyValue TransactionMessageRetryInterval = new KeyValue("TransactionMessageRetryInterval", false, "1000");
    static KeyValue UnlockConnectorOnEVSideDisconnect = new KeyValue("UnlockConnectorOnEVSideDisconnect", false, "false");
    static KeyValue LocalAuthListEnabled = new KeyValue("LocalAuthListEnabled", false, "false");
    static KeyValue LocalAuthListMaxLength = new KeyValue("LocalAuthListMaxLength", true, "2");
    static KeyValue SendLocalListMaxLength = new KeyValue("SendLocalListMaxLength", true, "2");
    /**
     * These four smart-charging keys use the two-argument KeyValue constructor, so no value is
     * given for them here.
     */
    static KeyValue ChargeProfileMaxStackLevel = new KeyValue("ChargeProfileMaxStackLevel", true);
    static KeyValue ChargingScheduleAllowedChargingRateUnit = new KeyValue("ChargingScheduleAllowedChargingRateUnit", true);
    static KeyValue ChargingScheduleMaxPeriods = new KeyValue("ChargingScheduleMaxPeriods", true);
    static KeyValue MaxChargingProfilesInstalled = new KeyValue("MaxChargingProfilesInstalled", true);

    /**
     * Every call appends all 28 keys again: one call gives 28 entries, and a second gives 56, with
     * each key twice. The returned reference is the internal list itself, so a caller's changes to
     * it show up in later calls.
     */
    public static List<KeyValue> initConfigurationKey() {
        configurationKey.add(AuthorizeRemoteTxRequests);
        configurationKey.add(ClockAlignedDataInterval);
        configurationKey.add(ConnectionTimeOut);
        configurationKey.add(ConnectorPhaseRotation);
        configurationKey.add(GetConfigurationMaxKeys);
        configurationKey.add(HeartbeatInterval);
        configurationKey.add(LocalAuthorizeOffline);
        configurationKey.add(LocalPreAuthorize);
        configurationKey.add(MeterValuesAlignedData);
        configurationKey.add(MeterValuesSampledData);
        configurationKey.add(MeterValuesSampledInterval);
        configurationKey.add(NumberOfConnectors);
        configurationKey.add(ResetRetries);
        configurationKey.add(StopTransactionOnEVSideDisconnect);
        configurationKey.add(StopTransactionOnInvalidId);
        configurationKey.add(StopTxnAlignedData);
        configurationKey.add(StopTxnSampledData);
        configurationKey.add(SupportedFeatureProfiles);
        configurationKey.add(TransactionMessageAttempts);
        configurationKey.add(TransactionMessageRetryInterval);
        configurationKey.add(UnlockConnectorOnEVSideDisconnect);
        //optional
        configurationKey.add(LocalAuthListEnabled);
        configurationKey.add(LocalAuthListMaxLength);
        configurationKey.add(SendLocalListMaxLength);
        //smart charging
        configurationKey.add(ChargeProfileMaxStackLevel);
        configurationKey.add(ChargingScheduleAllowedChargingRateUnit);
        configurationKey.add(ChargingScheduleMaxPeriods);
        configurationKey.add(MaxChargingProfilesInstalled);
        return configurationKey;
    }

    /**
     * Returns a request that has not been sent; timestamp, info and the vendor fields stay null.
     */
    public static StatusNotificationRequest initStatusNotification(){
        //组装报文
        StatusNotificationRequest statusNotification =new StatusNotificationRequest();
        // Connector 1 matches the single connector that NumberOfConnectors reports.
        statusNotification.setConnectorId(1);
        statusNotification.setErrorCode("NoError");
        statusNotification.setStatus("Available");
        return statusNotification;
    }
}
