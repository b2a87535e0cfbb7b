/*
 * Immutable JSON data objects for a WIP profile: an outer object pairs a subject key with a data
 * object holding time zone, source, start date, settlement time and two string lists. Jackson
 * builds each class through its Lombok builder, takes JSON keys from the interface constants and
 * omits null fields when writing.
 */
package sytavik.dtos.masterdata;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

import java.util.List;

public interface NcsWipProfileDTOs {

    String SUBJECT_KEY = "subject_key";
    String DATA = "data";
    String TIME_ZONE = "time_zone";
    String DATA_SOURCE = "data_source";
    String WIP_START_DATE = "wip_starting_date";
    /**
     * Despite its name, this key is the settlement time, bound to wipSettlementTime.
     */
    String WIP_START_Time = "wip_settlement_time";
    String WIP_TYPES = "wip_types";
    String SETTLEMENT_CTX = "settlement_ctx";

    @Value
    @Builder
    @AllArgsConstructor
    @JsonDeserialize(builder = WipProfileDTO.WipProfileDTOBuilder.class)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class WipProfileDTO {
        /**
         * The JSON key is subject_key, not factoryId.
         */
        @JsonProperty(SUBJECT_KEY)
        String factoryId;
        @JsonProperty(DATA)
        WipProfileDataDTO data;

        /**
         * An empty prefix lets Jackson call Lombok's unprefixed builder setters, such as
         * factoryId(...), rather than expecting withFactoryId(...).
         */
        @JsonPOJOBuilder(withPrefix = "")
        public static class WipProfileDTOBuilder {
        }
    }

    @Value
    @Builder
    @AllArgsConstructor
    @JsonDeserialize(builder = NcsWipProfileDTOs.WipProfileDataDTO.WipProfileDataDTOBuilder.class)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class WipProfileDataDTO {
        @JsonProperty(TIME_ZONE)
        String timeZone;

        @JsonProperty(DATA_SOURCE)
        String dataSource;

        /**
         * Dates and times stay raw strings; nothing here parses or checks their format.
         */
        @JsonProperty(WIP_START_DATE)
        String wipStartingDate;

        @JsonProperty(WIP_START_Time)
        String wipSettlementTime;

        @JsonProperty(WIP_TYPES)
        List<String> wipTypes;

        @JsonProperty(SETTLEMENT_CTX)
        List<String> settlementCtx;

        @JsonPOJOBuilder(withPrefix = "")
        public static class WipProfileDataDTOBuilder {
        }
    }

}
