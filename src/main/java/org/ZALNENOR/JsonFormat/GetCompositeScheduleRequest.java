/*
 * Mirrors a JSON Schema document for a composite schedule request as plain Gson fields. The top
 * level holds the schema's meta fields and a nested Properties object, and each property is its
 * own small inner class. None of these classes send anything.
 */
package org.ZALNENOR.JsonFormat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCompositeScheduleRequest {
    /**
     * The leading "$" lets the field name match the schema key "$schema" exactly, with no
     * annotation.
     */
    private String $schema;
    private String id;
    private String title;
    private String type;
    private Properties properties;
    private boolean additionalProperties;
    /**
     * Holds the schema's required key names; it is read and written through setString and
     * getString, not through accessors named after it.
     */
    private List<String> required;

    public void set$schema(String $schema) {
        this.$schema = $schema;
    }

    public String get$schema() {
        return $schema;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setAdditionalProperties(boolean additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public boolean getAdditionalProperties() {
        return additionalProperties;
    }

    public void setString(List<String> required) {
        this.required = required;
    }

    public List<String> getString() {
        return required;
    }

    /**
     * Holds the three per-field schemas, one for each named property.
     */
    public class Properties {
        private ConnectorId connectorId;
        private Duration duration;
        private ChargingRateUnit chargingRateUnit;

        public void setConnectorId(ConnectorId connectorId) {
            this.connectorId = connectorId;
        }

        public ConnectorId getConnectorId() {
            return this.connectorId;
        }

        public void setDuration(Duration duration) {
            this.duration = duration;
        }

        public Duration getDuration() {
            return this.duration;
        }

        public void setChargingRateUnit(ChargingRateUnit chargingRateUnit) {
            this.chargingRateUnit = chargingRateUnit;
        }

        public ChargingRateUnit getChargingRateUnit() {
            return this.chargingRateUnit;
        }
    }

    public class ChargingRateUnit {
        private String type;
        private boolean additionalProperties;
        /**
         * Maps the JSON key "enum", which cannot be used as a Java identifier, to the field Enum.
         */
        @SerializedName("enum")
        private List<String> Enum;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public void setAdditionalProperties(boolean additionalProperties) {
            this.additionalProperties = additionalProperties;
        }

        public boolean getAdditionalProperties() {
            return this.additionalProperties;
        }

        /**
         * Sets the enum value list, despite the name.
         */
        public void setString(List<String> Enum) {
            this.Enum = Enum;
        }

        public List<String> getString() {
            return this.Enum;
        }
    }

    public class Duration {
        private String type;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    public class ConnectorId {
        private String type;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }
}
